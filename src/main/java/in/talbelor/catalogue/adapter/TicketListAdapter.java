/*
 * Lists support tickets as rows of title and date-time text, taken from each JSON object's
 * ticket_title and datetime keys. Tapping the row layout calls the listener set through setOnClick
 * with the holder's current adapter position. The list is shared with the caller by reference.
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

public class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.MyViewHolder> {
    public interface OnItemClick {
        void onItemClick(int position);
    }

    /**
     * Stays unset until setOnClick supplies a listener; the row click handler reads it each time
     * it fires.
     */
    OnItemClick onItemClick;
    private ArrayList<JSONObject> list;
    private Activity activity;

    public TicketListAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_ticket_item, parent, false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // The title is set before the date. A missing ticket_title therefore skips both, while
            // a missing datetime leaves only the date stale. datetime is shown as received, with
            // no formatting.
            holder.text_tittle.setText(list.get(position).getString("ticket_title"));
            holder.text_date.setText(list.get(position).getString("datetime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reattached on each bind. The position is looked up on tap, so it stays correct after
        // items are inserted or removed without a rebind.
        holder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    public void setOnClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ly_item;
        TextView text_tittle, text_date;

        /**
         * Views are found once per inflated row and reused across binds.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            ly_item = itemView.findViewById(R.id.ly_item);
            text_tittle = itemView.findViewById(R.id.tx_tittle);
            text_date = itemView.findViewById(R.id.tx_date);
        }
    }
}
