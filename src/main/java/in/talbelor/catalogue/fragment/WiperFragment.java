/*
 * Shows wiper products chosen either by car brand and then model, or by size, and drives
 * MainActivity's static toolbar, drawer and cart badge. On creation a background task fetches the
 * brand and size lists and fills three spinners. Picking a model or a size starts a second task
 * whose reply fills four fixed cards (Flexi and Conventional, each RIGHT and LEFT) and a
 * two-column grid of rear wipers. The lists and reply objects kept in fields are shared by these
 * tasks, the spinner listeners and the click handlers. Cart buttons need a stored user id and post
 * one product or a pair, gift icons fetch and show a gift, and card taps open the product detail
 * screen.
 */
package in.talbelor.catalogue.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.squareup.picasso.Picasso;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.activity.SignInActivity;
import in.talbelor.catalogue.adapter.WiperListAdapter;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.GiftDialog;
import in.talbelor.catalogue.utility.JSONParser;
import in.talbelor.catalogue.utility.SpinAdapter;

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

public class WiperFragment extends Fragment {
    /**
     * Helpers created in assign(). jsonParser sends the POSTs made in the two AsyncTasks'
     * background work. progressDialog covers the cart and gift requests. conn answers the
     * connectivity checks and shows the cart result alerts.
     */
    JSONParser jsonParser;
    ProgressDialog progressDialog;
    ConnectionDetector conn;
    /**
     * Holds the last connectivity answer. Each check writes it and reads it at once, so it means
     * nothing between checks.
     */
    boolean value = false;
    /**
     * Rear wipers shown by the grid. The same list object lasts for the fragment's life. Code
     * clears and refills it and then calls notifyDataSetChanged on the adapter that was built with
     * it, and the adapter's click positions index into it.
     */
    ArrayList<JSONObject> wiper_rear_list;
    /**
     * brand_list and size_list hold the objects behind the brand and size spinners, and model_list
     * holds the models of the chosen brand. Spinner position p maps to index p - 1 in its list,
     * because position 0 is a label.
     */
    ArrayList<JSONObject> brand_list, model_list, size_list;
    /**
     * These fields hold the latest wiper list response: its "wiper_list", the Flexi and
     * Conventional groups in it, and each group's RIGHT and LEFT products.
     * WiperListAsy writes them in the background and reads them afterwards, and the pair buttons
     * read the four products later. A key missing from a newer response leaves the older object in
     * place, so each read sits behind the matching has() check or a button that is visible only
     * when both sides came back.
     */
    JSONObject wiperReply, wiperList, flexiGroup, flexiRight, flexiLeft, conventionalGroup, conventionalRight, conventionalLeft;
    /**
     * Raw reply text and its "sTATUS" value. Both tasks write these from their background work, so
     * they do not belong to any one request.
     */
    String response = "", status = "";

    ImageButton imbt_back;
    SwipeRefreshLayout swipe_layout;
    Spinner spinner_brand, spinner_model, spinner_size;
    RecyclerView recycle_wiper_rear;
    /**
     * tx_hind is hidden once any wiper list reply arrives, and tx_empty shows when a reply has
     * nothing to display. The widgets numbered 1 to 4 belong to the four fixed cards: 1 and 2 are
     * Flexi RIGHT and LEFT, and 3 and 4 are Conventional RIGHT and LEFT.
     */
    TextView tx_hind, tx_addcart1, tx_addcart2, tx_addcart3, tx_addcart4, tx_addcart_both1, tx_addcart_both2, tx_name1, tx_name2, tx_name3, tx_name4, tx_price1, tx_price2, tx_price3, tx_price4, tx_empty;
    ImageView im_item1, im_item2, im_item3, im_item4, im_gift1, im_gift2, im_gift3, im_gift4;
    /**
     * Spinner labels built from the lists above. Index 0 holds the prompt and index i holds the
     * name at list index i - 1.
     */
    String[] spin_brand, spin_model, spin_size;
    WiperListAdapter wiperListAdapter;
    /**
     * The four fixed cards. A brand change hides all of them, and WiperListAsy shows only the ones
     * its reply fills.
     */
    LinearLayout ly_item1, ly_item2, ly_item3, ly_item4;
    /**
     * Five stars per fixed card, coloured from the product's "rate" by setValueToItem1 to
     * setValueToItem4.
     */
    ImageView im_star1_item1, im_star2_item1, im_star3_item1, im_star4_item1, im_star5_item1, im_star1_item2, im_star2_item2, im_star3_item2, im_star4_item2, im_star5_item2, im_star1_item3, im_star2_item3, im_star3_item3, im_star4_item3, im_star5_item3, im_star1_item4, im_star2_item4, im_star3_item4, im_star4_item4, im_star5_item4;
    /**
     * Fields of the latest gift reply. A reply missing a key keeps the value from the previous
     * gift.
     */
    String gift_name = "", gift_image = "";

