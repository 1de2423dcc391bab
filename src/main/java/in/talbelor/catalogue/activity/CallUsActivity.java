/*
 * Lets the user pick a state from a list fetched from the server, then dial the number attached to
 * that pick. Tapping the state label checks connectivity and opens StateListDialog. That bottom
 * sheet builds the adapter over state_list and starts StateListAsy, which fills both lists from
 * one POST. A row tap copies that entry's "mobile" and "state" strings into the two labels, and
 * the call button hands the mobile label's text to the dialer. On every keystroke the search box
 * rebuilds state_list from all_state_list, so both lists hold the same JSONObject instances.
 */
package in.talbelor.catalogue.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.adapter.StateListAdapter;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallUsActivity extends AppCompatActivity {
    ProgressBar progressBar;
    /**
     * Recreated each time a dialog opens, always over the same state_list instance, so the newest
     * dialog's adapter replaces any earlier one.
     */
    StateListAdapter stateListAdapter;
    /**
     * The list the adapter shows. Search filtering rebuilds it from all_state_list.
     */
    ArrayList<JSONObject> state_list = new ArrayList<>();
    /**
     * Unfiltered result of the last fetch. The search filter reads from it and never changes it,
     * and StateListAsy clears it before each fetch.
     */
    ArrayList<JSONObject> all_state_list = new ArrayList<>();

    TextView tx_state, tx_mobile;
    Button bt_call;

    ConnectionDetector conn;

    ImageButton imbt_back;

    JSONParser jsonParser;
    String response = "";
    /**
     * Set by doInBackground from the response's sTATUS field and read in onPostExecute to choose
     * between sorting and the error dialog.
     */
    String status = "";
    /**
     * Set only when sTATUS is not SUCCESS, from the response's mSG field, and shown as the body of
     * the error dialog.
     */
    String message = "";
    boolean value = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_us);
        setUI();
        assign();
        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tx_state.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            checkInternet();
            }
        });

        bt_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tx_mobile.getText().equals(""))
                {
                    Toast.makeText(getApplicationContext(), "Please select your state", Toast.LENGTH_LONG).show();
                }
                else {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is involved.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The label text follows the tel: scheme unchanged, so it is whatever the
                    // server sent in the chosen entry's mobile field.
                    intent.setData(Uri.parse("tel:" + tx_mobile.getText()));
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Must run after setContentView, since each lookup searches the inflated activity layout.
     * progressBar is not looked up here.
     */
    public void setUI()
    {
        imbt_back = findViewById(R.id.imbt_back);
        bt_call = findViewById(R.id.bt_call);
        tx_mobile = findViewById(R.id.tx_mobile);
        tx_state = findViewById(R.id.tx_state);
    }
    public void assign()
    {
        jsonParser = new JSONParser();
        conn = new ConnectionDetector(this);
    }

    /**
     * Opens a sheet only when online. Each call builds a fresh dialog and therefore starts a fresh
     * fetch.
     */
    public void checkInternet()
    {
        value = conn.isConnectingToInternet();
        if(!value)
        {
            Toast.makeText(getApplicationContext(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
        }
        else {
            new StateListDialog(this).show();
        }
    }


    /**
     * Runs one fetch per dialog. onPreExecute empties both lists on the main thread,
     * doInBackground appends each array element to both lists, and onPostExecute sorts the list or
     * reports an error. The value it returns is the shared state_list itself, not a copy.
     */
    class StateListAsy extends AsyncTask<String,Void,ArrayList<JSONObject>>
    {
        JSONObject responseObject;
        JSONObject stateObject;
        JSONArray jsonArray;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            state_list.clear();
            all_state_list.clear();
            stateListAdapter.notifyDataSetChanged();

        }

        @Override
        protected ArrayList<JSONObject> doInBackground(String... strings) {
            String URL = Url.SALES_TEAM;
            JSONObject jsonObject = new JSONObject();
            try {

                jsonObject.put("","");
                response = jsonParser.sendPostRequest(URL, jsonObject);
                responseObject = new JSONObject(response);
                // A response that is not JSON or that lacks sTATUS throws here. The catches below
                // only print the trace, so status keeps its earlier value.
                status = responseObject.getString("sTATUS");
                if(status.equals("SUCCESS"))
                {
                    jsonArray = responseObject.getJSONArray("salesteam_list");
                    for(int i=0; i<jsonArray.length(); i++)
                    {
                        stateObject = jsonArray.getJSONObject(i);
                        // Each element goes into both lists by reference, so the filtered view and
                        // the full list share the same objects.
                        state_list.add(stateObject);
                        all_state_list.add(stateObject);
                    }
                }
                else {
                    message = responseObject.getString("mSG");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return state_list;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> jsonObjects) {
            super.onPostExecute(jsonObjects);
            stateListAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            if (status.equals("SUCCESS"))
            {
                // Only the displayed list is sorted. all_state_list keeps server order, so search
                // results come back in that order.
                Collections.sort(state_list, new AlphapeticComparator());

            }
            else {
                conn.showAlertDialog(CallUsActivity.this, "Error!", message);
            }
        }
    }
    /**
     * Orders entries by their "state" strings ignoring case, so "goa" sorts before "Kerala". If
     * either entry lacks "state", the exception is printed and the pair counts as equal (0).
     */
    public class AlphapeticComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject first, JSONObject second) {
            int result = 0;
            try {

                String s1  = first.getString("state");
                String s2  = second.getString("state");

                result = s1.compareToIgnoreCase(s2);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public class StateListDialog extends BottomSheetDialog
    {
        View bottomSheetView;
        EditText ed_search_state;
        RecyclerView recycle_state;
        ImageView im_close;
        public StateListDialog(Context context) {
            super(context);
            bottomSheetView = getLayoutInflater().inflate(R.layout.state_list, null);
            setContentView(bottomSheetView);
            ed_search_state = findViewById(R.id.ed_search);
            recycle_state = findViewById(R.id.recycle_state);
            im_close = findViewById(R.id.image_close);
            // The progress bar lives in the sheet layout, so it must be assigned here before the
            // task below is started.
            progressBar =findViewById(R.id.progress_bar);

            // The adapter gets the state_list instance itself, so the notify calls only show
            // changes made to that same list in place.
            stateListAdapter = new StateListAdapter(state_list, CallUsActivity.this);
            recycle_state.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            recycle_state.setAdapter(stateListAdapter);
            new StateListAsy().execute();
            stateListAdapter.setOnClick(new StateListAdapter.OnItemClick() {
                @Override
                public void onItemClick(int pos) {
                    try {
                        // Dismissing first is harmless, because the chosen entry is read
                        // afterwards from the activity field, not from the sheet.
                        dismiss();
                        // pos indexes the current, possibly filtered, state_list, not all_state_list.
                        tx_mobile.setText(state_list.get(pos).getString("mobile"));
                        tx_state.setText(state_list.get(pos).getString("state"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                        }
            });
            im_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            ed_search_state.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filtering is a case-sensitive substring match of the whole typed text
                    // against "state". Typing "ar" keeps "Karnataka" but drops "Arunachal". An
                    // empty box matches every entry, which restores the full list in fetch order.
                    // Entries without "state" are skipped.
                    state_list.clear();
                    for (int j = 0; j < all_state_list.size(); j++) {
                        try {
                            if (all_state_list.get(j).getString("state").contains(s.toString())) {
                                state_list.add(all_state_list.get(j));
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    stateListAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        }

    }
}
