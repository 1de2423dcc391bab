/*
 * Runs a checkout screen. It shows the item count and total passed in as arguments, loads the
 * customer's shipping and then billing addresses into two horizontal card lists with dot
 * indicators, and turns a pay tap into a chain of server calls that ends on a payment page. A load
 * always starts with the shipping request, and that request's success or error callback starts the
 * billing request, so the copy-address checkboxes are decided only after both lists are filled.
 * Paying runs set-primary-billing, then set-primary-shipping, then the payment request, each
 * started from the previous one's success callback and using the cards at bill_pos and ship_pos.
 * Results from the address, coupon and payment screens return through onActivityResult, which
 * reloads the addresses, applies a coupon or finishes the order.
 */
package in.talbelor.catalogue.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.activity.BillingAddressActivity;
import in.talbelor.catalogue.activity.CouponActivity;
import in.talbelor.catalogue.activity.DeliveryAddressActivity;
import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.activity.PaymentActivity;
import in.talbelor.catalogue.adapter.BillingAddressAdapter;
import in.talbelor.catalogue.adapter.ShippingListAdapter;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;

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

/**
 * Keeps the two address lists as shared state: the adapters display them, the scroll listeners
 * choose an index into them, and every address request callback clears or fills them.
 */
public class CheckOutFragment extends Fragment {

    View view;
    /**
     * tx_ship_emplty and tx_bill_empty are shown when the server reports an empty primary address
     * id for that kind, and hidden when it reports one.
     */
    TextView tx_no_item,tx_total,tx_coupon,tx_del_charges,tx_amount,tx_ship_emplty,tx_bill_empty;
    TextView tx_edit_ship,tx_add_ship,tx_edit_bill,tx_add_bill;
    ConnectionDetector conn;
    ProgressDialog progressDialog;
    /**
     * Scratch flag that every connectivity check overwrites before reading it, so it carries
     * nothing from one handler to the next.
     */
    boolean value = false;
    ImageButton imbt_back;
    SwipeRefreshLayout swipe_layout;
    RecyclerView recycle_billing,recycle_delivery;
    /**
     * Raw address objects from the server: the primary address first, then the other addresses in
     * response order. The lists are cleared and refilled in place, and the matching adapter is
     * then notified.
     */
    ArrayList<JSONObject> bill_address_list = new ArrayList<>();
    ArrayList<JSONObject> ship_address_list = new ArrayList<>();
    BillingAddressAdapter billingAddressAdapter;
    ShippingListAdapter shippingListAdapter;
    LinearLayout ly_slider_dotBill,ly_slider_dotShip;
    /**
     * Sized to the adapter's item count each time setViewPagerBill or setViewPagerShip runs, so
     * index i matches card i.
     */
    private ImageView[] dots_bill,dots_ship;
    /**
     * The counts hold the number of dots built. The positions are the chosen card indexes, which
     * change when scrolling settles and reset to 0 on reload. The pay, edit and copy handlers all
     * read the chosen card through them.
     */
    int ship_count,bill_count,ship_pos,bill_pos;
    // request codes are all 0; results are told apart by their result codes
    private static int ADDRESS;
    private static int COUPON;
    private static int PAYMENT;
    LinearLayoutManager ly_managerBill,ly_managerShip;
    /**
     * Both stay empty until the coupon screen returns result code 3, so a payment without a coupon
     * sends an empty coupon_code.
     */
    String coupon_discount= "";
    String coupon_code = "";
    CheckBox ch_bill_address,ch_ship_address;
    EditText ed_carModel;
    Button bt_pay;
    /**
     * Loop counters the scroll listeners reuse to reset every dot before highlighting the chosen
     * one.
     */
    int scrollPos_Ship=0,scrollPos_Bill=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view =inflater.inflate(R.layout.fragment_check_out,container,false);
        // Views must be bound before the argument values are written to them. The adapters must
        // exist before checkInternet starts requests, because the response callbacks call
        // notifyDataSetChanged on them.
        setUI(view);
        assign();
        getandSetIntentValue();
        setAdapters();
        checkInternet();

