/*
 * Shows gift JSON objects as rows with name, type, status, description and image, each inflated
 * from list_gift_item. onCreateViewHolder inflates a row and caches its views in MyViewHolder.
 * onBindViewHolder fills those views from "gift_name", "gift_type", "gift_status", "description"
 * and "gift_image", and wires a tap handler. The tap handler forwards the row's adapter position
 * to the listener from setOnClick, or does nothing if none has been set.
 */
package in.talbelor.catalogue.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.constant.Url;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftListAdapter extends RecyclerView.Adapter<GiftListAdapter.MyViewHolder> {
    /**
     * Each entry must carry the five gift keys as strings.
     */
    private ArrayList<JSONObject> list;
    private Activity activity;

    public interface OnItemClick {
        void onItemClick(int pos);
    }

    /**
     * This stays null until setOnClick runs, and the click handler checks for that.
     */
    OnItemClick onItemClick;


    public GiftListAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public GiftListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_gift_item, parent, false);
        return new GiftListAdapter.MyViewHolder(v);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView im_item;
        LinearLayout ly_item;
        /**
         * text_sattus holds the status text read from "gift_status".
         */
        TextView text_name, text_type, text_sattus, text_desc;

        public MyViewHolder(View view) {
            super(view);
            ly_item = view.findViewById(R.id.ly_item);
            text_name = view.findViewById(R.id.tx_name);
            text_type = view.findViewById(R.id.tx_type);
            text_sattus = view.findViewById(R.id.tx_status);
            text_desc = view.findViewById(R.id.tx_desc);
            im_item = view.findViewById(R.id.im_item);
        }
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // The keys are read in order, and the first missing one throws, which skips the rest.
            // For example, a missing "gift_status" leaves the name and type set, while the status,
            // description and image keep a recycled row's content.
            holder.text_name.setText(list.get(position).getString("gift_name"));
            holder.text_type.setText(list.get(position).getString("gift_type"));
            holder.text_sattus.setText(list.get(position).getString("gift_status"));
            holder.text_desc.setText(list.get(position).getString("description"));

            // The image URL is Url.BASE_URL followed by the gift_image path, with ph_image shown
            // while it loads.
            Picasso.with(activity).
                    load(Url.BASE_URL + list.get(position).getString("gift_image")).
                    placeholder(R.drawable.ph_image).
                    into(holder.im_item);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A tap reaches the callback given through setOnClick, when one is given.
        holder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClick != null) {
                    // The position is read when the tap happens, not when the row is bound.
                    onItemClick.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    public void setOnClick(OnItemClick onClick) {
        this.onItemClick = onClick;
    }


    @Override
    public int getItemCount() {
        // Size of the shared list, read every time it is called.
        return list.size();
    }
}
