/*
 * Lets the user search the product catalogue by name, shows the matches in a list that can be
 * re-sorted by price, and opens a product's details or its gift from a row. onCreateView inflates
 * the layout and then runs setUI, assign and setAdapters in that order, since assign uses
 * ed_search and setAdapters uses recycle_search, before it attaches the listeners that use the
 * adapter. A search from the keyboard action or a pull-to-refresh goes through checkInternet,
 * which empties search_list and starts SearchListAsy; that task fills search_list back in
 * onPostExecute. search_list is the one list shared by the adapter, the price sorts and the click
 * handlers, which read entries by position.
 */
package in.talbelor.catalogue.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import in.talbelor.catalogue.adapter.SearchListAdapter;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.GiftDialog;
import in.talbelor.catalogue.utility.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    View view;
    RecyclerView recycle_search;
    SwipeRefreshLayout swipe_layout;
    ShimmerFrameLayout shimmer;
    EditText ed_search;
    TextView tx_emplty, tx_low_to_high, tx_high_to_low;

    JSONParser jsonParser;
    ConnectionDetector conn;

    /**
     * response and status are written by SearchListAsy on its background thread and hold the raw
     * reply and the status of the latest search.
     */
    String response = "";
    String status = "";
    /**
     * The query text, read from ed_search on the UI thread just before the task starts and sent as
     * product_name by doInBackground.
     */
    String search;
    /**
     * Filled from the gift reply; a key missing from a reply leaves the value from an earlier
     * reply, or the empty start, in place for the dialog.
     */
    String gift_name = "", gift_image = "";
    /**
     * Result of the latest connectivity check, overwritten by each click and search.
     */
    boolean value = false;

    /**
     * The rows on screen. Every change to this list here happens on the UI thread and is followed
     * by notifyDataSetChanged, because the adapter, both sorts and the click handlers all index
     * into it.
     */
    ArrayList<JSONObject> search_list = new ArrayList<>();

    SearchListAdapter searchListAdapter;
    InputMethodManager imm;
    ProgressDialog progressDialog;

    public SearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_search, container, false);

        setUI(view);

        assign();

        setAdapters();

        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is dismissed at once; the shimmer started by SearchListAsy
                // serves as the loading indicator instead.
                swipe_layout.setRefreshing(false);
                search = ed_search.getText().toString();

                // Trimming means a query of only spaces is rejected here; for example "  " has a
                // trimmed length of 0.
                if (search.trim().length() == 0) {
                    Toast.makeText(getActivity(), "Search field is empty!", Toast.LENGTH_LONG).show();
                } else {
                    checkInternet();
                }

            }
        });

        ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // A fresh search resets both sort labels to black, since the new results arrive in
                // server order.
                tx_low_to_high.setTextColor(Color.parseColor("#FF000000"));
                tx_high_to_low.setTextColor(Color.parseColor("#FF000000"));

                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                tx_emplty.setVisibility(View.GONE);

                search = ed_search.getText().toString();
                // Only an empty string is rejected on this path; a query of spaces alone passes
                // and is sent as is.
                if (search.length() == 0) {
                    Toast.makeText(getActivity(), "Search field is empty!", Toast.LENGTH_LONG).show();
                } else {
                    checkInternet();
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // for the action still runs.
                return false;
            }
        });

        searchListAdapter.setOnClick(new SearchListAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                value = conn.isConnectingToInternet();
                if (!value) {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        MainActivity.FRAG_POS = 1;

                        Bundle bundle = new Bundle();
                        // The product id comes from the row at the clicked position and is passed
                        // as a string argument; a row without product_id throws a JSONException,
                        // caught below, before any transaction is built.
                        bundle.putString("ProductID", "" + search_list.get(position).getString("product_id"));
                        ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                        productDetailFragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame, productDetailFragment);
                        // Adding to the back stack lets Back return to this search fragment.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                        // While the detail screen shows, the drawer is locked closed and the main
                        // toolbar is hidden.
                        MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        MainActivity.TOOLBAR_MAIN.setVisibility(View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // A row's gift button is handled separately: after the connectivity check, GiftShowAPI
        // fetches the gift for that row.
        searchListAdapter.setOnClick(new SearchListAdapter.OnGiftClick() {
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

        tx_low_to_high.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tx_low_to_high.setTextColor(Color.parseColor("#03A9F4"));
                tx_high_to_low.setTextColor(Color.parseColor("#FF000000"));

                // Sorting reorders search_list in place, so the adapter shows the new order after
                // the notify; for example prices 300, 150, 220 become 150, 220, 300.
                Collections.sort(search_list, new LowHighComparator());
                searchListAdapter.notifyDataSetChanged();
            }
        });

        tx_high_to_low.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tx_high_to_low.setTextColor(Color.parseColor("#03A9F4"));
                tx_low_to_high.setTextColor(Color.parseColor("#FF000000"));

                // The same list in descending order: prices 150, 300, 220 become 300, 220, 150.
                Collections.sort(search_list, new HighLowComparator());
                searchListAdapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    public void setUI(View view) {
        recycle_search = view.findViewById(R.id.recycle_search);
        swipe_layout = view.findViewById(R.id.swipe_layout);
        shimmer = view.findViewById(R.id.shimmer);
        tx_emplty = view.findViewById(R.id.tx_emplty);
        ed_search = view.findViewById(R.id.ed_search);
        tx_low_to_high = view.findViewById(R.id.tx_low_to_high);
        tx_high_to_low = view.findViewById(R.id.tx_high_to_low);
    }

    public void setAdapters() {
        try {
            searchListAdapter = new SearchListAdapter(search_list, getActivity());
            recycle_search.setItemAnimator(new DefaultItemAnimator());
            recycle_search.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recycle_search.setAdapter(searchListAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders rows by ascending price. Each price is read with getInt and boxed as a Double before
     * comparing; if either row's price can't be read as an int, the pair compares as equal (0).
     */
    public class LowHighComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            try {
                Double d1 = Double.valueOf(lhs.getInt("price"));
                Double d2 = Double.valueOf(rhs.getInt("price"));

                if (d1.compareTo(d2) < 0) {
                    return -1;
                } else if (d1.compareTo(d2) > 0) {
                    return 1;
                } else {
                    return 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Mirror of LowHighComparator with the signs swapped, giving descending price; a pair whose
     * price can't be read also compares as equal.
     */
    public class HighLowComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            try {
                Double d1 = Double.valueOf(lhs.getInt("price"));
                Double d2 = Double.valueOf(rhs.getInt("price"));

                if (d1.compareTo(d2) > 0) {
                    return -1;
                } else if (d1.compareTo(d2) < 0) {
                    return 1;
                } else {
                    return 0;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    public void assign() {
        try {
            jsonParser = new JSONParser();
            conn = new ConnectionDetector(getActivity());

            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the soft keyboard up and focuses the search box, so the user can type as soon
            // as the screen opens.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            ed_search.requestFocus();

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            // The dialog is built once here and reused by every GiftShowAPI call; a touch outside
            // it doesn't dismiss it.
            progressDialog.setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored user id from the app's private preferences; returns 0 when no USERID is
     * stored or when the activity is unavailable and the read throws.
     */
    private int getUSERID() {
        int userId = 0;
        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
            userId = sharedPreferences.getInt("USERID", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userId;
    }

    public void checkInternet() {
        try {
            value = conn.isConnectingToInternet();

            if (!value) {
                Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
            } else {
                // The old results are cleared and the list redrawn before the task starts, so
                // stale rows are gone while the new search runs.
                search_list.clear();
                searchListAdapter.notifyDataSetChanged();
                new SearchListAsy().execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the product_id at position to Url.GIFT and shows the returned gift_name and gift_image in
     * a GiftDialog. progressDialog is dismissed in both callbacks.
     */
    public void GiftShowAPI(int position) {
        progressDialog.show();
        JSONObject object = new JSONObject();
        try {
            // The product id is sent as a string; a row without product_id throws here, and the
            // request is never built.
            object.put("product_id", "" + search_list.get(position).getString("product_id"));
            okhttp3.OkHttpClient okHttpClient = new okhttp3.OkHttpClient.Builder()
                    .authenticator(new Authenticator() {
                        @Override
                        public Request authenticate(Route route, okhttp3.Response response) throws IOException {
                            // On an authentication challenge the same request is rebuilt without
                            // changes and retried.
                            return response.request().newBuilder()
                                    .build();
                        }
                    })
                    .build();
            AndroidNetworking.post(Url.GIFT)
                    .setTag("test")
                    .addJSONObjectBody(object)
                    .setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Once the fragment is detached, getActivity() is null, so the reply
                            // is dropped rather than used to build a dialog.
                            if (getActivity() == null) return;
                            try {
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
                            Toast.makeText(getActivity(), R.string.servererror, Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends search to SEARCH_LINK and collects each product_list entry in the task's own rows,
     * which onPostExecute puts into search_list. The list returned is search_list itself.
     */
    class SearchListAsy extends AsyncTask<String, Void, ArrayList<JSONObject>> {

        JSONObject jsonObject, row;
        JSONArray jsonArray;
        ArrayList<JSONObject> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the UI thread before doInBackground, so the shimmer is visible
            // for the whole request.
            shimmer.setVisibility(View.VISIBLE);
            shimmer.startShimmer();
        }

        @Override
        protected ArrayList<JSONObject> doInBackground(String... strings) {

            String url = Url.SEARCH_LINK;

            JSONObject body = new JSONObject();
            try {
                // search is read here on the background thread; it was set on the UI thread just
                // before execute().
                body.put("product_name", search);

                response = jsonParser.sendPostRequest(url, body);

                jsonObject = new JSONObject(response);

                status = jsonObject.getString("sTATUS");

                // Only the exact status SUCCESS yields rows. Any other status, a non-JSON reply or
                // an exception during the request leaves rows empty, and onPostExecute then shows
                // the empty message.
                if (status.equals("SUCCESS")) {
                    jsonArray = jsonObject.getJSONArray("product_list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        row = jsonArray.getJSONObject(i);
                        rows.add(row);


                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return search_list;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> jsonObjects) {
            super.onPostExecute(jsonObjects);

            // The task's rows replace the list here, on the UI thread, so the last search to finish
            // wins.
            search_list.clear();
            search_list.addAll(rows);
            searchListAdapter.notifyDataSetChanged();
            shimmer.setVisibility(View.GONE);
            shimmer.stopShimmer();
            // After the addAll, jsonObjects holds exactly this task's rows, so zero matches or a
            // failed request makes tx_emplty visible.
            if (jsonObjects.size() == 0) {
                tx_emplty.setVisibility(View.VISIBLE);

            } else {
                tx_emplty.setVisibility(View.GONE);
            }

        }
    }

}
