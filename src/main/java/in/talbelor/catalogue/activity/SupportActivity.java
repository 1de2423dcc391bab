/*
 * Lists the signed-in customer's support tickets and opens chat for a ticket whose status is "2".
 * checkInternet clears the shared ticket_list and starts TicketlistListAsy. That task posts the
 * customer id stored in shared preferences, collects rows in the background and copies them into
 * ticket_list on the main thread before notifying the adapter. Pull-to-refresh and a result code 2
 * from CreateTicketActivity both reload through checkInternet. The adapter must exist before the
 * first checkInternet call, since that call notifies it.
 */
package in.talbelor.catalogue.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.adapter.TicketListAdapter;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportActivity extends AppCompatActivity {
    ConnectionDetector conn;
    JSONParser jsonParser;
    TextView tx_noticket;
    Button bt_create_new;
    /**
     * Raw reply text from the last request; status holds its sTATUS field and is read again in
     * onPostExecute.
     */
    String response = "";
    String status = "";
    boolean value = false;
    RecyclerView recycle_ticket;
    SwipeRefreshLayout swipe_layout;
    /**
     * The one list the adapter holds; it is only cleared and refilled, never replaced, so the
     * adapter always sees the same object.
     */
    ArrayList<JSONObject> ticket_list = new ArrayList<>();
    TicketListAdapter ticketListAdapter;
    ImageButton imbt_back;
    /**
     * Request code used both when starting CreateTicketActivity and when matching its result.
     */
    private static int TICKET_GENERATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        setUI();
        assign();
        // setAdapters runs before checkInternet and before setOnClick below, because both use
        // ticketListAdapter.
        setAdapters();
        checkInternet();
        bt_create_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SupportActivity.this, CreateTicketActivity.class);
                startActivityForResult(intent, TICKET_GENERATE);
            }
        });
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; if online, onPreExecute turns it on again for
                // the load, and offline it stays off.
                swipe_layout.setRefreshing(false);
                checkInternet();
            }
        });
        ticketListAdapter.setOnClick(new TicketListAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                try {
                    // Status is compared as text, so only the value "2" opens chat; other statuses
                    // do nothing, and a row missing status, ticket_id or token throws and is only
                    // logged.
                    if (ticket_list.get(position).getString("status").equalsIgnoreCase("2")) {
                        value = conn.isConnectingToInternet();
                        if (!value) {
                            Toast.makeText(getApplicationContext(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(SupportActivity.this, ChatActivity.class);
                            intent.putExtra("TicketID", ticket_list.get(position).getString("ticket_id") + "");
                            intent.putExtra("Token", ticket_list.get(position).getString("token") + "");
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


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
        recycle_ticket = findViewById(R.id.recycle_ticket);
        swipe_layout = findViewById(R.id.swipe_layout);
        bt_create_new = findViewById(R.id.bt_create_new);
        tx_noticket = findViewById(R.id.tx_noticket);
    }

    public void setAdapters() {
        ticketListAdapter = new TicketListAdapter(ticket_list, SupportActivity.this);
        recycle_ticket.setItemAnimator(new DefaultItemAnimator());
        // Vertical and not reversed, so the first ticket in the reply is at the top.
        recycle_ticket.setLayoutManager(new LinearLayoutManager(SupportActivity.this, RecyclerView.VERTICAL, false));
        recycle_ticket.setAdapter(ticketListAdapter);

    }

    public void assign() {
        jsonParser = new JSONParser();
        conn = new ConnectionDetector(SupportActivity.this);

    }

    /**
     * The list is cleared before each load, and the task's rows replace it when it ends. Offline,
     * the old rows stay.
     */
    public void checkInternet() {
        value = conn.isConnectingToInternet();
        if (!value) {
            Toast.makeText(getApplicationContext(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
        } else {
            ticket_list.clear();
            ticketListAdapter.notifyDataSetChanged();
            new TicketlistListAsy().execute();

        }
    }

    class TicketlistListAsy extends AsyncTask<String, Void, ArrayList<JSONObject>> {
        JSONObject responseJson, ticketJson;
        JSONArray ticketArray;
        /**
         * Per-task buffer filled off the main thread, so the adapter's list is not touched in the
         * background.
         */
        ArrayList<JSONObject> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipe_layout.setRefreshing(true);

        }

        @Override
        protected ArrayList<JSONObject> doInBackground(String... strings) {
            // drop the status of any earlier request
            status = "";
            String url = Url.TICKET_LIST;
            // Falls back to 0 when no id was stored, and 0 is still sent as customer_id.
            int userID = getUSERID();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("customer_id", userID);
                response = jsonParser.sendPostRequest(url, jsonObject);
                responseJson = new JSONObject(response);
                status = responseJson.getString("sTATUS");
                // Rows are read only on SUCCESS; otherwise rows stays empty and the list ends up
                // empty.
                if (status.equals("SUCCESS")) {
                    ticketArray = responseJson.getJSONArray("ticket_list");
                    for (int i = 0; i < ticketArray.length(); i++) {
                        ticketJson = ticketArray.getJSONObject(i);
                        // Rows are collected here and put into the list the adapter holds in
                        // onPostExecute.
                        rows.add(ticketJson);
                    }
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The shared list is returned even after a failure, and onPostExecute fills it.
            return ticket_list;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> ticket_list) {
            super.onPostExecute(ticket_list);
            // The parameter shadows the field but is the same object doInBackground returned, so
            // clearing it clears the adapter's list; three rows in the reply leave ticket_list
            // with three entries.
            ticket_list.clear();
            ticket_list.addAll(rows);
            ticketListAdapter.notifyDataSetChanged();
            swipe_layout.setRefreshing(false);
            // A failed request shows an error and keeps the swipe layout for a retry. An empty
            // result hides the swipe layout and shows the no-ticket text.
            if (!status.equals("SUCCESS")) {
                conn.showAlertDialog(SupportActivity.this, "Error!", "Something went wrong. Please refresh again!");
            } else if (ticket_list.size() == 0) {
                tx_noticket.setVisibility(View.VISIBLE);
                swipe_layout.setVisibility(View.GONE);
            } else {
                tx_noticket.setVisibility(View.GONE);
                swipe_layout.setVisibility(View.VISIBLE);
            }


        }
    }

    private int getUSERID() {
        SharedPreferences settings = getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
        // Reads the key that SignUpActivity.storeID writes.
        return settings.getInt("USERID", 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TICKET_GENERATE) {
            // Any other result from the ticket screen leaves the list as it is.
            if (resultCode == 2) {
                checkInternet();
            }
        }

    }
}
