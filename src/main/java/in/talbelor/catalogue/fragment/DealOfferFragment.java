/*
 * Shows a vertical list of deal offers fetched from the server, with a shimmer placeholder while
 * loading and swipe-to-refresh to reload. onCreateView binds the views, creates the parser and
 * connectivity checker and attaches the adapter before the first load, because checkInternet uses
 * conn and dealOfferAdapter. Each load posts the stored customer id from a background task, and
 * onPostExecute copies the returned rows into deal_list on the main thread and shows either the
 * empty text or an error dialog. Tapping a row opens ProductDetailFragment with that row's product
 * id, locking the drawer and hiding the main toolbar; the back button undoes both and pops the
 * back stack.
 */
package in.talbelor.catalogue.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.facebook.shimmer.ShimmerFrameLayout;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.adapter.DealOfferAdapter;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealOfferFragment extends Fragment {

    /**
     * Inflated root, kept so it can be returned from onCreateView after setup.
     */
    View view;
    RecyclerView recycle_deals;
    SwipeRefreshLayout swipe_layout;
    ShimmerFrameLayout shimmer;
    JSONParser jsonParser;
    /**
     * Raw reply of the latest request, written from the background thread of whichever task ran
     * last.
     */
    String response = "";
    /**
     * Rows the adapter displays; it is cleared and refilled only on the main thread, in
     * checkInternet and onPostExecute, each time followed by notifyDataSetChanged.
     */
    ArrayList<JSONObject> deal_list = new ArrayList<>();
    DealOfferAdapter dealOfferAdapter;
    /**
     * Result of the latest connectivity check, overwritten by both checkInternet and the item
     * click handler.
     */
    boolean value = false;
    ConnectionDetector conn;
    ImageButton imbt_back;
    TextView tx_emplty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_deal_offer, container, false);

        // setUI must run before setAdapters, which needs recycle_deals, and assign must run before
        // checkInternet, which calls conn.
        setUI(view);
        assign();
        setAdapters();
        checkInternet();

        //-----------------------SWIPE REFRESH LISTENER-------------------------//

        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; the shimmer shows progress for the new
                // load instead.
                swipe_layout.setRefreshing(false);
                checkInternet();
            }
        });

        //--------------------------------BACK BUTTON----------------------------------//

        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These three steps reverse what the item click did: the toolbar is shown again
                // and the drawer unlocked.
                MainActivity.TOOLBAR_MAIN.setVisibility(View.VISIBLE);
                getActivity().getSupportFragmentManager().popBackStack();
                MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });

        //-------------------------------ADAPTER CLICK FUNCTION-----------------------------------//

        dealOfferAdapter.setOnClick(new DealOfferAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                // Connectivity is checked again on each tap, so a row opens only while a
                // connection is reported.
                value = conn.isConnectingToInternet();
                if (value) {
                    try {
                        MainActivity.FRAG_POS = 2;
                        Bundle args = new Bundle();
                        // getString throws a JSONException if the row has no product_id; the catch
                        // below then leaves the list open and nothing is committed.
                        args.putString("ProductID", "" + deal_list.get(position).getString("product_id"));
                        Fragment fragment = new ProductDetailFragment();
                        fragment.setArguments(args);
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.content_frame, fragment);
                        // Adding the transaction to the back stack lets back navigation return to
                        // this list.
                        ft.addToBackStack(null);
                        ft.commit();
                        MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        MainActivity.TOOLBAR_MAIN.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }

    //----------------SETTING INITIAL----------------//

    public void setUI(View v) {
        try {
            recycle_deals = v.findViewById(R.id.recycle_deals);
            swipe_layout = v.findViewById(R.id.swipe_layout);
            shimmer = v.findViewById(R.id.shimmer);
            tx_emplty = v.findViewById(R.id.tx_emplty);
            imbt_back = v.findViewById(R.id.imbt_back);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-----------------SETTING ADAPTERS---------------------//

    public void setAdapters() {
        try {
            // The adapter is built from deal_list, and the list is later refreshed by changing
            // deal_list and calling notifyDataSetChanged rather than by creating a new adapter.
            dealOfferAdapter = new DealOfferAdapter(deal_list, getActivity());
            recycle_deals.setItemAnimator(new DefaultItemAnimator());
            recycle_deals.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recycle_deals.setAdapter(dealOfferAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //--------------------------ASSIGNMENTS-----------------------------//

    public void assign() {
        try {
            jsonParser = new JSONParser();
            // The same detector is used later to show the error dialog from onPostExecute.
            conn = new ConnectionDetector(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //----------------------------CHECKING INTERNET CONNECTIVITY------------------------------------//

    public void checkInternet() {
        try {
            value = conn.isConnectingToInternet();
            if (!value) {
                Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
            } else {
                // The list is emptied and the adapter notified before each fetch; the task puts
                // the new rows in it when it finishes.
                deal_list.clear();
                dealOfferAdapter.notifyDataSetChanged();
                // Each call starts a new task instance, since an AsyncTask can be executed only
                // once.
                new DealsOfferListAsy().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-------------------------------ASYNC FOR FETCHING DEALS OFFERS LIST--------------------------------//

    class DealsOfferListAsy extends AsyncTask<String, Void, ArrayList<JSONObject>> {

        /**
         * Per-request parse state; row holds the array element currently being copied.
         */
        JSONObject jsonObject, row;
        JSONArray jsonArray;
        // rows of this request only; onPostExecute puts them in deal_list on the main thread
        ArrayList<JSONObject> rows = new ArrayList<>();
        // Each load has its own status and message, so a second pull while one runs neither
        // reads nor clears the first one's.
        String status = "", message = "Something went wrong. Please refresh again!";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shimmer.setVisibility(View.VISIBLE);
            shimmer.startShimmer();
        }

        @Override
        protected ArrayList<JSONObject> doInBackground(String... strings) {
            // The endpoint name is used as it stands in Url.
            String url = Url.OFFER_REALS;
            JSONObject postDataParent = new JSONObject();
            // Read on the background thread; yields 0 when no id is stored or reading fails, and 0
            // is then sent as customer_id.
            int USERID = getUSERID();
            try {
                postDataParent.put("customer_id", USERID);
                response = jsonParser.sendPostRequest(url, postDataParent);
                jsonObject = new JSONObject(response);
                // The keys sTATUS and mSG are matched case-sensitively, so they must match the
                // server reply exactly.
                status = jsonObject.getString("sTATUS");
                if (status.equals("SUCCESS")) {
                    jsonArray = jsonObject.getJSONArray("offers_product_list");
                    // Rows are copied in server order; if element 2 of five fails to parse, rows
                    // keeps the first two and status is already SUCCESS, so those two are shown.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        row = jsonArray.getJSONObject(i);
                        rows.add(row);
                    }
                } else {
                    // If mSG is missing, getString throws and the default message stays.
                    message = jsonObject.getString("mSG");
                }
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // rows is returned even after an exception, possibly empty or partial.
            return rows;
        }


        @Override
        protected void onPostExecute(ArrayList<JSONObject> jsonObjects) {
            super.onPostExecute(jsonObjects);
            // The list is replaced rather than appended to, so when two loads overlap, the one
            // that finishes last decides what is shown.
            deal_list.clear();
            deal_list.addAll(rows);
            dealOfferAdapter.notifyDataSetChanged();
            // The shimmer is hidden whatever the outcome, including errors.
            shimmer.setVisibility(View.GONE);
            shimmer.stopShimmer();
            // status stays empty if the request or parsing throws before it is read, so the error
            // dialog is shown.
            if (status.equals("SUCCESS")) {
                // jsonObjects is the same list as rows, so an empty successful reply shows the
                // empty-state text.
                if (jsonObjects.size() == 0) {
                    tx_emplty.setVisibility(View.VISIBLE);
                } else {
                    tx_emplty.setVisibility(View.GONE);
                }
            } else {
                conn.showAlertDialog(getActivity(), "Error!", message);
            }
        }
    }

    //--------------------------------GET USERID---------------------------------------------------//

    private int getUSERID() {
        // Falls back to 0 when the preference is absent or getActivity fails, for example once the
        // fragment is detached.
        int USERID = 0;
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
            USERID = prefs.getInt("USERID", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return USERID;
    }
}