        // Leaving pops this screen off the back stack and makes the main toolbar visible and the
        // drawer unlocked again.
        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
                MainActivity.TOOLBAR_MAIN.setVisibility(View.VISIBLE);
                MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });

        bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: connectivity, a non-empty shipping list, a non-empty
                // billing list, then a car model. The first failure shows its message and no
                // request is sent.
                try {
                    value = conn.isConnectingToInternet();
                    if (!value) {
                        Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                    } else {
                        if(ship_address_list.size() ==0){
                            conn.showAlertDialog(getActivity(),"Error!","Shipping Address Is Empty! Please add new Address");
                        }else if(bill_address_list.size() ==0){
                            conn.showAlertDialog(getActivity(),"Error!","Billing Address Is Empty! Please add new Address");
                        }else if(ed_carModel.getText().length() == 0){
                            // Focus moves to the empty field so the user lands on it after closing
                            // the alert.
                            ed_carModel.requestFocus();
                            conn.showAlertDialog(getActivity(),"Error!","Please enter your car model");
                        }else {
                            try {
                                // The dialog stays up across all three chained requests. It is
                                // dismissed only when one of them fails, or after the payment
                                // response has been handled.
                                progressDialog.show();
                                // Sends the id of the billing card the user scrolled to. The
                                // shipping card is read later, inside the billing request's
                                // success callback.
                                JSONObject data = bill_address_list.get(bill_pos);
                                String ad_id = data.getString("billing_address_id");
                                SetPrimaryBillAddressAPI(ad_id);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Mode "1" asks the address screen to add a new address. A finished save comes back as
        // result code 2, which reloads both lists.
        tx_add_ship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    value = conn.isConnectingToInternet();
                    if (!value) {
                        Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(getActivity(), DeliveryAddressActivity.class);
                        intent.putExtra("Function","1");
                        startActivityForResult(intent,ADDRESS);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        tx_edit_ship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Mode "2" edits the card at ship_pos, and its current fields are passed so
                    // the form opens filled in. If the list is empty, the get call throws and the
                    // catch only logs it; the edit link is hidden in that state after a load.
                    Intent intent = new Intent(getActivity(), DeliveryAddressActivity.class);
                    intent.putExtra("Function","2");
                    intent.putExtra("AddressID",ship_address_list.get(ship_pos).getString("shipping_address_id"));
                    intent.putExtra("Name",ship_address_list.get(ship_pos).getString("name"));
                    intent.putExtra("mobile",ship_address_list.get(ship_pos).getString("phone_number"));
                    intent.putExtra("pincode",ship_address_list.get(ship_pos).getString("pincode"));
                    intent.putExtra("address",ship_address_list.get(ship_pos).getString("address"));
                    intent.putExtra("landmark",ship_address_list.get(ship_pos).getString("landmark"));
                    intent.putExtra("city",ship_address_list.get(ship_pos).getString("city"));
                    intent.putExtra("state",ship_address_list.get(ship_pos).getString("state"));
                    startActivityForResult(intent,ADDRESS);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });


        // Unlike adding a shipping address, this opens the billing form without a connectivity
        // check.
        tx_add_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                        Intent intent = new Intent(getActivity(), BillingAddressActivity.class);
                        intent.putExtra("Function","1");
                        startActivityForResult(intent,ADDRESS);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        tx_edit_bill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Same as the shipping edit, plus the gstin field that only billing addresses
                    // carry.
                    Intent intent = new Intent(getActivity(), BillingAddressActivity.class);
                    intent.putExtra("Function","2");
                    intent.putExtra("AddressID",bill_address_list.get(bill_pos).getString("billing_address_id"));
                    intent.putExtra("Name",bill_address_list.get(bill_pos).getString("name"));
                    intent.putExtra("mobile",bill_address_list.get(bill_pos).getString("phone_number"));
                    intent.putExtra("pincode",bill_address_list.get(bill_pos).getString("pincode"));
                    intent.putExtra("address",bill_address_list.get(bill_pos).getString("address"));
                    intent.putExtra("landmark",bill_address_list.get(bill_pos).getString("landmark"));
                    intent.putExtra("city",bill_address_list.get(bill_pos).getString("city"));
                    intent.putExtra("state",bill_address_list.get(bill_pos).getString("state"));
                    intent.putExtra("gstin",bill_address_list.get(bill_pos).getString("gstin"));
                    startActivityForResult(intent,ADDRESS);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        recycle_billing.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Selection changes only when scrolling stops. If the first visible item is then at
            // index 2, bill_pos becomes 2, every dot is set to the plain drawable, and
            // dots_bill[2] gets the highlighted one.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView,newState);
                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE:
                        bill_pos =ly_managerBill.findFirstVisibleItemPosition();
                        for (scrollPos_Bill= 0;scrollPos_Bill<bill_count; scrollPos_Bill++) {
                            dots_bill[scrollPos_Bill].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_slider_dot));
                        }
                        dots_bill[bill_pos].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.slider_dot));
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        recycle_delivery.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView,newState);
                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ship_pos =ly_managerShip.findFirstVisibleItemPosition();
                        for (scrollPos_Ship = 0;scrollPos_Ship <ship_count; scrollPos_Ship ++) {
                            dots_ship[scrollPos_Ship].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_slider_dot));
                        }
                        dots_ship[ship_pos].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.slider_dot));
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The coupon screen returns result code 3 with the code and the discount. onActivityResult
        // stores both and shows the discount as the amount.
        tx_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CouponActivity.class);
                startActivityForResult(intent,COUPON);
            }
        });

        // A pull to refresh clears and reloads both lists through the same path as the first load.
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkInternet();
            }
        });

        ch_ship_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                value = conn.isConnectingToInternet();
                if (!value) {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                    ch_ship_address.setChecked(false);
                } else {
                    JSONObject bill_address = bill_address_list.get(bill_pos);
                    ADDShippingAddressAPI(bill_address);
                }

            }
        });

        ch_bill_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                value = conn.isConnectingToInternet();
                if (!value) {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                    ch_bill_address.setChecked(false);
                } else {
                    JSONObject ship_address = ship_address_list.get(ship_pos);
                    ADDBillingAddressAPI(ship_address);
                }
            }
        });

        return view;
    }


    /**
     * Binds every view field from the inflated layout. It must run before any other step reads
     * these fields.
     */
    public void setUI(View setView){
        imbt_back = setView.findViewById(R.id.imbt_back);
        tx_no_item = setView.findViewById(R.id.tx_noitems);
        tx_total = setView.findViewById(R.id.tx_order_total);
        tx_coupon = setView.findViewById(R.id.tx_coupon);
        tx_del_charges = setView.findViewById(R.id.tx_del_charge);
        tx_amount = setView.findViewById(R.id.tx_amount);
        tx_ship_emplty = setView.findViewById(R.id.tx_del_empty);
        tx_bill_empty = setView.findViewById(R.id.tx_bill_empty);
        swipe_layout = setView.findViewById(R.id.swipe_layout);
        ly_slider_dotBill = setView.findViewById(R.id.ly_dotsbill);
        ly_slider_dotShip = setView.findViewById(R.id.ly_dotship);
        tx_edit_ship = setView.findViewById(R.id.tx_edit_ship);
        tx_add_ship = setView.findViewById(R.id.tx_add_ship);
        tx_edit_bill = setView.findViewById(R.id.tx_edit_bill);
        tx_add_bill = setView.findViewById(R.id.tx_add_bill);
        recycle_billing = setView.findViewById(R.id.recycle_billing);
        recycle_delivery = setView.findViewById(R.id.recycle_delivery);
        bt_pay = setView.findViewById(R.id.bt_pay);
        ch_bill_address = setView.findViewById(R.id.ch_bill_address);
        ch_ship_address = setView.findViewById(R.id.ch_ship_address);
        ed_carModel = setView.findViewById(R.id.ed_carmodel);
    }

    public void getandSetIntentValue(){
        // Expects arguments with "NoItems" and "Total". The amount line starts at the total and is
        // replaced only when a coupon is applied. Delivery is always labelled "Free".
        tx_no_item.setText(getArguments().getString("NoItems"));
        tx_total.setText(getArguments().getString("Total"));
        tx_amount.setText(getArguments().getString("Total"));
        tx_del_charges.setText("Free");
    }

    /**
     * Creates the connectivity helper and the shared progress dialog. Touching outside the dialog
     * does not close it, so it stays until code dismisses it.
     */
    public void assign(){
        try{
            conn = new ConnectionDetector(getActivity());
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Processing...");
            progressDialog.setCanceledOnTouchOutside(false);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    public void checkInternet(){
        try{
            // Both lists are cleared before the reload because the load callbacks only append.
            // Without this, a second refresh would show every address twice.
            value = conn.isConnectingToInternet();
            if(!value){
                Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
            }else{
                bill_address_list.clear();
                ship_address_list.clear();
                ViewShippingAddressAPI();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each list gets a horizontal layout manager and its own snap helper. The managers are kept in
     * fields because the scroll listeners ask them for the first visible position.
     */
    public void setAdapters(){
        try{
            billingAddressAdapter = new BillingAddressAdapter(bill_address_list,getActivity());
            SnapHelper snapHelperBill = new ConnectionDetector.SnapHelperOneByOne();
            snapHelperBill.attachToRecyclerView(recycle_billing);
            recycle_billing.setItemAnimator(new DefaultItemAnimator());
            ly_managerBill = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recycle_billing.setLayoutManager(ly_managerBill);
            recycle_billing.setAdapter(billingAddressAdapter);

            shippingListAdapter = new ShippingListAdapter(ship_address_list,getActivity());
            SnapHelper snapHelperShip = new ConnectionDetector.SnapHelperOneByOne();
            snapHelperShip.attachToRecyclerView(recycle_delivery);
            recycle_delivery.setItemAnimator(new DefaultItemAnimator());
            ly_managerShip = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recycle_delivery.setLayoutManager(ly_managerShip);
            recycle_delivery.setAdapter(shippingListAdapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void ViewShippingAddressAPI(){
        // Shows the refresh spinner for the whole two-request load. The billing callback turns it
        // off last.
        swipe_layout.setRefreshing(true);
        int userid = getUSERID();
        JSONObject jsonObject = new JSONObject();
        try {
            // The id is sent as a string. A stored 42 gives "customer_id":"42", and a missing id
            // gives "0".
            jsonObject.put("customer_id",""+userid);
            // On an authentication challenge, OkHttp calls this and resends the same request
            // unchanged, with no credentials added.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    return response.request().newBuilder().build();
                }
            }).build();
            AndroidNetworking.post(Url.VIEW_SHIPPING_ADDRESS)
                    .setTag("test")
                    .addJSONObjectBody(jsonObject)
                    .setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            swipe_layout.setRefreshing(false);
                            try{
                                // An empty primary shipping id means there are no addresses: the
                                // empty label shows and the list stays empty. Otherwise the
                                // primary address goes in first and the entries of
                                // other_address_list follow, so index 0 is always the primary.
                                JSONObject primary =  response.getJSONObject("primary_addresss");
                                if(primary.getString("shipping_address_id").equals("")){
                                    tx_ship_emplty.setVisibility(View.VISIBLE);
                                    tx_edit_ship.setVisibility(View.GONE);
                                }else{
                                    tx_ship_emplty.setVisibility(View.GONE);
                                    tx_edit_ship.setVisibility(View.VISIBLE);
                                    ship_address_list.add(primary);
                                    JSONArray jArray = response.getJSONArray("other_address_list");
                                    for(int j=0;j<jArray.length();j++){
                                        ship_address_list.add(jArray.getJSONObject(j));
                                    }
                                }
                            }catch (JSONException js){
                                js.printStackTrace();
                            }catch (NullPointerException ne){
                                ne.printStackTrace();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // Runs even when parsing failed, so the dots are rebuilt and the
                            // billing load still starts.
                            shippingListAdapter.notifyDataSetChanged();
                            setViewPagerShip();
                            // Billing is loaded only here, after shipping has finished, so the
                            // checkbox decision in the billing callback sees both lists complete.
                            ViewBillingAddressAPI();
                        }
                        @Override
                        public void onError(ANError anError) {
                            swipe_layout.setRefreshing(false);
                            Toast.makeText(getActivity(),R.string.servererror,Toast.LENGTH_LONG).show();
                            // A failed shipping load still continues to billing, so one server
                            // error does not leave both lists blank.
                            ViewBillingAddressAPI();
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void ViewBillingAddressAPI(){
        // Also called alone after a billing address is added, which reloads only the billing list
        // and leaves shipping as it is.
        swipe_layout.setRefreshing(true);
        int userid = getUSERID();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer_id",""+userid);
            OkHttpClient okHttpClient = new OkHttpClient.Builder().authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    return response.request().newBuilder().build();
                }
            }).build();
            AndroidNetworking.post(Url.VIEW_BILLING_ADDRESS)
                    .setTag("test")
                    .addJSONObjectBody(jsonObject)
                    .setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            swipe_layout.setRefreshing(false);
                            try{
                                JSONObject primary =  response.getJSONObject("primary_addresss");
                                // Same empty-primary rule as shipping: the primary is placed first
                                // and the others follow in response order.
                                if(primary.getString("billing_address_id").equals("")){
                                    tx_bill_empty.setVisibility(View.VISIBLE);
                                    tx_edit_bill.setVisibility(View.GONE);
                                }else{
                                    tx_bill_empty.setVisibility(View.GONE);
                                    tx_edit_bill.setVisibility(View.VISIBLE);
                                    bill_address_list.add(primary);
                                    JSONArray jArray = response.getJSONArray("other_address_list");
                                    for(int j=0;j<jArray.length();j++){
                                        bill_address_list.add(jArray.getJSONObject(j));
                                    }
                                }

                            }catch (JSONException js){
                                js.printStackTrace();
                            }catch (NullPointerException ne){
                                ne.printStackTrace();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // Reset of the dots happens after every billing response, including a
                            // failed parse, so dots_bill always matches the adapter count.
                            billingAddressAdapter.notifyDataSetChanged();
                            setViewPagerBill();

                            // Shows a copy option only when exactly one list is empty. For
                            // example, zero shipping and two billing addresses shows the box that
                            // copies billing into shipping, while both empty or both filled hides
                            // the two boxes.
                            if(ship_address_list.size() == 0 && bill_address_list.size() == 0){
                                ch_bill_address.setVisibility(View.GONE);
                                ch_ship_address.setVisibility(View.GONE);
                            }else if(ship_address_list.size() == 0 && bill_address_list.size() != 0){
                                ch_bill_address.setVisibility(View.GONE);
                                ch_ship_address.setVisibility(View.VISIBLE);
                            }else if(ship_address_list.size() != 0 && bill_address_list.size() == 0){
                                ch_bill_address.setVisibility(View.VISIBLE);
                                ch_ship_address.setVisibility(View.GONE);
                            }else{
                                ch_bill_address.setVisibility(View.GONE);
                                ch_ship_address.setVisibility(View.GONE);
                            }
                        }
                        @Override
                        public void onError(ANError anError) {
                            swipe_layout.setRefreshing(false);
                            Toast.makeText(getActivity(),R.string.servererror,Toast.LENGTH_LONG).show();
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void SetPrimaryBillAddressAPI(String id){
        // First link of the pay chain. It marks the chosen billing address as primary before the
        // shipping one is set.
        swipe_layout.setRefreshing(true);
        int userid = getUSERID();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer_id",""+userid);
            // Prefixing with "" turns the id into a string.
            jsonObject.put("billing_address_id",""+id);
            OkHttpClient okHttpClient = new OkHttpClient.Builder().authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    return response.request().newBuilder().build();
                }
            }).build();
            AndroidNetworking.post(Url.SET_PRIMARY_BILLING)
                    .setTag("test")
                    .addJSONObjectBody(jsonObject)
                    .setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            swipe_layout.setRefreshing(false);
                            // Missing keys give an empty string from optString, so a reply without
                            // a status takes the error branch and shows mSG, which is empty if
                            // that key is missing too.
                            String status = response.optString("sTATUS");
                            if(status.equals("SUCCESS")){
                                try {
                                    // Reads ship_pos at response time, so the shipping card chosen
                                    // when the reply arrives is the one sent.
                                    JSONObject data = ship_address_list.get(ship_pos);
                                    String ad_id = data.getString("shipping_address_id");
                                    SetPrimaryShipAddressAPI(ad_id);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }

                            }else{
                                progressDialog.dismiss();
                                conn.showAlertDialog(getActivity(),"Error!",""+ response.optString("mSG"));
                            }
                        }
                        @Override
                        public void onError(ANError anError) {
                            progressDialog.dismiss();
                            swipe_layout.setRefreshing(false);
                            Toast.makeText(getActivity(),R.string.servererror,Toast.LENGTH_LONG).show();
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void SetPrimaryShipAddressAPI(String id){
        // Second link of the pay chain. It is reached only after the primary billing address was
        // set successfully.
        swipe_layout.setRefreshing(true);
        int userid = getUSERID();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer_id",""+userid);
            jsonObject.put("shipping_address_id",""+id);
            OkHttpClient okHttpClient = new OkHttpClient.Builder().authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    return response.request().newBuilder().build();
                }
            }).build();
            AndroidNetworking.post(Url.SET_PRIMARY_SHIPPING)
                    .setTag("test")
                    .addJSONObjectBody(jsonObject)
                    .setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            swipe_layout.setRefreshing(false);
                            String status = response.optString("sTATUS");
                            if(status.equals("SUCCESS")){
                                    // On success the progress dialog is left open on purpose,
                                    // because PaymentAPI dismisses it after its own response.
                                    PaymentAPI();
                            }else{
                                progressDialog.dismiss();
                                conn.showAlertDialog(getActivity(),"Error!",""+ response.optString("mSG"));
                            }
                        }
                        @Override
                        public void onError(ANError anError) {
                            progressDialog.dismiss();
                            swipe_layout.setRefreshing(false);
                            Toast.makeText(getActivity(),R.string.servererror,Toast.LENGTH_LONG).show();
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void ADDBillingAddressAPI(JSONObject address){
        // Changes the shared dialog's message, and that text stays for later uses of the dialog,
        // including the pay chain.
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        int userid = getUSERID();
        JSONObject jsonObject = new JSONObject();

        try {
            // Builds a new billing address from a shipping address object, with a blank
            // billing_address_id and no gstin. If a field is missing, the catch logs it and the
            // request still goes out with the fields put so far.
            jsonObject.put("customer_id",""+userid);
            jsonObject.put("pincode",address.getString("pincode"));
            jsonObject.put("address",address.getString("address"));
            jsonObject.put("billing_address_id","");
            jsonObject.put("name",address.getString("name"));
            jsonObject.put("landmark",address.getString("landmark"));
            jsonObject.put("city",address.getString("city"));
            jsonObject.put("state",address.getString("state"));
            jsonObject.put("phone_number",address.getString("phone_number"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient okHttpClient = new OkHttpClient.Builder().authenticator(new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) throws IOException {
                return response.request().newBuilder().build();
            }
        }).build();
        AndroidNetworking.post(Url.ADD_BILLING_ADDRESS)
                .setTag("test")
                .addJSONObjectBody(jsonObject)
                .setOkHttpClient(okHttpClient)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On success the copy box is hidden and only the billing list is cleared
                        // and reloaded, because shipping did not change. The dialog closes at once
                        // either way, and the reload shows the swipe spinner instead.
                        String status = response.optString("sTATUS");
                        if(status.equals("SUCCESS")){
                            ch_bill_address.setVisibility(View.GONE);
                            bill_address_list.clear();
                            ViewBillingAddressAPI();
                        }else{
                            conn.showAlertDialog(getActivity(),"Error!",""+ response.optString("mSG"));
                        }
                        progressDialog.dismiss();
                    }
                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(),R.string.servererror,Toast.LENGTH_LONG).show();
                    }
                });
    }

    public void ADDShippingAddressAPI(JSONObject address){
        // Builds a new shipping address from the chosen billing address object, with a blank
        // shipping_address_id.
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        int userid = getUSERID();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("customer_id",""+userid);
            jsonObject.put("pincode",address.getString("pincode"));
            jsonObject.put("address",address.getString("address"));
            jsonObject.put("shipping_address_id","");
            jsonObject.put("name",address.getString("name"));
            jsonObject.put("landmark",address.getString("landmark"));
            jsonObject.put("city",address.getString("city"));
            jsonObject.put("state",address.getString("state"));
            jsonObject.put("phone_number",address.getString("phone_number"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient okHttpClient = new OkHttpClient.Builder().authenticator(new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) throws IOException {
                return response.request().newBuilder().build();
            }
        }).build();
        AndroidNetworking.post(Url.ADD_SHIPPING_ADDRESS)
                .setTag("test")
                .addJSONObjectBody(jsonObject)
                .setOkHttpClient(okHttpClient)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String status = response.optString("sTATUS");
                        if(status.equals("SUCCESS")){
                            ch_ship_address.setVisibility(View.GONE);
                            // Both lists are cleared because the shipping reload chains into a
                            // billing reload that appends. Clearing only shipping would duplicate
                            // every billing card.
                            ship_address_list.clear();
                            bill_address_list.clear();
                            ViewShippingAddressAPI();
                        }else{
                            conn.showAlertDialog(getActivity(),"Error!",""+response.optString("mSG"));
                        }
                        progressDialog.dismiss();
                    }
                    @Override
                    public void onError(ANError anError) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(),R.string.servererror,Toast.LENGTH_LONG).show();
                    }
                });
    }


    public void PaymentAPI(){
        // Last link of the pay chain. The server receives the customer, any applied coupon code
        // and the car model text, and it replies with the payment page address.
        swipe_layout.setRefreshing(true);
        int userid = getUSERID();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customer_id",""+userid);
            jsonObject.put("coupon_code",""+coupon_code);
            jsonObject.put("car_model",""+ed_carModel.getText());
            OkHttpClient okHttpClient = new OkHttpClient.Builder().authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    return response.request().newBuilder().build();
                }
            }).build();
            AndroidNetworking.post(Url.PAYMENT)
                    .setTag("test")
                    .addJSONObjectBody(jsonObject)
                    .setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            swipe_layout.setRefreshing(false);
                            String status = response.optString("sTATUS");
                            if(status.equals("SUCCESS")){
                                JSONObject primary =  new JSONObject();
                                try {
                                    // A success reply must carry dATA.imTxnLongUrl. That value
                                    // opens the payment screen, which reports a completed payment
                                    // as result code 4.
                                    primary = response.getJSONObject("dATA");
                                    String purl = primary.getString("imTxnLongUrl");
                                    Intent intent = new Intent(getActivity(),PaymentActivity.class);
                                    intent.putExtra("PaymentURL",purl);
                                    startActivityForResult(intent,PAYMENT);
                                }catch(JSONException e){
                                    e.printStackTrace();
                                }
                                // Dismissed even when dATA is missing, in which case no payment
                                // screen is opened and only the log records it.
                                progressDialog.dismiss();
                            }else{
                                progressDialog.dismiss();
                                conn.showAlertDialog(getActivity(),"Error!",""+ response.optString("mSG"));
                            }

                        }
                        @Override
                        public void onError(ANError anError) {
                            progressDialog.dismiss();
                            swipe_layout.setRefreshing(false);
                            Toast.makeText(getActivity(),R.string.servererror,Toast.LENGTH_LONG).show();
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setViewPagerBill(){
        // Rebuilds the indicator row from scratch after each billing load. For three addresses it
        // makes three dots with 8 pixel side margins, highlights the first one, and scrolls back
        // to card 0.
        ly_slider_dotBill.removeAllViews();
        bill_count = billingAddressAdapter.getItemCount();
        dots_bill = new ImageView[bill_count];

        for(int i = 0; i < bill_count; i++){
            dots_bill[i] = new ImageView(getActivity());
            dots_bill[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_slider_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);
            ly_slider_dotBill.addView(dots_bill[i], params);
        }
        // With no addresses the array has length 0, so this guard prevents indexing dots_bill[0].
        if(bill_address_list.size() != 0){
            dots_bill[0].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.slider_dot));
        }
        // the reloaded list starts again at its first card, as its dots do
        bill_pos = 0;
        recycle_billing.scrollToPosition(0);

    }


    public void setViewPagerShip() {
        // Same rebuild as the billing row, driven by the shipping adapter's count.
        ly_slider_dotShip.removeAllViews();
        ship_count = shippingListAdapter.getItemCount();
        dots_ship = new ImageView[ship_count];

        for (int k = 0; k < ship_count; k++) {
            dots_ship[k] = new ImageView(getActivity());
            dots_ship[k].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_slider_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);
            ly_slider_dotShip.addView(dots_ship[k], params);
        }
       // With no shipping addresses the array is empty, so the first dot is highlighted only when
       // the list has an entry.
       if(ship_address_list.size() != 0) {
           dots_ship[0].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.slider_dot));
       }
        // the reloaded list starts again at its first card, as its dots do
        ship_pos = 0;
        recycle_delivery.scrollToPosition(0);

    }

    /**
     * Reads the logged-in customer id from the app's private preferences, falling back to 0 when
     * none is stored. Every request body uses it as customer_id.
     */
    private int getUSERID() {
        SharedPreferences pref = getActivity().getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getInt("USERID", 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 from either address screen means an address was saved, so both lists are
        // cleared and reloaded.
        if(requestCode == ADDRESS && resultCode == 2)
            checkInternet();
        else if(requestCode == COUPON && resultCode == 3){
            // The returned discount replaces the amount shown. For example, a DISCOUNT of "450"
            // displays "₹ 450", and the code is kept for PaymentAPI.
            coupon_code = data.getStringExtra("COUPON_CODE");
            coupon_discount =data.getStringExtra("DISCOUNT");
            tx_coupon.setText("Coupon Applied!");
            tx_amount.setText("\u20B9 "+coupon_discount);
        }
        else if(requestCode == PAYMENT && resultCode == 4){
            // After a completed payment the cart count returns to 0, the cart badge is removed if
            // it is showing, and this screen is replaced by the orders screen in the main content
            // frame.
            Toast.makeText(getActivity(),"Payment Successfully!",Toast.LENGTH_LONG).show();
            MainActivity.CART_COUNT = 0;
            if(MainActivity.BADGE){
                MainActivity.removeBadge();
                MainActivity.BADGE =false;
            }
            MyOrderFragment myOrderFragment = new MyOrderFragment();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame,myOrderFragment);
            fragmentTransaction.commit();
        }
    }
}
