/*
 * Lists deal offers as tappable RecyclerView rows with product name, category, offer price, struck
 * original price, discount percentage and image. Each bind copies these from the row's JSONObject
 * and loads image_list from Url.BASE_URL with Picasso. A tap on ly_item passes the adapter
 * position to the OnItemClick set by setOnClick, which must be set before the first tap.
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

public class DealOfferAdapter extends RecyclerView.Adapter<DealOfferAdapter.MyViewHolder> {

    private ArrayList<JSONObject> list;
    private Activity activity;
    OnItemClick onItemClick;

    public interface OnItemClick {
        void onItemClick(int pos);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView text_name, text_cat, text_price, text_discount, text_offer;
        ImageView im_item;
        LinearLayout ly_item;


        public MyViewHolder(View view) {
            super(view);

            ly_item = view.findViewById(R.id.ly_item);
            text_name = view.findViewById(R.id.tx_name);
            text_cat = view.findViewById(R.id.tx_cat);
            text_price = view.findViewById(R.id.tx_price);
            text_discount = view.findViewById(R.id.tx_discount);
            text_offer = view.findViewById(R.id.tx_offer);
            im_item = view.findViewById(R.id.im_item);

        }
    }


    public DealOfferAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_dealsoffer, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        try {
            holder.text_name.setText(list.get(position).getString("product_name"));
            holder.text_cat.setText(list.get(position).getString("category_name"));
            // Unlike the cart and category rows, there is no empty-discount branch: text_price
            // always holds offer_price and text_discount the original price. For example,
            // offer_price "499", price "799" and discount_percentage "38" show "₹ 499", a struck
            // "₹ 799" and "38% OFF". The percentage is shown as given, not computed.
            holder.text_price.setText("₹ " + list.get(position).getString("offer_price"));
            holder.text_discount.setText("₹ " + list.get(position).getString("price"));
            holder.text_offer.setText(list.get(position).getString("discount_percentage") + "% OFF");

            // The strike is set on every bind, so recycled views never need it cleared.
            holder.text_discount.setPaintFlags(holder.text_discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // image_list is taken whole as one relative path and appended to Url.BASE_URL.
            Picasso.with(activity)
                    .load(Url.BASE_URL + list.get(position).getString("image_list"))
                    .placeholder(R.drawable.ph_image)
                    .into(holder.im_item);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is attached even if a key was missing above, since the catch lets execution
        // continue here.
        holder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onItemClick(holder.getAdapterPosition());
            }
        });

    }


    public void setOnClick(OnItemClick onClick) {
        this.onItemClick = onClick;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

}
