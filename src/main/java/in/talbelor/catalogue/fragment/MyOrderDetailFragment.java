/*
 * Shows one order's details. On creation it binds the layout's views, reads the order id from the
 * fragment arguments, wires an adapter to purchase_list and, if the device is online, starts
 * MyOrderDetailAsy to fetch the order. The task posts the stored user id and the order id, and
 * parses the order, purchase, buyer and handling sections into string fields and a private row
 * list; onPostExecute then copies these into the views and the adapter's list on the main thread.
 * Pull-to-refresh reruns the same check-and-load path. Tapping an item opens its product detail,
 * and the retry button opens a payment screen whose result can trigger a reload.
 */
package in.talbelor.catalogue.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.activity.PaymentActivity;
import in.talbelor.catalogue.adapter.PurchaseListAdapter;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderDetailFragment extends Fragment {
    View view;
    JSONParser jsonParser;
    ConnectionDetector conn;
    /**
     * Written by the background task and read in onPostExecute. They keep the previous load's
     * values until a later load succeeds. place_on through update_on start as null rather than
     * empty.
     */
    String response = "", status = "", message = "", ordre_id = "", order_on = "", current_status = "", amount = "",
            itemno = "", del_charges = "", coupon = "", pay_amount = "", payer_name = "", ship_address = "",
            place_on, accept,
            ship_on, log_name, log_link, refernce,
            exp_del, del_on, update_on;
    TextView tx_ordre_id, tx_order_on, tx_current_status, tx_amount, tx_itemno, tx_del_charges, tx_coupon, tx_pay_amount, tx_payer_name, tx_ship_address,
            tx_place_on, tx_accept, tx_ship_on, tx_log_name, tx_log_link, tx_refernce, tx_exp_del, tx_del_on, tx_update_on, tx_tittle;
    ImageButton imbt_back;
    RecyclerView recycle_purchase;
    PurchaseListAdapter purchaseListAdapter;
    SwipeRefreshLayout swipe_layout;
    Button bt_retry;
    /**
     * Nothing assigns this, so it keeps the int default 0. That 0 is the request code passed to
     * startActivityForResult and matched in onActivityResult.
     */
    private static int PAYMENT;

    /**
     * The adapter is built on this list. It is only cleared and refilled, never reassigned, so the
     * adapter keeps seeing the current contents.
     */
    ArrayList<JSONObject> purchase_list = new ArrayList<JSONObject>();
    String orderid = "";

    boolean value = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my_order_detail, container, false);
        setUI(view);
        // assign and setAdapters must run before checkInternet, which dereferences conn and
        // purchaseListAdapter.
        assign();

        // Runs before the first load because checkInternet sends orderid to the server.
        getIntentValue();

        setAdapters();
        checkInternet();

        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkInternet();
            }
        });
        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        purchaseListAdapter.setOnClick(new PurchaseListAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                try {
                    // Sets shared state on MainActivity before leaving this screen for the product
                    // detail.
                    MainActivity.FRAG_POS =3;
                    Bundle bundle = new Bundle();
                    // If the row has no product_id, getString throws JSONException, the catch logs
                    // it and no navigation happens.
                    bundle.putString("ProductID",""+purchase_list.get(position).getString("product_id"));
                    ProductDetailFragment fragment = new ProductDetailFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame,fragment);
                    // Adding to the back stack lets the back action, including this screen's
                    // imbt_back pop, return to the order.
                    transaction.addToBackStack(null);
                    transaction.commit();
                    // The drawer stays locked closed and the toolbar hidden while the product
                    // detail is shown; nothing in this class restores them.
                    MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    MainActivity.TOOLBAR_MAIN.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bt_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    value = conn.isConnectingToInternet();
                    if (!value) {
                        Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                    } else {
                        // Uses ordre_id from the most recent successful load, not the orderid
                        // argument, so it is empty if no load has succeeded yet.
                        String myURL = Url.PAYMENT_HOST + "ccavRequestHandlerAps.php?oid="+ordre_id ;
                        Intent intent = new Intent(getActivity(),PaymentActivity.class);
                        intent.putExtra("PaymentURL",myURL);
                        // The result comes back through onActivityResult with the same PAYMENT
                        // code.
                        startActivityForResult(intent,PAYMENT);
                    }
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }

    public void setUI(View view) {
        tx_tittle = view.findViewById(R.id.tx_tittle);
        tx_ordre_id = view.findViewById(R.id.tx_orderid);
        tx_order_on = view.findViewById(R.id.tx_orderon);
        tx_current_status = view.findViewById(R.id.tx_status);
        tx_amount = view.findViewById(R.id.tx_amount);
        tx_itemno = view.findViewById(R.id.tx_noitems);
        tx_del_charges = view.findViewById(R.id.tx_delivery_chargers);
        tx_coupon = view.findViewById(R.id.tx_coupon);
        tx_pay_amount = view.findViewById(R.id.tx_pay_amount);
        tx_payer_name = view.findViewById(R.id.tx_payer_name);
        tx_ship_address = view.findViewById(R.id.tx_ship_address);
        tx_place_on = view.findViewById(R.id.tx_order_place);
        tx_accept = view.findViewById(R.id.tx_accept);
        tx_ship_on = view.findViewById(R.id.tx_ship_on);
        tx_log_name = view.findViewById(R.id.tx_logname);
        tx_log_link = view.findViewById(R.id.tx_loglink);
        tx_refernce = view.findViewById(R.id.tx_reference_no);
        tx_exp_del = view.findViewById(R.id.tx_expect_delivery);
        tx_del_on = view.findViewById(R.id.tx_delivery_on);
        tx_update_on = view.findViewById(R.id.tx_last_update);
        imbt_back = view.findViewById(R.id.imbt_back);
        bt_retry = view.findViewById(R.id.bt_retry);
        recycle_purchase = view.findViewById(R.id.recycle_purchase);
        swipe_layout = view.findViewById(R.id.swipe_layout);
    }

    public void setAdapters() {
        try {
            purchaseListAdapter = new PurchaseListAdapter(purchase_list, getActivity());
            recycle_purchase.setItemAnimator(new DefaultItemAnimator());
            recycle_purchase.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recycle_purchase.setAdapter(purchaseListAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void assign() {
        try {
            jsonParser = new JSONParser();
            conn = new ConnectionDetector(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void getIntentValue() {
        try {
            Bundle bundle = getArguments();
            // With no arguments, getArguments returns null and the NullPointerException is caught,
            // leaving orderid as the empty string that is then sent to the server.
            orderid = bundle.getString("OrderID");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void checkInternet() {
        try {
            value = conn.isConnectingToInternet();
            if (!value) {
                Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
            } else {
                // purchase_list is emptied while the order loads; the task puts its own rows in
                // on the main thread when it ends.
                purchase_list.clear();
                purchaseListAdapter.notifyDataSetChanged();
                // A new task is created on each call, since an AsyncTask instance can execute only
                // once.
                new MyOrderDetailAsy().execute("" + orderid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class MyOrderDetailAsy extends AsyncTask<String, Void, ArrayList<JSONObject>> {
        JSONObject item, root, data, orderDetails, purchaseDetails, buyerDetails, handlingDetails;
        JSONArray itemLists;
        ArrayList<JSONObject> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays on until onPostExecute, which clears it on every outcome where the
            // activity is still attached.
            swipe_layout.setRefreshing(true);
        }


        @Override
        protected ArrayList<JSONObject> doInBackground(String... strings) {
            // drop the status of any earlier request
            status = "";
            // Stays the shown error text when the request or parse throws, because status then
            // remains empty and onPostExecute takes the error branch.
            message = "Something went wrong. Please refresh again!";
            final String url = Url.MY_ORDER_DETAILS;
            // Becomes 0 when no user id is stored or the preferences can't be read.
            int user = getUSERID();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("user", user);
                jsonObject.put("orderid", strings[0]);
                // The request and parsing run on the background thread; any exception falls
                // through to the catch blocks below.
                response = jsonParser.sendPostRequest(url, jsonObject);
                root = new JSONObject(response);
                status = root.getString("status");
                // The comparison ignores case, so "success" or "Success" also count as success.
                if (status.equalsIgnoreCase("SUCCESS")) {
                    data = root.getJSONObject("data");
                    orderDetails = data.getJSONObject("order_details");
                    purchaseDetails = data.getJSONObject("purchse_details");
                    buyerDetails = data.getJSONObject("buyer_details");
                    handlingDetails = data.getJSONObject("handling_details");

                    // Items go into this task's own rows list rather than purchase_list, so the
                    // list the adapter draws is not changed off the main thread.
                    itemLists = purchaseDetails.getJSONArray("item_lists");
                    for (int i = 0; i < itemLists.length(); i++) {
                        item = itemLists.getJSONObject(i);
                        rows.add(item);
                    }
                    ordre_id = orderDetails.getString("order_ID");
                    order_on = orderDetails.getString("ordered_ON");
                    current_status = orderDetails.getString("current_Status");
                    amount = orderDetails.getString("amount");
                    itemno = purchaseDetails.getString("items");
                    del_charges = purchaseDetails.getString("del_charger");
                    coupon = purchaseDetails.getString("coupon");
                    pay_amount = purchaseDetails.getString("paid_amount");

                    payer_name = buyerDetails.getString("name");
                    ship_address = buyerDetails.getString("address");
                    place_on = handlingDetails.getString("placed_on");
                    accept = handlingDetails.getString("accepted_on");
                    ship_on = handlingDetails.getString("shipped_on");
                    log_name = handlingDetails.getString("log_name");
                    log_link = handlingDetails.getString("log_link");
                    refernce = handlingDetails.getString("log_refernce");
                    exp_del = handlingDetails.getString("exp_delivery");
                    del_on = handlingDetails.getString("delivered_on");
                    update_on = handlingDetails.getString("updated_on");
                } else {
                    // For a non-success status the server's "msg" replaces the default message; if
                    // "msg" is missing, the exception is caught and the default stays.
                    message = root.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the same list object the adapter was built on; onPostExecute fills it with
            // this task's rows.
            return purchase_list;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> jsonObjects) {
            // Returns before touching any view when the fragment is no longer attached, for
            // example after it was popped while the request ran.
            if (getActivity() == null) return;
            super.onPostExecute(jsonObjects);
            swipe_layout.setRefreshing(false);
            // Reads the status written by doInBackground. AsyncTask makes those background writes
            // visible before onPostExecute runs.
            if (status.equalsIgnoreCase("SUCCESS")) {
                purchase_list.clear();
                purchase_list.addAll(rows);
                purchaseListAdapter.notifyDataSetChanged();
                tx_tittle.setText(ordre_id);
                tx_ordre_id.setText(ordre_id);
                tx_order_on.setText(order_on);
                tx_current_status.setText(current_status);
                // Prefixes the rupee sign and a space, so an amount of "499" shows as the sign
                // followed by " 499".
                tx_amount.setText(("\u20B9 " + amount));
                tx_itemno.setText(itemno);
                tx_del_charges.setText(del_charges);
                tx_coupon.setText(coupon);
                tx_pay_amount.setText(("\u20B9 " + pay_amount));
                tx_payer_name.setText(payer_name);
                tx_ship_address.setText(ship_address);
                tx_place_on.setText(place_on);
                tx_accept.setText(accept);
                tx_ship_on.setText(ship_on);
                tx_log_name.setText(log_name);
                tx_log_link.setText(log_link);
                tx_refernce.setText(refernce);
                tx_exp_del.setText(exp_del);
                tx_del_on.setText(del_on);
                tx_update_on.setText(update_on);
                // The retry payment button shows only when the status equals "Payment Pending"
                // ignoring case, and is hidden for any other status.
                if (current_status.equalsIgnoreCase("Payment Pending")) {
                    bt_retry.setVisibility(View.VISIBLE);
                } else {
                    bt_retry.setVisibility(View.GONE);
                }
            } else {
                // Shows either the server's msg or the default message set at the start of
                // doInBackground.
                conn.showAlertDialog(getActivity(), "Error!",
                        message);
            }
        }
    }
    private int getUSERID() {
        int userID = 0;
        try {
            SharedPreferences preferences = getActivity().getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
            // Returns the stored USERID, falling back to 0 when the key is absent.
            userID = preferences.getInt("USERID", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userID;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode==PAYMENT){
            // Result code 4 is the only one handled; any other result from the payment screen
            // leaves the fragment unchanged.
            if (resultCode==4){
                Toast.makeText(getActivity(),"Payment Successfully!",Toast.LENGTH_LONG).show();
                conn.showAlertDialog(getActivity(), "SUCCESS",
                        "Payment Successfully!");
                purchase_list.clear();
                purchaseListAdapter.notifyDataSetChanged();
                // The reload starts before this fragment is popped. If it finishes after the
                // fragment is detached, onPostExecute returns early without updating views.
                new MyOrderDetailAsy().execute("" + orderid);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }
}
