/*
 * Lets a user ask the server to reset the password for an email address. A click checks
 * connectivity, then requires the typed text to match the email pattern, then posts it on a
 * background task while a dialog is shown. The address is stored in a field on the UI thread
 * before the task starts. The task writes status and the parsed reply into shared fields, which
 * onPostExecute reads to show the server's message. Only a SUCCESS status returns to sign-in; back
 * and the sign-in link go there too, and skip opens the main screen as a guest.
 */
package in.talbelor.catalogue.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.api.Apicall;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotActivity extends AppCompatActivity {

    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    boolean value=false;
    JSONParser jsonParser;
    /**
     * emailid is written on the UI thread before execute() and read in doInBackground; response
     * holds the raw reply body.
     */
    String emailid="",response="";
    Button bt_getpass;
    LinearLayout ly_skip,ly_signin;
    EditText ed_email;
    Apicall apicall;
    ConnectionDetector conn;
    ProgressDialog progressDialog;
    String status="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        setUI();
        assign();
        bt_getpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first, so an offline user sees the alert even if the
                // address is invalid.
                value=conn.isConnectingToInternet();
                if(!value){
                    conn.showAlertDialog(ForgotActivity.this,
                            "Internet Connection Failure",
                            "Please check your internet connection");
                }
                else {
                    emailid=ed_email.getText().toString();
                    if(emailid.matches(emailPattern)){
                        // A new task is built on every click because an AsyncTask instance can run
                        // execute() only once.
                        new ForgotAsy().execute();
                    }else {
                        Toast.makeText(getApplicationContext(),"Please enter valid email address", Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
        ly_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(ForgotActivity.this,SignInActivity.class);
                startActivity(intent);
                finish();
            }
        });

        ly_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(ForgotActivity.this,MainActivity.class);
                // "0" is the guest id that MainActivity parses from this extra to hide account
                // features.
                intent.putExtra("userID","0");
                startActivity(intent);
                finish();
            }
        });
    }

    public void setUI(){
        bt_getpass=findViewById(R.id.bt_getpass);
        ly_skip=findViewById(R.id.ly_skip);
        ly_signin=findViewById(R.id.ly_signin);
        ed_email=findViewById(R.id.ed_email);

    }

    public void assign(){
        jsonParser=new JSONParser();
        conn=new ConnectionDetector(this);
        apicall=new Apicall(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Processing...");
        // Touches outside the dialog don't close it; it stays up until onPostExecute dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
    }


    @Override
    public void onBackPressed() {
        // Back leads to the sign-in screen instead of the previous task entry, and this screen is
        // finished.
        startActivity(new Intent(this,SignInActivity.class));
        finish();
    }

    class ForgotAsy extends AsyncTask<String,Void,String> {

        /**
         * jsonObject stays null until the reply parses; onPostExecute uses that null to pick the
         * generic error text.
         */
        JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // drop the status of any earlier request
            status = "";
            JSONObject jsonBody=new JSONObject();
            String url= Url.FORGOT_URL;
            try {
                // The request body is a single field, {"email_id": <typed address>}.
                jsonBody.put("email_id",emailid);
                response = jsonParser.sendPostRequest(url,jsonBody);
                jsonObject = new JSONObject(response);
                // The response keys are spelled "sTATUS" and "mSG". If the request or parsing
                // throws before this line, status stays "".
                status=jsonObject.getString("sTATUS");
            }catch(JSONException e){
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            // The returned value arrives as s, but onPostExecute reads the status field instead.
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();

            try {
                // Both branches show the server's mSG, and only SUCCESS leaves for sign-in. With no
                // parsed response a generic error is shown; a missing mSG throws here and is
                // swallowed, so no message appears.
                if(status.equals("SUCCESS")){
                    Toast.makeText(getApplicationContext(), ""+jsonObject.getString("mSG"), Toast.LENGTH_LONG).show();
                    Intent intent=new Intent(ForgotActivity.this,SignInActivity.class);
                    startActivity(intent);
                    finish();
                }
                else{
                    Toast.makeText(getApplicationContext(), jsonObject == null ? "Something went wrong! Please try again!" : ""+jsonObject.getString("mSG"), Toast.LENGTH_LONG).show();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
