/*
 * Renders cart lines as RecyclerView rows showing product name, quantity, price with any discount,
 * product image and a gift marker. Each row has six tap targets: the row itself, remove,
 * text_movetowish, increase, decrease and the gift icon. Each target passes the adapter position
 * to its own callback interface. The callbacks live in separate fields and are set through six
 * setOnClick overloads picked by the argument's type, and each must be set before its control is
 * tapped. The adapter never changes the list itself; it only reports taps.
 */
package in.talbelor.catalogue.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.MyViewHolder> {

    private ArrayList<JSONObject> list;
    private Activity activity;
    /**
     * Each callback field stays null until its matching setOnClick overload is called.
     */
    OnItemClick onItemClick;
    OnRemoveClick onRemoveClick;
    OnMoveClick onMoveClick;
    OnIncreaseClick onIncreaseClick;
    OnDecreaseClick onDecreaseClick;
    OnGiftClick onGiftClick;

    public interface OnItemClick {
        void onItemClick(int pos);
    }

    public interface OnRemoveClick {
        void onRemoveClick(int pos);
    }

    public interface OnMoveClick {
        void onMoveClick(int pos);
    }

    public interface OnIncreaseClick {
        void onIncreaseClick(int pos);
    }

    public interface OnDecreaseClick {
        void onDecreaseClick(int pos);
    }

    public interface OnGiftClick {
        void onGiftClick(int pos);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ly_item;
        TextView text_name, text_price, text_discount, text_off, text_qty, text_remove, text_movetowish;
        ImageButton imbt_add, imbt_remove;
        ImageView im_item, im_gift;

        public MyViewHolder(View view) {
            super(view);

            ly_item = view.findViewById(R.id.ly_item);
            text_name = view.findViewById(R.id.tx_name);
            text_price = view.findViewById(R.id.tx_price);
            text_discount = view.findViewById(R.id.tx_discount);
            text_off = view.findViewById(R.id.tx_off);
            text_qty = view.findViewById(R.id.tx_qty);
            text_remove = view.findViewById(R.id.tx_remove);
            text_movetowish = view.findViewById(R.id.tx_movtowish);
            imbt_add = view.findViewById(R.id.imbt_add);
            imbt_remove = view.findViewById(R.id.imbt_remove);
            im_item = view.findViewById(R.id.im_item);
            im_gift = view.findViewById(R.id.im_gift);
        }
    }


    public CartAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_cart_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        try {
            holder.text_name.setText(list.get(position).getString("product_name"));
            holder.text_qty.setText(list.get(position).getString("quantity"));
            // An empty discount_price means no discount: the plain price goes into text_discount
            // and the other two are cleared. Otherwise, for example with price "500",
            // discount_price "400" and discount_percentage "20", the row shows "₹ 400", a struck
            // "₹ 500" and "20% OFF". The percentage is shown as given, not computed.
            if (list.get(position).getString("discount_price").equals("")) {
                holder.text_discount.setText("₹ " + list.get(position).getString("price"));
                holder.text_price.setText("");
                holder.text_off.setText("");
            } else {
                holder.text_discount.setText("₹ " + list.get(position).getString("discount_price"));
                holder.text_price.setText("₹ " + list.get(position).getString("price"));
                holder.text_off.setText(list.get(position).getString("discount_percentage") + "% OFF");
                // The strike-through is added on top of text_discount's flags. The no-discount
                // branch only empties text_price, so a recycled row may keep the flag with no text
                // to draw.
                holder.text_price.setPaintFlags(holder.text_discount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // Image paths are relative and are appended to Url.BASE_URL, with ph_image shown while
            // loading. into() replaces any earlier pending load on the same ImageView, so a
            // recycled row does not show the previous product's image.
            Picasso.with(activity)
                    .load(Url.BASE_URL + list.get(position).getString("product_image"))
                    .placeholder(R.drawable.ph_image)
                    .into(holder.im_item);

            // GONE rather than INVISIBLE, so a row without a gift keeps no space for the icon and
            // the icon cannot be tapped.
            if(list.get(position).getString("gift").equalsIgnoreCase("")){
                holder.im_gift.setVisibility(View.GONE);
            }else{
                holder.im_gift.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A missing key ends binding at that point, but the click listeners below are still
            // attached.
            e.printStackTrace();
        }
        // The listeners are rebuilt on every bind and read getAdapterPosition at tap time. They
        // therefore report the row's current place even after other rows are inserted or removed.
        holder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.text_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRemoveClick.onRemoveClick(holder.getAdapterPosition());
            }
        });
        holder.text_movetowish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMoveClick.onMoveClick(holder.getAdapterPosition());
            }
        });
        holder.imbt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIncreaseClick.onIncreaseClick(holder.getAdapterPosition());
            }
        });
        holder.imbt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDecreaseClick.onDecreaseClick(holder.getAdapterPosition());
            }
        });
        holder.im_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGiftClick.onGiftClick(holder.getAdapterPosition());
            }
        });

    }


    /**
     * Overloads are resolved by the static type of the argument. All six interfaces take one int,
     * so a lambda must be cast or given a typed variable to pick one.
     */
    public void setOnClick(OnItemClick onClick) {
        this.onItemClick = onClick;
    }

    public void setOnClick(OnRemoveClick onClick) {
        this.onRemoveClick = onClick;
    }

    public void setOnClick(OnMoveClick onClick) {
        this.onMoveClick = onClick;
    }

    public void setOnClick(OnIncreaseClick onClick) {
        this.onIncreaseClick = onClick;
    }

    public void setOnClick(OnDecreaseClick onClick) {
        this.onDecreaseClick = onClick;
    }

    public void setOnClick(OnGiftClick onClick) {
        this.onGiftClick = onClick;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
