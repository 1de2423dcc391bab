/*
 * Shows the notifications for the user id stored in shared preferences in a RecyclerView, loading
 * them when the view is created and again on each pull to refresh. checkInternet empties not_list,
 * the list the adapter holds, and starts NotificationListAsy. That task posts the id, collects the
 * Notifications rows on a worker thread and puts them into not_list on the main thread. When no
 * rows come back, an empty-state text takes the list's place. The back button restores the main
 * toolbar and drawer and pops the back stack.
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.adapter.NotificationAdapter;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment{
    //Declaration
    View view;
    RecyclerView recycle_not;
    SwipeRefreshLayout swipe_layout;
    TextView tx_emplty;
    JSONParser jsonParser;
    String response="", status="";
    ImageButton imbt_back;
    boolean value = false;
    ConnectionDetector conn;
    NotificationAdapter notificationAdapter;
    /**
     * The adapter holds this list, and the code only clears and refills it in place, so
     * notifyDataSetChanged applies to it.
     */
    ArrayList<JSONObject> not_list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notification,container,false);
        setUielements(view);
        assign();
        setAdapters();
        // The first load starts here. It must follow assign and setAdapters, which create the conn
        // and notificationAdapter that checkInternet uses.
        checkInternet();
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is cleared at once so it does not stay on when offline, and
                // onPreExecute sets it again when a load starts.
                swipe_layout.setRefreshing(false);
                checkInternet();
            }
        });
        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the main toolbar and unlocks the drawer before popping back to the
                // previous screen.
                MainActivity.TOOLBAR_MAIN.setVisibility(View.VISIBLE);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                fragmentManager.popBackStack();
            }
        });
        return view;
    }

    public void setUielements(View view){
        imbt_back = view.findViewById(R.id.imbt_back);
        recycle_not = view.findViewById(R.id.recycle_notification);
        swipe_layout = view.findViewById(R.id.swipe_layout);
        tx_emplty = view.findViewById(R.id.tx_emplty);
    }

    public void setAdapters(){
        try{
            notificationAdapter = new NotificationAdapter(not_list,getActivity());
            recycle_not.setItemAnimator(new DefaultItemAnimator());
            recycle_not.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            recycle_not.setAdapter(notificationAdapter);
            // Nothing is opened for a row, so a tap does nothing.
            notificationAdapter.setOnClick(new NotificationAdapter.OnItemClick() {
                @Override
                public void onItemClick(int pos) {
                }
            });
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
     * When offline, a toast shows and the list is left as it was.
     */
    public void checkInternet() {
        try{
            value = conn.isConnectingToInternet();
            if (!value) {
                Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
            } else {
                // Emptied at once; the task's rows replace the list when it ends.
                not_list.clear();
                notificationAdapter.notifyDataSetChanged();
                new NotificationListAsy().execute();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored user id, or 0 when none is stored or reading fails.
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
     * The task's own rows list is filled on the worker thread and copied into not_list only in
     * onPostExecute, on the main thread.
     */
    class NotificationListAsy extends AsyncTask<String,Void,ArrayList<JSONObject>> {
        JSONObject jsonObject,row;
        JSONArray jsonArray;
        ArrayList<JSONObject> rows = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipe_layout.setRefreshing(true);
        }

        @Override
        protected ArrayList<JSONObject> doInBackground(String... strings) {
            String url =  Url.NOITIFICATION_VIEW;
            int userId = getUSERID();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("customer_id", userId);
                // The request carries only customer_id, and execute's arguments are not used.
                response = jsonParser.sendPostRequest(url, jsonObject);
                jsonObject = new JSONObject(response);
                // The key is sTATUS and the match is exact, so any other value, including
                // "success" in lower case, leaves rows empty.
                status = jsonObject.getString("sTATUS");
                if (status.equals("SUCCESS")){
                    jsonArray = jsonObject.getJSONArray("Notifications");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        row = jsonArray.getJSONObject(i);
                        rows.add(row);
                    }
                }

            } catch (JSONException e) {
                // Failures are only logged, and rows keeps whatever was added before the throw,
                // which may be nothing.
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
            // Returns the fragment's not_list, so onPostExecute receives that same list.
            return not_list;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> notifications) {
            super.onPostExecute(notifications);
            swipe_layout.setRefreshing(false);
            // The list is replaced whatever status came back, so a failed load shows as an empty
            // list with the empty text and no error message.
            not_list.clear();
            not_list.addAll(rows);
            notificationAdapter.notifyDataSetChanged();
            // notifications is not_list itself, so this size counts the rows just added. Example:
            // status FAILED gives 0 rows, so swipe_layout is hidden and tx_emplty is shown.
            if (notifications.size() == 0){
                swipe_layout.setVisibility(View.GONE);
                tx_emplty.setVisibility(View.VISIBLE);
            }else {
                tx_emplty.setVisibility(View.GONE);
                swipe_layout.setVisibility(View.VISIBLE);
            }
        }
    }
}
