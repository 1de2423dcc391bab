/*
 * Shows recently viewed products from JSON as tappable tiles of name and image, reusing the
 * list_product_item layout. Binding reads "product_name" and "product_image" and loads the image
 * from Url.BASE_URL plus that path, with ph_image shown meanwhile. Each tap passes the tile's
 * adapter position to the listener stored by setOnClick. That listener is called directly, so
 * setOnClick must run before any tile is tapped.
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

public class RecentlyViewAdapter extends RecyclerView.Adapter<RecentlyViewAdapter.MyViewHolder> {
    /**
     * Entries are read by position and need "product_name" and "product_image".
     */
    private ArrayList<JSONObject> list;
    private Activity activity;

    public interface OnItemClick {
        void onItemClick(int pos);
    }

    /**
     * Stays unset until setOnClick is called.
     */
    OnItemClick onItemClick;


    public RecentlyViewAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public RecentlyViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_product_item, parent, false);
        return new RecentlyViewAdapter.MyViewHolder(v);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView im_item;
        LinearLayout ly_item;
        TextView text_name;

        public MyViewHolder(View view) {
            super(view);
            ly_item = view.findViewById(R.id.ly_item);
            text_name = view.findViewById(R.id.tx_name);
            im_item = view.findViewById(R.id.im_item);
        }
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // A missing "product_name" throws before the image load, so both the name and the
            // image keep a recycled tile's content.
            holder.text_name.setText(list.get(position).getString("product_name"));

            // The path is joined to BASE_URL with no separator added.
            Picasso.with(activity).
                    load(Url.BASE_URL + list.get(position).getString("product_image")).
                    placeholder(R.drawable.ph_image).
                    into(holder.im_item);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new handler replaces the old one on each bind. getAdapterPosition at tap time reflects
        // later inserts or removals and gives -1 (NO_POSITION) while a removal is pending.
        holder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.onItemClick(holder.getAdapterPosition());
            }
        });

    }

    /**
     * Every tile reads this field when tapped, so a later call affects tiles that are already
     * bound.
     */
    public void setOnClick(OnItemClick onClick) {
        this.onItemClick = onClick;
    }


    @Override
    public int getItemCount() {
        // Current size of the list passed to the constructor.
        return list.size();
    }
}
