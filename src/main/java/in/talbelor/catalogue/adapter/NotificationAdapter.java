/*
 * Shows notification JSON objects as rows of title, message and date, inflated from
 * list_notification_item. onBindViewHolder copies "title", "msg" and "datetime" into the cached
 * TextViews and attaches a tap handler. The handler passes the tapped row's adapter position to
 * the listener given to setOnClick, which must be set before a tap because the handler calls it
 * without a check.
 */
package in.talbelor.catalogue.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.talbelor.catalogue.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
    /**
     * Each entry needs the string keys "title", "msg" and "datetime".
     */
    private ArrayList<JSONObject> list;
    private Activity activity;

    public interface OnItemClick {
        void onItemClick(int pos);
    }

    /**
     * Holds the listener from setOnClick and is read when a row is tapped.
     */
    OnItemClick onItemClick;


    public NotificationAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public NotificationAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_notification_item, parent, false);
        return new NotificationAdapter.MyViewHolder(v);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ly_item;
        /**
         * Each view is found once per holder and reused when the row is recycled.
         */
        TextView text_tittle, text_date, text_message;

        public MyViewHolder(View view) {
            super(view);

            ly_item = view.findViewById(R.id.ly_item);
            text_tittle = view.findViewById(R.id.tx_tittle);
            text_message = view.findViewById(R.id.tx_message);
            text_date = view.findViewById(R.id.tx_date);

        }
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // If "title" is missing, the throw skips the message and date, and they keep a
            // recycled row's text.
            holder.text_tittle.setText((list.get(position).getString("title")));
            holder.text_message.setText((list.get(position).getString("msg")));
            // The datetime string is shown unchanged.
            holder.text_date.setText((list.get(position).getString("datetime")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The handler reads getAdapterPosition when tapped, so it reports the row's current place
        // and not the bind-time position.
        holder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.onItemClick(holder.getAdapterPosition());
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Any later call replaces the listener for all rows.
     */
    public void setOnClick(OnItemClick onClick) {
        this.onItemClick = onClick;
    }

}