    /**
     * Creates the four lists once, when the fragment instance is built. A view recreated later by
     * onCreateView therefore reuses the same lists and their contents.
     */
    public WiperFragment() {
        if (brand_list == null) {
            brand_list = new ArrayList<JSONObject>();
        }
        if (model_list == null) {
            model_list = new ArrayList<JSONObject>();
        }if (size_list == null) {
            size_list = new ArrayList<JSONObject>();
        }
        if (wiper_rear_list == null) {
            wiper_rear_list = new ArrayList<JSONObject>();
        }
    }
    /**
     * Root view inflated in onCreateView; setUI looks up every widget inside it.
     */
    View view;
    /**
     * Builds the screen and wires every listener, and the order of the first four calls matters.
     * setUI finds the widgets the others touch. assign creates conn before checkInternet reads it.
     * setAdapters creates wiperListAdapter before checkInternet calls notifyDataSetChanged on it
     * and before the adapter listeners below are registered. checkInternet only starts a task, so
     * the spinner listeners are in place before its onPostExecute gives the spinners their
     * adapters.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wiper, container, false);
        setUI(view);
        assign();
        setAdapters();
        checkInternet();
        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is turned off at once. WiperFilterListAsy.onPreExecute turns
                // it back on only when the device is online and the reload really starts.
                swipe_layout.setRefreshing(false);
                checkInternet();
            }
        });

        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves this screen and undoes what opening a product did. The item taps below
                // lock the drawer and hide the main toolbar, and this restores both.
                getActivity().getSupportFragmentManager().popBackStack();
                MainActivity.TOOLBAR_MAIN.setVisibility(View.VISIBLE);
                MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });

        spinner_brand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // A new brand makes every earlier result stale, so models, rear rows, the four
                // cards and both pair buttons are cleared before anything else.
                model_list.clear();
                wiper_rear_list.clear();
                wiperListAdapter.notifyDataSetChanged();
                ly_item1.setVisibility(View.GONE);
                ly_item2.setVisibility(View.GONE);
                ly_item3.setVisibility(View.GONE);
                ly_item4.setVisibility(View.GONE);
                tx_addcart_both1.setVisibility(View.GONE);
                tx_addcart_both2.setVisibility(View.GONE);
                // Position 0 is the "Car Brand" label, so only the clearing above happens, and the
                // model spinner goes back to its label.
                if (pos != 0) {
                    try {
                        // Spinner position pos maps to brand_list index pos - 1. With three
                        // brands, picking position 2 reads the second brand's "model_list".
                        JSONArray jsonArray = brand_list.get(pos - 1).getJSONArray("model_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            model_list.add(jsonArray.getJSONObject(i));
                        }
                        int j = 1;
                        // The array has one slot more than the models, for the label. Three models
                        // give a length of 4, with "Model" at 0 and the names at 1 to 3.
                        spin_model = new String[model_list.size() + 1];
                        spin_model[0] = "Model";
                        for (int i = 0; i < model_list.size(); i++) {
                            spin_model[j] = model_list.get(i).getString("model_name");
                            j++;
                        }
                        spinner_model.setAdapter(new SpinAdapter(getActivity(), spin_model));
                        // Brand-and-model and size are separate ways to filter, so picking a brand
                        // sends the size spinner back to its label. The new model spinner also
                        // starts on its label, so no list is fetched until a model is picked.
                        spinner_size.setSelection(0);
                        spinner_model.setSelection(0);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    // With no brand chosen, the model spinner holds only its label, so no model
                    // can be picked.
                    spin_model = new String[1];
                    spin_model[0] = "Model";
                    spinner_model.setAdapter(new SpinAdapter(getActivity(), spin_model));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinner_model.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Old results are cleared at once. WiperListAsy puts the new ones in
                // wiper_rear_list when it finishes. A pick of the label (position 0) only clears.
                wiper_rear_list.clear();
                wiperListAdapter.notifyDataSetChanged();
                if (pos != 0) {
                    try {
                        // Connectivity is checked before the request starts. When offline, the
                        // cleared grid stays empty and a toast explains why.
                        value = conn.isConnectingToInternet();
                        if (!value) {
                            Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                        } else {
                            // The key and value passed to execute become the request body in
                            // WiperListAsy.doInBackground, here {"model_id": the chosen model's
                            // id}.
                            String modelID = model_list.get(pos - 1).getString("model_id");
                            new WiperListAsy().execute("model_id", modelID);
                        }
                    } catch (Exception e1) {
                        // A missing "model_id" ends up here, and no request is sent.
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinner_size.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Same clearing as the model spinner, for a pick by size.
                wiper_rear_list.clear();
                wiperListAdapter.notifyDataSetChanged();
                if (pos != 0) {
                    try {
                        value = conn.isConnectingToInternet();
                        if (!value) {
                            Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                        } else {
                            // Position pos reads size_list index pos - 1 and sends {"size_id":
                            // that id} as the request body.
                            String sizeID = size_list.get(pos - 1).getString("size_id");
                            new WiperListAsy().execute("size_id", sizeID);
                        }
                        // This runs whether or not a request was started. The brand and model
                        // spinners go back to their labels, so only the size filter stays chosen.
                        // The brand listener's label branch does not touch the size spinner.
                        spinner_brand.setSelection(0);
                        spinner_model.setSelection(0);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        tx_addcart_both1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (getUSERID() == 0) {
                        // A signed-out user is sent to SignInActivity and the host activity is
                        // finished, so this screen is not kept behind it.
                        Intent intent = new Intent(getActivity(), SignInActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        // Both product ids come from the last wiper list reply, RIGHT first, and
                        // AddtoCartBothapicalls joins them into one field.
                        String pid_1 = flexiRight.getString("product_id");
                        String pid_2 = flexiLeft.getString("product_id");
                        AddtoCartBothapicalls(pid_1, pid_2);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

        // Same steps for the Conventional pair, using the RIGHT and LEFT objects shown in cards 3
        // and 4.
        tx_addcart_both2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (getUSERID() == 0) {
                        Intent intent = new Intent(getActivity(), SignInActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        String pid_1 = conventionalRight.getString("product_id");
                        String pid_2 = conventionalLeft.getString("product_id");
                        AddtoCartBothapicalls(pid_1, pid_2);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }catch (Exception e2){
                    e2.printStackTrace();
                }
            }
        });

        // Cart button on a rear card, where position indexes wiper_rear_list. Unlike the fixed
        // cards' buttons, this path goes straight to the sign-in check without asking conn about
        // connectivity.
        wiperListAdapter.setOnClick(new WiperListAdapter.OnCartClick() {
            @Override
            public void onCartClick(int position) {
                try {
                    if (getUSERID() == 0) {
                        Intent intent = new Intent(getActivity(), SignInActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        String productId = wiper_rear_list.get(position).getString("product_id");
                        AddtoCartapicalls(productId);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

        // Second listener type, for gift taps on rear cards. It skips the sign-in check, because
        // GiftShowAPI sends only the product id.
        wiperListAdapter.setOnClick(new WiperListAdapter.OnGiftClick() {
            @Override
            public void onGiftClick(int position) {
                try {
                    String productId = wiper_rear_list.get(position).getString("product_id");
                    GiftShowAPI(productId);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

        // Third listener type, for taps on a rear card itself. Each setOnClick call passes a
        // different listener interface.
        wiperListAdapter.setOnClick(new WiperListAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                try {
                    // The detail screen gets the product id as a string under "ProductID". replace
                    // together with addToBackStack means popping the back stack returns to this
                    // fragment. The drawer is locked and the toolbar hidden last, and imbt_back
                    // restores both.
                    MainActivity.FRAG_POS = 2;
                    String ProductID = wiper_rear_list.get(position).getString("product_id");
                    Bundle bundle = new Bundle();
                    bundle.putString("ProductID", "" + ProductID);
                    ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                    productDetailFragment.setArguments(bundle);
                    FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                    fragmentTransaction1.replace(R.id.content_frame, productDetailFragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                    MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    MainActivity.TOOLBAR_MAIN.setVisibility(View.GONE);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });


        return view;
    }

    /**
     * Looks up every widget once for each inflated view. It must run before assign, setAdapters
     * and any listener, all of which use these fields. An id missing from the layout leaves its
     * field null.
     */
    public void setUI(View v) {
        imbt_back = v.findViewById(R.id.imbt_back);
        swipe_layout = v.findViewById(R.id.swipe_layout);
        spinner_brand = v.findViewById(R.id.spin_brand);
        spinner_model = v.findViewById(R.id.spin_model);
        spinner_size = v.findViewById(R.id.spin_size);
        recycle_wiper_rear = v.findViewById(R.id.recycle_wiper_rear);
        ly_item1 = v.findViewById(R.id.ly_item1);
        ly_item2 = v.findViewById(R.id.ly_item2);
        ly_item3 = v.findViewById(R.id.ly_item3);
        ly_item4 = v.findViewById(R.id.ly_item4);
        im_gift1 = v.findViewById(R.id.im_gift1);
        im_gift2 = v.findViewById(R.id.im_gift2);
        im_gift3 = v.findViewById(R.id.im_gift3);
        im_gift4 = v.findViewById(R.id.im_gift4);
        im_item1 = v.findViewById(R.id.im_item1);
        im_item2 = v.findViewById(R.id.im_item2);
        im_item3= v.findViewById(R.id.im_item3);
        im_item4 = v.findViewById(R.id.im_item4);
        tx_hind = v.findViewById(R.id.tx_hind);
        tx_empty = v.findViewById(R.id.tx_empty);
        tx_price1 = v.findViewById(R.id.tx_price1);
        tx_price2 = v.findViewById(R.id.tx_price2);
        tx_price3 = v.findViewById(R.id.tx_price3);
        tx_price4 = v.findViewById(R.id.tx_price4);
        tx_name1 = v.findViewById(R.id.tx_name1);
        tx_name2 = v.findViewById(R.id.tx_name2);
        tx_name3 = v.findViewById(R.id.tx_name3);
        tx_name4 = v.findViewById(R.id.tx_name4);
        tx_addcart1 = v.findViewById(R.id.tx_add_cart1);
        tx_addcart2 = v.findViewById(R.id.tx_add_cart2);
        tx_addcart3 = v.findViewById(R.id.tx_add_cart3);
        tx_addcart4 = v.findViewById(R.id.tx_add_cart4);
        tx_addcart_both1 = v.findViewById(R.id.tx_add_both);
        tx_addcart_both2 = v.findViewById(R.id.tx_add_both2);
        im_star1_item1 = v.findViewById(R.id.im_star1_item1);
        im_star2_item1 = v.findViewById(R.id.im_star2_item1);
        im_star3_item1 = v.findViewById(R.id.im_star3_item1);
        im_star4_item1 = v.findViewById(R.id.im_star4_item1);
        im_star5_item1 = v.findViewById(R.id.im_star5_item1);
        im_star1_item2 = v.findViewById(R.id.im_star1_item2);
        im_star2_item2 = v.findViewById(R.id.im_star2_item2);
        im_star3_item2 = v.findViewById(R.id.im_star3_item2);
        im_star4_item2 = v.findViewById(R.id.im_star4_item2);
        im_star5_item2 = v.findViewById(R.id.im_star5_item2);
        im_star1_item3 = v.findViewById(R.id.im_star1_item3);
        im_star2_item3 = v.findViewById(R.id.im_star2_item3);
        im_star3_item3 = v.findViewById(R.id.im_star3_item3);
        im_star4_item3 = v.findViewById(R.id.im_star4_item3);
        im_star5_item3 = v.findViewById(R.id.im_star5_item3);
        im_star1_item4 = v.findViewById(R.id.im_star1_item4);
        im_star2_item4 = v.findViewById(R.id.im_star2_item4);
        im_star3_item4= v.findViewById(R.id.im_star3_item4);
        im_star4_item4 = v.findViewById(R.id.im_star4_item4);
        im_star5_item4 = v.findViewById(R.id.im_star5_item4);
    }

