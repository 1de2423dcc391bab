/*
 * Collects a new mobile number, posts it with the customer id to the update endpoint, and on
 * success opens OTPActivity to confirm it. onCreate binds the views, then builds the parser,
 * connection checker and progress dialog, then reads the intent. getIntentValue has to run after
 * setUI because it writes into tx_title and bt_update. A click on the update button validates the
 * number and starts ChangeMobileAsy. Its background step fills the shared status and message
 * fields, which onPostExecute reads on the main thread. When OTPActivity returns result code 2,
 * this activity passes the same code back to its own caller and closes.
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

public class MobileActivity extends AppCompatActivity {

    EditText ed_mobile;
    Button bt_update;
    ImageButton imbt_back;
    TextView tx_title;
    /**
     * These fields are shared between the UI thread and ChangeMobileAsy. mobile is captured on
     * click and reused for the OTP screen, while status and message are written in the background
     * and read afterwards.
     */
    String response="",status="",mobile="",message="";
    String mobileMode="",userID="";

    ProgressDialog progressDialog;

    JSONParser jsonParser;
    ConnectionDetector conn;

    /**
     * Request code for OTPActivity. It is never assigned, so it is 0 both when the screen is
     * started and when onActivityResult compares it.
     */
    private static int OTP;

    boolean value=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        setUI();
        assign();
        getIntentValue();
        bt_update.setOnClickListener(new View.OnClickListener() {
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
    }

    public void setUI(){
        ed_mobile=findViewById(R.id.ed_mobile);
        bt_update=findViewById(R.id.bt_update);
        imbt_back=findViewById(R.id.imbt_back);
        tx_title=findViewById(R.id.tx_title);
    }
    public void assign(){
        jsonParser = new JSONParser();
        conn = new ConnectionDetector(MobileActivity.this);
        progressDialog=new ProgressDialog(MobileActivity.this);
        progressDialog.setMessage("Mobile number changing...");
        progressDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * A MOBILE extra of "1" labels the screen as adding a new number, and any other value labels
     * it as an update. Both extras come from the intent that started this activity.
     */
    public void getIntentValue(){
        mobileMode=getIntent().getStringExtra("MOBILE");
        userID=getIntent().getStringExtra("USERID");
        if(mobileMode.equals("1")){
            tx_title.setText("New Mobile");
            bt_update.setText("SUBMIT");
        }else{
            tx_title.setText("Update Mobile");
            bt_update.setText("UPDATE");
        }
    }
    /**
     * Accepts exactly 10 characters after trimming, so " 9876543210 " passes and "98765" shows a
     * toast. No request is sent while offline.
     */
    public void getValue(){
        mobile=ed_mobile.getText().toString().trim();
        if(mobile.trim().length()!=10){
            Toast.makeText(getApplicationContext(), "Please enter valid mobile number!", Toast.LENGTH_LONG).show();
        } else{
            value=conn.isConnectingToInternet();
            if(!value){
                Toast.makeText(getApplicationContext(),"Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
            }else{
                new ChangeMobileAsy().execute(mobile);
            }
        }
    }
    class ChangeMobileAsy extends AsyncTask<String, Void, String> {
        JSONObject jsonObject;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // drop the status of any earlier request
            status = "";
            // Preset so that a failed request or an unparsable reply, both of which skip the
            // assignments below, still leaves a message for the alert dialog.
            message = "Something went wrong! Please try again!";
            String url= Url.UPDATE_MOBILE;
            JSONObject obj = new JSONObject();
            try {
                obj.put("customer_id", userID);
                obj.put("mobile_no", arg0[0]);
                response=jsonParser.sendPostRequest(url, obj);
                jsonObject=new JSONObject(response);
                // Only a reply whose sTATUS is exactly SUCCESS counts. For anything else, the
                // server's mSG replaces the generic message.
                status=jsonObject.getString("sTATUS");
                if(!status.equals("SUCCESS")){
                    message=jsonObject.getString("mSG");
                }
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
            // Reads the status field rather than result. They hold the same value because
            // doInBackground returns status.
            if(status.equals("SUCCESS")){
                Intent intent=new Intent(MobileActivity.this,OTPActivity.class);
                // The number and user id are passed as strings under the keys that OTPActivity
                // reads.
                intent.putExtra("Mobile",""+mobile);
                intent.putExtra("USERID",""+userID);
                startActivityForResult(intent,OTP);
            }else{
                conn.showAlertDialog(MobileActivity.this, "Error!", message);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       // OTPActivity sets code 2 after a verified OTP. Any other outcome, such as backing out,
       // leaves this screen open so the number can be tried again.
       if(requestCode==OTP && resultCode==2){
            Intent intent=new Intent();
            setResult(2,intent);
            finish();
        }
    }
}
