/*
 * Shows product rows with name, price, gift icon, star rating and a remote main image, plus three
 * tap targets: the row, an add-to-cart text and the gift icon. Each target forwards the holder's
 * current adapter position to its own listener. The listeners are registered through three
 * setOnClick overloads that differ only in parameter type. Binding reads each field from the
 * caller's JSON list, and the click handlers read the listener fields at tap time.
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

public class WiperListAdapter extends RecyclerView.Adapter<WiperListAdapter.MyViewHolder> {
    public interface OnItemClick {
        void onItemClick(int position);
    }
    public interface OnCartClick {
        void onCartClick(int position);
    }
    public interface OnGiftClick {
        void onGiftClick(int position);
    }

    /**
     * All three listeners start null, and each is filled only by its matching setOnClick overload.
     */
    OnItemClick onItemClick;
    OnCartClick onCartClick;
    OnGiftClick onGiftClick;
    private ArrayList<JSONObject> list;
    private Activity activity;

    public WiperListAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_wiper_item, parent, false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Steps run in order inside one try, so a missing key stops everything after it. For
        // example, a missing "rate" leaves the stars and image from the row's previous binding,
        // while name, price and gift are already updated.
        try {
            holder.text_name.setText(list.get(position).getString("product_name"));
            // The price is shown as the raw text after the rupee sign; this row does no formatting
            // or discount handling.
            holder.text_price.setText("₹ "+list.get(position).getString("price"));
            // Unlike the search list, this row compares the gift flag with "0". "0" hides the
            // icon, and any other value, including an empty one, shows it.
            if (list.get(position).getString("gift").equals("0")){
                holder.im_gift.setVisibility(View.GONE);
            }else {
                holder.im_gift.setVisibility(View.VISIBLE);
            }
            // Clear stars left over from a recycled view
            holder.im_star1.setBackgroundResource(R.drawable.ic_star);
            holder.im_star2.setBackgroundResource(R.drawable.ic_star);
            holder.im_star3.setBackgroundResource(R.drawable.ic_star);
            holder.im_star4.setBackgroundResource(R.drawable.ic_star);
            holder.im_star5.setBackgroundResource(R.drawable.ic_star);
            // rate must be one of the exact strings "1" to "5". "4" colours stars one to four and
            // leaves the fifth grey from the reset above, while values such as "4.0" or "0" reach
            // the else branch and show no yellow stars.
            if (list.get(position).getString("rate").equals("1")){
                holder.im_star1.setBackgroundResource(R.drawable.ic_star_yellow);
            }else if (list.get(position).getString("rate").equals("2")){
                holder.im_star1.setBackgroundResource(R.drawable.ic_star_yellow);
                holder.im_star2.setBackgroundResource(R.drawable.ic_star_yellow);
            }else if (list.get(position).getString("rate").equals("3")){
                holder.im_star1.setBackgroundResource(R.drawable.ic_star_yellow);
                holder.im_star2.setBackgroundResource(R.drawable.ic_star_yellow);
                holder.im_star3.setBackgroundResource(R.drawable.ic_star_yellow);
            }else if (list.get(position).getString("rate").equals("4")){
                holder.im_star1.setBackgroundResource(R.drawable.ic_star_yellow);
                holder.im_star2.setBackgroundResource(R.drawable.ic_star_yellow);
                holder.im_star3.setBackgroundResource(R.drawable.ic_star_yellow);
                holder.im_star4.setBackgroundResource(R.drawable.ic_star_yellow);
            }else if (list.get(position).getString("rate").equals("5")){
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
            // The image comes from main_image rather than the product_image key used by the other
            // product adapters. It loads last, so any earlier missing key skips it and the row
            // keeps its old picture.
            Picasso.with(activity).load(Url.BASE_URL+list.get(position).getString("main_image")).placeholder(R.drawable.ph_image).into(holder.im_item);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onItemClick(holder.getAdapterPosition());
            }
        });
        // Cart and gift taps report the same adapter position as a row tap. Callers tell the
        // actions apart only by which interface is invoked.
        holder.tx_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCartClick.onCartClick(holder.getAdapterPosition());
            }
        });
        holder.im_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGiftClick.onGiftClick(holder.getAdapterPosition());
            }
        });
    }

    /**
     * The overload is chosen by the argument's static type. All three interfaces have a single
     * method taking an int, so a lambda needs a cast or a typed variable to pick one.
     */
    public void setOnClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }
    public void setOnClick(OnCartClick onCartClick) {
        this.onCartClick = onCartClick;
    }
    public void setOnClick(OnGiftClick onGiftClick) {
        this.onGiftClick = onGiftClick;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Holds the row's child views, looked up once when the row is inflated so each bind only sets
     * values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ly_item;
        TextView text_name, text_price,tx_add_cart;
        ImageView im_item, im_gift, im_star1, im_star2, im_star3, im_star4, im_star5;

        public MyViewHolder(View itemView) {
            super(itemView);
            ly_item = itemView.findViewById(R.id.ly_item);
            text_name = itemView.findViewById(R.id.tx_name);
            text_price = itemView.findViewById(R.id.tx_price);
            tx_add_cart = itemView.findViewById(R.id.tx_add_cart);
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
