/*
 * Shows the signed-in customer's wishlist in a RecyclerView and lets the user open, remove, move
 * to cart, or view the gift for each item, or clear the whole list. Loading and removing run in
 * AsyncTasks that post JSON built around the customer id from shared preferences. Moving to cart
 * and fetching a gift use AndroidNetworking callbacks instead. All paths share wish_list, which
 * backs the adapter, so every change to it is followed by notifyDataSetChanged on the main thread.
 * The remove and remove-all tasks also share the fragment's status and message fields between
 * their background and UI steps.
 */
package in.talbelor.catalogue.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import in.talbelor.catalogue.adapter.WishlistAdapter;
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

public class    WishListFragment extends Fragment {
    View view;
    WishlistAdapter wishlistAdapter;
    /**
     * Backing list handed to WishlistAdapter by reference; positions reported by the adapter's
     * callbacks index into it, so it must only change on the main thread together with a notify
     * call.
     */
    ArrayList<JSONObject> wish_list = new ArrayList<>();
    RecyclerView recycle_wishlist;
    Button bt_delete;
    /**
     * Shared across tasks: response is overwritten by every request, and status and message carry
     * a remove task's result from doInBackground to onPostExecute. The gift fields keep the last
     * gift shown.
     */
    String response ="", status = "", message = "", gift_name = "", gift_image = "";
    // Others
    ProgressDialog progressDialog;
    ConnectionDetector conn;
    /**
     * Scratch holder for the latest connectivity check; each handler rereads it before acting.
     */
    boolean value = false;
    JSONParser jsonParser;
    /**
     * Positions captured at click time. The remove task reads remove_position both to build its
     * request and to drop the row afterwards, so it must not change in between.
     */
    int remove_position, cart_pos;
    SwipeRefreshLayout swipe_layout;
    TextView tx_emplty;
    ShimmerFrameLayout shimmer;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order below matters: setUI finds the views that setAdapters and the tasks use, and
        // assign creates conn before checkInternet calls it. The adapter must exist before the
        // listeners below are attached to it.
        view = inflater.inflate(R.layout.fragment_wishlist, container, false);
        setUI(view);
        assign();
        setAdapters();
        checkInternet();

