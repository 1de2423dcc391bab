/*
 * Adds, edits or deletes one shipping address for the stored customer, with the mode set by the
 * Function intent extra: 1 means add, any other number means update. In add mode it prefills name
 * and mobile from the profile through ProfileViewAsy and at the same time fetches the billing
 * address, which the checkbox can copy into the form. In update mode the form is filled from
 * intent extras. Submit validates the fields, checks connectivity, then posts through
 * ShippingAddressAPI. On SUCCESS, save and delete both return result code 2 and finish; otherwise
 * a dialog shows the server's mSG.
 */
package in.talbelor.catalogue.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAddressActivity extends AppCompatActivity {

    ImageButton imbt_back, imbt_delete;
    Button bt_submit;
    /**
     * 1 for add mode, anything else for update; getIntentValue reads it, and ShippingAddressAPI
     * reads it again to pick the URL and the toast text.
     */
    int function;
    EditText ed_name, ed_pincode, ed_city, ed_state, ed_address, ed_landmark, ed_mobile;
    CheckBox ch_address;
    /**
     * Form values: filled from intent extras in update mode and from the profile for name and
     * mobile in add mode, then overwritten from the EditTexts by getValue just before a save.
     */
    String address_id, name, pincode, city, state, address, landmark, mobile;
    ProgressDialog progressDialog;
    /**
     * Null until ViewBillingAddressAPI's reply assigns it.
     */
    JSONObject billingAddress;
    ConnectionDetector conn;
    JSONParser jsonParser;
    /**
     * Written by ProfileViewAsy in the background and read in its onPostExecute.
     */
    String status = "";
    boolean value = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address);
        setUI();
        assign();
        getIntentValue();

        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Checking the box copies the billing address held in billingAddress into the form. Only
        // ViewBillingAddressAPI fills that object, and it runs only in add mode.
        ch_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    try {
                        ed_name.setText(billingAddress.getString("name"));
                        ed_pincode.setText(billingAddress.getString("pincode"));
                        ed_city.setText(billingAddress.getString("city"));
                        ed_landmark.setText(billingAddress.getString("landmark"));
                        ed_state.setText(billingAddress.getString("state"));
                        ed_address.setText(billingAddress.getString("address"));
                        ed_mobile.setText(billingAddress.getString("phone_number"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Unchecking clears these five fields but leaves name and mobile, so those
                    // keep the values the copy put there.
                    ed_pincode.setText("");
                    ed_city.setText("");
                    ed_landmark.setText("");
                    ed_state.setText("");
                    ed_address.setText("");
                }

            }
        });

        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure. Name, address, landmark,
                // city and state need only one character, so a single space passes. Mobile must be
                // exactly 10 characters and pincode exactly 6, e.g. 560001 passes while 56001 is
                // rejected.
                if (ed_name.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter name", Toast.LENGTH_LONG).show();
                } else if (ed_mobile.getText().length() != 10) {
                    Toast.makeText(getApplicationContext(), "Please enter valid mobile number", Toast.LENGTH_LONG).show();
                } else if (ed_pincode.getText().length() != 6) {
                    Toast.makeText(getApplicationContext(), "Pincode must be 6 characters", Toast.LENGTH_LONG).show();
                } else if (ed_address.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter address", Toast.LENGTH_LONG).show();
                } else if (ed_landmark.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter landmark", Toast.LENGTH_LONG).show();
                } else if (ed_city.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter city", Toast.LENGTH_LONG).show();
                } else if (ed_state.getText().length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter state", Toast.LENGTH_LONG).show();
                } else {
                    checkInternet();
                }
            }
        });

        imbt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete skips form validation and only checks connectivity. The button is visible
                // only in update mode, where address_id comes from the intent.
                value = conn.isConnectingToInternet();
                if (!value) {
                    Toast.makeText(getApplicationContext(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else {
                    ShippingAddressDeleteAPI();
                }
            }
        });
    }

    public void setUI() {
        imbt_back = findViewById(R.id.imbt_back);
        imbt_delete = findViewById(R.id.imbt_delete);
        bt_submit = findViewById(R.id.bt_submit);
        ed_name = findViewById(R.id.ed_name);
        ed_pincode = findViewById(R.id.ed_pincode);
        ed_landmark = findViewById(R.id.ed_landmark);
        ed_mobile = findViewById(R.id.ed_mobile);
        ed_state = findViewById(R.id.ed_state);
        ed_city = findViewById(R.id.ed_city);
        ed_address = findViewById(R.id.ed_address);
        ch_address = findViewById(R.id.ch_address);
    }

    public void getIntentValue() {
        // The Function extra must be a numeric string; a missing or non-numeric value makes
        // parseInt throw and onCreate fails.
        function = Integer.parseInt(getIntent().getStringExtra("Function"));
        if (function == 1) {
            bt_submit.setText("SAVE");
            imbt_delete.setVisibility(View.INVISIBLE);
            // Both requests start together: the AsyncTask fills name and mobile, while the billing
            // lookup decides the checkbox. The progress dialog follows only the profile request.
            new ProfileViewAsy().execute();
            ViewBillingAddressAPI();
        } else {
            // Extras are read by these exact keys. An absent key leaves its field null, and
            // setText(null) on the EditText shows an empty field.
            address_id = getIntent().getStringExtra("AddressID");
            name = getIntent().getStringExtra("Name");
            mobile = getIntent().getStringExtra("mobile");
            pincode = getIntent().getStringExtra("pincode");
            landmark = getIntent().getStringExtra("landmark");
            address = getIntent().getStringExtra("address");
            city = getIntent().getStringExtra("city");
            state = getIntent().getStringExtra("state");
            setValue();
            bt_submit.setText("UPDATE");
            imbt_delete.setVisibility(View.VISIBLE);
        }
    }

    public void setValue() {
        ed_name.setText(name);
        ed_pincode.setText(pincode);
        ed_city.setText(city);
        ed_landmark.setText(landmark);
        ed_state.setText(state);
        ed_address.setText(address);
        ed_mobile.setText(mobile);
    }

    public void assign() {
        jsonParser = new JSONParser();
        conn = new ConnectionDetector(this);
        progressDialog = new ProgressDialog(this);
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
     * Copies the current form text into the fields after validation has passed, so
     * ShippingAddressAPI builds its body from what the user sees.
     */
    public void getValue() {
        name = ed_name.getText().toString();
        pincode = ed_pincode.getText().toString();
        city = ed_city.getText().toString();
        landmark = ed_landmark.getText().toString();
        state = ed_state.getText().toString();
        address = ed_address.getText().toString();
        mobile = ed_mobile.getText().toString();
        ShippingAddressAPI();
    }

    public void ShippingAddressAPI() {
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        int customer_id = getUSERID();
        JSONObject data = new JSONObject();

        try {
            // Ids are sent as strings. In add mode address_id is never assigned, so "" +
            // address_id sends the text null as shipping_address_id.
            data.put("customer_id", "" + customer_id);
            data.put("pincode", pincode);
            data.put("address", address);
            data.put("shipping_address_id", "" + address_id);
            data.put("name", name);
            data.put("landmark", landmark);
            data.put("city", city);
            data.put("state", state);
            data.put("phone_number", mobile);
        } catch (JSONException e) {
            // A failed put is only logged; the request still goes out with whatever keys were
            // already added.
            e.printStackTrace();
        }

        String url = null;
        if (function == 1) {
            url = Url.ADD_SHIPPING_ADDRESS;
        } else {
            url = Url.UPDATE_SHIPPING_ADDRESS;
        }

        // Each call builds its own client. On an auth challenge the authenticator resends the same
        // request unchanged, with no credentials added.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .authenticator(new Authenticator() {
                    @Override
                    public Request authenticate(Route route, Response response) throws IOException {
                        return response.request().newBuilder().build();
                    }
                })
                .build();

        AndroidNetworking.post(url)
                .setTag("test")
                .addJSONObjectBody(data)
                .setOkHttpClient(okHttpClient)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optString returns an empty string when sTATUS is absent, so such a reply
                        // goes to the error dialog instead of throwing.
                        if (response.optString("sTATUS").equals("SUCCESS")) {
                            if (function == 1) {
                                Toast.makeText(getApplicationContext(), "Shipping Address Added!", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Shipping Address Updated!", Toast.LENGTH_LONG).show();
                            }
                            Intent intent = new Intent();
                            // Result code 2 tells the caller the address list changed; add, update
                            // and delete all use it.
                            setResult(2, intent);
                            finish();
                        } else {
                            conn.showAlertDialog(DeliveryAddressActivity.this, "Error!", "" + response.optString("mSG"));
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network or HTTP failures dismiss the dialog and show the generic
                        // servererror string; nothing is retried.
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.servererror, Toast.LENGTH_LONG).show();
                    }
                });
    }

    public void ShippingAddressDeleteAPI() {
        progressDialog.setMessage("Address deleting...");
        progressDialog.show();

        int customer_id = getUSERID();
        JSONObject data = new JSONObject();
        try {
            data.put("customer_id", "" + customer_id);
            // The delete body names the address address_id, while the save body uses
            // shipping_address_id.
            data.put("address_id", "" + address_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .authenticator(new Authenticator() {
                    @Override
                    public Request authenticate(Route route, Response response) throws IOException {
                        return response.request().newBuilder().build();
                    }
                })
                .build();

        AndroidNetworking.post(Url.REMOVE_SHIPPING_ADDRESS)
                .setTag("test")
                .addJSONObjectBody(data)
                .setOkHttpClient(okHttpClient)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optString("sTATUS").equals("SUCCESS")) {
                            Toast.makeText(getApplicationContext(), "Shipping Address Removed Successfully!", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            setResult(2, intent);
                            finish();
                        } else {
                            conn.showAlertDialog(DeliveryAddressActivity.this, "Error!", "" + response.optString("mSG"));
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.servererror, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Looks up the billing address to decide whether the copy checkbox is shown and to keep it for
     * copying. Errors are ignored: the checkbox keeps whatever visibility it had, and
     * billingAddress stays as it was.
     */
    public void ViewBillingAddressAPI() {
        int customer_id = getUSERID();
        JSONObject data = new JSONObject();
        try {
            data.put("customer_id", "" + customer_id);

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .authenticator(new Authenticator() {
                        @Override
                        public Request authenticate(Route route, Response response) throws IOException {
                            return response.request().newBuilder().build();
                        }
                    })
                    .build();

            AndroidNetworking.post(Url.VIEW_BILLING_ADDRESS)
                    .setTag("test")
                    .addJSONObjectBody(data)
                    .setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // billingAddress is assigned before the id is read. A reply that has
                                // the object but lacks billing_address_id still keeps the object,
                                // but leaves the checkbox visibility unchanged.
                                billingAddress = response.getJSONObject("primary_addresss");
                                String add_id = billingAddress.getString("billing_address_id");
                                // An empty billing_address_id hides the checkbox; any other value
                                // shows it.
                                if (add_id.equals("")) {
                                    ch_address.setVisibility(View.GONE);
                                } else {
                                    ch_address.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NullPointerException n) {
                                n.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as in the ticket screen: returns 0 when no USERID is stored.
     */
    private int getUSERID() {
        SharedPreferences prefs = getSharedPreferences(Config.MY_PREFS_NAME, MODE_PRIVATE);
        return prefs.getInt("USERID", 0);
    }

    class ProfileViewAsy extends AsyncTask<String, Void, String> {
        /**
         * The profile reply, kept apart from billingAddress, the address that the checkbox
         * copies.
         */
        JSONObject jsonObject;
        /**
         * Taken from a SUCCESS reply; only customer_name and mobile_no are read from it.
         */
        JSONObject customerDetails;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String url = Url.VIEW_USER_DTAILS;
            int customer_id = getUSERID();
            JSONObject data = new JSONObject();
            try {
                // customer_id goes as a number here, whereas the AndroidNetworking calls send it
                // as a string.
                data.put("customer_id", customer_id);
                String response = jsonParser.sendPostRequest(url, data);
                jsonObject = new JSONObject(response);
                // getString throws when sTATUS is missing, leaving status as it was (empty on this
                // screen's only run), so onPostExecute leaves the form untouched.
                status = jsonObject.getString("sTATUS");
                if (status.equals("SUCCESS")) {
                    customerDetails = jsonObject.getJSONObject("customer_details");
                    // name and mobile are written off the UI thread and pushed into the EditTexts
                    // only in onPostExecute.
                    name = customerDetails.getString("customer_name");
                    mobile = customerDetails.getString("mobile_no");

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException n) {
                n.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Runs whenever the profile reply arrives, so it overwrites name and mobile even if
            // the user has already typed or copied values into them.
            if (status.equals("SUCCESS")) {
                ed_name.setText(name);
                ed_mobile.setText(mobile);
            }
        }
    }
}
