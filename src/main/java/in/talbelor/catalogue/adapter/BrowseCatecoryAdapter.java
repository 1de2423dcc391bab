/*
 * Lists browse categories as tappable rows, each showing the name and image strings of one
 * JSONObject. Rows are inflated from list_browse_cat_item and filled in onBindViewHolder. A tap on
 * ly_item is passed as a position to the OnItemClick set through setOnClick.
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

public class BrowseCatecoryAdapter extends RecyclerView.Adapter<BrowseCatecoryAdapter.MyViewHolder> {

    private ArrayList<JSONObject> list;
    private Activity activity;
    OnItemClick onItemClick;

    /**
     * Receives the tapped row's adapter position, which indexes the same list the adapter was
     * built with.
     */
    public interface OnItemClick {
        void onItemClick(int pos);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView text_name, text_image;
        LinearLayout ly_item;

        public MyViewHolder(View view) {
            super(view);

            text_name = view.findViewById(R.id.tx_name);
            text_image = view.findViewById(R.id.tx_image);
            ly_item = view.findViewById(R.id.ly_item);
        }
    }


    public BrowseCatecoryAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_browse_cat_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        try {
            // The image value is put into a TextView as text, not loaded as a picture.
            holder.text_image.setText(list.get(position).getString("image"));
            holder.text_name.setText(list.get(position).getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener reads getAdapterPosition at tap time, not the bound position, so it stays
        // right after rows move. setOnClick must have been called first, because onItemClick is
        // used without a null check.
        holder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onItemClick(holder.getAdapterPosition());
            }
        });

    }


    public void setOnClick(OnItemClick onClick) {
        this.onItemClick = onClick;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
