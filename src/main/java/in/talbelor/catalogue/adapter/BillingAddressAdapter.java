/*
 * Shows saved billing addresses in a RecyclerView, one row per JSONObject in the list given to the
 * constructor. onCreateViewHolder inflates list_bill_item, and MyViewHolder looks up its eight
 * TextViews once. onBindViewHolder then copies eight string fields of the row's JSONObject into
 * those TextViews. The adapter keeps the caller's list by reference, so the caller must notify the
 * adapter after changing that list.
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

public class BillingAddressAdapter extends RecyclerView.Adapter<BillingAddressAdapter.MyViewHolder> {

    private ArrayList<JSONObject> list;
    private Activity activity;


    /**
     * Caches the row's TextViews so each rebind skips findViewById. Every id must exist in
     * list_bill_item, or the field is null and binding fails.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView text_name, text_pincode, text_address, text_landmark, text_city, text_state, text_phone, text_gst;

        public MyViewHolder(View view) {
            super(view);

            text_name = view.findViewById(R.id.tx_name);
            text_pincode = view.findViewById(R.id.tx_pincode);
            text_address = view.findViewById(R.id.tx_address);
            text_landmark = view.findViewById(R.id.tx_landmark);
            text_city = view.findViewById(R.id.tx_city);
            text_state = view.findViewById(R.id.tx_state);
            text_phone = view.findViewById(R.id.tx_phone);
            text_gst = view.findViewById(R.id.tx_gst);

        }
    }


    public BillingAddressAdapter(ArrayList<JSONObject> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_bill_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // getString throws when a key is absent. A missing key therefore stops binding at that
        // field, and the later TextViews keep the text of whatever row the view last showed.
        try {
            holder.text_name.setText(list.get(position).getString("name"));
            holder.text_pincode.setText(list.get(position).getString("pincode"));
            holder.text_address.setText(list.get(position).getString("address"));
            holder.text_landmark.setText(list.get(position).getString("landmark"));
            holder.text_city.setText(list.get(position).getString("city"));
            holder.text_state.setText(list.get(position).getString("state"));
            holder.text_phone.setText(list.get(position).getString("phone_number"));
            holder.text_gst.setText(list.get(position).getString("gstin"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the size of the shared list at the moment RecyclerView asks.
        return list.size();
    }

}
