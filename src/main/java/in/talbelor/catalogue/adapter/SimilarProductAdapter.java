/*
 * Lists related products as rows showing a name and a remote image, taken from a caller-owned list
 * of JSON objects. A single item listener, set through setOnClick, receives the row's current
 * adapter position when the row layout is tapped. Binding and click dispatch share only the list
 * and that listener field.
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

public class SimilarProductAdapter extends RecyclerView.Adapter<SimilarProductAdapter.MyViewHolder> {
    public interface OnItemClick {
        void onItemClick(int position);
    }

    /**
     * Unset until setOnClick is called. The click handler reads the field at tap time, so setting
     * it after the rows are shown still takes effect for rows already bound.
     */
    OnItemClick onItemClick;
    private ArrayList<JSONObject> list;
    private Activity activity;

    public SimilarProductAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_product_item, parent, false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // JSON failures are logged and swallowed, so the click listener below is still attached
        // even when a field is missing.
        try {
            holder.text_name.setText(list.get(position).getString("product_name"));
            // The image path is relative to Url.BASE_URL. A missing name key skips the load, so the
            // row keeps whatever picture it last showed.
            Picasso.with(activity).load(Url.BASE_URL + list.get(position).getString("product_image")).placeholder(R.drawable.ph_image).into(holder.im_item);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new listener object replaces the one from the row's previous use. getAdapterPosition
        // is read at tap time, so inserts or removals since binding don't shift which item is
        // reported.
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
        // Reads the shared list's current size on each call.
        return list.size();
    }


    /**
     * Keeps the row layout, name and image views found once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ly_item;
        TextView text_name;
        ImageView im_item;

        public MyViewHolder(View itemView) {
            super(itemView);
            ly_item = itemView.findViewById(R.id.ly_item);
            text_name = itemView.findViewById(R.id.tx_name);
            im_item = itemView.findViewById(R.id.im_item);
        }
    }
}
