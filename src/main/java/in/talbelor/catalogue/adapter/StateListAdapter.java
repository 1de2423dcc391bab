/*
 * Presents a tappable list of state names read from the "state" key of each JSON object. Taps on
 * the name text go to the listener set by setOnClick, along with the row's current adapter
 * position. The caller can use that position to index back into the same list it passed in.
 */
package in.talbelor.catalogue.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.talbelor.catalogue.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class StateListAdapter extends RecyclerView.Adapter<StateListAdapter.MyViewHolder> {
    public interface OnItemClick {
        void onItemClick(int position);
    }

    OnItemClick onItemClick;
    /**
     * These fields are package-visible rather than private, so other classes in the package can
     * reach the list and activity directly.
     */
    ArrayList<JSONObject> list;
    Activity activity;

    public StateListAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.state_list_item, parent, false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // A missing state key logs the exception and leaves the previous row's text. The click
            // listener below is still attached.
            holder.text_name.setText(list.get(position).getString("state"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener sits on text_name itself, so the tappable area is that TextView's bounds
        // rather than the whole row.
        holder.text_name.setOnClickListener(new View.OnClickListener() {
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
        TextView text_name;


        public MyViewHolder(View itemView) {
            super(itemView);
            // The row's single text view is resolved once, from tx_state_item.
            text_name = itemView.findViewById(R.id.tx_state_item);
        }
    }
}
