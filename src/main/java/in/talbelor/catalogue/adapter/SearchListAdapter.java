/*
 * Binds a list of product JSON objects to search-result rows. Each row shows the name, either a
 * plain price or a discounted price with a struck-through original and an offer percentage, a
 * remote image, a gift icon and a five-star rating. Callers register item and gift listeners
 * through the overloaded setOnClick methods, and the click handlers forward the holder's current
 * adapter position to them. The caller's list is kept by reference, so the row count and bound
 * values follow changes to it once the adapter is notified.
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

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.MyViewHolder> {
    public interface OnItemClick {
        void onItemClick(int position);
    }
    public interface OnGiftClick {
        void onGiftClick(int position);
    }

    /**
     * Both listeners are package-visible and start unset. setOnClick fills them in, and a click
     * dispatches to whichever object was last set.
     */
    OnItemClick onItemClick;
    OnGiftClick onGiftClick;
    /**
     * Held by reference, not copied. getItemCount and onBindViewHolder read it directly on every
     * call.
     */
    private ArrayList<JSONObject> list;
    private Activity activity;

    public SearchListAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_category_item, parent, false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Each getString throws JSONException when its key is absent. The catch then skips every
        // remaining step in the try, so a row missing, say, "gift" keeps the gift visibility and
        // stars from its previous binding.
        try {
            holder.text_name.setText(list.get(position).getString("product_name"));
            // An empty discount_price means no offer: the plain price goes in the large price view
            // and the other two views are blanked. Otherwise, with price 500, discount_price 400
            // and discount_percentage 20, the row shows "₹ 400", a struck "₹ 500" and "20% OFF".
            if (list.get(position).getString("discount_price").equals("")){
                holder.text_discount.setText("₹ "+list.get(position).getString("price"));
                holder.text_price.setText("");
                holder.text_offer.setText("");
            }else {
                holder.text_discount.setText("₹ "+list.get(position).getString("discount_price"));
                holder.text_price.setText("₹ "+list.get(position).getString("price"));
                holder.text_offer.setText(list.get(position).getString("discount_percentage")+"% OFF");
                // Adds STRIKE_THRU_TEXT_FLAG by OR-ing it into the paint flags read from
                // text_discount and applies the result to text_price.
                holder.text_price.setPaintFlags(holder.text_discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // The relative image path is appended to Url.BASE_URL. Picasso shows ph_image until
            // the download finishes, and a new load into the same ImageView replaces any pending
            // one from the row's earlier use.
            Picasso.with(activity).load(Url.BASE_URL+list.get(position).getString("product_image")).placeholder(R.drawable.ph_image).into(holder.im_item);
            // Any non-empty gift value, including "0", shows the gift icon; only an empty value
            // hides it.
            if (list.get(position).getString("gift").equalsIgnoreCase("")){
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
            // rate is compared as text, so only the exact strings "1" to "5" light stars. "3"
            // colours stars one to three, while "3.5" or "0" falls to the else branch and leaves
            // all five grey.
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
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Listeners are reattached on every bind. Each reads getAdapterPosition at tap time, so a
        // row that moved after binding reports its current index rather than the captured
        // position.
        holder.im_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGiftClick.onGiftClick(holder.getAdapterPosition());
            }
        });

        holder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Overloaded on the listener type, so Java picks the overload from the argument's static type.
     * A lambda needs a cast or a typed variable to say which interface it implements.
     */
    public void setOnClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }
    public void setOnClick(OnGiftClick onGiftClick) {
        this.onGiftClick = onGiftClick;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Looks up every child view once per inflated row, so later binds reuse the references instead
     * of searching the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ly_item;
        TextView text_name, text_discount, text_price, text_offer;
        ImageView im_item, im_gift ,im_star1, im_star2, im_star3, im_star4, im_star5;

        public MyViewHolder(View itemView) {
            super(itemView);
            ly_item = itemView.findViewById(R.id.ly_item);
            text_name = itemView.findViewById(R.id.tx_name);
            text_price = itemView.findViewById(R.id.tx_price);
            text_discount = itemView.findViewById(R.id.tx_discount);
            text_offer = itemView.findViewById(R.id.tx_off);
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
