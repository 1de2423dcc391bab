/*
 * Collects sign-up details from a form, checks them on the main thread, and posts them as JSON
 * through SignUPAsy to the sign-up URL. getValue copies the form text into activity fields before
 * the task starts, and doInBackground reads those same fields, so the copy must happen first. On a
 * SUCCESS reply, the returned customer id is kept in a field and OTPActivity is started for a
 * result. Only when that screen returns result code 2 is the id written to shared preferences and
 * MainActivity opened. Skip, sign-in and back each leave by starting another activity and
 * finishing this one.
 */
package in.talbelor.catalogue.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {
    LinearLayout ly_signIn,ly_skip;
    Button bt_signUp;
    EditText ed_name,ed_email,ed_pass,ed_con_pass,ed_mobile,ed_city;
    CheckBox ch_con_pass,ch_pass;
    /**
     * Last connectivity result; both the sign-up click and getValue overwrite it before reading
     * it.
     */
    boolean value = false;
    ConnectionDetector conn;
    JSONParser jsonParser;
    ProgressDialog progressDialog;
    /**
     * Copies of the form text made by getValue; the background task reads these instead of the
     * views.
     */
    String name,emailid,password,conpass,mobile,city,deviceUnid;
    /**
     * Request code passed to startActivityForResult in onPostExecute and matched again in
     * onActivityResult, so both sides read this one field.
     */
    private static int OTP;
    /**
     * Set from the server reply in onPostExecute and read later in onActivityResult, so it must
     * hold its value while OTPActivity is open.
     */
    int customer_id;
    String response = "";
    String status = "";
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // Views must be bound after setContentView and before any listener below is attached, and
        // assign must run before a click can reach conn or the dialog.
        setUI();
        assign();

        ly_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignUpActivity.this,MainActivity.class);
                // Guest entry passes the user id as the string "0" rather than a stored id.
                intent.putExtra("userID","0");
                startActivity(intent);
                finish();

            }
        });

        ly_signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignUpActivity.this,SignInActivity.class);
                startActivity(intent);
                finish();

            }
        });
        bt_signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked here and again inside getValue; this check shows a
                // dialog, the later one a toast.
                value = conn.isConnectingToInternet();
                if (!value) {
                    conn.showAlertDialog(SignUpActivity.this, "Internet Connection Failure", "Please check your internet connection");
                } else {
                    getValue();

                }
            }
        });
        ch_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks the password; checked shows it as plain text.
                if(!isChecked){
                    ed_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else {
                    ed_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        ch_con_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked){
                    ed_con_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else {
                    ed_con_pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
    }
    public void setUI(){
        ly_signIn = findViewById(R.id.ly_sign_in);
        ly_skip = findViewById(R.id.ly_skip);
        bt_signUp = findViewById(R.id.bt_sign_up);
        ed_name = findViewById(R.id.ed_name);
        ed_email = findViewById(R.id.ed_email);
        ed_pass = findViewById(R.id.ed_pass);
        ed_con_pass = findViewById(R.id.ed_con_pass);
        ed_mobile = findViewById(R.id.ed_mobile);
        ed_city = findViewById(R.id.ed_city);
        ch_con_pass = findViewById(R.id.ch_con_pass);
        ch_pass = findViewById(R.id.ch_pass);
    }
    public void assign(){
        jsonParser = new JSONParser();
        conn = new ConnectionDetector(SignUpActivity.this);
        // One dialog is built here and reused for every request: shown in onPreExecute and
        // dismissed in onPostExecute. Touches outside it don't close it.
        progressDialog = new ProgressDialog(SignUpActivity.this);
        progressDialog.setMessage("Processing...");
        progressDialog.setCanceledOnTouchOutside(false);
    }
    public void getValue(){
       name = ed_name.getText().toString();
       emailid = ed_email.getText().toString();
       password = ed_pass.getText().toString();
       conpass = ed_con_pass.getText().toString();
        mobile = ed_mobile.getText().toString();
       city = ed_city.getText().toString();
        // Checks run in this order and only the first failing one shows a toast, so a form with an
        // empty name and a bad email reports just the name.
        if(name.length() == 0){
            Toast.makeText(getApplicationContext(),"Please enter name",Toast.LENGTH_LONG).show();
        }else if(!emailid.matches(emailPattern)){
            Toast.makeText(getApplicationContext(),"Please enter valid email address",Toast.LENGTH_LONG).show();
        }else if(mobile.length() != 10){
            Toast.makeText(getApplicationContext(),"Please enter valid mobile number",Toast.LENGTH_LONG).show();
        }else if(password.length() < 6){
            Toast.makeText(getApplicationContext(),"Password must be 6 characters",Toast.LENGTH_LONG).show();
        }else if(!password.equals(conpass)){
            Toast.makeText(getApplicationContext(),"Password mismatch!",Toast.LENGTH_LONG).show();
        }else if(city.length() == 0){
            Toast.makeText(getApplicationContext(),"Please type your city",Toast.LENGTH_LONG).show();
        }else{
            value = conn.isConnectingToInternet();
            if (!value) {
                Toast.makeText(getApplicationContext(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
            } else {
                // The device id is read just before the task starts so doInBackground can send it
                // as device_unid.
                deviceUnid = android.provider.Settings.Secure.getString(this.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                new SignUPAsy().execute();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to SignInActivity, and finish removes this screen from the stack.
        Intent intent = new Intent(SignUpActivity.this,SignInActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == OTP) {
            // Any other result code from the OTP screen leaves the user here without storing the
            // id.
            if(resultCode == 2){
                storeID(customer_id);
                Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                // The id is sent as a string, e.g. 42 becomes "42".
                intent.putExtra("userID", customer_id + "");
                startActivity(intent);
                finish();
            }



        }

    }

    /**
     * Writes the id under USERID with commit, which writes synchronously; SupportActivity reads
     * the same key with a default of 0.
     */
    private void storeID(int id) {
        SharedPreferences settings = getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("USERID",id);
        editor.commit();
    }

    /**
     * Posts the form as JSON. Any exception is only logged, and the status stays "".
     */
    class SignUPAsy extends AsyncTask<String, Void, String> {
        JSONObject responseJson,dataJson;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
           progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // drop the status of any earlier request
            status = "";
           String url = Url.SIGNUUP_URL;
            JSONObject jsonObject = new JSONObject();
            try{
                jsonObject.put("name",name);
                jsonObject.put("email_id",emailid);
                jsonObject.put("city",city);
                jsonObject.put("mobile_no",mobile);
                jsonObject.put("password",password);
                // device_type is always sent as "A".
                jsonObject.put("device_type","A");
                jsonObject.put("device_unid",deviceUnid);
                // responseJson is assigned before sTATUS is read, so a reply that parses but lacks
                // sTATUS still lets onPostExecute show its mSG.
                response = jsonParser.sendPostRequest(url,jsonObject);
                responseJson = new JSONObject(response);
                status = responseJson.getString("sTATUS");
            }catch (JSONException je){
                je.printStackTrace();
            }catch (NullPointerException ne){
                ne.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            try{
           // status must equal "SUCCESS" exactly; any other value, including "", takes the error
           // branch.
           if(status.equals("SUCCESS")){
               // A missing dATA, customer_id or mobile_no throws here; the catch below logs it and
               // no screen opens.
               dataJson = responseJson.getJSONObject("dATA");
               customer_id = dataJson.getInt("customer_id");
               Intent intent = new Intent(SignUpActivity.this,OTPActivity.class);

               intent.putExtra("Mobile",dataJson.getString("mobile_no"));
               intent.putExtra("USERID",customer_id + "");
               // The OTP screen gets the mobile number from the reply's dATA, not the typed field,
               // plus the id as a string.
               startActivityForResult(intent,OTP);
           }else{
               // If no response was parsed, a generic error is shown instead of the server's mSG.
               Toast.makeText(getApplicationContext(),responseJson == null ? "Something went wrong! Please try again!" : responseJson.getString("mSG") + "",Toast.LENGTH_LONG).show();
           }

            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }


}
