/*
 * Shows a list of JSON objects as rows of title, plain-text description and image, each row
 * inflated from list_desc_item. RecyclerView calls onCreateViewHolder to inflate a row and look up
 * its three views once, then onBindViewHolder to fill them for a position, and getItemCount sets
 * how many positions exist. The list is kept by reference, so the owner must notify the adapter
 * after changing it.
 */
package in.talbelor.catalogue.adapter;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.constant.Url;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DescripListAdapter extends RecyclerView.Adapter<DescripListAdapter.MyViewHolder> {
    /**
     * Items read by position; each needs the string keys "title", "description" and "image".
     */
    private ArrayList<JSONObject> list;
    /**
     * Used only as the Picasso context for image loads.
     */
    private Activity activity;


    public DescripListAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public DescripListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_desc_item, parent, false);
        return new DescripListAdapter.MyViewHolder(v);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView im_item;
        TextView text_tittle, text_desc;

        public MyViewHolder(View view) {
            super(view);

            text_tittle = view.findViewById(R.id.tx_title);
            text_desc = view.findViewById(R.id.tx_desc);
            im_item = view.findViewById(R.id.im_item);
        }
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // getString throws JSONException on a missing key, which is caught below. Fields set
            // before the throw keep their new values and later ones keep whatever a recycled row
            // held. For example, a missing "description" leaves the title set but the description
            // and image unchanged.
            holder.text_tittle.setText(list.get(position).getString("title"));
            // stripHtml turns markup into plain text, so "<b>Soft</b> cotton" shows as "Soft
            // cotton".
            holder.text_desc.setText(stripHtml("" + list.get(position).getString("description")));

            // The image path is appended to BASE_URL with no separator added, and no placeholder
            // is set.
            Picasso.with(activity).
                    load(Url.BASE_URL + list.get(position).getString("image")).
                    into(holder.im_item);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * API 24 and up take the flags overload with FROM_HTML_MODE_LEGACY, and older releases use the
     * one-argument form. Both return a Spanned whose toString drops all styling.
     */
    public String stripHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(html).toString();
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


}
