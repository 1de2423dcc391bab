/*
 * Shows product JSON objects as tappable tiles of name and image, inflated from list_product_item.
 * Binding reads "product_name" and "product_image" and loads the image from Url.BASE_URL plus that
 * path, with ph_image shown while it loads. Taps on a tile are reported by adapter position to the
 * listener stored through setOnClick. The click handler calls that listener directly, so
 * setOnClick has to run before the first tap.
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

public class FeatureProductAdapter extends RecyclerView.Adapter<FeatureProductAdapter.MyViewHolder> {
    private ArrayList<JSONObject> list;
    private Activity activity;

    /**
     * Receives the adapter position of the tapped tile.
     */
    public interface OnItemClick {
        void onItemClick(int pos);
    }

    /**
     * Set only through setOnClick and read when a tile is tapped.
     */
    OnItemClick onItemClick;


    public FeatureProductAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public FeatureProductAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_product_item, parent, false);
        return new FeatureProductAdapter.MyViewHolder(v);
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
            // A missing key throws JSONException, which is caught below. If "product_name" is
            // missing, the image load is skipped as well.
            holder.text_name.setText(list.get(position).getString("product_name"));

            // ph_image fills the view until the image arrives.
            Picasso.with(activity).
                    load(Url.BASE_URL + list.get(position).getString("product_image")).
                    placeholder(R.drawable.ph_image).
                    into(holder.im_item);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener is attached again on every bind and replaces the previous one.
        // getAdapterPosition is read at tap time, so it follows any moves made since binding, and
        // it gives NO_POSITION (-1) while a removed item is still waiting for layout.
        holder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.onItemClick(holder.getAdapterPosition());
            }
        });

    }

    public void setOnClick(OnItemClick onClick) {
        this.onItemClick = onClick;
    }


    @Override
    public int getItemCount() {
        // The tile count is the current size of the shared list.
        return list.size();
    }
}
