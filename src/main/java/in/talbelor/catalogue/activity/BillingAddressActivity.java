/*
 * Lets the customer add a new billing address or edit or delete an existing one, all through JSON
 * POST requests. The "Function" intent extra picks the mode. "1" means add: the name and mobile
 * come from the profile endpoint, and the primary shipping address is loaded so the checkbox can
 * copy it. Any other number means edit: the fields are filled from intent extras and the delete
 * button is shown. Submit runs the field checks, then the connectivity check, then copies the
 * fields into member strings, then posts to the add or update endpoint. Every successful save or
 * delete sets result code 2 and closes the screen. In onCreate, setUI and assign must run before
 * getIntentValue, because add mode at once writes to the views and shows the shared progress
 * dialog.
 */
package in.talbelor.catalogue.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class BillingAddressActivity extends AppCompatActivity {

    ConnectionDetector conn;
    JSONParser jsonParser;
    Button bt_sumit;
    ImageButton imbt_back, imbt_delete;
    CheckBox ch_address;
    ProgressDialog progressDialog;
    EditText ed_address, ed_city, ed_landmark, ed_mobile, ed_name, ed_pincode, ed_state, ed_gst;

    /**
     * Mode parsed from the "Function" extra. The value 1 selects the add endpoint and the "SAVE"
     * label; any other number selects the update endpoint, the "UPDATE" label and the visible
     * delete button.
     */
    int function;

    String name;
    String mobile;
    String pincode;
    String landmark;
    String city;
    String state;
    String address;
    String status = "";
    String gst;
    /**
     * Set only in update mode. In add mode it stays null, so the `address_id + ""` concatenation
     * in BillingAddressAPI sends the four-letter text "null".
     */
    String address_id;

    /**
     * Holds the result of the most recent connectivity check, written by checkInternet and by the
     * delete handler.
     */
    boolean value = false;
    /**
     * Stays null until the view-shipping-address response arrives, and that request is made only
     * in add mode. The checkbox listener reads it.
     */
    JSONObject shippingAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_address);
        setUI();
        assign();
        // Must follow assign and setUI, because add mode starts ProfileViewAPI at once, which
        // shows progressDialog and later writes into ed_name and ed_mobile.
        getIntentValue();

        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ch_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Copies all eight values from the loaded shipping address in the order shown. A
                // missing key throws JSONException at that key, so the fields before it are
                // already overwritten and the ones after it keep their old text.
                if (isChecked) {
                    try {
                        ed_name.setText(shippingAddress.getString("name"));
                        ed_pincode.setText(shippingAddress.getString("pincode"));
                        ed_city.setText(shippingAddress.getString("city"));
                        ed_landmark.setText(shippingAddress.getString("landmark"));
                        ed_state.setText(shippingAddress.getString("state"));
                        ed_address.setText(shippingAddress.getString("address"));
                        ed_mobile.setText(shippingAddress.getString("phone_number"));
                        ed_gst.setText(shippingAddress.getString("gstin"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ed_pincode.setText("");
                    ed_city.setText("");
                    ed_landmark.setText("");
                    ed_state.setText("");
                    ed_address.setText("");
                    ed_gst.setText("");
                }

            }
        });

        bt_sumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and only the first failing one shows a toast. Mobile
                // must be exactly 10 characters and pincode exactly 6; only length is checked. For
                // example, a 9-character mobile stops here even when the pincode is also wrong.
                // GST is never checked and may be sent empty.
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

                // Delete checks connectivity itself rather than calling checkInternet, because
                // checkInternet continues into getValue and a save.
                value = conn.isConnectingToInternet();

                if (!value) {
                    Toast.makeText(getApplicationContext(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else {
                    BillingAddressDeleteAPI();
                }

            }
        });

    }

    public void setUI() {
        imbt_back = findViewById(R.id.imbt_back);
        imbt_delete = findViewById(R.id.imbt_delete);
        bt_sumit = findViewById(R.id.bt_submit);
        ed_name = findViewById(R.id.ed_name);
        ed_pincode = findViewById(R.id.ed_pincode);
        ed_landmark = findViewById(R.id.ed_landmark);
        ed_mobile = findViewById(R.id.ed_mobile);
        ed_state = findViewById(R.id.ed_state);
        ed_city = findViewById(R.id.ed_city);
        ed_address = findViewById(R.id.ed_address);
        ed_gst = findViewById(R.id.ed_gst);
        ch_address = findViewById(R.id.ch_address);
    }

    public void getIntentValue() {
        // The caller must pass "Function" as a numeric string. If the extra is absent or not a
        // number, Integer.parseInt throws and the activity fails during onCreate.
        function = Integer.parseInt(getIntent().getStringExtra("Function"));

        // Both requests run at the same time. The profile request fills name and mobile, and the
        // shipping request only decides whether the copy checkbox is shown.
        if (function == 1) {
            bt_sumit.setText("SAVE");
            imbt_delete.setVisibility(View.INVISIBLE);
            ProfileViewAPI();
            ViewShippingAddressAPI();
        } else {
            // The extra keys mix "Name" with lowercase keys, and the calling screen must use
            // exactly these spellings.
            address_id = getIntent().getStringExtra("AddressID");

            name = getIntent().getStringExtra("Name");
            mobile = getIntent().getStringExtra("mobile");
            pincode = getIntent().getStringExtra("pincode");
            landmark = getIntent().getStringExtra("landmark");
            address = getIntent().getStringExtra("address");
            city = getIntent().getStringExtra("city");
            state = getIntent().getStringExtra("state");
            gst = getIntent().getStringExtra("gstin");
            setValue();
            bt_sumit.setText("UPDATE");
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
        ed_gst.setText(gst);
    }

    public void assign() {
        jsonParser = new JSONParser();
        conn = new ConnectionDetector(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Runs only after every field check has passed. Without a connection nothing is read and no
     * request is sent.
     */
    public void checkInternet() {
        value = conn.isConnectingToInternet();

        if (!value) {
            Toast.makeText(getApplicationContext(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
        } else {
            getValue();
        }

    }

    /**
     * Copies the current text into the member strings that BillingAddressAPI serialises. This
     * replaces any name or mobile stored earlier by ProfileViewAPI or the intent extras.
     */
    public void getValue() {
        name = ed_name.getText().toString();
        pincode = ed_pincode.getText().toString();
        city = ed_city.getText().toString();
        landmark = ed_landmark.getText().toString();
        state = ed_state.getText().toString();
        address = ed_address.getText().toString();
        mobile = ed_mobile.getText().toString();
        gst = ed_gst.getText().toString();

        BillingAddressAPI();
    }

    /**
     * Builds one JSON body for both add and update. billing_address_id is sent in both modes, and
     * the function field alone picks the endpoint.
     */
    public void BillingAddressAPI() {
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        // Falls back to 0 when no user id is stored, so the request then carries customer_id "0".
        int userID = getUSERID();
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("customer_id", userID + "");
            jsonObject.put("pincode", pincode);
            jsonObject.put("address", address);
            jsonObject.put("billing_address_id", address_id + "");
            jsonObject.put("name", name);
            jsonObject.put("landmark", landmark);
            jsonObject.put("city", city);
            jsonObject.put("state", state);
            jsonObject.put("phone_number", mobile);
            jsonObject.put("gstin", gst);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URL = "";
        if (function == 1) {
            URL = Url.ADD_BILLING_ADDRESS;
        } else {
            URL = Url.UPDATE_BILLING_ADDRESS;
        }

        // The authenticator answers a challenge by returning an unchanged copy of the rejected
        // request. A challenged call is therefore resent as is until OkHttp stops at its follow-up
        // limit and the error callback runs.
        OkHttpClient client = new OkHttpClient.Builder().authenticator(new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) throws IOException {
                return response.request().newBuilder().build();
            }
        }).build();
        AndroidNetworking.post(URL)
                .setTag("test")
                .addJSONObjectBody(jsonObject)
                .setOkHttpClient(client)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optString returns an empty string when "sTATUS" is absent, so a response
                        // without that key is treated as a failure and shows the "mSG" text, which
                        // may be empty.
                        if (response.optString("sTATUS").equals("SUCCESS")) {
                            if (function == 1) {
                                Toast.makeText(getApplicationContext(), "Billing Address Added!", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Billing Address Updated!", Toast.LENGTH_LONG).show();
                            }
                            Intent intent = new Intent();
                            // Result code 2 with an empty intent is the only success signal sent
                            // back to the launching activity.
                            setResult(2, intent);
                            finish();
                        } else {
                            conn.showAlertDialog(BillingAddressActivity.this, "Error!", "" + response.optString("mSG"));

                        }
                        // Runs after finish() because finish does not end this callback; the
                        // dialog is still dismissed as the activity closes.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(ANError error) {
                        // On a transport or parsing error no result is set and the screen stays
                        // open, so the user can retry with the same input.
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.servererror, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Sends only the customer id and address_id. The delete button is made invisible in add mode,
     * so this runs only in update mode, where address_id comes from the intent.
     */
    public void BillingAddressDeleteAPI() {
        progressDialog.setMessage("Address deleting...");
        progressDialog.show();
        int userID = getUSERID();
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("customer_id", userID + "");
            jsonObject.put("address_id", address_id + "");


        } catch (JSONException e) {
            e.printStackTrace();
        }


        String URL = Url.REMOVE_BILLING_ADDRESS;

        OkHttpClient client = new OkHttpClient.Builder().authenticator(new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) throws IOException {
                return response.request().newBuilder().build();
            }
        }).build();
        AndroidNetworking.post(URL)
                .setTag("test")
                .addJSONObjectBody(jsonObject)
                .setOkHttpClient(client)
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
                            conn.showAlertDialog(BillingAddressActivity.this, "Error!", "" + response.optString("mSG"));

                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(ANError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.servererror, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Shows no progress dialog, and failures are silent. On success it only toggles the copy
     * checkbox and keeps the returned object for the checkbox listener.
     */
    public void ViewShippingAddressAPI() {
        int userId = getUSERID();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer_id", "" + userId);

            OkHttpClient client = new OkHttpClient.Builder().authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    return response.request().newBuilder().build();
                }
            }).build();
            AndroidNetworking.post(Url.VIEW_SHIPPING_ADDRESS)
                    .setTag("test")
                    .addJSONObjectBody(jsonObject)
                    .setOkHttpClient(client)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {


                                // Any missing key or non-object value ends up in the catch blocks
                                // below, so shippingAddress may stay null and the checkbox keeps
                                // its layout visibility.
                                shippingAddress = response.getJSONObject("primary_addresss");

                                // An empty shipping_address_id means the customer has no primary
                                // shipping address, so the copy option is hidden. Any other id
                                // shows it.
                                if (shippingAddress.getString("shipping_address_id").equals("")) {

                                    ch_address.setVisibility(View.GONE);

                                } else {

                                    ch_address.setVisibility(View.VISIBLE);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // Errors are ignored here, so a failed request leaves the checkbox as the
                        // layout defines it.
                        @Override
                        public void onError(ANError error) {
                            // If some error occurred

                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Pre-fills name and mobile in add mode and shares progressDialog with the other requests.
     * Because the shipping request runs in parallel without a dialog, the dialog reflects only
     * this call.
     */
    public void ProfileViewAPI() {
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        int userId = getUSERID();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer_id", "" + userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        OkHttpClient client = new OkHttpClient.Builder().authenticator(new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) throws IOException {
                return response.request().newBuilder().build();
            }
        }).build();
        AndroidNetworking.post(Url.VIEW_USER_DTAILS)
                .setTag("test")
                .addJSONObjectBody(jsonObject)
                .setOkHttpClient(client)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response.optString("sTATUS").equals("SUCCESS")) {
                            try {

                                JSONObject customerDetails = response.getJSONObject("customer_details");
                                // Also stored in the member strings, but getValue overwrites them
                                // from the edited fields before any save, so what the user types
                                // is what gets sent.
                                name = customerDetails.getString("customer_name");
                                mobile = customerDetails.getString("mobile_no");
                                ed_name.setText(name);
                                ed_mobile.setText(mobile);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A non-success status shows the server's "mSG" text and leaves both
                            // fields empty for the user to fill in.
                            conn.showAlertDialog(BillingAddressActivity.this, "Error!", "" + response.optString("mSG"));

                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(ANError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.servererror, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Reads the id saved under "USERID" in the app's private preferences and returns 0 when none
     * has been stored. Every request here sends it as customer_id.
     */
    private int getUSERID() {
        SharedPreferences mPrefs = getSharedPreferences(Config.MY_PREFS_NAME, MODE_PRIVATE);
        return mPrefs.getInt("USERID", 0);
    }
}