        bt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                value = conn.isConnectingToInternet();
                if (!value) {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else {
                    // Nothing is deleted here; only the dialog's Yes button starts
                    // WishlistRemoveAllAsy.
                    showConfirmationDialog(getActivity(), "DELETE ALL!", "Are you sure you want to delete all whislist!");
                }
            }
        });

        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner is turned off at once because the shimmer placeholder shows
                // loading progress instead.
                swipe_layout.setRefreshing(false);
                checkInternet();
            }
        });

        // setOnClick is overloaded on the adapter, and the interface type of each anonymous class
        // picks which callback it registers.
        wishlistAdapter.setOnClick(new WishlistAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                value = conn.isConnectingToInternet();
                if (!value) {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // Opens the product page in content_frame with ProductID as its argument
                        // and puts it on the back stack, so Back returns here. The drawer is
                        // locked closed and the main toolbar hidden while it shows. If the row has
                        // no product_id, the exception is caught before the transaction starts and
                        // nothing navigates.
                        MainActivity.FRAG_POS = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("ProductID", "" + wish_list.get(position).getString("product_id"));
                        ProductDetailFragment fragment = new ProductDetailFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                        MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        MainActivity.TOOLBAR_MAIN.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        wishlistAdapter.setOnClick(new WishlistAdapter.OnRemoveClick() {
            @Override
            public void onRemoveClick(int position) {
                value = conn.isConnectingToInternet();
                if (!value) {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else {
                    // Stored in a field rather than passed to the task, because both
                    // doInBackground and onPostExecute read it.
                    remove_position = position;
                    new WishlistRemoveAsy().execute();
                }
            }
        });

        /* Cart Add */
        wishlistAdapter.setOnClick(new WishlistAdapter.OnCartClick() {
            @Override
            public void onCartClick(int position) {
                value = conn.isConnectingToInternet();
                if (!value) {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else {
                    cart_pos = position;
                    // Runs without an AsyncTask; the request is queued asynchronously by
                    // AndroidNetworking.
                    MovetoCartAPI(cart_pos);
                }
            }
        });

        wishlistAdapter.setOnClick(new WishlistAdapter.OnGiftClick() {
            @Override
            public void onGiftClick(int position) {
                value = conn.isConnectingToInternet();
                if (!value) {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else {
                    GiftShowAPI(position);
                }
            }
        });

        return view;
    }

    public void setUI(View view) {
        recycle_wishlist = view.findViewById(R.id.recycle_wishlist);
        swipe_layout = view.findViewById(R.id.swipe_layout);
        shimmer = view.findViewById(R.id.shimmer);
        bt_delete = view.findViewById(R.id.bt_delete);
        tx_emplty = view.findViewById(R.id.tx_emplty);
    }

    public void setAdapters() {
        try {
            wishlistAdapter = new WishlistAdapter(wish_list, getActivity());
            recycle_wishlist.setItemAnimator(new DefaultItemAnimator());
            // LinearLayout.VERTICAL has the same value as RecyclerView's vertical orientation,
            // giving a top-to-bottom list that is not reversed.
            recycle_wishlist.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false));
            recycle_wishlist.setAdapter(wishlistAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void assign() {
        try {
            jsonParser = new JSONParser();
            conn = new ConnectionDetector(getActivity());

            progressDialog = new ProgressDialog(getActivity());
            // Non-cancelable so the user cannot dismiss it while a request is running; each
            // request path dismisses it itself.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkInternet() {
        try {
            // Shared by the initial load and pull-to-refresh; when offline, the current list is
            // left as it is.
            value = conn.isConnectingToInternet();
            if (!value) {
                Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
            } else {
                // The list is emptied while it reloads; the task fills it again in onPostExecute.
                // notifyDataSetChanged keeps the RecyclerView from showing positions that no
                // longer exist.
                wish_list.clear();
                wishlistAdapter.notifyDataSetChanged();
                new WishlistListAsy().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the whole wishlist. The shimmer runs from onPreExecute until onPostExecute, and rows
     * and status live on the task, not on the fragment.
     */
    class WishlistListAsy extends AsyncTask<String, Void, ArrayList<JSONObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shimmer.setVisibility(View.VISIBLE);
            shimmer.startShimmer();
        }

        JSONObject jsonObject, row;
        JSONArray jsonArray;
        /**
         * A new task is created for every load, so this list starts empty each time.
         */
        ArrayList<JSONObject> rows = new ArrayList<>();
        // Each load has its own status and message, so a second pull while one runs neither
        // reads nor clears the first one's.
        String status = "", message = "Something went wrong. Please refresh again!";
        @Override
        protected ArrayList<JSONObject> doInBackground(String... strings) {
            String url = Url.VIEW_WISHLIST;
            // A customer id of 0 is sent when none is stored.
            int USER_ID = getUSERID();
            JSONObject body = new JSONObject();
            try {
                body.put("customer_id", USER_ID);

                response = jsonParser.sendPostRequest(url, body);

                jsonObject = new JSONObject(response);
                // Any parse or network failure leaves status empty. onPostExecute then treats it
                // as an error and shows the default message above.
                status = jsonObject.getString("sTATUS");
                if (status.equals("SUCCESS")) {
                    jsonArray = jsonObject.getJSONArray("bookmark_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        row = jsonArray.getJSONObject(i);
                        // Rows go to the task's own list; onPostExecute puts them in the
                        // adapter's list on the main thread.
                        rows.add(row);
                    }
                } else {
                    message = jsonObject.getString("mSG");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rows;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> json_wishlist) {
            super.onPostExecute(json_wishlist);

            wish_list.clear();
            // On failure rows is usually empty, so the list is cleared and the error dialog
            // explains why.
            wish_list.addAll(rows);
            wishlistAdapter.notifyDataSetChanged();
            shimmer.setVisibility(View.GONE);
            shimmer.stopShimmer();

            if (status.equals("SUCCESS")) {
                // json_wishlist is the same object as rows, returned from doInBackground. Its size
                // decides between the empty-state text and the list with its delete-all button.
                // The swipe layout is hidden when the list is empty.
                if (json_wishlist.size() == 0) {
                    bt_delete.setVisibility(View.GONE);
                    tx_emplty.setVisibility(View.VISIBLE);
                    swipe_layout.setVisibility(View.GONE);
                } else {
                    bt_delete.setVisibility(View.VISIBLE);
                    tx_emplty.setVisibility(View.GONE);
                    swipe_layout.setVisibility(View.VISIBLE);
                }
            } else {
                conn.showAlertDialog(getActivity(), "Error!", message);
            }
        }
    }

    /**
     * Removes the single row at remove_position on the server, then locally. It uses the
     * fragment's status and message fields rather than its own.
     */
    class WishlistRemoveAsy extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Product removing from wishlist...");
            progressDialog.show();
        }

        JSONObject jsonObject;
        @Override
        protected String doInBackground(String... strings) {
            // drop the status of any earlier request
            status = "";
            message = "Something went wrong! Please try again!";
            String url = Url.REMOVE_WISHLIST_URL;
            int USER_ID = getUSERID();
            JSONObject body = new JSONObject();
            try {
                body.put("customer_id", USER_ID);
                // Reads wish_list from the background thread. The row is looked up by position, so
                // the list must not be reloaded while this task runs.
                body.put("product_id", wish_list.get(remove_position).getString("product_id"));

                response = jsonParser.sendPostRequest(url, body);

                jsonObject = new JSONObject(response);
                status = jsonObject.getString("sTATUS");
                if (!status.equals("SUCCESS")) {
                    message = jsonObject.getString("mSG");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The returned value is the fragment's status field; onPostExecute reads that field
            // directly rather than its parameter.
            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            progressDialog.dismiss();

            if (WishListFragment.this.status.equals("SUCCESS")) {
                Toast.makeText(getActivity(), "WishList Removed Successfully!", Toast.LENGTH_LONG).show();
                // Removes locally only after the server reports SUCCESS. For example, removing
                // index 2 from 3 rows leaves 2 rows and the delete button stays visible; removing
                // the last row shows the empty text instead.
                wish_list.remove(remove_position);
                wishlistAdapter.notifyDataSetChanged();

                if (wish_list.size() == 0) {
                    bt_delete.setVisibility(View.GONE);
                    tx_emplty.setVisibility(View.VISIBLE);
                } else {
                    bt_delete.setVisibility(View.VISIBLE);
                    tx_emplty.setVisibility(View.GONE);
                }
            } else {
                conn.showAlertDialog(getActivity(), "Error!", message);
            }
        }
    }

    /**
     * Asks the server to clear every wishlist entry for the customer. It follows the same status
     * and message handling as the single remove.
     */
    class WishlistRemoveAllAsy extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Removing all products from Wishlist...");
            progressDialog.show();
        }

        JSONObject jsonObject;
        @Override
        protected String doInBackground(String... strings) {
            // drop the status of any earlier request
            status = "";
            message = "Something went wrong! Please try again!";
            String url = Url.REMOVE_ALL_WISHLIST;
            int USER_ID = getUSERID();
            JSONObject body = new JSONObject();
            try {
                body.put("customer_id", USER_ID);

                response = jsonParser.sendPostRequest(url, body);

                jsonObject = new JSONObject(response);
                status = jsonObject.getString("sTATUS");
                if (!status.equals("SUCCESS")) {
                    message = jsonObject.getString("mSG");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            progressDialog.dismiss();

            if (WishListFragment.this.status.equals("SUCCESS")) {
                Toast.makeText(getActivity(), "All WishList Removed Successfully!", Toast.LENGTH_LONG).show();
                // The whole local list is cleared without a reload, on the assumption that the
                // server now holds nothing for this customer.
                wish_list.clear();
                wishlistAdapter.notifyDataSetChanged();
                tx_emplty.setVisibility(View.VISIBLE);
                bt_delete.setVisibility(View.GONE);
            } else {
                conn.showAlertDialog(getActivity(), "Error!", message);
            }
        }
    }

    /**
     * The message parameter shadows the fragment's message field; it is used only as dialog text.
     */
    public void showConfirmationDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The dialog is closed before the task starts, so the task's progress dialog is
                // the only one on screen.
                new WishlistRemoveAllAsy().execute();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Posts a quantity of 1 for the row's product, with ids sent as strings. On success it updates
     * the cart badge held in MainActivity's static fields.
     */
    public void MovetoCartAPI(int position) {
        progressDialog.setMessage("Product moving to cart...");
        progressDialog.show();

        int USER_ID = getUSERID();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer_id", "" + USER_ID);
            jsonObject.put("product_id", "" + wish_list.get(position).getString("product_id"));
            jsonObject.put("quantity", "1");

            // On an authentication challenge, this authenticator answers with an unchanged copy of
            // the request that failed.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .authenticator(new Authenticator() {
                        @Override
                        public Request authenticate(Route route, Response response) throws IOException {
                            return response.request().newBuilder()
                                    .build();
                        }
                    })
                    .build();

            AndroidNetworking.post(Url.ADD_TO_CART)
                    .setTag("test")
                    .addJSONObjectBody(jsonObject)
                    .setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response.optString("sTATUS").equals("SUCCESS")) {
                                conn.showAlertDialog(getActivity(), "Success!", response.optString("mSG"));
                                progressDialog.dismiss();

                                // This message means the product was already in the cart, so the
                                // count of distinct cart items does not change. Otherwise
                                // CART_COUNT goes up by one. From 0 it becomes 1 and the badge is
                                // shown. From 2 with the badge shown it becomes 3 and the badge is
                                // redrawn. If BADGE is false, only the count changes.
                                if (!response.optString("mSG").equals("Quantity Updated Successfully")) {
                                    if (MainActivity.CART_COUNT == 0) {
                                        MainActivity.CART_COUNT = 1;
                                        MainActivity.BADGE = true;
                                        MainActivity.showBadge("" + MainActivity.CART_COUNT, getActivity());
                                    } else {
                                        MainActivity.CART_COUNT = MainActivity.CART_COUNT + 1;
                                        if (MainActivity.BADGE) {
                                            // The old badge is removed before showBadge, so the
                                            // new count replaces it rather than being added next
                                            // to it.
                                            MainActivity.removeBadge();
                                            MainActivity.BADGE = true;
                                            MainActivity.showBadge("" + MainActivity.CART_COUNT, getActivity());
                                        }
                                    }
                                }
                            } else {
                                conn.showAlertDialog(getActivity(), "Error!", response.optString("mSG"));
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // onError covers network and HTTP failures. A reply whose sTATUS is
                            // not SUCCESS goes to the branch above instead.
                            Toast.makeText(getActivity(), R.string.servererror, Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the gift tied to the row's product and shows it in a GiftDialog.
     */
    public void GiftShowAPI(int position) {
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product_id", "" + wish_list.get(position).getString("product_id"));

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .authenticator(new Authenticator() {
                        @Override
                        public Request authenticate(Route route, Response response) throws IOException {
                            return response.request().newBuilder()
                                    .build();
                        }
                    })
                    .build();

            AndroidNetworking.post(Url.GIFT)
                    .setTag("test")
                    .addJSONObjectBody(jsonObject)
                    .setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // If either key is missing, the fields keep their earlier values,
                                // which are empty before the first gift loads, and the dialog is
                                // still shown with them.
                                gift_name = response.getString("gift_name");
                                gift_image = response.getString("gift_image");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            progressDialog.dismiss();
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
        }
    }

    /**
     * Returns 0 when no USERID is stored or when the fragment has no activity, because the
     * resulting exception is caught. Every request above sends this value as customer_id.
     */
    private int getUSERID(){
        int userid = 0;
        try {
            SharedPreferences sh = getActivity().getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
            userid = sh.getInt("USERID", 0);
        } catch (Exception e){
            e.printStackTrace();
        }
        return userid;
    }
}
