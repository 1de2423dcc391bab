/*
 * Lets the signed-in customer file a support ticket. The send button checks connectivity, then
 * getValue requires a non-blank title and description before CreateTicketAsy posts them with the
 * stored user id. The task shares the status and message fields with its onPostExecute. On SUCCESS
 * it returns result code 2 to the caller and closes; otherwise it shows the server's message, or a
 * default one, in a dialog.
 */
package in.talbelor.catalogue.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTicketActivity extends AppCompatActivity {

    EditText ed_desc, ed_title;
    ImageButton imbt_back;
    Button bt_send;
    ConnectionDetector conn;
    ProgressDialog progressDialog;
    JSONParser jsonParser;
    /**
     * Fields shared between the UI thread and CreateTicketAsy: getValue writes title and desc
     * before the task starts, and doInBackground writes status and message for onPostExecute to
     * read.
     */
    String response = "";
    String status = "";
    String title = "";
    String desc = "";
    String message = "";
    boolean value = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ticket);
        setUI();
        assign();

        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInternet();
            }
        });

        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void setUI() {
        imbt_back = findViewById(R.id.imbt_back);
        ed_desc = findViewById(R.id.ed_desc);
        ed_title = findViewById(R.id.ed_tittle);
        bt_send = findViewById(R.id.bt_send);
    }

    public void assign() {
        jsonParser = new JSONParser();
        conn = new ConnectionDetector(this);
        // One dialog is built here and reused for every send; setCanceledOnTouchOutside(false)
        // stops a touch outside it from closing it while the request runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Ticket creating...");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void checkInternet() {
        value = conn.isConnectingToInternet();
        if (!value) {
            Toast.makeText(getApplicationContext(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
        } else {
            getValue();
        }
    }

   /**
    * Reads the id saved under USERID in the app's private preferences; with none saved it returns
    * 0, and 0 is then sent as customer_id.
    */
   private int getUSERID() {
        SharedPreferences prefs = getSharedPreferences(Config.MY_PREFS_NAME, MODE_PRIVATE);
        return prefs.getInt("USERID", 0);
    }

    public void getValue() {
        title = ed_title.getText().toString();
        desc = ed_desc.getText().toString();
        // trim() makes whitespace-only input count as empty, e.g. a title of three spaces gives
        // length 0 and is rejected, though the untrimmed text is what gets sent.
        if (title.trim().length() == 0) {
            Toast.makeText(getApplicationContext(), "Please enter tittle!", Toast.LENGTH_LONG).show();
        } else if (desc.trim().length() == 0) {
            Toast.makeText(getApplicationContext(), "Please enter description!", Toast.LENGTH_LONG).show();
        } else {
            new CreateTicketAsy().execute();
        }
    }

    class CreateTicketAsy extends AsyncTask<String, Void, String> {
        JSONObject jsonObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            // drop the status of any earlier request
            status = "";
            // Default shown when the reply is missing, unparsable or lacks mSG; it is replaced
            // only when a non-SUCCESS reply carries mSG.
            message = "Something went wrong! Please try again!";
            String url = Url.GENERATE_TICKET;
            int customer_id = getUSERID();
            JSONObject data = new JSONObject();

            try {
                data.put("customer_id", customer_id);
                data.put("description", desc);
                data.put("ticket_title", title);
                // If this call or the parsing throws, response keeps whatever it held before and
                // status stays empty, so onPostExecute takes the error branch.
                response = jsonParser.sendPostRequest(url, data);
                jsonObject = new JSONObject(response);
                status = jsonObject.getString("sTATUS");
                if (!status.equals("SUCCESS")) {
                    message = jsonObject.getString("mSG");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException n) {
                n.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // The branch is chosen from the status field, not from the returned result.
            if (status.equals("SUCCESS")) {
                Toast.makeText(getApplicationContext(), "Ticket generated successfully!", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                // Result code 2 with an empty Intent tells the launching activity that the ticket
                // was created.
                setResult(2, intent);
                finish();
            } else {
                conn.showAlertDialog(CreateTicketActivity.this, "Error!", message);
            }
        }
    }
}
