/*
 * Takes a coupon code and posts it, with the stored user id, to the coupon endpoint through
 * AndroidNetworking. On success it returns the code and the discount to the calling activity and
 * closes. The apply button rejects an empty field, checkInternet stops the request when offline,
 * and ApplyCouponAPI shows a progress dialog that both response callbacks dismiss. A failure keeps
 * the screen open: a non-SUCCESS reply shows its mSG in an alert, and an error callback shows a
 * server-error toast.
 */
package in.talbelor.catalogue.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class CouponActivity extends AppCompatActivity {
    ImageButton imbt_back;
    EditText ed_code;
    Button bt_apply;

    JSONParser jsonParser;
    ProgressDialog progressDialog;
    ConnectionDetector conn;
    boolean value = false;

    String status = "";
    String response = "";

    String coupon = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        setUI();
        assign();
        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coupon = ed_code.getText().toString();
                // Only a zero-length code is rejected. A code of spaces passes and is sent as
                // typed.
                if (coupon.length() == 0)
                {
                    Toast.makeText(getApplicationContext(), "Please enter your coupon code!", Toast.LENGTH_LONG).show();
                }
                else {
                    checkInternet();
                }
            }
        });
    }
    public void setUI()
    {
        imbt_back  = findViewById(R.id.imbt_back);
        ed_code = findViewById(R.id.ed_coupon);
        bt_apply = findViewById(R.id.bt_apply);

    }
    public void assign()
    {
        jsonParser = new JSONParser();
        conn = new ConnectionDetector(this);
        // Built once and reused for every apply. A touch outside does not close it, but the back
        // key still can.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Applying coupon...");
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void checkInternet()
    {
        value = conn.isConnectingToInternet();
        if(!value)
        {
            Toast.makeText(getApplicationContext(),
                    "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
        }
        else {
            ApplyCouponAPI();
        }
    }

    /* Sends the coupon code and returns the discount to the caller on success */
    public void ApplyCouponAPI() {
        progressDialog.show();
        int UserID = getUSERID();
        JSONObject jsonObject = new JSONObject();
        try {
            // The id is sent as a string, so 42 becomes "42". With no stored id it is "0".
            jsonObject.put("customer_id", UserID + "");
            jsonObject.put("coupon_code", coupon);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpClient client = null;

        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // On an authentication challenge this returns the same request rebuilt unchanged, so
        // OkHttp re-sends it without adding credentials.
        builder.authenticator(new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) throws IOException {
                return response.request().newBuilder()
                        .build();
            }
        });
        client = builder.build();
        AndroidNetworking.post(Url.APPLY_COUPON)
                .setTag("test")
                .addJSONObjectBody(jsonObject)
                .setOkHttpClient(client)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        // optString gives an empty string when sTATUS is missing, so such a reply
                        // takes the error branch instead of throwing.
                        if (response.optString("sTATUS").equals("SUCCESS")) {
                           Intent intent = new Intent();
                           intent.putExtra("COUPON_CODE", coupon);
                           intent.putExtra("DISCOUNT", response.optString("dis_amount"));
                           // The caller receives result code 3 with COUPON_CODE and DISCOUNT as
                           // strings. DISCOUNT is an empty string if the reply lacks dis_amount.
                           setResult(3, intent);
                           finish();

                        } else {
                            // A reply without mSG gives an alert with an empty body.
                            conn.showAlertDialog(CouponActivity.this, "Error!",  ""+response.optString("mSG"));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.servererror, Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * Returns 0 when no USERID has been stored under Config.MY_PREFS_NAME.
     */
    private int getUSERID() {

        SharedPreferences sharedpreferences = getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedpreferences.getInt("USERID", 0);
    }
}
