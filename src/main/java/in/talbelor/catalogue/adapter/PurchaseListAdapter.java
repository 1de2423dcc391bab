/*
 * Shows purchased items from JSON as rows with name, price, quantity, image and a rating of zero
 * to five yellow stars, inflated from list_purchase_item. onCreateViewHolder caches the three text
 * views, the image and the five star views. onBindViewHolder fills the text, loads the image,
 * resets the stars, then colours them from the "rate" string and attaches a tap handler. The tap
 * handler passes the adapter position to the listener from setOnClick, which must be set before a
 * tap because it is called without a check.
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

public class PurchaseListAdapter extends RecyclerView.Adapter<PurchaseListAdapter.MyViewHolder> {
    /**
     * Each entry needs "product_name", "price", "qty", "product_image" and "rate" as strings.
     */
    private ArrayList<JSONObject> list;
    private Activity activity;

    public interface OnItemClick {
        void onItemClick(int pos);
    }

    /**
     * Set only by setOnClick.
     */
    OnItemClick onItemClick;


    public PurchaseListAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public PurchaseListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_purchase_item, parent, false);
        return new PurchaseListAdapter.MyViewHolder(v);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * The star views are coloured from im_star1 upward, so a rating of n fills im_star1
         * through the nth one.
         */
        ImageView im_item, im_star1, im_star2, im_star3, im_star4, im_star5;
        LinearLayout ly_item;
        TextView text_name, text_price, text_qty;

        public MyViewHolder(View view) {
            // All ten views are looked up once here, so binding does no further searches.
            super(view);
            ly_item = view.findViewById(R.id.ly_item);
            text_name = view.findViewById(R.id.tx_name);
            text_price = view.findViewById(R.id.tx_price);
            text_qty = view.findViewById(R.id.tx_qty);
            im_item = view.findViewById(R.id.im_item);
            im_star1 = view.findViewById(R.id.im_star1);
            im_star2 = view.findViewById(R.id.im_star2);
            im_star3 = view.findViewById(R.id.im_star3);
            im_star4 = view.findViewById(R.id.im_star4);
            im_star5 = view.findViewById(R.id.im_star5);
        }
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // The first missing key among these throws. Everything after it, including the star
            // reset, is skipped, so a recycled row keeps its old stars.
            holder.text_name.setText(list.get(position).getString("product_name"));
            // A price of "250" shows as "₹ 250", exactly as the JSON gives it.
            holder.text_price.setText("₹ " + list.get(position).getString("price"));
            // The prefix has two spaces, so a qty of "2" shows as "Qty:  2".
            holder.text_qty.setText("Qty:  " + list.get(position).getString("qty"));

            // The image URL is Url.BASE_URL plus product_image, with ph_image shown while it
            // loads.
            Picasso.with(activity).
                    load(Url.BASE_URL + list.get(position).getString("product_image")).
                    placeholder(R.drawable.ph_image).
                    into(holder.im_item);

            // "rate" is matched as an exact string from "1" to "5". For example, "3" gives star1
            // to star3 ic_star_yellow. Any other string, such as "0", "3.5" or " 3", falls to the
            // else branch, which sets all five stars to ic_star. A missing "rate" throws after the
            // text and image are set and the stars are cleared.
            // Clear stars left over from a recycled view
            holder.im_star1.setBackgroundResource(R.drawable.ic_star);
            holder.im_star2.setBackgroundResource(R.drawable.ic_star);
            holder.im_star3.setBackgroundResource(R.drawable.ic_star);
            holder.im_star4.setBackgroundResource(R.drawable.ic_star);
            holder.im_star5.setBackgroundResource(R.drawable.ic_star);
            // Each branch re-reads "rate", so a value of "4" is fetched and compared four times
            // before it matches. The branches only set yellow stars and rely on the reset above
            // for the rest.
            if (list.get(position).getString("rate").equals("1")) {
                holder.im_star1.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (list.get(position).getString("rate").equals("2")) {
                holder.im_star1.setBackgroundResource(R.drawable.ic_star_yellow);
                holder.im_star2.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (list.get(position).getString("rate").equals("3")) {
                holder.im_star1.setBackgroundResource(R.drawable.ic_star_yellow);
                holder.im_star2.setBackgroundResource(R.drawable.ic_star_yellow);
                holder.im_star3.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (list.get(position).getString("rate").equals("4")) {
                holder.im_star1.setBackgroundResource(R.drawable.ic_star_yellow);
                holder.im_star2.setBackgroundResource(R.drawable.ic_star_yellow);
                holder.im_star3.setBackgroundResource(R.drawable.ic_star_yellow);
                holder.im_star4.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (list.get(position).getString("rate").equals("5")) {
                holder.im_star1.setBackgroundResource(R.drawable.ic_star_yellow);
                holder.im_star2.setBackgroundResource(R.drawable.ic_star_yellow);
                holder.im_star3.setBackgroundResource(R.drawable.ic_star_yellow);
                holder.im_star4.setBackgroundResource(R.drawable.ic_star_yellow);
                holder.im_star5.setBackgroundResource(R.drawable.ic_star_yellow);
            } else {
                holder.im_star1.setBackgroundResource(R.drawable.ic_star);
                holder.im_star2.setBackgroundResource(R.drawable.ic_star);
                holder.im_star3.setBackgroundResource(R.drawable.ic_star);
                holder.im_star4.setBackgroundResource(R.drawable.ic_star);
                holder.im_star5.setBackgroundResource(R.drawable.ic_star);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reattached on every bind. The position is read at tap time and is -1 (NO_POSITION) if
        // the item was removed but not yet laid out.
        holder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Replaces the current listener. Existing row handlers pick it up because they read the field
     * when tapped.
     */
    public void setOnClick(OnItemClick onClick) {
        this.onItemClick = onClick;
    }


    @Override
    public int getItemCount() {
        // Counts every entry in the shared list.
        return list.size();
    }
}
