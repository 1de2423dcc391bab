/*
 * Shows a category's products as RecyclerView rows with name, price and discount, image, gift
 * marker and a five-star rating. onBindViewHolder reads each field from the row's JSONObject, then
 * resets all five stars to grey before filling them from "rate". Taps on the row and on the gift
 * icon go to OnItemClick and OnGiftClick. Both are set through the two setOnClick overloads and
 * must be set before those views are tapped.
 */
package in.talbelor.catalogue.adapter;

import android.app.Activity;
import android.graphics.Paint;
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

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.MyViewHolder> {

    /**
     * Kept by reference, not copied, so the caller's changes appear once the caller notifies the
     * adapter.
     */
    private ArrayList<JSONObject> list;
    private Activity activity;
    OnItemClick onItemClick;
    OnGiftClick onGiftClick;

    public interface OnItemClick {
        void onItemClick(int pos);
    }

    public interface OnGiftClick {
        void onGiftClick(int pos);
    }

    /**
     * Caches the row's views, including five separate star ImageViews that the rating code paints
     * one by one.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView text_name, text_price, text_discount, text_offer;
        LinearLayout ly_item;
        ImageView im_item,im_gift,im_star1, im_star2, im_star3, im_star4, im_star5;


        public MyViewHolder(View view) {
            super(view);

            ly_item = view.findViewById(R.id.ly_item);
            text_name = view.findViewById(R.id.tx_name);
            text_price = view.findViewById(R.id.tx_price);
            text_discount = view.findViewById(R.id.tx_discount);
            text_offer = view.findViewById(R.id.tx_off);
            im_item = view.findViewById(R.id.im_item);
            im_gift = view.findViewById(R.id.im_gift);
            im_star1 = view.findViewById(R.id.im_star1);
            im_star2 = view.findViewById(R.id.im_star2);
            im_star3 = view.findViewById(R.id.im_star3);
            im_star4 = view.findViewById(R.id.im_star4);
            im_star5 = view.findViewById(R.id.im_star5);

        }
    }


    public CategoryListAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_category_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        try {
            // getString throws on an absent key, so one missing field skips every step after it. A
            // missing product_name leaves even the name from the previous row.
            holder.text_name.setText(list.get(position).getString("product_name"));
            // Same price rule as the cart rows. With no discount_price text_discount gets the
            // plain price and the other two are emptied. With one, text_price shows the struck original, e.g. "₹
            // 1299" struck next to "₹ 999" and "23% OFF".
            if (list.get(position).getString("discount_price").equals("")) {
                holder.text_discount.setText("₹ " + list.get(position).getString("price"));
                holder.text_price.setText("");
                holder.text_offer.setText("");
            } else {
                holder.text_discount.setText("₹ " + list.get(position).getString("discount_price"));
                holder.text_price.setText("₹ " + list.get(position).getString("price"));
                holder.text_offer.setText(list.get(position).getString("discount_percentage") + "% OFF");
                // The strike flag is built on text_discount's flags and is not removed in the
                // empty-discount branch. It stays out of sight there only because text_price is
                // emptied.
                holder.text_price.setPaintFlags(holder.text_discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // The relative image path is appended to Url.BASE_URL, and ph_image fills the view
            // until Picasso's load finishes.
            Picasso.with(activity)
                    .load(Url.BASE_URL + list.get(position).getString("product_image"))
                    .placeholder(R.drawable.ph_image)
                    .into(holder.im_item);

            // Only an empty gift value hides the icon; any other text, even "0", shows it.
            if(list.get(position).getString("gift").equalsIgnoreCase("")){
                holder.im_gift.setVisibility(View.GONE);
            }else{
                holder.im_gift.setVisibility(View.VISIBLE);
            }

            // "rate" is compared as text, so only exactly "1" to "5" fill stars, e.g. "3" fills
            // stars 1 to 3. Numbers are turned into strings by getString, so 4.5 or 3.0 give "4.5"
            // and "3.0" and fall to the all-grey branch, as do "0" and "".
            // Clear stars left over from a recycled view
            holder.im_star1.setBackgroundResource(R.drawable.ic_star);
            holder.im_star2.setBackgroundResource(R.drawable.ic_star);
            holder.im_star3.setBackgroundResource(R.drawable.ic_star);
            holder.im_star4.setBackgroundResource(R.drawable.ic_star);
            holder.im_star5.setBackgroundResource(R.drawable.ic_star);
            // Each branch calls getString("rate") again. A missing rate throws at the first call,
            // after the reset, so the row ends with all grey stars.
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
            }else {
                holder.im_star1.setBackgroundResource(R.drawable.ic_star);
                holder.im_star2.setBackgroundResource(R.drawable.ic_star);
                holder.im_star3.setBackgroundResource(R.drawable.ic_star);
                holder.im_star4.setBackgroundResource(R.drawable.ic_star);
                holder.im_star5.setBackgroundResource(R.drawable.ic_star);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // onGiftClick must be set before a visible gift icon is tapped, because it is called
        // without a null check.
        holder.im_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGiftClick.onGiftClick(holder.getAdapterPosition());
            }
        });

        // Row taps report getAdapterPosition at tap time. That value can be
        // RecyclerView.NO_POSITION (-1) while adapter changes are pending.
        holder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onItemClick(holder.getAdapterPosition());
            }
        });

    }


    /**
     * Overloaded by listener type. Both interfaces take one int, so a lambda needs a cast or a
     * typed variable to choose one.
     */
    public void setOnClick(OnItemClick onClick) {
        this.onItemClick = onClick;
    }

    public void setOnClick(OnGiftClick onClick) {
        this.onGiftClick = onClick;
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's size live, so size changes take effect only once the adapter is
        // notified.
        return list.size();
    }

}
