/*
 * Builds the home screen, which has three lists: featured products, recently viewed products and
 * browse categories. onCreateView first finds the views, then creates the parser and the
 * connection checker, and then binds adapters to the three field lists. Only after that does it
 * start the loads, because the tasks and handlers use those objects. Categories are read from a
 * bundled JSON asset. Featured and recent items come from posting the stored user id to the home
 * endpoint. Each AsyncTask builds its rows off the UI thread and copies them into the shared lists
 * in onPostExecute. Every tap handler checks connectivity, sets MainActivity.FRAG_POS to 1,
 * replaces content_frame and pushes onto the back stack, then locks the drawer closed and hides
 * the main toolbar.
 */
package in.talbelor.catalogue.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.adapter.BrowseCatecoryAdapter;
import in.talbelor.catalogue.adapter.FeatureProductAdapter;
import in.talbelor.catalogue.adapter.RecentlyViewAdapter;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the home screen. Its state lives in fields that are shared between the click
 * handlers and the two inner AsyncTask classes.
 */
public class HomeFragment extends Fragment {

    /**
     * Holds the inflated fragment_home layout that onCreateView returns.
     */
    View view;
    RecyclerView recycle_feature,recycle_recent,recycle_category;
    FeatureProductAdapter featureProductAdapter;
    RecentlyViewAdapter recentlyViewAdapter;
    BrowseCatecoryAdapter browseCatecoryAdapter;
    TextView tx_recent;
    LinearLayout ly_wiper;
    /**
     * Holds the latest connectivity result. Each handler and checkInternet overwrites it just
     * before reading it.
     */
    boolean value=false;
    JSONParser jsonParser;
    /**
     * response is written from HomeListAsy's background thread, so it is shared by every load that
     * runs.
     */
    String response="",message="";
    ConnectionDetector conn;
    ShimmerFrameLayout shimmer_feature, shimmer_recently;
    SwipeRefreshLayout swipe_layout;
    /**
     * These three list objects are passed to the adapters in setAdapters. The tasks refill them in
     * place with clear and addAll and then notify those adapters, so the list references never
     * change.
     */
    ArrayList<JSONObject> feature_list = new ArrayList<>();
    ArrayList<JSONObject> recently_list = new ArrayList<>();
    ArrayList<JSONObject> category_list = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes attachToRoot as false because the fragment manager attaches the returned view
        // itself.
        view = inflater.inflate(R.layout.fragment_home,container,false);
        // The order matters: views, then helpers, then adapters. BrowseListAsy, checkInternet and
        // the handlers below all use those fields.
        setUI(view);
        assign();
        setAdapters();
        // Categories come from a local asset, so they load even when the device is offline.
        new BrowseListAsy().execute();
        // Featured and recent items are fetched only when a connection is reported. Offline, the
        // user sees a toast and the lists stay empty.
        checkInternet();

        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turns the pull indicator off right away. While HomeListAsy runs, the shimmer
                // placeholders show the loading state instead.
                swipe_layout.setRefreshing(false);
                checkInternet();
            }
        });

        recentlyViewAdapter.setOnClick(new RecentlyViewAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                // Checks connectivity again on every tap. When offline, it shows a toast and does
                // not navigate.
                value=conn.isConnectingToInternet();
                if (!value){
                    Toast.makeText(getActivity(),"Internet Connection Failure! Please check your internet connection!",Toast.LENGTH_LONG).show();
                }
                else{
                    try {
                        MainActivity.FRAG_POS=1;
                        Bundle bundle=new Bundle();
                        // Reads product_id from the tapped row. The +"" turns the value into a
                        // String for the bundle.
                        bundle.putString("ProductID", recently_list.get(position).getString("product_id")+"");
                        Fragment fragment=new ProductDetailFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction=getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame,fragment);
                        // A null back-stack name still lets the back button return to this home
                        // screen.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        MainActivity.TOOLBAR_MAIN.setVisibility(View.GONE);
                    }catch (Exception e){e.printStackTrace();}
                }

            }
        });
        browseCatecoryAdapter.setOnClick(new BrowseCatecoryAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                value=conn.isConnectingToInternet();
                if (!value){
                    Toast.makeText(getActivity(),"Internet Connection Failure! Please check your internet connection!",Toast.LENGTH_LONG).show();
                }
                else{
                    try {
                        MainActivity.FRAG_POS=1;
                        Bundle bundle=new Bundle();
                        // The category id comes from the adapter position, not from the row.
                        // Tapping the first cell (position 0) sends "1", and the third cell sends
                        // "3".
                        bundle.putString("CategoryID",(position+1)+"");
                        // The name comes from the same row as the id. If the row has no name key,
                        // a JSONException is thrown and caught below, and the transaction is never
                        // committed.
                        bundle.putString("CategoryName",category_list.get(position).getString("name")+"");
                        Fragment fragment=new CategoryListFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction=getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame,fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        MainActivity.TOOLBAR_MAIN.setVisibility(View.GONE);

                    }catch (JSONException e)
                    {e.printStackTrace();}
                }

            }
        });
        featureProductAdapter.setOnClick(new FeatureProductAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                value=conn.isConnectingToInternet();
                if (!value){
                    Toast.makeText(getActivity(),"Internet Connection Failure! Please check your internet connection!",Toast.LENGTH_LONG).show();
                }
                else{
                    try {
                        MainActivity.FRAG_POS=1;
                        Bundle bundle=new Bundle();
                        // Works the same way as the recently viewed handler, but reads from
                        // feature_list.
                        bundle.putString("ProductID", feature_list.get(position).getString("product_id")+"");
                        Fragment fragment=new ProductDetailFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction=getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.content_frame,fragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        MainActivity.TOOLBAR_MAIN.setVisibility(View.GONE);
                    }catch (Exception e){e.printStackTrace();}
                }

            }
        });
        ly_wiper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                value=conn.isConnectingToInternet();
                if (!value){
                    Toast.makeText(getActivity(),"Internet Connection Failure! Please check your internet connection!",Toast.LENGTH_LONG).show();
                }
                else{
                    // The wiper screen is created with no arguments bundle.
                    MainActivity.FRAG_POS=1;
                    Fragment fragment=new WiperFragment();
                    FragmentTransaction fragmentTransaction=getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame,fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    MainActivity.TOOLBAR_MAIN.setVisibility(View.GONE);
                }

            }
        });
        return view;
    }

    /**
     * Looks up every view that the other methods use. Any failure is caught and logged, which
     * leaves the remaining fields null.
     */
    public void setUI(View view) {
        try {
            recycle_feature=view.findViewById(R.id.recycle_feature);
            recycle_recent=view.findViewById(R.id.recycle_recent);
            recycle_category=view.findViewById(R.id.recycle_category);
            swipe_layout=view.findViewById(R.id.swipe_layout);
            shimmer_feature=view.findViewById(R.id.shimmer_feature);
            shimmer_recently=view.findViewById(R.id.shimmer_recent);
            tx_recent=view.findViewById(R.id.tx_recent_view);
            ly_wiper=view.findViewById(R.id.ly_wiper);
            // A user id of 0 is also what getUSERID returns when nothing is stored. In that case
            // the "recently viewed" label is hidden from the start.
            if (getUSERID()==0){
                tx_recent.setVisibility(View.GONE);
            }else{
                tx_recent.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * The featured and recent lists scroll horizontally. The categories use a vertical grid.
     */
    public void setAdapters() {
        try {
            featureProductAdapter=new FeatureProductAdapter(feature_list,getActivity());
            recycle_feature.setItemAnimator(new DefaultItemAnimator());
            recycle_feature.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            recycle_feature.setAdapter(featureProductAdapter);

            recentlyViewAdapter=new RecentlyViewAdapter(recently_list,getActivity());
            recycle_recent.setItemAnimator(new DefaultItemAnimator());
            recycle_recent.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            recycle_recent.setAdapter(recentlyViewAdapter);

            browseCatecoryAdapter=new BrowseCatecoryAdapter(category_list,getActivity());
            recycle_category.setItemAnimator(new DefaultItemAnimator());
            // Uses a grid three cells wide, so seven categories fill rows of 3, 3 and 1.
            recycle_category.setLayoutManager(new GridLayoutManager(getActivity(),3,RecyclerView.VERTICAL,false));
            recycle_category.setAdapter(browseCatecoryAdapter);
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * The parser and the connection detector must exist before checkInternet, the click handlers
     * or HomeListAsy use them.
     */
    public void assign() {
        try {
            jsonParser=new JSONParser();
            conn=new ConnectionDetector(getActivity());
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * When offline, it only shows a toast and leaves the current items in place. When online, it
     * empties both server-fed lists and starts a new HomeListAsy.
     */
    public void checkInternet() {
        try {
            value = conn.isConnectingToInternet();
            if (!value) {
                Toast.makeText(getActivity(),"Internet Connection Failure! Please check your internet connection!",Toast.LENGTH_LONG).show();
            } else {
                // Both lists empty at once; HomeListAsy puts the new items in when it finishes.
                feature_list.clear();
                recently_list.clear();
                // Notifies the adapters right after clearing, so no adapter is left pointing at
                // rows that are gone while the task runs.
                featureProductAdapter.notifyDataSetChanged();
                recentlyViewAdapter.notifyDataSetChanged();
                new HomeListAsy().execute();
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Reads the int "USERID" from the private preferences file named by Config.MY_PREFS_NAME. It
     * returns 0 when the key is absent or when any exception is caught.
     */
    private int getUSERID() {
        int userid=0;
        try {
            SharedPreferences sp=getActivity().getSharedPreferences(Config.MY_PREFS_NAME,Context.MODE_PRIVATE);
            userid=sp.getInt("USERID",0);
        } catch (Exception e) {e.printStackTrace(); }
        return userid;
    }

    /**
     * Posts customer_id to the home endpoint and collects the results in the task's own rows,
     * which onPostExecute puts into feature_list and recently_list. The returned list is not used.
     */
    class HomeListAsy extends AsyncTask<String,Void,ArrayList<JSONObject>>{
        /**
         * The parsed arrays and the current row belong to this task object, so each load uses its
         * own set.
         */
        JSONArray featured,recentlyViewed;
        JSONObject jsonObject,row;
        /**
         * rows collects featured items and recent_rows collects recently viewed items. Both start
         * empty for each new task.
         */
        ArrayList<JSONObject> rows = new ArrayList<>(), recent_rows = new ArrayList<>();
        // Each load has its own status, so a second pull while one runs neither reads nor
        // clears the first one's.
        String status = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            shimmer_feature.setVisibility(View.VISIBLE);
            shimmer_feature.startShimmer();
            shimmer_recently.setVisibility(View.VISIBLE);
            // Both shimmer placeholders start before the request and stop only in onPostExecute.
            shimmer_recently.startShimmer();
        }

        @Override
        protected ArrayList<JSONObject> doInBackground(String... arg) {
            String url=Url.HOME_PAGE;
            // Runs on the background thread. When no user is stored, 0 is sent as customer_id.
            int id=getUSERID();
            JSONObject body=new JSONObject();
            try {
                body.put("customer_id",id);
                // The reply is stored in the shared response field before it is parsed. If parsing
                // or the request throws, the error is caught below.
                response=jsonParser.sendPostRequest(url,body);
                jsonObject=new JSONObject(response);
                // The key is "sTATUS" with that exact casing. If it is missing, getString throws,
                // and status keeps its empty starting value.
                status=jsonObject.getString("sTATUS");
                // Any status other than the exact string "SUCCESS" skips both arrays, and
                // onPostExecute then shows the error dialog.
                if(status.equals("SUCCESS"))
                {
                    featured=jsonObject.getJSONArray("featured_product");
                    for (int i=0;i<featured.length();i++) {
                        row = featured.getJSONObject(i);
                        rows.add(row);
                    }
                    // Reads recently_viewed_list only when a user id is stored. Otherwise
                    // recent_rows stays empty, so onPostExecute hides the label.
                    if(getUSERID()!=0)
                    {
                        recentlyViewed=jsonObject.getJSONArray("recently_viewed_list");
                        for (int i=0;i<recentlyViewed.length();i++) {
                            row = recentlyViewed.getJSONObject(i);
                            recent_rows.add(row);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any error leaves the rows partly filled or empty. The loop is not rolled back.
            return feature_list;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> strings) {
            super.onPostExecute(strings);
            // The task's rows replace the lists here, on the UI thread, so the last load wins.
            // Notify before hiding the shimmer so the lists are current when they appear.
            feature_list.clear();
            feature_list.addAll(rows);
            featureProductAdapter.notifyDataSetChanged();
            recently_list.clear();
            recently_list.addAll(recent_rows);
            recentlyViewAdapter.notifyDataSetChanged();
            shimmer_feature.setVisibility(View.GONE);
            shimmer_feature.stopShimmer();
            shimmer_recently.setVisibility(View.GONE);
            shimmer_recently.stopShimmer();
            // Hides the label whenever there are no recent items, for example after a load with no
            // user or with an empty array.
            if(recently_list.size()==0){tx_recent.setVisibility(View.GONE);}
            // status starts empty for each load, so a request that fails before a status is read
            // also shows this dialog.
            if(!status.equals("SUCCESS"))
            {conn.showAlertDialog(getActivity(),"Error!","Something went wrong. Please refresh again!");}
        }
    }

    /**
     * Loads the browse categories from the bundled browse_category.json asset, reading its
     * top-level "category" array. The rows are kept in the task and copied to category_list on the
     * UI thread.
     */
    class BrowseListAsy extends AsyncTask<String,Void,ArrayList<JSONObject>> {
        JSONArray jsonArray;
        JSONObject jsonObject;
        ArrayList<JSONObject> rows = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the UI thread before loading; onPostExecute puts in the rows read.
            category_list.clear();
        }

        @Override
        protected ArrayList<JSONObject> doInBackground(String ... params) {
            try {
                InputStream inputStream=getActivity().getAssets().open("browse_category.json");
                // The buffer is sized from available() and filled by a single read call before the
                // stream is closed.
                int size=inputStream.available();
                byte[] buffer=new byte[size];
                inputStream.read(buffer);
                inputStream.close();
                // Decodes the bytes as UTF-8. A parse error or a missing "category" key is caught
                // as a JSONException.
                String json=new String(buffer,"UTF-8");
                JSONObject root=new JSONObject(json);
                jsonArray=root.getJSONArray("category");
                for (int a=0;a<jsonArray.length();a++){
                    jsonObject=jsonArray.getJSONObject(a);
                    rows.add(jsonObject);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On any caught error the rows keep whatever was added before the failure, possibly
            // nothing.
            return category_list;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> jsonObjects) {
            super.onPostExecute(jsonObjects);
            // Clearing again here means the rows replace whatever was added between onPreExecute
            // and now. An empty rows list leaves the grid empty.
            category_list.clear();
            category_list.addAll(rows);
            browseCatecoryAdapter.notifyDataSetChanged();
        }
    }

}
