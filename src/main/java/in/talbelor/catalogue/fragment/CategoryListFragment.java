/*
 * Fetches one category's products with a background POST, then lets the user narrow them by
 * subcategory through a spinner, reorder them by price, open a product's detail screen, or fetch
 * and show a gift for a product. onCreateView binds the views, builds the helpers, reads the
 * category id and name from the fragment arguments, attaches the adapter and starts the first
 * load. Swipe-to-refresh repeats that load. Each load clears the lists, and CategoryListAsy
 * refills them on the UI thread. After that, filtering and sorting touch only category_list, which
 * is rebuilt from full_list whenever the spinner changes. Each network action first checks
 * connectivity and shows a toast instead when offline.
 */
package in.talbelor.catalogue.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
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
import in.talbelor.catalogue.adapter.CategoryListAdapter;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.GiftDialog;
import in.talbelor.catalogue.utility.JSONParser;
import in.talbelor.catalogue.utility.SpinAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the products of one category. full_list holds everything the server returned,
 * category_list is the filtered and sorted copy the adapter shows, and sub_cat_list feeds the
 * spinner.
 */
public class CategoryListFragment extends Fragment {
    View view;
    RecyclerView recycle_list;
    CategoryListAdapter categoryListAdapter;
    JSONParser jsonParser;
    /**
     * response holds the raw body of the latest category request; gift_name and gift_image keep
     * the last gift reply's values between requests, starting as empty strings.
     */
    String response = "", category_name,gift_name="",gift_image="";
    TextView tx_emplty, tx_name, tx_low_to_high, tx_high_to_low;
    ConnectionDetector conn;
    ImageButton imbt_back;
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipe_layout;
    ShimmerFrameLayout shimmer;
    Spinner spinner_cat;
    String[] spin_cat;
    FrameLayout fy_subcat;
    int category_id;
    /**
     * value caches the most recent connectivity result; every handler that makes a request rereads
     * it first, so it never decides from a stale check.
     */
    boolean value = false;
    ArrayList<JSONObject> category_list = new ArrayList<>();
    ArrayList<JSONObject> full_list = new ArrayList<>();
    ArrayList<JSONObject> sub_cat_list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The setup order matters: setUI binds the fields that the later steps use, and
        // getIntentValue writes into tx_name, so it must come after setUI.
        view = inflater.inflate(R.layout.fragment_category_list, container, false);
        setUI(view);
        assign();
        getIntentValue();
        setAdapters();
        // checkInternet notifies the adapter after clearing the lists, so it needs setAdapters to
        // have run first; with the order swapped, that call would throw inside its catch and no
        // load would start.
        checkInternet();

        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull indicator is stopped at once; the shimmer started by CategoryListAsy is
                // the visible progress instead.
                swipe_layout.setRefreshing(false);
                checkInternet();
            }
        });
        spinner_cat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Filtering rebuilds category_list from full_list, so any price order applied
                // earlier is lost, and both sort labels go back to black to show that no sort is
                // active.
                category_list.clear();
                categoryListAdapter.notifyDataSetChanged();
                tx_low_to_high.setTextColor(Color.parseColor("#FF000000"));
                tx_high_to_low.setTextColor(Color.parseColor("#FF000000"));
                try {
                    // Position 0 is the ALL entry, so spinner position p maps to sub_cat_list
                    // entry p - 1; for ["ALL","A","B"], choosing position 2 keeps the products
                    // whose subcat_id equals that of sub_cat_list.get(1).
                    if (position == 0) {
                        for (int i = 0; i < full_list.size(); i++) {
                            category_list.add(full_list.get(i));

                        }
                        categoryListAdapter.notifyDataSetChanged();
                    } else {
                        for (int i = 0; i < full_list.size(); i++) {
                            if (full_list.get(i).getInt("subcat_id") == sub_cat_list.get(position - 1).getInt("subcat_id")) {
                                category_list.add(full_list.get(i));
                            }
                        }
                        categoryListAdapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    // A row without an integer subcat_id throws here and ends the loop, so only
                    // the rows matched before it are shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Item clicks and gift clicks are registered through two separate setOnClick calls, each
        // taking its own listener type.
        categoryListAdapter.setOnClick(new CategoryListAdapter.OnItemClick() {
            @Override
            public void onItemClick(int pos) {
                value = conn.isConnectingToInternet();
                if (!value) {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // The detail screen gets the product_id of the row at pos in
                        // category_list, the list the adapter shows, so the position matches the
                        // current filter and sort; addToBackStack lets back return to this list.
                        MainActivity.FRAG_POS = 2;
                        Bundle bundle = new Bundle();
                        bundle.putString("ProductID", "" + category_list.get(pos).getString("product_id"));
                        ProductDetailFragment fragment = new ProductDetailFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.content_frame, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        categoryListAdapter.setOnClick(new CategoryListAdapter.OnGiftClick() {
            @Override
            public void onGiftClick(int pos) {
                // Gift lookups follow the same rule as item clicks: when offline, a toast appears
                // and no request is sent.
                value = conn.isConnectingToInternet();
                if (!value) {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else {
                    GiftShowAPI(pos);

                }
            }
        });
        tx_low_to_high.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tx_low_to_high.setTextColor(Color.parseColor("#03A9F4"));
                tx_high_to_low.setTextColor(Color.parseColor("#FF000000"));
                // Collections.sort is stable, so products with equal prices keep their current
                // relative order.
                Collections.sort(category_list, new LowHighComparator());
                categoryListAdapter.notifyDataSetChanged();
            }
        });
        tx_high_to_low.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tx_high_to_low.setTextColor(Color.parseColor("#03A9F4"));
                tx_low_to_high.setTextColor(Color.parseColor("#FF000000"));
                Collections.sort(category_list, new HighLowComparator());
                categoryListAdapter.notifyDataSetChanged();
            }
        });
        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving this screen restores the main toolbar and unlocks the drawer.
                getActivity().getSupportFragmentManager().popBackStack();
                MainActivity.TOOLBAR_MAIN.setVisibility(View.VISIBLE);
                MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });
        return view;
    }

    public void getIntentValue() {
        // CategoryID arrives as a string and is parsed here; this call has no try around it, so a
        // missing or non-numeric value throws out of onCreateView.
        category_id = Integer.parseInt(getArguments().getString("CategoryID"));
        category_name = getArguments().getString("CategoryName");
        tx_name.setText(category_name);
    }

    public void setUI(View view) {
        spinner_cat = view.findViewById(R.id.spin_cat);
        imbt_back = view.findViewById(R.id.imbt_back);
        recycle_list = view.findViewById(R.id.recycle_category);
        swipe_layout = view.findViewById(R.id.swipe_layout);
        shimmer = view.findViewById(R.id.shimmer);
        tx_emplty = view.findViewById(R.id.tx_emplty);
        tx_name = view.findViewById(R.id.tx_name);
        tx_low_to_high = view.findViewById(R.id.tx_low_to_high);
        tx_high_to_low = view.findViewById(R.id.tx_high_to_low);
        fy_subcat = view.findViewById(R.id.fy_sub_cat);

    }

    public void setAdapters() {
        try {
            // The adapter is handed category_list itself, so every later change to that list needs
            // only a notifyDataSetChanged to appear on screen.
            categoryListAdapter = new CategoryListAdapter(category_list, getActivity());
            recycle_list.setItemAnimator(new DefaultItemAnimator());
            recycle_list.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            recycle_list.setAdapter(categoryListAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void assign() {
        try {
            jsonParser = new JSONParser();
            conn = new ConnectionDetector(getActivity());
            // One ProgressDialog is built here and reused by every gift request; tapping outside
            // it does not close it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.setCanceledOnTouchOutside(false);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void checkInternet() {
        try {
            // When offline, the lists and screen are left exactly as they were, so a failed
            // refresh keeps the old products visible.
            value = conn.isConnectingToInternet();
            if (!value) {
                Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
            } else {
                // All three lists empty at once; CategoryListAsy puts the new rows in when it
                // finishes.
                full_list.clear();
                category_list.clear();
                sub_cat_list.clear();
                categoryListAdapter.notifyDataSetChanged();
                // The category id is passed to the task as a string, and the task reads it back as
                // category_ids[0].
                new CategoryListAsy().execute("" + category_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts customer and category ids, then collects "product_list" and "subcat_list" in the
     * task's own rows, which onPostExecute puts into the shared lists before notifying the adapter.
     */
    class CategoryListAsy extends AsyncTask<String, Void, ArrayList<JSONObject>> {

        JSONObject jsonObject, row;
        JSONArray products, subcats;
        ArrayList<JSONObject> rows = new ArrayList<>(), sub_rows = new ArrayList<>();
        // Each load has its own status and message, so a second pull while one runs neither
        // reads nor clears the first one's.
        String status = "", message = "Something went wrong. Please refresh again!";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shimmer stays visible for the whole request and is hidden again in
            // onPostExecute, whether the load succeeded or not.
            shimmer.setVisibility(View.VISIBLE);
            shimmer.startShimmer();
        }

        @Override
        protected ArrayList<JSONObject> doInBackground(String... category_ids) {
            String URL = Url.CATEGORYLIST_URL;
            // customer_id is the stored user id, or 0 when none is stored or the preferences can't
            // be read.
            int USERID = getUSERID();
            JSONObject object = new JSONObject();
            try {
                object.put("customer_id", USERID);
                object.put("category_id", category_ids[0]);
                response = jsonParser.sendPostRequest(URL, object);
                jsonObject = new JSONObject(response);
                status = jsonObject.getString("sTATUS");
                // Only a SUCCESS status reads the lists, and any other status takes the server's
                // mSG as message. If the request or parsing throws before status is read, status
                // stays empty, so onPostExecute shows the default message.
                if (status.equals("SUCCESS")) {
                    products = jsonObject.getJSONArray("product_list");
                    for (int i = 0; i < products.length(); i++) {
                        row = products.getJSONObject(i);
                        rows.add(row);
                    }
                    // If product_list parses but subcat_list is missing, the products are kept,
                    // sub_rows stays empty and status still reads SUCCESS, so the list shows
                    // without a spinner.
                    subcats = jsonObject.getJSONArray("subcat_list");
                    for (int i = 0; i < subcats.length(); i++) {
                        row = subcats.getJSONObject(i);
                        sub_rows.add(row);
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
            // Returns the shared category_list itself, which onPostExecute fills before its size
            // check, so the check sees what the adapter shows.
            return category_list;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> jsonObjects) {
            // A task that finishes after the fragment has left its activity returns here, before
            // any list or view is touched.
            if (getActivity() == null) return;
            super.onPostExecute(jsonObjects);
            // The task's rows replace the lists here, on the UI thread, so the last load wins.
            category_list.clear();
            category_list.addAll(rows);
            full_list.clear();
            full_list.addAll(rows);
            sub_cat_list.clear();
            sub_cat_list.addAll(sub_rows);
            categoryListAdapter.notifyDataSetChanged();
            shimmer.setVisibility(View.GONE);
            shimmer.stopShimmer();
            // The empty label shows whenever no products arrived, which includes every failed
            // load, since its rows stay empty.
            if (jsonObjects.size() == 0) {
                tx_emplty.setVisibility(View.VISIBLE);
            } else {
                tx_emplty.setVisibility(View.GONE);
            }
            if (!status.equals("SUCCESS")) {
                conn.showAlertDialog(getActivity(), "Error!", message);
            }
            // With no subcategories, the whole spinner frame is hidden rather than showing a lone
            // ALL entry.
            if (sub_cat_list.size() == 0) {
                fy_subcat.setVisibility(View.GONE);
            } else {
                fy_subcat.setVisibility(View.VISIBLE);
                try {
                    // The spinner array is one longer than sub_cat_list, with ALL first; two
                    // subcategories named A and B give ["ALL","A","B"], which matches the position
                    // - 1 lookup in onItemSelected.
                    spin_cat = new String[sub_cat_list.size() + 1];
                    spin_cat[0]="ALL";
                    int position = 1;
                    for (int i = 0; i < sub_cat_list.size(); i++) {
                        spin_cat[position] = sub_cat_list.get(i).getString("subcat_name");
                        position++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SpinAdapter adapter = new SpinAdapter(getActivity(), spin_cat);
                spinner_cat.setAdapter(adapter);
            }

        }
    }
    public void GiftShowAPI(int pos) {
        // The dialog shown here is closed by whichever of the two callbacks below runs.
        progressDialog.show();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("product_id", ""+category_list.get(pos).getString("product_id"));
            // The client's authenticator answers an authentication challenge by returning a
            // rebuilt copy of the same request, with no credentials added.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .authenticator(new Authenticator() {
                        @Override
                        public Request authenticate(Route route, Response response) throws IOException {

                            return response.request().newBuilder()
                                    .build();
                        }
                    })
                    .build();
            // The POST body carries only product_id, taken from the row at pos in the list
            // currently shown.
            AndroidNetworking.post(Url.GIFT)
                    .setTag("test")
                    .addJSONObjectBody(jsonBody)
                    .setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build().getAsJSONObject(new JSONObjectRequestListener() {
                @Override
                public void onResponse(JSONObject response) {
                    // A reply arriving after the fragment has left its activity is dropped, so the
                    // dialog and toast are never built without a context.
                    if (getActivity() == null) return;
                    try {
                        // If either key is missing, the JSONException leaves that field, and any
                        // field read after it, at the previous gift reply's values, and the gift
                        // dialog still opens with them.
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
                    if (getActivity() == null) return;
                    // On a network or server error, a generic toast appears and the dialog closes;
                    // no gift dialog opens.
                    Toast.makeText(getActivity(), R.string.servererror, Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Orders products by ascending price; for prices 500 and 300, compare returns 1, so 300 sorts
     * first.
     */
    public class LowHighComparator implements Comparator<JSONObject> {
        //overriding public int compare method
        @Override
        public int compare(JSONObject product1, JSONObject product2) {
            try {

                // Prices are read with getInt and widened to double, so any fraction is dropped. A
                // row whose price is missing or not numeric makes compare return 0, treating it as
                // equal to the other row.
                Double price1 = (double) product1.getInt("price");
                Double price2 = (double) product2.getInt("price");

                if (price1.compareTo(price2) < 0) {
                    return -1;
                }
                return price1.compareTo(price2) > 0 ? 1 : 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Orders products by descending price, the mirror of LowHighComparator; for prices 500 and
     * 300, compare returns -1, so 500 sorts first.
     */
    public class HighLowComparator implements Comparator<JSONObject> {
        //overriding public int compare method
        @Override
        public int compare(JSONObject product1, JSONObject product2) {
            try {

                // The same getInt reading applies as in LowHighComparator, so equal integer
                // prices, or an unreadable price, give 0 and keep the stable sort's order.
                Double price1 = (double) product1.getInt("price");
                Double price2 = (double) product2.getInt("price");

                if (price1.compareTo(price2) > 0) {
                    return -1;
                }
                return price1.compareTo(price2) < 0 ? 1 : 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
    /**
     * Reads USERID from the app's private preferences; it returns 0 both when the key is absent
     * and when the read throws, for example once getActivity() is null.
     */
    private int getUSERID() {
        try {
            SharedPreferences preferences = getActivity().getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
            return preferences.getInt("USERID", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
