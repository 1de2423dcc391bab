/*
 * Displays saved shipping addresses: each JSON object in the caller's list becomes one row showing
 * name, pincode, address, landmark, city, state and phone number. The adapter only displays data
 * and has no click callbacks. It keeps the list by reference for both the item count and binding.
 */
package in.talbelor.catalogue.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.talbelor.catalogue.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingListAdapter extends RecyclerView.Adapter<ShippingListAdapter.MyViewHolder> {
    private ArrayList<JSONObject> list;
    private Activity activity;

    public ShippingListAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the inflated row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_shipping_item, parent, false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Fields are copied in a fixed order. If a key is missing, getString throws and every
        // later field keeps the text from the row's previous binding. For example, a missing
        // "landmark" leaves city, state and phone stale.
        try {
                holder.text_name.setText(list.get(position).getString("name"));
                holder.text_pincode.setText(list.get(position).getString("pincode"));
                holder.text_address.setText(list.get(position).getString("address"));
                holder.text_landmark.setText(list.get(position).getString("landmark"));
                holder.text_city.setText(list.get(position).getString("city"));
                holder.text_state.setText(list.get(position).getString("state"));
                holder.text_phone.setText(list.get(position).getString("phone_number"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so the list must not change size without
        // the adapter being notified.
        return list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each TextView maps to a tx_ id in list_shipping_item and is resolved once, when the row
         * is inflated.
         */
        TextView text_name,text_pincode, text_address,text_landmark,text_city,text_state,text_phone;

        public MyViewHolder(View itemView) {
            super(itemView);
            text_name = itemView.findViewById(R.id.tx_name);
            text_pincode = itemView.findViewById(R.id.tx_pincode);
            text_address = itemView.findViewById(R.id.tx_address);
            text_landmark = itemView.findViewById(R.id.tx_landmark);
            text_city = itemView.findViewById(R.id.tx_city);
            text_state = itemView.findViewById(R.id.tx_state);
            text_phone = itemView.findViewById(R.id.tx_phone);
        }
    }
}
