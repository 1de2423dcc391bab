/*
 * Decides at launch between the main screen and the sign-in form. A nonzero stored "USERID" opens
 * main at once; otherwise the form validates email and password locally, and SignInAsy posts them
 * to the login endpoint. On "SUCCESS" the reply's customer_id is stored before MainActivity opens
 * with it as a string extra. The task and the UI thread share the emailid, password and status
 * fields and the task's responseJson. The sign-up and forgot links replace this screen, and skip
 * opens main as guest 0.
 */
package in.talbelor.catalogue.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;

import org.json.JSONObject;

/**
 * Launcher: a stored customer id goes straight to the main screen; otherwise email and password
 * are posted to the login endpoint and the returned customer id is stored.
 */
public class SignInActivity extends AppCompatActivity {
    TextView tx_sign_up, tx_forgot, tx_skip;
    Button bt_sign_in;
    EditText ed_email, ed_pass;
    ConnectionDetector conn;
    JSONParser jsonParser;
    ProgressDialog progressDialog;
    String emailid, password;
    /**
     * Written by SignInAsy on the background thread and read in onPostExecute. It stays empty
     * unless the reply parsed and held "sTATUS".
     */
    String status = "";
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is both the default when no id is stored and the guest id. Guests are never stored, so
        // a guest sees this form again on the next launch.
        int id = getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE).getInt("USERID", 0);
        if (id != 0) {
            openMain(id);
            // Returns before setContentView, so no form is built for a screen that is already
            // finishing.
            return;
        }
        setContentView(R.layout.activity_sign_in);
        setUI();
        assign();

        bt_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the fields, so an offline tap shows the alert
                // even when the fields are empty.
                if (!conn.isConnectingToInternet()) {
                    conn.showAlertDialog(SignInActivity.this, "Internet Connection Failure", "Please check your internet connection");
                } else {
                    getValue();
                }
            }
        });
        tx_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignInActivity.this, SignUpActivity.class));
                finish();
            }
        });
        tx_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SignInActivity.this, ForgotActivity.class));
                finish();
            }
        });
        tx_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMain(0);
            }
        });
    }

    public void setUI() {
        tx_sign_up = findViewById(R.id.tx_sign_up);
        tx_forgot = findViewById(R.id.tx_forgot);
        tx_skip = findViewById(R.id.tx_skip);
        bt_sign_in = findViewById(R.id.bt_sign_in);
        ed_email = findViewById(R.id.ed_email);
        ed_pass = findViewById(R.id.ed_pass);
    }

    public void assign() {
        jsonParser = new JSONParser();
        conn = new ConnectionDetector(SignInActivity.this);
        progressDialog = new ProgressDialog(SignInActivity.this);
        progressDialog.setMessage("Processing...");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void getValue() {
        emailid = ed_email.getText().toString();
        password = ed_pass.getText().toString();
        // The first failing check shows its toast and stops. The length check counts characters
        // only, so "wrongpass" passes here and is left to the server to refuse.
        if (!emailid.matches(emailPattern)) {
            Toast.makeText(getApplicationContext(), "Please enter valid email address", Toast.LENGTH_LONG).show();
        } else if (password.length() < 6) {
            Toast.makeText(getApplicationContext(), "Password must be 6 characters", Toast.LENGTH_LONG).show();
        } else {
            // A new task is made for each tap, because an AsyncTask instance can execute only
            // once.
            new SignInAsy().execute();
        }
    }

    /**
     * "0" opens the main screen as a guest.
     */
    private void openMain(int id) {
        Intent intent = new Intent(SignInActivity.this, MainActivity.class);
        intent.putExtra("userID", id + "");
        startActivity(intent);
        finish();
    }

    private void storeID(int id) {
        SharedPreferences settings = getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("USERID", id);
        // commit writes synchronously, so the id is saved before openMain starts MainActivity.
        editor.commit();
    }

    class SignInAsy extends AsyncTask<String, Void, String> {
        /**
         * Stays null when the request fails or the reply is not JSON; onPostExecute uses that null
         * to pick the generic message.
         */
        JSONObject responseJson;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // drop the status of any earlier request
            status = "";
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("email_id", emailid);
                jsonObject.put("password", password);
                // A failed request gives null and a non-JSON reply fails to parse; in either case
                // the next line throws and status stays empty.
                String response = jsonParser.sendPostRequest(Url.LOGIN_URL, jsonObject);
                responseJson = new JSONObject(response);
                status = responseJson.getString("sTATUS");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            try {
                if (status.equals("SUCCESS")) {
                    int customer_id = responseJson.getJSONObject("dATA").getInt("customer_id");
                    storeID(customer_id);
                    openMain(customer_id);
                } else {
                    // Otherwise the server's "mSG" text is shown, for example "Invalid email or
                    // password" for a wrong password.
                    Toast.makeText(getApplicationContext(), responseJson == null ? "Something went wrong! Please try again!" : responseJson.getString("mSG") + "", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
