/*
 * Shows related products from JSON as tappable tiles of name and image, built from the
 * list_product_item layout. onBindViewHolder sets "product_name", loads Url.BASE_URL plus
 * "product_image" with ph_image as the placeholder, and attaches a tap handler. The handler sends
 * the tile's adapter position to the listener stored through setOnClick, and it calls that
 * listener directly, so setOnClick must be called before the first tap.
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

public class RelatedProductAdapter extends RecyclerView.Adapter<RelatedProductAdapter.MyViewHolder> {
    /**
     * Each entry needs the string keys "product_name" and "product_image".
     */
    private ArrayList<JSONObject> list;
    private Activity activity;

    public interface OnItemClick {
        void onItemClick(int pos);
    }

    /**
     * Written by setOnClick and read inside each tile's click handler.
     */
    OnItemClick onItemClick;


    public RelatedProductAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public RelatedProductAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_product_item, parent, false);
        return new RelatedProductAdapter.MyViewHolder(v);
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
            // getString throws JSONException when the key is absent. It is caught below, and the
            // image load after it is skipped.
            holder.text_name.setText(list.get(position).getString("product_name"));

            // For a path "p/1.jpg", the request is BASE_URL immediately followed by "p/1.jpg".
            Picasso.with(activity).
                    load(Url.BASE_URL + list.get(position).getString("product_image")).
                    placeholder(R.drawable.ph_image).
                    into(holder.im_item);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The handler is reattached on each bind and reads the position only when tapped, so it
        // gives the current place, or -1 (NO_POSITION) if the item was removed.
        holder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.onItemClick(holder.getAdapterPosition());
            }
        });

    }

    /**
     * Replaces the listener for all tiles, including ones already on screen.
     */
    public void setOnClick(OnItemClick onClick) {
        this.onItemClick = onClick;
    }


    @Override
    public int getItemCount() {
        // Tile count follows the shared list's size at each call.
        return list.size();
    }
}
