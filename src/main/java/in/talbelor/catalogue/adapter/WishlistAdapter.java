/*
 * Binds a list of JSON product records to wishlist rows in a RecyclerView, filling each row's
 * name, prices, image, gift icon and star rating. The caller passes in the ArrayList and the
 * Activity. The adapter reads that list in place, so getItemCount and every bind see what the list
 * holds at that moment. Four listener interfaces, each set through its own setOnClick overload,
 * receive the row's adapter position when the row, its remove text, its move-to-cart text or its
 * gift icon is tapped. Each listener must be set before its view is tapped, because the click
 * handler calls the field directly.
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

public class WishlistAdapter extends RecyclerView.Adapter<WishlistAdapter.MyViewHolder> {

    /**
     * The listener fields start null and are filled by the setOnClick overloads; Java picks the
     * overload from the argument's interface type.
     */
    OnItemClick onItemClick;
    OnRemoveClick onRemoveClick;
    OnCartClick onCartClick;
    OnGiftClick onGiftClick;


    /**
     * Kept by reference, not copied, so the owner's later edits to this list appear on the next
     * bind once the adapter is notified.
     */
    private ArrayList<JSONObject> list;
    /**
     * Used only as the Picasso context for loading row images.
     */
    private Activity activity;

    public WishlistAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; parent is
        // still passed so the row's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_wishlist_item, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        try {
            // getString throws JSONException when a key is missing. The catch below then skips the
            // rest of this block, so later views keep whatever a recycled holder showed before.
            // The click listeners after the try are still set.
            holder.text_name.setText(list.get(position).getString("product_name"));

            // An empty discount_price means no discount: the full price goes in the discount slot
            // and the other two fields are cleared. For example, price "500" with discount_price
            // "" shows "₹ 500". With discount_price "400" and discount_percentage "20", the row
            // shows "₹ 400", a struck-through "₹ 500" and "20% OFF".
            if (list.get(position).getString("discount_price").equals("")) {

                holder.text_discount.setText("₹ " + list.get(position).getString("price"));
                holder.text_price.setText("");
                holder.text_offer.setText("");

            } else {
                holder.text_discount.setText("₹ " + list.get(position).getString("discount_price"));
                holder.text_price.setText("₹ " + list.get(position).getString("price"));
                holder.text_offer.setText(list.get(position).getString("discount_percentage") + "% OFF");
                // The flags are read from text_discount and strike-through is added, so text_price
                // takes on text_discount's paint flags plus the strike.
                holder.text_price.setPaintFlags(holder.text_discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // product_image is a path joined to BASE_URL at bind time. The placeholder shows until
            // Picasso finishes loading into im_item.
            Picasso.with(activity).load(Url.BASE_URL + list.get(position).getString("product_image"))
                    .placeholder(R.drawable.ph_image)
                    .into(holder.im_item);

            // Any non-empty gift value shows the icon. Comparing against "" ignoring case gives
            // the same result as a plain equals.
            if (list.get(position).getString("gift").equalsIgnoreCase("")) {
                holder.im_gift.setVisibility(View.GONE);
            } else {
                holder.im_gift.setVisibility(View.VISIBLE);

            }

            // rate is compared as text. "1" to "5" light that many stars, and any other value,
            // such as "0" or "4.5", resets all five.
            // Clear stars left over from a recycled view
            holder.im_star1.setBackgroundResource(R.drawable.ic_star);
            holder.im_star2.setBackgroundResource(R.drawable.ic_star);
            holder.im_star3.setBackgroundResource(R.drawable.ic_star);
            holder.im_star4.setBackgroundResource(R.drawable.ic_star);
            holder.im_star5.setBackgroundResource(R.drawable.ic_star);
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
        // Listeners are set again on every bind, replacing those of a recycled holder.
        // getAdapterPosition is read at click time, not taken from the bound position, so rows
        // shifted by inserts or removals report their current index. It returns
        // RecyclerView.NO_POSITION (-1) while the row is not bound to a position.
        holder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.tx_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemoveClick.onRemoveClick(holder.getAdapterPosition());
            }
        });
        holder.tx_move_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCartClick.onCartClick(holder.getAdapterPosition());
            }
        });
        holder.im_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGiftClick.onGiftClick(holder.getAdapterPosition());
            }
        });
    }

    public void setOnClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setOnClick(OnRemoveClick onRemoveClick) {
        this.onRemoveClick = onRemoveClick;
    }

    public void setOnClick(OnCartClick onCartClick) {
        this.onCartClick = onCartClick;
    }

    public void setOnClick(OnGiftClick onGiftClick) {
        this.onGiftClick = onGiftClick;
    }

    @Override
    public int getItemCount() {
        // The count always follows the live size of the shared list, so an empty list gives zero
        // rows.
        return list.size();
    }

    public interface OnItemClick {
        void onItemClick(int position);
    }

    public interface OnRemoveClick {
        void onRemoveClick(int position);
    }

    public interface OnCartClick {
        void onCartClick(int position);
    }

    public interface OnGiftClick {
        void onGiftClick(int position);
    }

    /**
     * Looks up every child view once per inflated row, so binds reuse these references instead of
     * searching the layout again. Field names differ from some ids, for example text_name is
     * R.id.tx_name.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ly_item;
        TextView text_name, text_price, text_discount, text_offer, tx_remove, tx_move_cart;
        ImageView im_item, im_gift, im_star1, im_star2, im_star3, im_star4, im_star5;

        public MyViewHolder(View itemView) {
            super(itemView);
            ly_item = itemView.findViewById(R.id.ly_item);
            text_name = itemView.findViewById(R.id.tx_name);
            text_price = itemView.findViewById(R.id.tx_price);
            text_discount = itemView.findViewById(R.id.tx_discount);
            text_offer = itemView.findViewById(R.id.tx_offer);
            tx_remove = itemView.findViewById(R.id.tx_remove);
            tx_move_cart = itemView.findViewById(R.id.tx_move_cart);
            im_item = itemView.findViewById(R.id.im_item);
            im_gift = itemView.findViewById(R.id.im_gift);
            im_star1 = itemView.findViewById(R.id.im_star1);
            im_star2 = itemView.findViewById(R.id.im_star2);
            im_star3 = itemView.findViewById(R.id.im_star3);
            im_star4 = itemView.findViewById(R.id.im_star4);
            im_star5 = itemView.findViewById(R.id.im_star5);
        }
    }
}
