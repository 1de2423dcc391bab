/*
 * Shows the signed-in customer's cart as fetched from the server and handles every cart action on
 * it. cart_list is the single data source. The adapter is built on that same list, so each change
 * to it is followed by notifyDataSetChanged. Each server call posts a JSON body holding the
 * customer_id from preferences and, for row actions, the product_id of the clicked row. A
 * successful view reload appends rows and recomputes totals. A successful remove or move deletes
 * the row locally and recomputes totals. Both also update the shared MainActivity.CART_COUNT.
 * onCreateView must run setUI, assign and setAdapters before checkInternet, because the first load
 * uses the views, the connection helper and the adapter.
 */
package in.talbelor.catalogue.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.shimmer.ShimmerFrameLayout;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.adapter.CartAdapter;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.GiftDialog;
import in.talbelor.catalogue.utility.JSONParser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends Fragment {

    View view;

    JSONParser jsonParser;
    CartAdapter cartAdapter;

    //Internet Detector
    ConnectionDetector conn;
    /**
     * Holds the result of the most recent connectivity check; each click handler refreshes it
     * before deciding.
     */
    boolean value = false;
    /**
     * qty is the clicked row's quantity before a change. price is the cart total built by
     * calculate.
     */
    int qty, price;
    ProgressDialog progressDialog;

    //Gift Details
    String gift_name = "";
    /**
     * Hold the last gift fetched by GiftShowAPI; they start empty and are overwritten field by
     * field on each response.
     */
    String gift_image = "";
    ShimmerFrameLayout shimmer;

    RecyclerView recycle_cart;
    SwipeRefreshLayout swipe_layout;
    TextView tx_emplty, tx_noItem, tx_price, tx_del_charge, tx_total_amount;
    Button bt_place_order;
    LinearLayout ly_placeorder;

    /**
     * Each element is one raw row from the server's cart_list array, read by key wherever it is
     * needed.
     */
    ArrayList<JSONObject> cart_list = new ArrayList<>();

    //Required Empty Constructor
    public CartFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_cart, container, false);

        // Order matters: views first, then helpers and the dialog, then the adapter, and only then
        // the network load that uses all three.
        setUI(view);

        assign();

        setAdapters();

        checkInternet();

        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because checkInternet shows the shimmer as
                // the loading indicator instead.
                swipe_layout.setRefreshing(false);
                checkInternet();
            }
        });

        //Place Order Button Click
        bt_place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    MainActivity.FRAG_POS = 1;
                    Bundle bundle = new Bundle();
                    // Both values are the label texts as shown, so Total carries the "₹ " prefix
                    // that calculate writes, e.g. "₹ 1050".
                    bundle.putString("NoItems", "" + tx_noItem.getText());
                    bundle.putString("Total", "" + tx_total_amount.getText());

                    CheckOutFragment fragment = new CheckOutFragment();
                    fragment.setArguments(bundle);

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                    // The drawer is locked shut and the main toolbar is hidden while the pushed
                    // fragment is on screen; both are static on MainActivity.
                    MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    MainActivity.TOOLBAR_MAIN.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        //Item Click
        cartAdapter.setOnClick(new CartAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                value = conn.isConnectingToInternet();
                if (!value) {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        MainActivity.FRAG_POS = 1;
                        Bundle bundle = new Bundle();
                        // getString throws JSONException if the row has no product_id; the catch
                        // below then logs it and the screen stays put.
                        bundle.putString("ProductID", "" + cart_list.get(position).getString("product_id"));

                        ProductDetailFragment fragment = new ProductDetailFragment();
                        fragment.setArguments(bundle);

                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.content_frame, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();

                        MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        MainActivity.TOOLBAR_MAIN.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }
        });

        //Quantity increase
        cartAdapter.setOnClick(new CartAdapter.OnIncreaseClick() {
            @Override
            public void onIncreaseClick(int position) {
                try {

                    // Quantity is read from the row as the server last sent it; the new value is
                    // sent and the list is then reloaded from the server.
                    qty = cart_list.get(position).getInt("quantity");

                    CartUpdateAPI(position, (qty + 1), 1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //Quantity Decrease
        cartAdapter.setOnClick(new CartAdapter.OnDecreaseClick() {
            @Override
            public void onDecreaseClick(int position) {
                try {

                    // With quantity 3, a decrease sends 2 with function 0; with quantity 1 nothing
                    // is sent.
                    qty = cart_list.get(position).getInt("quantity");

                    // Quantity never goes below one
                    if (qty == 1) {
                    } else
                        CartUpdateAPI(position, (qty - 1), 0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        //Move to wishlist
        cartAdapter.setOnClick(new CartAdapter.OnMoveClick() {
            @Override
            public void onMoveClick(int position) {
                value = conn.isConnectingToInternet();
                if (!value) {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else {
                    // The row is removed locally only after the server reports success.
                    CartMoveWishAPI(position, 0);
                }
            }
        });

        //Remove cart item
        cartAdapter.setOnClick(new CartAdapter.OnRemoveClick() {
            @Override
            public void onRemoveClick(int position) {
                value = conn.isConnectingToInternet();

                if (!value) {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else {
                    CartRemoveAPI(position, 0);
                }
            }
        });

        //Gift Click
        cartAdapter.setOnClick(new CartAdapter.OnGiftClick() {
            @Override
            public void onGiftClick(int position) {
                value = conn.isConnectingToInternet();
                if (!value) {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else {
                    // Fetches the gift for the clicked product and shows it in a dialog.
                    GiftShowAPI(position);
                }
            }
        });
        return view;
    }

    //Set UI
    public void setUI(View view) {
        // These ids must exist in fragment_cart, or the fields stay null and later calls on them
        // fail.
        recycle_cart = view.findViewById(R.id.recycle_cart);
        swipe_layout = view.findViewById(R.id.swipe_layout);
        shimmer = view.findViewById(R.id.shimmer);
        tx_emplty = view.findViewById(R.id.tx_emplty);
        tx_noItem = view.findViewById(R.id.tx_noitems);
        tx_price = view.findViewById(R.id.tx_price);
        tx_del_charge = view.findViewById(R.id.tx_del_charge);
        tx_total_amount = view.findViewById(R.id.tx_total_amount);
        ly_placeorder = view.findViewById(R.id.ly_placeorder);
        bt_place_order = view.findViewById(R.id.bt_place_order);
    }

    //Set Adapters
    public void setAdapters() {
        try {
            // The adapter gets the same list instance, so clearing or appending to cart_list
            // changes what it shows once it is notified.
            cartAdapter = new CartAdapter(cart_list, getActivity());
            recycle_cart.setItemAnimator(new DefaultItemAnimator());
            recycle_cart.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recycle_cart.setAdapter(cartAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Calculating Product Price
    public void calculate(int function) {
        // The field is reset first because it accumulates across calls. Each row adds quantity
        // times discount_price when discount_price is non-empty, else quantity times price.
        // Example: rows (2, price 300, discount "") and (1, price 500, discount "450") give 2×300
        // + 1×450 = 1050. getInt accepts numeric strings such as "450".
        price = 0;
        try {
            for (int i = 0; i < cart_list.size(); i++) {

                if (cart_list.get(i).getString("discount_price").equals("")) {
                    price += (cart_list.get(i).getInt("quantity") * cart_list.get(i).getInt("price"));

                } else {
                    price += (cart_list.get(i).getInt("quantity") * cart_list.get(i).getInt("discount_price"));

                }
            }
            // If any row lacks a key or has a non-numeric value, the exception skips these lines
            // and the labels keep their old values.
            tx_noItem.setText("" + cart_list.size());
            tx_price.setText("₹ " + price);
            tx_total_amount.setText("₹ " + price);
            // Delivery is shown as free, so the total equals the item sum.
            tx_del_charge.setText("Free");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Initialize helpers
    public void assign() {
        try {
            jsonParser = new JSONParser();
            conn = new ConnectionDetector(getActivity());

            /**
             * Progress Dialog Box Code
             */
            progressDialog = new ProgressDialog(getActivity());
            // The dialog cannot be dismissed by the user; each network callback must dismiss it,
            // on success and on error.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Checking Internet Connection
    public void checkInternet() {
        try {
            value = conn.isConnectingToInternet();
            if (!value) {
                Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
            } else {
                shimmer.setVisibility(View.VISIBLE);
                shimmer.startShimmer();
                // The list is emptied before loading because ViewCartAPI appends rows and would
                // otherwise duplicate them.
                cart_list.clear();
                cartAdapter.notifyDataSetChanged();
                ViewCartAPI(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //View Cart API
    public void ViewCartAPI(final int function) {

        // A value of 0 means no stored user or a detached fragment, and it is sent as "0".
        int userid = getUSERID();

        JSONObject object = new JSONObject();
        try {
            object.put("customer_id", "" + userid);

            // On a 401 challenge OkHttp calls this authenticator, which returns the same request
            // rebuilt, so it is resent with no new credentials.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    return response.request().newBuilder()
                            .build();
                }
            }).build();
            AndroidNetworking.post(Url.VIEW_CART_ITEM)
                    .setTag("test").addJSONObjectBody(object).setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            shimmer.setVisibility(View.GONE);
                            shimmer.stopShimmer();

                            // This closes the dialog left open by CartUpdateAPI, which reloads
                            // through this method.
                            progressDialog.dismiss();
                            // optString returns "" for a missing key, so a response without sTATUS
                            // takes the failure branch.
                            if (response.optString("sTATUS").equals("SUCCESS")) {


                                JSONArray jsonArray;
                                try {
                                    jsonArray = response.getJSONArray("cart_list");

                                    // Rows are appended, so every caller clears cart_list first.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject row = jsonArray.getJSONObject(i);
                                        cart_list.add(row);
                                    }
                                    cartAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // An empty success hides the order bar and the swipe layout, which
                                // also removes pull-to-refresh from the screen.
                                if (cart_list.size() == 0) {
                                    tx_emplty.setVisibility(View.VISIBLE);
                                    ly_placeorder.setVisibility(View.GONE);
                                    swipe_layout.setVisibility(View.GONE);
                                    MainActivity.CART_COUNT = 0;


                                } else {
                                    // Totals are computed only when there are rows, so the price
                                    // labels keep their previous text for an empty cart.
                                    calculate(function);
                                    tx_emplty.setVisibility(View.GONE);
                                    ly_placeorder.setVisibility(View.VISIBLE);
                                    swipe_layout.setVisibility(View.VISIBLE);

                                    MainActivity.CART_COUNT = cart_list.size();

                                }
                            } else {
                                // A non-success status shows the empty view, but
                                // MainActivity.CART_COUNT keeps its earlier value.
                                tx_emplty.setVisibility(View.VISIBLE);
                                ly_placeorder.setVisibility(View.GONE);
                                swipe_layout.setVisibility(View.GONE);

                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // On failure the list stays as it was cleared before the call, so the
                            // screen shows no rows.
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.servererror, Toast.LENGTH_LONG).show();
                            shimmer.setVisibility(View.GONE);
                            shimmer.stopShimmer();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Gift Show API
    public void GiftShowAPI(final int pos) {

        progressDialog.setMessage("Loading...");
        progressDialog.show();
        JSONObject object = new JSONObject();
        try {
            // Only the product id is sent; the gift lookup does not depend on the customer.
            object.put("product_id", ""+cart_list.get(pos).getString("product_id"));

            OkHttpClient okHttpClient = new OkHttpClient.Builder().authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    return response.request().newBuilder()
                            .build();
                }
            }).build();
            AndroidNetworking.post(Url.GIFT)
                    .setTag("test").addJSONObjectBody(object).setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // If either key is missing the exception skips the rest of the try
                                // block, and the dialog opens with whatever the fields last held.
                                gift_name = response.getString("gift_name");
                                gift_image = response.getString("gift_image");

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            progressDialog.dismiss();
                            // The dialog uses getActivity(), which is null if the fragment has
                            // detached while the request ran.
                            new GiftDialog(getActivity(), gift_name, gift_image).show();

                        }

                        @Override
                        public void onError(ANError anError) {
                            Toast.makeText(getActivity(), R.string.servererror, Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    //Update Cart
    public void CartUpdateAPI(final int pos, final int quantity, final int function) {

        // The dialog stays open through the reload and is closed in ViewCartAPI's callback on
        // success.
        progressDialog.setMessage("Processing...");
        progressDialog.show();

        int userid = getUSERID();
        JSONObject object = new JSONObject();
        try {
            object.put("customer_id", "" + userid);
            object.put("product_id", ""+cart_list.get(pos).getString("product_id"));
            // The absolute new quantity is sent, not a step.
            object.put("quantity", ""+quantity);

            OkHttpClient okHttpClient = new OkHttpClient.Builder().authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    return response.request().newBuilder()
                            .build();
                }
            }).build();
            AndroidNetworking.post(Url.UPDATE_CART)
                    .setTag("test").addJSONObjectBody(object).setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response.optString("sTATUS").equals("SUCCESS")) {

                                // The list is emptied before the reload, since ViewCartAPI appends
                                // rows.
                                cart_list.clear();
                                cartAdapter.notifyDataSetChanged();
                                // function is handed on to the reload and then to calculate.
                                ViewCartAPI(function);

                            } else {
                                progressDialog.dismiss();
                                // The server's mSG text is shown as is; a missing key shows an
                                // empty toast.
                                Toast.makeText(getActivity(), "" + response.optString("mSG"), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.servererror, Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    //Remove Cart
    public void CartRemoveAPI(final int pos, final int function) {

        // Removing updates the list locally rather than reloading from the server.
        progressDialog.setMessage("Product removing from cart...");
        progressDialog.show();

        int userid = getUSERID();
        JSONObject object = new JSONObject();
        try {
            object.put("customer_id", "" + userid);
            object.put("product_id", ""+cart_list.get(pos).getString("product_id"));

            OkHttpClient okHttpClient = new OkHttpClient.Builder().authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    return response.request().newBuilder()
                            .build();
                }
            }).build();
            AndroidNetworking.post(Url.REMOVEFROM_CART)
                    .setTag("test").addJSONObjectBody(object).setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            if (response.optString("sTATUS").equals("SUCCESS")) {

                                // pos is the index captured at click time; the row at that index
                                // is removed.
                                cart_list.remove(pos);
                                cartAdapter.notifyDataSetChanged();

                                // Unlike ViewCartAPI, this path does not change the swipe layout's
                                // visibility.
                                if (cart_list.size() == 0) {
                                    tx_emplty.setVisibility(View.VISIBLE);
                                    ly_placeorder.setVisibility(View.GONE);
                                    MainActivity.CART_COUNT = 0;

                                } else {
                                    calculate(function);
                                    tx_emplty.setVisibility(View.GONE);
                                    ly_placeorder.setVisibility(View.VISIBLE);

                                    MainActivity.CART_COUNT = cart_list.size();

                                }
                                Toast.makeText(getActivity(), "Cart Remove Successfully!", Toast.LENGTH_LONG).show();

                            } else {
                                Toast.makeText(getActivity(), "" + response.optString("mSG"), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.servererror, Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    //Move to Wishlist
    public void CartMoveWishAPI(final int pos, final int function) {

        progressDialog.setMessage("Product moving to wishlist...");
        progressDialog.show();

        int userid = getUSERID();
        JSONObject object = new JSONObject();
        try {
            object.put("customer_id", "" + userid);
            object.put("product_id", ""+cart_list.get(pos).getString("product_id"));

            OkHttpClient okHttpClient = new OkHttpClient.Builder().authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    return response.request().newBuilder()
                            .build();
                }
            }).build();
            // The product is posted to the add-to-wishlist endpoint.
            AndroidNetworking.post(Url.ADD_WISHLIST_URL)
                    .setTag("test").addJSONObjectBody(object).setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progressDialog.dismiss();
                            if (response.optString("sTATUS").equals("SUCCESS")) {

                                // On success the row is dropped only from the local list; the cart
                                // is not reloaded.
                                cart_list.remove(pos);
                                cartAdapter.notifyDataSetChanged();
                                if (cart_list.size() == 0) {
                                    tx_emplty.setVisibility(View.VISIBLE);
                                    ly_placeorder.setVisibility(View.GONE);
                                    MainActivity.CART_COUNT = 0;
                                } else {
                                    calculate(function);
                                    tx_emplty.setVisibility(View.GONE);
                                    ly_placeorder.setVisibility(View.VISIBLE);

                                    MainActivity.CART_COUNT = cart_list.size();

                                }
                                // The result is shown in the connection helper's alert dialog
                                // rather than a toast.
                                conn.showAlertDialog(getActivity(), "Success!", "Product added to Wishlist");

                            } else {
                                conn.showAlertDialog(getActivity(), "Error!", "" + response.optString("mSG"));
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.servererror, Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    private int getUSERID(){
        try {
            // getActivity() is null once the fragment is detached; the resulting exception is
            // caught and 0 is returned.
            SharedPreferences preferences = getActivity().getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
            return preferences.getInt("USERID",0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
