/*
 * Shows and edits the profile of the user id stored in shared preferences. ProfileViewAsy fetches
 * the name, email and mobile number and fills the three fields. It runs on create, on pull to
 * refresh and after MobileActivity returns result code 2. The update button, when online and when
 * getValue's checks pass, runs ProfileUpdateAsy, which posts the name and email behind a
 * non-cancelable progress dialog. Both tasks write the shared status and message fields in the
 * background and read them in onPostExecute; the mobile number changes only through
 * MobileActivity, opened by tapping the phone field.
 */
package in.talbelor.catalogue.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.activity.MobileActivity;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment{
    //Declaration
    View view;
    Button bt_update;
    EditText ed_phone,ed_name,ed_email;
    SwipeRefreshLayout swipe_layout;
    JSONParser jsonParser;
    /**
     * Both tasks share status and message, and each resets them at the start of its background
     * work.
     */
    String response="", status="", message="";
    boolean value = false;
    ConnectionDetector conn;
    /**
     * name, email and phone are written by ProfileViewAsy on its worker thread and read in its
     * onPostExecute. update_name and update_email hold the last values given to the update.
     */
    String phone,name,email,update_name,update_email;
    ProgressDialog progressDialog;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    /**
     * Request code 0 for the MobileActivity launch, checked again in onActivityResult.
     */
    private static int MOBILE_CHANGE=0;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile,container,false);
        setUI(view);
        assign();
        // The profile load starts right away, and assign must run first because checkInternet uses
        // conn.
        checkInternet();
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh indicator is switched on in onPreExecute and off in onPostExecute,
                // or in checkInternet when offline. It is not cleared here first.
                checkInternet();
            }
        });
        bt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                value = conn.isConnectingToInternet();
                if (!value) {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else {
                    getValue();
                }
            }
        });
        ed_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MobileActivity.class);
                // The user id is passed as a string under USERID, with MOBILE set to "2".
                intent.putExtra("USERID",""+getUSERID());
                intent.putExtra("MOBILE","2");
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent,MOBILE_CHANGE);
            }
        });
        return view;
    }

    public void setUI(View view){
        swipe_layout = view.findViewById(R.id.swipe_layout);
        ed_phone = view.findViewById(R.id.ed_phone);
        ed_name = view.findViewById(R.id.ed_name);
        ed_email = view.findViewById(R.id.ed_email);
        bt_update = view.findViewById(R.id.bt_update);
    }

    public void assign(){
        jsonParser = new JSONParser();
        conn =new ConnectionDetector(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Profile updating...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    /**
     * When offline, the refresh indicator is cleared here, since onRefresh leaves it as the
     * gesture set it.
     */
    public void checkInternet() {
        value = conn.isConnectingToInternet();
        if (!value) {
            Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
            swipe_layout.setRefreshing(false);
        } else {
            new ProfileViewAsy().execute();
        }
    }

    /**
     * The name is checked after trimming but sent as typed, while the email is trimmed before both
     * the check and the send. Example: "  Al " trims to length 2 and is rejected, while "Ann"
     * passes on to the email check.
     */
    public void getValue() {
        update_name = ed_name.getText().toString();
        update_email = ed_email.getText().toString().trim();
        if(update_name.trim().length() < 3) {
            Toast.makeText(getActivity(), "Please enter valid Name!", Toast.LENGTH_LONG).show();
        } else if (update_email.matches(emailPattern)) {
            new ProfileUpdateAsy().execute(update_name,update_email);
        } else {
            Toast.makeText(getActivity(), "Please Enter valid email address!", Toast.LENGTH_LONG).show();
        }
    }

    private int getUSERID() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("USERID", 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code MOBILE_CHANGE with result code 2 reloads the profile, and any other
        // result leaves the fields as they are.
        if (requestCode == MOBILE_CHANGE){
            if (resultCode == 2){
                new ProfileViewAsy().execute();
            }
        }
    }

    /**
     * Fetches the profile for the stored id. On SUCCESS it fills the three fields, and otherwise
     * it shows an alert with the message.
     */
    class ProfileViewAsy extends AsyncTask<String,Void,String>{
        JSONObject jsonObject,customerDetails;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipe_layout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            // drop the status of any earlier request
            status = "";
            message = "Something went wrong. Please refresh again!";
            String url = Url.VIEW_USER_DTAILS;
            int userId = getUSERID();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("customer_id", userId);
                response = jsonParser.sendPostRequest(url, jsonObject);
                jsonObject = new JSONObject(response);
                // The keys are sTATUS, customer_details and mSG, and status must equal SUCCESS
                // exactly. If a detail key is missing, getString throws after status is already
                // SUCCESS, and the fields get whatever name, email and phone held before.
                status = jsonObject.getString("sTATUS");
                if (status.equals("SUCCESS")){
                    customerDetails = jsonObject.getJSONObject("customer_details");
                    name = customerDetails.getString("customer_name");
                    email = customerDetails.getString("email_id");
                    phone = customerDetails.getString("mobile_no");
                }else {
                    message = jsonObject.getString("mSG");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            // Once the fragment has no activity, this returns before touching any view, so the
            // refresh indicator is left as it is.
            if (getActivity() == null) return;
            super.onPostExecute(s);
            swipe_layout.setRefreshing(false);
            if (status.equals("SUCCESS")){
                ed_name.setText(name);
                ed_phone.setText(phone);
                ed_email.setText(email);
            }else {
                conn.showAlertDialog(getActivity(),"Error!",message);
            }
        }
    }

    /**
     * Sends the edited name and email: strings[0] is the name and strings[1] the email, in the
     * order getValue passes them.
     */
    class ProfileUpdateAsy extends AsyncTask<String,Void,String>{
        JSONObject jsonObject;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by touch or by back, so it stays until onPostExecute
            // dismisses it.
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // drop the status of any earlier request
            status = "";
            message = "Something went wrong! Please try again!";
            String url = Url.UPDATE_USERDETAILES;
            int userId = getUSERID();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("customer_id", userId);
                jsonObject.put("name", strings[0]);
                jsonObject.put("email_id", strings[1]);
                response = jsonParser.sendPostRequest(url, jsonObject);
                jsonObject = new JSONObject(response);
                status = jsonObject.getString("sTATUS");
                // mSG is read only when status is not SUCCESS, and a reply without it keeps the
                // default message.
                if (!status.equals("SUCCESS")){
                    message = jsonObject.getString("mSG");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            if (getActivity() == null) return;
            super.onPostExecute(s);
            progressDialog.dismiss();
            // After a successful update the fields are not reloaded, so they keep what the user
            // typed.
            if (status.equals("SUCCESS")){
                Toast.makeText(getActivity(), "Profile Update Successfully!", Toast.LENGTH_LONG).show();
            }else {
                conn.showAlertDialog(getActivity(),"Error!",message);
            }
        }
    }
}
