/*
 * Shows order JSON objects as rows of order ID, product count, date, status and amount, inflated
 * from list_myorder. onBindViewHolder copies the strings from the JSON into the cached TextViews
 * and attaches a tap handler. The tap handler passes the row's adapter position to the listener
 * stored through setOnClick. It calls that listener directly, so setOnClick must run before any
 * row is tapped.
 */
package in.talbelor.catalogue.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.talbelor.catalogue.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.MyViewHolder> {
    /**
     * Each entry needs the string keys "order_id", "pcount", "date", "status" and "amount".
     */
    private ArrayList<JSONObject> list;
    private Activity activity;

    public interface OnItemClick {
        void onItemClick(int pos);
    }

    /**
     * Set through setOnClick.
     */
    OnItemClick onItemClick;


    public MyOrderAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public MyOrderAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_myorder, parent, false);
        return new MyOrderAdapter.MyViewHolder(v);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ly_item;
        /**
         * text_product shows the product count, not a product name.
         */
        TextView text_orderID, text_date, text_amount, text_status, text_product;

        public MyViewHolder(View view) {
            super(view);

            ly_item = view.findViewById(R.id.ly_item);
            text_orderID = view.findViewById(R.id.tx_orderid);
            text_product = view.findViewById(R.id.tx_product);
            text_date = view.findViewById(R.id.tx_date);
            text_amount = view.findViewById(R.id.tx_amount);
            text_status = view.findViewById(R.id.tx_status);

        }
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // The fields are set in order. The first missing key throws, and the fields after it
            // keep a recycled row's text.
            holder.text_orderID.setText((list.get(position).getString("order_id")));
            // "pcount" is shown exactly as the JSON holds it.
            holder.text_product.setText(list.get(position).getString("pcount"));
            // The date is shown verbatim, with no parsing or formatting.
            holder.text_date.setText((list.get(position).getString("date")));
            holder.text_status.setText((list.get(position).getString("status")));
            // The amount gets a rupee sign and a space in front, so "499.00" shows as "₹ 499.00".
            // No number formatting is applied.
            holder.text_amount.setText(("₹ " + list.get(position).getString("amount")));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Attached on each bind. The position is read at tap time and is -1 (NO_POSITION) if the
        // item was just removed.
        holder.ly_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.onItemClick(holder.getAdapterPosition());
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replaces any earlier listener. Rows already bound use the new one, because their handlers
     * read this field when tapped.
     */
    public void setOnClick(OnItemClick onClick) {
        this.onItemClick = onClick;
    }

}
