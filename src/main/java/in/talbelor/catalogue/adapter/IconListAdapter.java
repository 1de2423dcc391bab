/*
 * Shows a list of relative image paths as a list of images, each row inflated from list_icon_item.
 * Each bind loads Url.BASE_URL plus the path at that position into the row, with ph_image shown
 * while it loads. No JSON parsing or tap handling is done.
 */
package in.talbelor.catalogue.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.constant.Url;

import java.util.ArrayList;

public class IconListAdapter extends RecyclerView.Adapter<IconListAdapter.MyViewHolder> {
    /**
     * Raw relative paths, not JSON. Each one is appended directly to BASE_URL.
     */
    private ArrayList<String> list;
    private Activity activity;

    public IconListAdapter(ArrayList<String> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public IconListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_icon_item, parent, false);
        return new IconListAdapter.MyViewHolder(v);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView im_item;

        public MyViewHolder(View view) {
            super(view);

            im_item = view.findViewById(R.id.im_item);
        }
    }


    @Override
    public void onBindViewHolder(final IconListAdapter.MyViewHolder holder, int position) {
        // No try block is needed because nothing here throws JSONException. A null entry turns
        // into the text "null" through string concatenation.
        Picasso.with(activity).
                load(Url.BASE_URL + list.get(position)).
                placeholder(R.drawable.ph_image).
                into(holder.im_item);

    }


    @Override
    public int getItemCount() {
        // Row count equals the number of paths.
        return list.size();
    }


}