    /**
     * Builds the rear-wiper grid, two columns scrolling vertically, around wiper_rear_list. Later
     * code only changes the list and calls notifyDataSetChanged, so this runs once for each view.
     */
    public void setAdapters() {
        try {
            wiperListAdapter = new WiperListAdapter(wiper_rear_list, getActivity());
            recycle_wiper_rear.setItemAnimator(new DefaultItemAnimator());
            recycle_wiper_rear.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
            recycle_wiper_rear.setAdapter(wiperListAdapter);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Creates the parser, the connectivity helper and one progress dialog shared by all requests.
     * The dialog ignores back presses and outside touches, so it closes only when a network
     * callback below calls dismiss.
     */
    public void assign() {
        try {
            jsonParser = new JSONParser();
            conn = new ConnectionDetector(getActivity());
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Reloads the filter lists. When offline it only shows a toast and leaves the lists and
     * spinners as they were. When online the rear grid is redrawn, and the spinners are rebuilt
     * once the task ends.
     */
    public void checkInternet() {
        try {
            value = conn.isConnectingToInternet();
            if (!value) {
                Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
            } else {
                // They are emptied at once. WiperFilterListAsy puts the new brands and sizes in
                // them when it finishes.
                brand_list.clear();
                model_list.clear();
                size_list.clear();
                wiperListAdapter.notifyDataSetChanged();
                new WiperFilterListAsy().execute();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Fetches the gift for one product and shows it in a GiftDialog. The progress dialog opens
     * first and both callbacks close it. The request body is {"product_id": productId}.
     */
    public void GiftShowAPI(final String productId) {
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product_id", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new OkHttp client is built for each call. On an authentication challenge its
        // authenticator returns a rebuild of the failed request, which OkHttp sends again
        // unchanged. Both cart methods build the same client.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .authenticator(new Authenticator() {
                    @Override
                    public Request authenticate(Route route, Response response) throws IOException {
                        return response.request().newBuilder().build();
                    }
                })
                .build();
        // The request runs asynchronously. This method returns at once, and the listener below
        // handles the reply when it comes.
        AndroidNetworking.post(Url.GIFT)
                .setTag("test")
                .addJSONObjectBody(jsonObject)
                .setOkHttpClient(okHttpClient)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply without "gift_name" or "gift_image" keeps that field's earlier
                        // value, which is empty before the first gift, and the dialog still opens
                        // with it.
                        try {
                            gift_name = response.getString("gift_name");
                            gift_image = response.getString("gift_image");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressDialog.dismiss();
                        final GiftDialog giftDialog = new GiftDialog(getActivity(), gift_name, gift_image);
                        giftDialog.show();

                    }

                    @Override
                    public void onError(ANError anError) {
                        // On a network or parse failure, a toast shows the shared server-error
                        // text and the progress dialog closes; no gift dialog opens.
                        Toast.makeText(getActivity(), R.string.servererror, Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Reads the user id from the private "USER" preferences. It returns 0 when none is
     * stored or the read throws, and every caller treats 0 as signed out.
     */
    private int getUSERID() {
        try {
            SharedPreferences pref = getActivity().getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
            return pref.getInt("USERID", 0);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return 0;
    }


    /**
     * Loads the brand and size filters from Url.WIPER_FILTER. Only a "sTATUS" of "SUCCESS" lets
     * any brand or size through. onPostExecute then rebuilds all three spinner adapters, and the
     * swipe indicator stays on for the whole run.
     */
    class WiperFilterListAsy extends AsyncTask<String, Void, ArrayList<JSONObject>> {
        /**
         * Parsed pieces of this run's reply, kept as fields of the task.
         */
        JSONObject filterReply, filterList;
        JSONArray brandArray, sizeArray;
        // brands and sizes of this request only; onPostExecute puts them in brand_list and
        // size_list on the main thread
        ArrayList<JSONObject> brands = new ArrayList<>(), sizes = new ArrayList<>();

        /**
         * Runs on the main thread before the background work; onPostExecute turns the indicator
         * off again.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipe_layout.setRefreshing(true);
        }

        @Override
        protected ArrayList<JSONObject> doInBackground(String... strings) {
            String url = Url.WIPER_FILTER;
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("", "");
                try {
                    // response and status are the fragment's shared fields, written here on the
                    // background thread. Any status other than "SUCCESS" leaves brands and sizes
                    // empty, so the spinners end up holding only their labels.
                    response = jsonParser.sendPostRequest(url, jsonBody);
                    filterReply = new JSONObject(response);
                    status = filterReply.getString("sTATUS");
                    if (status.equals("SUCCESS")) {
                        filterList = filterReply.getJSONObject("filter_list");
                        brandArray = filterList.getJSONArray("brands");
                        // Brands are read before sizes. An error while reading sizes keeps every
                        // brand already collected and only the sizes read before the error.
                        for (int i = 0; i < brandArray.length(); i++) {
                            brands.add(brandArray.getJSONObject(i));
                        }
                        sizeArray = filterList.getJSONArray("sizes");
                        for (int j = 0; j < sizeArray.length(); j++) {
                            sizes.add(sizeArray.getJSONObject(j));
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // onPostExecute reads brands and sizes from the task's fields, so the list returned
            // here does not change the result.
            return sizes;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> arrayList) {
            super.onPostExecute(arrayList);
            // Each shared list is cleared again before the copy. Afterwards it equals this run's
            // results exactly, even if another reload touched it in between.
            swipe_layout.setRefreshing(false);
            brand_list.clear();
            brand_list.addAll(brands);
            size_list.clear();
            size_list.addAll(sizes);
            try {
                int j = 1;
                // The label sits at index 0. Two brands give spin_brand = {"Car Brand", first
                // name, second name}, and sizes are built the same way from "size_value".
                spin_brand = new String[brand_list.size() + 1];
                spin_brand[0] = "Car Brand";
                for (int i = 0; i < brand_list.size(); i++) {
                    spin_brand[j] = brand_list.get(i).getString("brand_name");
                    j++;
                }

                j = 1;
                spin_size = new String[size_list.size() + 1];
                spin_size[0] = "Select Size";
                for (int i = 0; i < size_list.size(); i++) {
                    spin_size[j] = size_list.get(i).getString("size_value");
                    j++;
                }

                // Adapters are set only after both arrays are built. A brand without "brand_name"
                // or a size without "size_value" throws before this line, so none of the three
                // spinners is updated.
                spinner_brand.setAdapter(new SpinAdapter(getActivity(), spin_brand));

                spinner_size.setAdapter(new SpinAdapter(getActivity(), spin_size));

                // No brand is chosen after a reload, so the model spinner gets only its label.
                spin_model = new String[1];
                spin_model[0] = "Model";
                spinner_model.setAdapter(new SpinAdapter(getActivity(), spin_model));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the wipers for one model or size from Url.WIPER_LIST. doInBackground stores the
     * Flexi and Conventional objects in fragment fields and collects the "Rear" rows.
     * onPostExecute then fills the grid, sets the empty text, and fills or hides the four fixed
     * cards and both pair buttons.
     */
    class WiperListAsy extends AsyncTask<String, Void, ArrayList<JSONObject>> {
        JSONArray rearArray;
        // rear wipers of this request only; onPostExecute puts them in wiper_rear_list on the
        // main thread
        ArrayList<JSONObject> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            swipe_layout.setRefreshing(true);
        }

        @Override
        protected ArrayList<JSONObject> doInBackground(String... value) {
            // drop the wiper list of any earlier request, so a failed one shows none of its cards
            wiperList = new JSONObject();
            String url = Url.WIPER_LIST;
            int user_id = getUSERID();
            JSONObject jsonBody = new JSONObject();
            try {
                // value[0] is the key and value[1] the id, so execute("size_id", "7") sends
                // {"size_id": "7"}. The parameter named value hides the fragment's boolean field
                // of the same name inside this method.
                jsonBody.put(value[0], value[1]);
                try {
                    response = jsonParser.sendPostRequest(url, jsonBody);
                    wiperReply = new JSONObject(response);
                    // If the reply has no "wiper_list" object this line throws, and wiperList
                    // stays the empty object set above. onPostExecute then shows the empty text
                    // and hides all four cards.
                    wiperList = wiperReply.getJSONObject("wiper_list");

                    // Each group and side is read only when present. A reply with only a Flexi
                    // RIGHT fills flexiRight and leaves flexiLeft as it was.
                    if (wiperList.has("Flexi")) {
                        flexiGroup = wiperList.getJSONObject("Flexi");
                        if (flexiGroup.has("RIGHT")) {
                            flexiRight = flexiGroup.getJSONObject("RIGHT");
                        }
                        if (flexiGroup.has("LEFT")) {
                            flexiLeft = flexiGroup.getJSONObject("LEFT");
                        }
                    }

                    if (wiperList.has("Conventional")) {
                        conventionalGroup = wiperList.getJSONObject("Conventional");
                        if (conventionalGroup.has("RIGHT")) {
                            conventionalRight = conventionalGroup.getJSONObject("RIGHT");
                        }
                        if (conventionalGroup.has("LEFT")) {
                            conventionalLeft = conventionalGroup.getJSONObject("LEFT");
                        }
                    }

                    // "Rear" is read last and must be an array. If it is missing, the Flexi and
                    // Conventional objects above are still set, the grid stays empty and the fixed
                    // cards still show.
                    rearArray = wiperList.getJSONArray("Rear");
                    for (int j = 0; j < rearArray.length(); j++) {
                        rows.add(rearArray.getJSONObject(j));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return rows;
        }

        @Override
        protected void onPostExecute(ArrayList<JSONObject> arrayList) {
            super.onPostExecute(arrayList);
            // The shared list is replaced on the main thread, where the adapter reads it, and only
            // then is the adapter told to redraw.
            wiper_rear_list.clear();
            wiper_rear_list.addAll(rows);
            wiperListAdapter.notifyDataSetChanged();
            swipe_layout.setRefreshing(false);
            // The empty text shows only when there are no rear rows and neither group. A reply
            // with an empty "Rear" but a "Conventional" group hides it and shows the Conventional
            // cards. The hint is hidden in both branches, so it is gone after the first reply.
            if (wiper_rear_list.size() == 0 && !wiperList.has("Flexi") && !wiperList.has("Conventional")) {
                tx_empty.setVisibility(View.VISIBLE);
                tx_hind.setVisibility(View.GONE);
            } else {
                tx_hind.setVisibility(View.GONE);
                tx_empty.setVisibility(View.GONE);
            }

            // Flexi RIGHT fills card 1 and LEFT fills card 2, and a side this list lacks is hidden.
            // The first pair button appears only when both sides exist, because its click reads
            // both objects.
            if (wiperList.has("Flexi")) {
                // flexiGroup was read from this reply, because wiperList has "Flexi", so the sides
                // tested here are the ones just parsed.
                if (flexiGroup.has("RIGHT")) {
                    setValueToItem1(flexiRight);
                    ly_item1.setVisibility(View.VISIBLE);
                } else {
                    ly_item1.setVisibility(View.GONE);
                }if (flexiGroup.has("LEFT")) {
                    setValueToItem2(flexiLeft);
                    ly_item2.setVisibility(View.VISIBLE);
                } else {
                    ly_item2.setVisibility(View.GONE);
                }
                if (flexiGroup.has("RIGHT") && flexiGroup.has("LEFT")) {
                    tx_addcart_both1.setVisibility(View.VISIBLE);
                } else {
                    tx_addcart_both1.setVisibility(View.GONE);
                }
            }else {
                ly_item1.setVisibility(View.GONE);
                ly_item2.setVisibility(View.GONE);
                tx_addcart_both1.setVisibility(View.GONE);
            }

            // The same rule applies to Conventional: RIGHT fills card 3, LEFT fills card 4, and
            // the second pair button needs both.
            if (wiperList.has("Conventional")) {
                if (conventionalGroup.has("RIGHT")) {
                    setValueToItem3(conventionalRight);
                    ly_item3.setVisibility(View.VISIBLE);
                } else {
                    ly_item3.setVisibility(View.GONE);
                }if (conventionalGroup.has("LEFT")) {
                    setValueToItem4(conventionalLeft);
                    ly_item4.setVisibility(View.VISIBLE);
                } else {
                    ly_item4.setVisibility(View.GONE);
                }
                if (conventionalGroup.has("RIGHT") && conventionalGroup.has("LEFT")) {
                    tx_addcart_both2.setVisibility(View.VISIBLE);
                } else {
                    tx_addcart_both2.setVisibility(View.GONE);
                }
            }else {
                ly_item3.setVisibility(View.GONE);
                ly_item4.setVisibility(View.GONE);
                tx_addcart_both2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills card 1 from one product object and rebinds the card's tap, cart and gift listeners to
     * that object, so they act on the product last shown there. Keys are read in the order
     * main_image, product_name, price, gift, rate. A missing key throws, and the catch at the end
     * skips every later step; for example, a missing "gift" leaves the old stars and listeners in
     * place.
     */
    public void setValueToItem1(final JSONObject jsonObject) {
        try {
            // The image address is Url.BASE_URL followed by the product's "main_image" value, and
            // the placeholder shows until Picasso has the image.
            Picasso.with(getActivity())
                    .load(Url.BASE_URL + jsonObject.getString("main_image"))
                    .placeholder(R.drawable.ph_image)
                    .into(im_item1);

            tx_name1.setText(jsonObject.getString("product_name"));
            tx_price1.setText("\u20b9 " + jsonObject.getString("price"));

            // A "gift" equal to "0" hides the gift icon; any other string, such as "1", shows it.
            if (jsonObject.getString("gift").equals("0")) {
                im_gift1.setVisibility(View.GONE);
            } else {
                im_gift1.setVisibility(View.VISIBLE);
            }

            // Rates "1" to "5" turn that many stars yellow from the left. Any other value sets all
            // five stars to the plain star.
            im_star1_item1.setBackgroundResource(R.drawable.ic_star);
            im_star2_item1.setBackgroundResource(R.drawable.ic_star);
            im_star3_item1.setBackgroundResource(R.drawable.ic_star);
            im_star4_item1.setBackgroundResource(R.drawable.ic_star);
            im_star5_item1.setBackgroundResource(R.drawable.ic_star);
            // All stars were reset to plain just above, so a card reused for a lower rate loses
            // its extra yellow stars. After a rate "5" product, a rate "2" product shows two
            // yellow and three plain. A value such as "4.5" matches no branch.
            if (jsonObject.getString("rate").equals("1")) {
                im_star1_item1.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (jsonObject.getString("rate").equals("2")) {
                im_star1_item1.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star2_item1.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (jsonObject.getString("rate").equals("3")) {
                im_star1_item1.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star2_item1.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star3_item1.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (jsonObject.getString("rate").equals("4")) {
                im_star1_item1.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star2_item1.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star3_item1.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star4_item1.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (jsonObject.getString("rate").equals("5")) {
                im_star1_item1.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star2_item1.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star3_item1.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star4_item1.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star5_item1.setBackgroundResource(R.drawable.ic_star_yellow);
            } else {
                im_star1_item1.setBackgroundResource(R.drawable.ic_star);
                im_star2_item1.setBackgroundResource(R.drawable.ic_star);
                im_star3_item1.setBackgroundResource(R.drawable.ic_star);
                im_star4_item1.setBackgroundResource(R.drawable.ic_star);
                im_star5_item1.setBackgroundResource(R.drawable.ic_star);
            }

            // Opens this card's product in ProductDetailFragment with the same steps as a grid
            // card tap, using the "product_id" of the object bound above.
            ly_item1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        MainActivity.FRAG_POS = 2;
                        String ProductID = jsonObject.getString("product_id");
                        Bundle bundle = new Bundle();
                        bundle.putString("ProductID", "" + ProductID);
                        ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                        productDetailFragment.setArguments(bundle);
                        FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                        fragmentTransaction1.replace(R.id.content_frame, productDetailFragment);
                        fragmentTransaction1.addToBackStack(null);
                        fragmentTransaction1.commit();
                        MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        MainActivity.TOOLBAR_MAIN.setVisibility(View.GONE);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });

            tx_addcart1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fixed-card cart buttons check connectivity first, then the stored user id,
                    // and only then post the product.
                    value = conn.isConnectingToInternet();
                    if (!value) {
                        Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            if (getUSERID() == 0) {
                                Intent intent = new Intent(getActivity(), SignInActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                String productId = jsonObject.getString("product_id");
                                AddtoCartapicalls(productId);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });

            // Shows the gift for this card's product without a sign-in check. The icon is visible
            // only when "gift" is not "0".
            im_gift1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String productId = jsonObject.getString("product_id");
                        GiftShowAPI(productId);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Fills card 2, which shows the Flexi LEFT product, using the item2 widgets. The reading
     * order, the star rule and the failure rule are the same as in setValueToItem1.
     */
    public void setValueToItem2(final JSONObject jsonObject) {
        try {
            Picasso.with(getActivity())
                    .load(Url.BASE_URL + jsonObject.getString("main_image"))
                    .placeholder(R.drawable.ph_image)
                    .into(im_item2);

            tx_name2.setText(jsonObject.getString("product_name"));
            tx_price2.setText("\u20b9 " + jsonObject.getString("price"));

            if (jsonObject.getString("gift").equals("0")) {
                im_gift2.setVisibility(View.GONE);
            } else {
                im_gift2.setVisibility(View.VISIBLE);
            }

            // Rating reset and fill as in card 1, on card 2's stars.
            im_star1_item2.setBackgroundResource(R.drawable.ic_star);
            im_star2_item2.setBackgroundResource(R.drawable.ic_star);
            im_star3_item2.setBackgroundResource(R.drawable.ic_star);
            im_star4_item2.setBackgroundResource(R.drawable.ic_star);
            im_star5_item2.setBackgroundResource(R.drawable.ic_star);
            if (jsonObject.getString("rate").equals("1")) {
                im_star1_item2.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (jsonObject.getString("rate").equals("2")) {
                im_star1_item2.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star2_item2.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (jsonObject.getString("rate").equals("3")) {
                im_star1_item2.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star2_item2.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star3_item2.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (jsonObject.getString("rate").equals("4")) {
                im_star1_item2.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star2_item2.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star3_item2.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star4_item2.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (jsonObject.getString("rate").equals("5")) {
                im_star1_item2.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star2_item2.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star3_item2.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star4_item2.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star5_item2.setBackgroundResource(R.drawable.ic_star_yellow);
            } else {
                im_star1_item2.setBackgroundResource(R.drawable.ic_star);
                im_star2_item2.setBackgroundResource(R.drawable.ic_star);
                im_star3_item2.setBackgroundResource(R.drawable.ic_star);
                im_star4_item2.setBackgroundResource(R.drawable.ic_star);
                im_star5_item2.setBackgroundResource(R.drawable.ic_star);
            }

            // Cart button for card 2: a connectivity check, then a sign-in check, then a
            // single-product add.
            tx_addcart2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    value = conn.isConnectingToInternet();
                    if (!value) {
                        Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            if (getUSERID() == 0) {
                                Intent intent = new Intent(getActivity(), SignInActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                String productId = jsonObject.getString("product_id");
                                AddtoCartapicalls(productId);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });

            // A tap on card 2 opens the detail screen for the Flexi LEFT product and hides the
            // toolbar until imbt_back restores it.
            ly_item2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                try {
                    MainActivity.FRAG_POS = 2;
                    String ProductID = jsonObject.getString("product_id");
                    Bundle bundle = new Bundle();
                    bundle.putString("ProductID", "" + ProductID);
                    ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                    productDetailFragment.setArguments(bundle);
                    FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                    fragmentTransaction1.replace(R.id.content_frame, productDetailFragment);
                    fragmentTransaction1.addToBackStack(null);
                    fragmentTransaction1.commit();
                    MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    MainActivity.TOOLBAR_MAIN.setVisibility(View.GONE);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                }
            });

            im_gift2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String productId = jsonObject.getString("product_id");
                        GiftShowAPI(productId);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Fills card 3 with the Conventional RIGHT product, in the same order and with the same rule
     * as card 1: a missing key stops the remaining steps, listeners included.
     */
    public void setValueToItem3(final JSONObject jsonObject) {
        try {
            Picasso.with(getActivity())
                    .load(Url.BASE_URL + jsonObject.getString("main_image"))
                    .placeholder(R.drawable.ph_image)
                    .into(im_item3);

            tx_name3.setText(jsonObject.getString("product_name"));
            tx_price3.setText("\u20b9 " + jsonObject.getString("price"));

            if (jsonObject.getString("gift").equals("0")) {
                im_gift3.setVisibility(View.GONE);
            } else {
                im_gift3.setVisibility(View.VISIBLE);
            }

            im_star1_item3.setBackgroundResource(R.drawable.ic_star);
            im_star2_item3.setBackgroundResource(R.drawable.ic_star);
            im_star3_item3.setBackgroundResource(R.drawable.ic_star);
            im_star4_item3.setBackgroundResource(R.drawable.ic_star);
            im_star5_item3.setBackgroundResource(R.drawable.ic_star);
            if (jsonObject.getString("rate").equals("1")) {
                im_star1_item3.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (jsonObject.getString("rate").equals("2")) {
                im_star1_item3.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star2_item3.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (jsonObject.getString("rate").equals("3")) {
                im_star1_item3.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star2_item3.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star3_item3.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (jsonObject.getString("rate").equals("4")) {
                im_star1_item3.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star2_item3.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star3_item3.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star4_item3.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (jsonObject.getString("rate").equals("5")) {
                im_star1_item3.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star2_item3.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star3_item3.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star4_item3.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star5_item3.setBackgroundResource(R.drawable.ic_star_yellow);
            } else {
                im_star1_item3.setBackgroundResource(R.drawable.ic_star);
                im_star2_item3.setBackgroundResource(R.drawable.ic_star);
                im_star3_item3.setBackgroundResource(R.drawable.ic_star);
                im_star4_item3.setBackgroundResource(R.drawable.ic_star);
                im_star5_item3.setBackgroundResource(R.drawable.ic_star);
            }

            // Cart button for card 3, with the same connectivity and sign-in checks as the other
            // fixed cards.
            tx_addcart3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    value = conn.isConnectingToInternet();
                    if (!value) {
                        Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            if (getUSERID() == 0) {
                                Intent intent = new Intent(getActivity(), SignInActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                String productId = jsonObject.getString("product_id");
                                AddtoCartapicalls(productId);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });

            ly_item3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        MainActivity.FRAG_POS = 2;
                        String ProductID = jsonObject.getString("product_id");
                        Bundle bundle = new Bundle();
                        bundle.putString("ProductID", "" + ProductID);
                        ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                        productDetailFragment.setArguments(bundle);
                        FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                        fragmentTransaction1.replace(R.id.content_frame, productDetailFragment);
                        fragmentTransaction1.addToBackStack(null);
                        fragmentTransaction1.commit();
                        MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        MainActivity.TOOLBAR_MAIN.setVisibility(View.GONE);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });

            im_gift3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String productId = jsonObject.getString("product_id");
                        GiftShowAPI(productId);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Fills card 4 with the Conventional LEFT product. The gift, star and listener rules match
     * card 1.
     */
    public void setValueToItem4(final JSONObject jsonObject) {
        try {
            Picasso.with(getActivity())
                    .load(Url.BASE_URL + jsonObject.getString("main_image"))
                    .placeholder(R.drawable.ph_image)
                    .into(im_item4);

            tx_name4.setText(jsonObject.getString("product_name"));
            tx_price4.setText("\u20b9 " + jsonObject.getString("price"));

            if (jsonObject.getString("gift").equals("0")) {
                im_gift4.setVisibility(View.GONE);
            } else {
                im_gift4.setVisibility(View.VISIBLE);
            }

            im_star1_item4.setBackgroundResource(R.drawable.ic_star);
            im_star2_item4.setBackgroundResource(R.drawable.ic_star);
            im_star3_item4.setBackgroundResource(R.drawable.ic_star);
            im_star4_item4.setBackgroundResource(R.drawable.ic_star);
            im_star5_item4.setBackgroundResource(R.drawable.ic_star);
            if (jsonObject.getString("rate").equals("1")) {
                im_star1_item4.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (jsonObject.getString("rate").equals("2")) {
                im_star1_item4.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star2_item4.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (jsonObject.getString("rate").equals("3")) {
                im_star1_item4.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star2_item4.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star3_item4.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (jsonObject.getString("rate").equals("4")) {
                im_star1_item4.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star2_item4.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star3_item4.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star4_item4.setBackgroundResource(R.drawable.ic_star_yellow);
            } else if (jsonObject.getString("rate").equals("5")) {
                im_star1_item4.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star2_item4.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star3_item4.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star4_item4.setBackgroundResource(R.drawable.ic_star_yellow);
                im_star5_item4.setBackgroundResource(R.drawable.ic_star_yellow);
            } else {
                im_star1_item4.setBackgroundResource(R.drawable.ic_star);
                im_star2_item4.setBackgroundResource(R.drawable.ic_star);
                im_star3_item4.setBackgroundResource(R.drawable.ic_star);
                im_star4_item4.setBackgroundResource(R.drawable.ic_star);
                im_star5_item4.setBackgroundResource(R.drawable.ic_star);
            }

            tx_addcart4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    value = conn.isConnectingToInternet();
                    if (!value) {
                        Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            if (getUSERID() == 0) {
                                Intent intent = new Intent(getActivity(), SignInActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                String productId = jsonObject.getString("product_id");
                                AddtoCartapicalls(productId);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });

            // A tap on card 4 opens the detail screen for the Conventional LEFT product it was
            // last filled with.
            ly_item4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        MainActivity.FRAG_POS = 2;
                        String ProductID = jsonObject.getString("product_id");
                        Bundle bundle = new Bundle();
                        bundle.putString("ProductID", "" + ProductID);
                        ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                        productDetailFragment.setArguments(bundle);
                        FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction1 = fragmentManager1.beginTransaction();
                        fragmentTransaction1.replace(R.id.content_frame, productDetailFragment);
                        fragmentTransaction1.addToBackStack(null);
                        fragmentTransaction1.commit();
                        MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                        MainActivity.TOOLBAR_MAIN.setVisibility(View.GONE);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });

            // Gift icon for card 4, shown only when the product's "gift" is not "0".
            im_gift4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String productId = jsonObject.getString("product_id");
                        GiftShowAPI(productId);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Posts one product to the cart with quantity "1" and the stored user id. It then shows the
     * server's "mSG" in an alert and updates MainActivity's cart badge. Every caller in this class
     * checks for a user id of 0 before calling.
     */
    public void AddtoCartapicalls(final String productId) {
        progressDialog.setMessage("Product adding to cart...");
        progressDialog.show();
        int user_id = getUSERID();
        JSONObject jsonBody = new JSONObject();
        try {
            // All values are sent as strings, so user id 42 becomes "42".
            jsonBody.put("customer_id", "" + user_id);
            jsonBody.put("product_id", "" + productId);
            jsonBody.put("quantity", "1");

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .authenticator(new Authenticator() {
                        @Override
                        public Request authenticate(Route route, Response response) throws IOException {
                            return response.request().newBuilder().build();
                        }
                    })
                    .build();

            AndroidNetworking.post(Url.ADD_TO_CART)
                    .setTag("test")
                    .addJSONObjectBody(jsonBody)
                    .setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // optString returns "" for a missing "sTATUS", so a reply without one
                            // takes the error branch.
                            String status = response.optString("sTATUS");
                            if (status.equals("SUCCESS")) {
                                conn.showAlertDialog(getActivity(), "Success!", response.optString("mSG"));
                                progressDialog.dismiss();

                                String sMessage = response.optString("mSG");
                                // The message "Quantity Updated Successfully" leaves CART_COUNT
                                // unchanged. Otherwise a count of 0 becomes 1 and the badge is
                                // shown, and any other count grows by one but is redrawn only if
                                // BADGE is already true. For example, 2 with a badge becomes a
                                // badge showing 3, while 2 without a badge becomes 3 and nothing
                                // is drawn.
                                if (!sMessage.equals("Quantity Updated Successfully")) {
                                    if (MainActivity.CART_COUNT == 0) {
                                        MainActivity.CART_COUNT = 1;
                                        MainActivity.BADGE = true;
                                        MainActivity.showBadge("" + MainActivity.CART_COUNT, getActivity());
                                    } else {
                                        MainActivity.CART_COUNT = MainActivity.CART_COUNT + 1;
                                        if (MainActivity.BADGE) {
                                            // The old badge is removed before the new number is
                                            // shown.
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
                            // On a network or parse failure, a toast appears and the progress
                            // dialog closes; the cart count is not touched.
                            Toast.makeText(getActivity(), R.string.servererror, Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Posts a RIGHT-and-LEFT pair to Url.WIPER_ADDTOCART_BOTH in one request. The reply is handled
     * exactly like a single add, so a successful pair raises CART_COUNT by one.
     */
    public void AddtoCartBothapicalls(final String productId_1, final String productId_2) {
        progressDialog.setMessage("Products adding to cart...");
        progressDialog.show();
        int user_id = getUSERID();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("customer_id", "" + user_id);
            // A String plus a char plus a String appends the comma as a character, so "12" and
            // "13" become "12,13". The order follows the arguments, which both pair buttons pass
            // RIGHT first.
            jsonBody.put("product_id", productId_1 + ',' + productId_2);
            jsonBody.put("quantity", "1");

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .authenticator(new Authenticator() {
                        @Override
                        public Request authenticate(Route route, Response response) throws IOException {
                            return response.request().newBuilder().build();
                        }
                    })
                    .build();

            AndroidNetworking.post(Url.WIPER_ADDTOCART_BOTH)
                    .setTag("test")
                    .addJSONObjectBody(jsonBody)
                    .setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Reply handling matches AddtoCartapicalls: a missing "sTATUS" reads
                            // as "" and leads to the error alert.
                            String status = response.optString("sTATUS");
                            if (status.equals("SUCCESS")) {
                                conn.showAlertDialog(getActivity(), "Success!", response.optString("mSG"));
                                progressDialog.dismiss();

                                String sMessage = response.optString("mSG");
                                if (!sMessage.equals("Quantity Updated Successfully")) {
                                    if (MainActivity.CART_COUNT == 0) {
                                        MainActivity.CART_COUNT = 1;
                                        MainActivity.BADGE = true;
                                        MainActivity.showBadge("" + MainActivity.CART_COUNT, getActivity());
                                    } else {
                                        MainActivity.CART_COUNT = MainActivity.CART_COUNT + 1;
                                        if (MainActivity.BADGE) {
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
                            Toast.makeText(getActivity(), R.string.servererror, Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    });
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

}
