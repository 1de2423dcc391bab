/*
 * Shows the messages of one support ticket and lets the user send a reply. onCreate reads the
 * Token and TicketID extras as numbers, binds ChatListAdapter to chat_list, and loads the list
 * through TicketlistListAsy. The send button runs TicketReplyAsy, which calls checkInternet on
 * success to reload the list. Both tasks share the activity's status, message and response fields
 * and the swipe layout's refresh indicator. The list task fills its own rows list off the main
 * thread and touches chat_list only in onPostExecute.
 */
package in.talbelor.catalogue.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.adapter.ChatListAdapter;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {
    ImageButton imbt_back;
    SwipeRefreshLayout swipe_layout;
    EditText ed_message;
    Button bt_send;
    RecyclerView recycle_chat;
    ChatListAdapter chatListAdapter;
    ArrayList<JSONObject> chat_list = new ArrayList<>();
    JSONParser jsonParser;
    ConnectionDetector conn;
    String response = "";
    String status = "";
    String message = "";
    /**
     * Null until the first send. Each send sets it from the box, and every later list load then
     * posts it as "reply".
     */
    String reply_message;
    /**
     * Parsed from a string extra and sent with each list request as "token".
     */
    int token;
    /**
     * Parsed from a string extra and sent with each reply request.
     */
    int ticket_id;

    boolean value = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setUI();
        assign();
        getIntentValue();
        // setAdapters must run before checkInternet, which clears chat_list and notifies
        // chatListAdapter.
        setAdapters();
        checkInternet();
        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the text, so an offline user sees the connection
                // toast even when the box is empty.
                value = conn.isConnectingToInternet();
                if(!value)
                {
                    Toast.makeText(getApplicationContext(),
                            "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                }
                else {
                    reply_message = ed_message.getText().toString();
                    // Whitespace-only text counts as empty. Text that passes is stored untrimmed.
                    if(reply_message.trim().length()==0)
                    {
                        Toast.makeText(getApplicationContext(), "Please type your message", Toast.LENGTH_LONG).show();
                    }
                    else  {
                        new TicketReplyAsy().execute();
                    }
                }
            }
        });
    }
    public void getIntentValue()
    {
        // Integer.parseInt throws NumberFormatException if either extra is missing or not a whole
        // number. That ends onCreate before setAdapters and the first load run.
        token = Integer.parseInt(getIntent().getStringExtra("Token"));
        ticket_id =Integer.parseInt(getIntent().getStringExtra("TicketID"));

    }

    public void setUI()
    {
        imbt_back = findViewById(R.id.imbt_back);
        swipe_layout =findViewById(R.id.swipe_layout);
        ed_message = findViewById(R.id.ed_message);
        bt_send = findViewById(R.id.bt_send);
        recycle_chat = findViewById(R.id.recycle_chat);
    }
    public void setAdapters()
    {
        chatListAdapter = new ChatListAdapter(chat_list, ChatActivity.this);
        recycle_chat.setItemAnimator(new DefaultItemAnimator());
        recycle_chat.setLayoutManager(new LinearLayoutManager(ChatActivity.this, LinearLayoutManager.VERTICAL, false));
        recycle_chat.setAdapter(chatListAdapter);
    }
    public void assign()
    {
        jsonParser = new JSONParser();
        conn = new ConnectionDetector(this);
    }

    /**
     * Called at startup and after each successful reply. Each call starts a new list task.
     */
    public void checkInternet()
    {
        value = conn.isConnectingToInternet();
    if(!value)
    {
        Toast.makeText(getApplicationContext(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
    }
    else {
        // The adapter holds chat_list itself. The background task collects its own rows, and
        // onPostExecute puts them into chat_list and notifies the adapter.
        chat_list.clear();
        chatListAdapter.notifyDataSetChanged();
        new TicketlistListAsy().execute();
    }
    }
    class TicketlistListAsy extends AsyncTask<String,Void,ArrayList<JSONObject>>
    {
        JSONObject responseObject;
        JSONObject ticketObject;
        JSONArray jsonArray;
        /**
         * Belongs to one task instance, so the list shown is only what this request returned.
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
            // Default text shown if the request or parsing throws before mSG is read.
            message = "Something went wrong. Please refresh again!";
            String URL = Url.TICKET_LIST;
            int UserID = getUSERID();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("customer_id", UserID);
                jsonObject.put("token", token);
                jsonObject.put("reply", reply_message);
                response = jsonParser.sendPostRequest(URL, jsonObject);
                responseObject = new JSONObject(response);
                status = responseObject.getString("sTATUS");
                message = responseObject.getString("mSG");
                if(status.equals("SUCCESS"))
                {
                    jsonArray = responseObject.getJSONArray("ticket_list");
                    for(int i=0; i<jsonArray.length(); i++)
                    {
                        ticketObject = jsonArray.getJSONObject(i);
                        rows.add(ticketObject);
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
            return chat_list;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> jsonObjects) {
            super.onPostExecute(jsonObjects);
            // Also runs on failure, so the list then shows only the rows read before the error,
            // usually none.
            chat_list.clear();
            chat_list.addAll(rows);
            chatListAdapter.notifyDataSetChanged();
            swipe_layout.setRefreshing(false);
            if (!status.equals("SUCCESS"))
            {
                conn.showAlertDialog(ChatActivity.this, "Error!", message);
            }
        }
    }

    class TicketReplyAsy extends AsyncTask<String,Void,ArrayList<JSONObject>>
    {
        JSONObject responseObject;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipe_layout.setRefreshing(true);
        }

        @Override
        protected ArrayList<JSONObject> doInBackground(String... strings) {
            // drop the status of any earlier request
            status = "";
            // Default text shown if the request or parsing throws before mSG is read.
            message = "Something went wrong! Please try again!";
            String URL = Url.TICKET_LIST;
            getUSERID();
            JSONObject jsonObject = new JSONObject();
            try {
                // The body holds only ticket_id, under the key "token_id".
                jsonObject.put("token_id", ticket_id);
                response = jsonParser.sendPostRequest(URL, jsonObject);
                responseObject = new JSONObject(response);
                status = responseObject.getString("sTATUS");
                if(!status.equals("SUCCESS"))
                {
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
            return chat_list;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> jsonObjects) {
            super.onPostExecute(jsonObjects);
            chatListAdapter.notifyDataSetChanged();
            swipe_layout.setRefreshing(false);
            // A success empties the list and starts the list task, which posts the "reply" text
            // and reloads the messages.
            if (status.equals("SUCCESS"))
            {
                checkInternet();
            }
            else {

                conn.showAlertDialog(ChatActivity.this, "Error!", message);
            }


        }
    }

    /**
     * Returns 0 when no USERID has been stored under Config.MY_PREFS_NAME.
     */
    private int getUSERID() {
        /* Get User Details */
        SharedPreferences sharedpreferences = getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);

        return sharedpreferences.getInt("USERID", 0);

    }
}
