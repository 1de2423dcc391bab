/*
 * Shows chat messages in a RecyclerView, choosing one of two layouts per row. getItemViewType
 * compares each row's customer_id with the USERID saved in SharedPreferences under
 * Config.MY_PREFS_NAME and returns TYPE_SENT on a match. onCreateViewHolder then inflates
 * chat_list1 for TYPE_SENT and chat_list2 otherwise. Both layouts share one holder, so both must
 * contain a text_message view, which onBindViewHolder fills from qnanswr.
 */
package in.talbelor.catalogue.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.constant.Config;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class  ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.MyViewHolder> {

    /**
     * Any view type other than TYPE_SENT inflates chat_list2.
     */
    private static int TYPE_SENT = 1;
    private static int TYPE_RECEIVED = 2;


    private ArrayList<JSONObject> list;
    private Activity activity;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView text_message;

        public MyViewHolder(View view) {
            super(view);

            text_message = view.findViewById(R.id.text_message);
        }
    }


    public ChatListAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if(viewType == TYPE_SENT){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_list1, parent, false);
        }else{
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.chat_list2, parent, false);
        }


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        try {
            holder.text_message.setText(list.get(position).getString("qnanswr"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Starts as TYPE_RECEIVED, so a missing or non-integer customer_id renders as the other
        // party.
        int viewType = TYPE_RECEIVED;
        try {
            // getUSERID falls back to 0 when no USERID is stored, so a message with customer_id 0
            // then counts as sent. For example, with nothing stored and customer_id 0 the row is
            // TYPE_SENT; with 42 stored and customer_id 7 it is TYPE_RECEIVED.
            if (list.get(position).getInt("customer_id") == getUSERID()) {
                viewType = TYPE_SENT;
            }else{
                viewType = TYPE_RECEIVED;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Reads SharedPreferences on every call, so each row's view-type check does a fresh lookup and
     * follows any change to USERID.
     */
    private int getUSERID() {
        int id = 0;
        SharedPreferences pref = activity.getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
        id = pref.getInt("USERID", 0);


        return id;
    }

}
