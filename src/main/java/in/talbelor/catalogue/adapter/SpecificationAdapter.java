/*
 * Shows each string in the caller's list as one plain text row in list_spec_item, with no click
 * handling. The list is held by reference, so its current size sets the row count.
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

public class SpecificationAdapter extends RecyclerView.Adapter<SpecificationAdapter.MyViewHolder> {
    private ArrayList<String> list;
    private Activity activity;

    public SpecificationAdapter(ArrayList<String> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_spec_item, parent, false);
        return new MyViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Strings are shown unchanged. A null entry gives an empty TextView, since setText treats
        // null as empty text.
        holder.text_spec.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView text_spec;
        public MyViewHolder(View itemView) {
            super(itemView);
            text_spec = itemView.findViewById(R.id.tx_spec);
        }
    }
}
