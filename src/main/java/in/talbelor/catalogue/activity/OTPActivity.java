/*
 * Verifies the one-time code sent for a changed mobile number, and can ask the server to resend
 * it. onCreate binds views and helpers before getIntentValue, which shows the number received from
 * MobileActivity and keeps the user id sent with every request. The submit button checks the code
 * length and connectivity, then runs OTPVerifyAsy; the resend link runs RecentOTPAsy after the
 * same connectivity check. Both tasks share the status field, the progress dialog and the parser,
 * and each sets its own dialog message in onPreExecute. A verified code ends the activity with
 * result code 2, which MobileActivity forwards to its own caller.
 */
package in.talbelor.catalogue.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity {

    EditText ed_otp;
    Button bt_submit;
    ImageButton imbt_back;
    TextView tx_resent,tx_mobile;
    /**
     * status is written by whichever background task ran last and read in that task's
     * onPostExecute. otp holds the trimmed code from the latest submit.
     */
    String response="",status="",otp;
    String mobile,userID="";

    boolean value=false;

    ProgressDialog progressDialog;
    ConnectionDetector conn;
    JSONParser jsonParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        setUI();
        assign();
        getIntentValue();
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getValue();
            }
        });
        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tx_resent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resending needs no input, so only connectivity is checked before the request.
                value=conn.isConnectingToInternet();
                if(!value){
                    Toast.makeText(getApplicationContext(),"Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                }else{
                    new RecentOTPAsy().execute();
                }
            }
        });
    }

    public void setUI(){
        ed_otp=findViewById(R.id.ed_otp);
        bt_submit= findViewById(R.id.bt_submit);
        imbt_back=findViewById(R.id.imbt_back);
        tx_resent=findViewById(R.id.tx_resent);
        tx_mobile=findViewById(R.id.tx_number);
    }
    public void assign() {
        jsonParser = new JSONParser();
        conn = new ConnectionDetector(OTPActivity.this);
        progressDialog = new ProgressDialog(OTPActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void getValue(){
        otp=ed_otp.getText().toString().trim();
        // The code must be exactly 6 characters after trimming, so "12345" shows a toast and sends
        // nothing.
        if(otp.trim().length()!=6){
            Toast.makeText(getApplicationContext(), "Please enter valid otp number!", Toast.LENGTH_LONG).show();
        } else{
            value=conn.isConnectingToInternet();
            if(!value){
                Toast.makeText(getApplicationContext(),"Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
            }else{
                new OTPVerifyAsy().execute(otp);
            }
        }
    }
    /**
     * The keys Mobile and USERID match the extras put by MobileActivity. userID is sent as
     * customer_id in both requests.
     */
    public void getIntentValue(){
        mobile=getIntent().getStringExtra("Mobile");
        userID=getIntent().getStringExtra("USERID");
        tx_mobile.setText(mobile);
    }

    /**
     * Finishes without setting a result, so MobileActivity does not see code 2 and stays open.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Asks the server to send a fresh code for this customer, with only the customer id in the
     * body.
     */
    class RecentOTPAsy extends AsyncTask<String, Void, String> {
        JSONObject jsonObject;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Resending  OTP...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // drop the status of any earlier request
            status = "";
            String url= Url.RECENT_OTP;
            JSONObject obj = new JSONObject();
            try {
                obj.put("customer_id", userID);
                response=jsonParser.sendPostRequest(url, obj);
                jsonObject=new JSONObject(response);
                status=jsonObject.getString("sTATUS");
            } catch (JSONException e) {

                e.printStackTrace();
            } catch (NullPointerException e){
                e.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // The try block covers a reply that lacks mSG, since getString throws in that case.
            try{
                // On SUCCESS, jsonObject is always set, because status only changes after the
                // reply has been parsed in this task.
                if(status.equals("SUCCESS")){
                    Toast.makeText(getApplicationContext(),""+jsonObject.getString("mSG"),Toast.LENGTH_LONG).show();
                }else           {
                    progressDialog.dismiss();
                    // jsonObject stays null when the request or parsing failed before it was
                    // assigned, so a generic text is shown instead of the server message.
                    Toast.makeText(getApplicationContext(),jsonObject == null ? "Something went wrong! Please try again!" : ""+jsonObject.getString("mSG"),Toast.LENGTH_LONG).show();
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }
    /**
     * Sends the entered code with the customer id. The server's sTATUS decides whether the change
     * is confirmed.
     */
    class OTPVerifyAsy extends AsyncTask<String, Void, String> {
        JSONObject jsonObject;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("OTP verifying...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // drop the status of any earlier request
            status = "";
            String url= Url.OTP_VERIFICATION;
            JSONObject obj = new JSONObject();
            try {
                obj.put("customer_id", userID);
                obj.put("customer_otp", arg0[0]);
                response=jsonParser.sendPostRequest(url, obj);
                jsonObject=new JSONObject(response);
                status=jsonObject.getString("sTATUS");
            } catch (JSONException e) {

                e.printStackTrace();
            } catch (NullPointerException e){
                e.printStackTrace();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            try{
                if(status.equals("SUCCESS")){
                    Toast.makeText(getApplicationContext(),""+jsonObject.getString("mSG"),Toast.LENGTH_LONG).show();
                    Intent intent=new Intent();
                    // Result code 2 is the value MobileActivity waits for in onActivityResult, and
                    // finish returns control to it.
                    setResult(2,intent);
                    finish();
                }else {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),jsonObject == null ? "Something went wrong! Please try again!" : ""+jsonObject.getString("mSG"),Toast.LENGTH_LONG).show();
                }
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }

}
