/*
 * Shows the orders of the user whose id is stored in shared preferences, for one of three states
 * picked in a spinner, in a RecyclerView. A spinner choice or a pull to refresh passes the 1-based
 * state number to checkInternet, which empties the list and starts MyOrderListAsy. That task posts
 * the user id and state, and on success refills myorder_list on the main thread. myorder_list is
 * the single list object the adapter holds. Tapping a row opens MyOrderDetailFragment for that
 * order and hides the main toolbar, and the back button undoes that.
 */
package in.talbelor.catalogue.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.adapter.MyOrderAdapter;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;
import in.talbelor.catalogue.utility.SpinAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFragment extends Fragment{
    //Declaration
    View view;
    RecyclerView recycle_myorder;
    SwipeRefreshLayout swipe_layout;
    TextView tx_emplty;
    MyOrderAdapter myOrderAdapter;
    JSONParser jsonParser;
    String response="";
    Spinner spinner_myorder;
    ImageButton imbt_back;
    /**
     * 1-based index of the spinner choice, sent as the request's mode. It starts at 1, the first
     * entry, and is reused on pull to refresh.
     */
    int pos = 1;
    /**
     * An entry's index plus one is the mode sent, so Purchased is 1, Shipped 2 and Delivered 3.
     */
    String[] spin_myorder = {"Purchased","Shipped","Delivered"};
    boolean value = false;
    ConnectionDetector conn;
    /**
     * The adapter is built on this list, and the code only clears and refills it in place, so
     * notifyDataSetChanged always refers to what the adapter shows.
     */
    ArrayList<JSONObject> myorder_list = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_order,container,false);
        // These calls run in this order because assign creates conn, which checkInternet needs,
        // and setAdapters creates myOrderAdapter, which the row-click setup below uses.
        setUI(view);
        assign();
        setSpinner();
        setAdapters();
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is cleared at once, and onPreExecute turns it on again only if a
                // load really starts, so it does not keep spinning when offline.
                swipe_layout.setRefreshing(false);
                checkInternet(""+pos);
            }
        });
        // No load is started directly in onCreateView. The first one comes through this listener,
        // which Android also calls for the spinner's initial selection.
        spinner_myorder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Example: picking Delivered gives i = 2, so pos = 3 and the mode sent is "3".
                pos = i +1;
                checkInternet(""+pos);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        myOrderAdapter.setOnClick(new MyOrderAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                try{
                    // These static MainActivity fields are set for the detail screen: the drawer
                    // is locked closed and the main toolbar hidden. The back button on this screen
                    // reverses the last two.
                    MainActivity.FRAG_POS = 2;
                    Bundle bundle = new Bundle();
                    // The row's order_un_id goes to the detail fragment under the key OrderID. If
                    // a row has no order_un_id, getString throws JSONException, which is caught
                    // below, and nothing opens.
                    bundle.putString("OrderID", ""+myorder_list.get(position).getString("order_un_id"));
                    Fragment fragment = new MyOrderDetailFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    // Adding the transaction to the back stack is what lets popBackStack return to
                    // this list later.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    MainActivity.TOOLBAR_MAIN.setVisibility(View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the toolbar and drawer that the row-click path hid and locked, then
                // pops the back stack to the previous screen.
                MainActivity.TOOLBAR_MAIN.setVisibility(View.VISIBLE);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                fragmentManager.popBackStack();
            }
        });
        return view;
    }

    public void setUI(View view){
        recycle_myorder = view.findViewById(R.id.recycle_myorder);
        swipe_layout = view.findViewById(R.id.swipe_layout);
        tx_emplty = view.findViewById(R.id.tx_emplty);
        spinner_myorder = view.findViewById(R.id.spin_myorder);
        imbt_back = view.findViewById(R.id.imbt_back);
    }

    public void setAdapters(){
        try{
            // The adapter is given myorder_list itself, which checkInternet and the task then
            // change in place.
            myOrderAdapter = new MyOrderAdapter(myorder_list,getActivity());
            recycle_myorder.setItemAnimator(new DefaultItemAnimator());
            recycle_myorder.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            recycle_myorder.setAdapter(myOrderAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void assign(){
        try{
            jsonParser = new JSONParser();
            conn =new ConnectionDetector(getActivity());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * mode is the state number as text, for example "2". When offline, a toast shows and the
     * current list is left as it is.
     */
    public void checkInternet(String mode) {
        try{
            value = conn.isConnectingToInternet();
            if (!value) {
                Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
            } else {
                // The adapter shows this list. Clearing and notifying first empties it while the
                // task loads; the task puts its own rows in on the main thread when it ends.
                myorder_list.clear();
                myOrderAdapter.notifyDataSetChanged();
                new MyOrderListAsy().execute(mode);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored user id. It returns 0 when none is stored or when reading fails, for
     * example when the fragment has no activity.
     */
    private int getUSERID() {
        try{
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
            return sharedPreferences.getInt("USERID", 0);
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker. So
     * rows is filled off the main thread and copied into myorder_list only in onPostExecute.
     */
    class MyOrderListAsy extends AsyncTask<String,Void,ArrayList<JSONObject>>{
        JSONObject jsonObject,row;
        JSONArray jsonArray;
        ArrayList<JSONObject> rows = new ArrayList<>();
        // Each load has its own status and message, so none reads those of an earlier or
        // overlapping load.
        String status = "", message = "Something went wrong. Please refresh again!";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipe_layout.setRefreshing(true);
        }

        @Override
        protected ArrayList<JSONObject> doInBackground(String... string) {
            String url =  Url.MY_ORDER_URL;
            int userId = getUSERID();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user", userId);
                // string[0] is the mode, so execute must be called with at least one argument, as
                // checkInternet does.
                jsonObject.put("mode", string[0]);
                // response is a fragment field, status and message are this task's. They are written
                // here and read in onPostExecute.
                response = jsonParser.sendPostRequest(url, jsonObject);
                jsonObject = new JSONObject(response);
                status = jsonObject.getString("status");
                // The comparison ignores case, so "success" also counts. If data is missing or is
                // not an array, the catch below skips the rest, and status stays SUCCESS with rows
                // empty or holding only the rows read before the failure.
                if (status.equalsIgnoreCase("SUCCESS")){
                    jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        row = jsonArray.getJSONObject(i);
                        rows.add(row);
                    }
                }else {
                    // A failed request or a body that is not JSON leaves status empty and the
                    // message at its default.
                    message = jsonObject.getString("msg");
                }

            } catch (JSONException e) {
                // Every failure is only logged. status and message keep what was set before the
                // throw, so a non-success reply without msg still shows the default message.
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            // Returns the fragment's own list, not rows, so onPostExecute receives myorder_list
            // itself.
            return myorder_list;
        }

        /**
         * The parameter named myorder_list is the fragment's list returned by doInBackground, so
         * clearing it here clears what the adapter shows.
         */
        @Override
        protected void onPostExecute(ArrayList<JSONObject> myorder_list) {
            super.onPostExecute(myorder_list);
            swipe_layout.setRefreshing(false);
            if (status.equalsIgnoreCase("SUCCESS")){
                // Because each load clears before its addAll, the last load to finish sets the
                // list, even when loads overlap.
                myorder_list.clear();
                myorder_list.addAll(rows);
                myOrderAdapter.notifyDataSetChanged();
                // With no rows, the empty text takes the place of swipe_layout, and the next load
                // that returns rows shows swipe_layout again.
                if (myorder_list.size() == 0){
                    tx_emplty.setVisibility(View.VISIBLE);
                    swipe_layout.setVisibility(View.GONE);
                }else {
                    tx_emplty.setVisibility(View.GONE);
                    swipe_layout.setVisibility(View.VISIBLE);
                }
            }else {
                // On any other outcome the list stays as checkInternet left it, which is empty,
                // and an alert shows the message.
                conn.showAlertDialog(getActivity(),"Error!",message);
            }
        }
    }
    /**
     * The spinner's item order follows spin_myorder, and that order fixes the mode numbers sent.
     */
    public void setSpinner(){
        try{
            SpinAdapter spinadapter = new SpinAdapter(getActivity(),spin_myorder);
            spinner_myorder.setAdapter(spinadapter);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
