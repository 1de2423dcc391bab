/*
 * Shows one catalogue product and lets the user act on it. On creation the fragment reads
 * ProductID from its arguments, binds views and adapters, and posts the id to the detail endpoint
 * in a background task; the reply fills the prices, stars, image slider, description,
 * specification and icon lists, and three product carousels. A tap on a carousel item or a pull to
 * refresh goes through checkInternet, which empties the lists given to the adapters and reloads;
 * they are refilled in place and each adapter is notified. When the product reports an add-on, a
 * second request fills a brand spinner, the chosen brand fills a model spinner, and the chosen
 * model can be added to the cart. Cart, wishlist, manual and rating actions need a connection and
 * a stored user id, and sharing downloads the first slider image, saves it to external storage and
 * sends it with the product name and link.
 */
package in.talbelor.catalogue.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.facebook.FacebookSdk;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.activity.CallUsActivity;
import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.activity.RatingActivity;
import in.talbelor.catalogue.activity.SignInActivity;
import in.talbelor.catalogue.activity.ViewManualActivity;
import in.talbelor.catalogue.adapter.DescripListAdapter;
import in.talbelor.catalogue.adapter.IconListAdapter;
import in.talbelor.catalogue.adapter.RecentlyViewAdapter;
import in.talbelor.catalogue.adapter.RelatedProductAdapter;
import in.talbelor.catalogue.adapter.SimilarProductAdapter;
import in.talbelor.catalogue.adapter.SliderPageAdapter;
import in.talbelor.catalogue.adapter.SpecificationAdapter;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.GiftDialog;
import in.talbelor.catalogue.utility.JSONParser;
import in.talbelor.catalogue.utility.SpinAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.cachapa.expandablelayout.ExpandableLayout;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailFragment extends Fragment {
    /**
     * Request code for RatingActivity, matched again in onActivityResult; this class never assigns
     * it, so both places use 0.
     */
    private static int REVIEW;
    TextView tx_dealer,tx_related,tx_addon_desc,tx_addon_descrip,tx_addon_name,tx_addon_price,tx_model,tx_share,tx_pro_name,tx_desc,tx_discount,tx_offer,tx_price,tx_review,tx_rate,tx_recent,tx_similar,tx_expand_product,tx_expand_specific;
    LinearLayout ly_list,ly_slider_dot,ly_chat,ly_add_on;
    View view;
    RecyclerView recycle_related,recycle_recently,recycle_similar,recycle_sepc,recycle_desc,recycle_icon;
    RelatedProductAdapter relatedProductAdapter;
    SimilarProductAdapter similarProductAdapter;
    RecentlyViewAdapter recentlyViewAdapter;
    JSONParser jsonParser;
    /**
     * Values from the last detail reply, read later by the click handlers. product_id is the
     * product on screen, purchase_status and review_status gate rating, and pdf and name go to the
     * manual viewer. status and message are written by both AsyncTasks. number is appended to the
     * chat link.
     */
    String number="+911234567890",product_id="",discount, offer, desc, price, review, rate="", pdf="", add_on="",add_onDesc="", response = "", status = "", message = "", gift = "", name,purchase_status="",review_status="";
    /**
     * Raw arrays from product_list. imageArray is read on the main thread in onPostExecute; the
     * others are copied into each task's own lists in the background.
     */
    JSONArray recentArray, relatedArray, similarArray, imageArray, descripArray, specArray, iconArray;
    JSONObject detailReply, product, jsonObject_gift;
    IconListAdapter iconListAdapter;
    DescripListAdapter descripListAdapter;
    Button bt_add_cart, bt_add_wish, bt_view_manual,bt_addon_cart;
    SpecificationAdapter specificationAdapter;
    ConnectionDetector conn;
    /**
     * value holds the result of the last connectivity check. checkTrue decides whether
     * ScreenShotAsy leaves the two expandable sections open or closed.
     */
    boolean value = false, checkTrue = false;
    /**
     * Lists handed to the adapters in setAdapters. The two add-on lists back the spinners: spinner
     * position i maps to list entry i-1, because position 0 is always the placeholder label.
     */
    ArrayList<JSONObject> related_list = new ArrayList<>();
    ArrayList<JSONObject> similar_list = new ArrayList<>();
    ArrayList<JSONObject> recently_list = new ArrayList<>();
    ArrayList<JSONObject> addon_brand_list = new ArrayList<>();
    ArrayList<JSONObject> addon_model_list = new ArrayList<>();
    ArrayList<String> image_list = new ArrayList<>();
    ArrayList<JSONObject> discription_list = new ArrayList<>();
    ArrayList<String> specification_list = new ArrayList<>();
    ArrayList<String> icon_list = new ArrayList<>();
    ProgressDialog progressDialog;
    SliderPageAdapter sliderPageAdapter;
    ViewPager viewPager;
    /**
     * Built by setViewPager with one dot per slider page. onPageSelected indexes this array, so a
     * page index must stay below dot_count.
     */
    ImageView[] dots;
    int dot_count;
    ImageButton imbt_back;
    NestedScrollView scrollview;
    ImageView im_gift, im_star1, im_star2, im_star3, im_star4, im_star5,addon_image;
    ShimmerFrameLayout sm_related, sm_recently, sm_similar;
    SwipeRefreshLayout swipe_layout;
    ExpandableLayout ex_product, ex_specific ,expand_addOn;
    Bitmap bitmap;
    Spinner spin_addon_brand,spin_addon_model;
    /**
     * Spinner labels. Index 0 is always the "Select car brand" or "Select car model" placeholder,
     * followed by one name per list entry.
     */
    String[] spin_brand,spin_model;
    /**
     * Written only when a model other than the placeholder is selected; bt_addon_cart sends it
     * instead of product_id.
     */
    String add_onID="";
    // Picasso holds a Target only weakly, so the share download's target is kept here.
    Target shareTarget;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * product id comes from getArguments instead of a parameter.
     */
    public ProductDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_product_detail, container, false);
        // Order matters here: views are bound before adapters are attached to them, and assign
        // creates conn, jsonParser and progressDialog, which the first ProductDetailAsy uses.
        // getIntentValue must set product_id before the task starts.
        setUIElements(view);
        getIntentValue();
        assign();
        setAdapters();

        // The first load uses the argument id directly and skips the connectivity check that
        // refreshes and carousel taps go through.
        new ProductDetailAsy().execute(product_id);

        swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the same product. The refresh spinner is stopped in
                // ProductDetailAsy.onPostExecute.
                checkInternet(product_id);
            }
        });

        tx_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Until a product with an image has loaded there is no image to share.
                if (image_list.size() == 0) {
                    return;
                }
                // From Android M on, storage access is a runtime permission. Request code 100 is
                // matched in onRequestPermissionsResult, which starts the share once access is
                // granted. Below M the permission is granted at install, so the share starts at
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext()
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);

                    } else {

                        // This shares the first slider image of the loaded product.
                        shareItem(Url.BASE_URL + image_list.get(0));

                    }
                } else {

                    shareItem(Url.BASE_URL + image_list.get(0));

                }
            }
        });

        tx_dealer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CallUsActivity.class);
                startActivity(intent);
            }
        });

        tx_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags come from the last successful detail reply and are compared as the
                // string "1". Before any reply they are empty, so the purchase alert is shown.
                // When review_status is "1" the alert is shown; any other value opens the rating
                // screen.
                if (purchase_status.equals("1")) {
                    if(review_status.equals("1")){
                        conn.showAlertDialog(getActivity(),"Error!",
                                "You can only rate / review a product you have purchased.");

                    }else {
                        Intent intent = new Intent(getActivity(), RatingActivity.class);
                        intent.putExtra("ProductID", "" + product_id);
                        // The result comes back through onActivityResult, which thanks the user
                        // only when resultCode is 2.
                        startActivityForResult(intent, REVIEW);
                    }

                } else {
                    conn.showAlertDialog(getActivity(),"Error!","Please purchase this product!");
                }
            }
        });

        ly_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the WhatsApp send link for the stored number; ACTION_VIEW lets the system
                // pick the app or browser that handles it.
                String text = "https://api.whatsapp.com/send?phone=" + number;
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(text));
                startActivity(intent);

            }
        });

        relatedProductAdapter.setOnClick(new RelatedProductAdapter.OnItemClick() {
            @Override
            public void onItemClick(int pos) {
                try {
                    // product_id is replaced before the reload, so later cart, wishlist and rating
                    // actions use the tapped product.
                    product_id = related_list.get(pos).getString("product_id");
                    checkInternet(product_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        recentlyViewAdapter.setOnClick(new RecentlyViewAdapter.OnItemClick() {
            @Override
            public void onItemClick(int pos) {
                try {
                    product_id = recently_list.get(pos).getString("product_id");
                    checkInternet(product_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        similarProductAdapter.setOnClick(new SimilarProductAdapter.OnItemClick() {
            @Override
            public void onItemClick(int pos) {
                try {
                    product_id = similar_list.get(pos).getString("product_id");
                    checkInternet(product_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        tx_expand_specific.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the specification section between open and closed.
                if (ex_specific.isExpanded()) {
                    ex_specific.setExpanded(false);
                }else {
                    ex_specific.setExpanded(true);
                }
            }
        });
        tx_expand_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ex_product.isExpanded()) {
                    ex_product.setExpanded(false);
                }else {
                    ex_product.setExpanded(true);
                }
            }
        });
        imbt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When MainActivity.FRAG_POS is 1, the main toolbar is shown again and the drawer
                // is unlocked before the pop; for any other position the toolbar stays hidden.
                if (MainActivity.FRAG_POS == 1) {
                    MainActivity.TOOLBAR_MAIN.setVisibility(View.VISIBLE);
                    MainActivity.DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                } else {
                    MainActivity.TOOLBAR_MAIN.setVisibility(View.GONE);
                }
                // Returns to the previous fragment on the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        bt_view_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The manual viewer receives the pdf path and product name from the last reply.
                // The button is only visible when pdf is non-empty.
                value = conn.isConnectingToInternet();
                if (value == false) {
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();
                } else {

                    Intent intent = new Intent(getActivity(), ViewManualActivity.class);
                    intent.putExtra("URL", pdf);
                    intent.putExtra("NAME", name);
                    startActivity(intent);
                }

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Every dot is reset to the inactive drawable first, then only the selected page's
                // dot is highlighted.
                for (int j = 0; j < dot_count; j++) {

                    dots[j].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_slider_dot));
                }
                dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.slider_dot));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        im_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // jsonObject_gift is set only when the reply has a non-empty gift, and the
                    // icon is invisible otherwise. Any missing key or null object is caught and
                    // logged, so the tap does nothing.
                    new GiftDialog(getActivity(),
                            jsonObject_gift.getString("name"),jsonObject_gift.getString("image")).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        bt_add_wish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                value = conn.isConnectingToInternet();
                if (value == false) {

                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();

                } else {

                    // A user id of 0 means signed out: the sign-in screen opens and the host
                    // activity is finished.
                    if(getUSERID()==0){
                        Intent intent=new Intent(getActivity(),SignInActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }else {

                        // The task reads product_id when it runs, so it targets whichever product
                        // is on screen at that moment.
                        new AddtoWishlistAsy().execute();

                    }
                }
            }
        });

        bt_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                value=conn.isConnectingToInternet();
                if(value==false){
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();

                }else {
                    if (getUSERID()==0){

                        Intent intent=new Intent(getActivity(), SignInActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }else {

                        // Adds the main product; the add-on button calls the same method with
                        // add_onID.
                        AddtoCartapicalls(product_id);

                    }
                }

            }
        });

        spin_addon_brand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {

                    // Collapses the add-on card on every brand change, so a model chosen under the
                    // previous brand is not left showing.
                    expand_addOn.setExpanded(false);
                    if (i != 0) {

                        // The model spinner is reset to its placeholder first. If the brand has no
                        // "models" array, the JSONException is caught and only the placeholder
                        // remains.
                        spin_model = new String[1];
                        spin_model[0] = "Select car model";
                        SpinAdapter dataAdapter = new SpinAdapter(getActivity(), spin_model);
                        spin_addon_model.setAdapter(dataAdapter);

                        // Position i maps to brand i-1, because position 0 is the placeholder.
                        JSONArray jsonArray=addon_brand_list.get(i-1).getJSONArray("models");

                        addon_model_list.clear();

                        // The label array and adapter are rebuilt after each model is added, and
                        // only the last pass is kept. For two models m1 and m2, the first pass
                        // gives [placeholder, m1] and the second gives [placeholder, m1, m2].
                        for (int j = 0; j<jsonArray.length(); j++) {

                            addon_model_list.add(jsonArray.getJSONObject(j));

                            spin_model = new String[addon_model_list.size() + 1];
                            spin_model[0] = "Select car model";
                            int pos=1;
                            for (int k = 0; k < addon_model_list.size(); k++) {

                                spin_model[pos] = addon_model_list.get(k).getString("name");
                                pos++;
                            }

                            SpinAdapter dataAdapter_model = new SpinAdapter(getActivity(), spin_model);
                            spin_addon_model.setAdapter(dataAdapter_model);
                            spin_addon_model.setSelection(0);
                        }

                    } else {
                        // The placeholder brand leaves the model spinner with only its own
                        // placeholder.
                        spin_model = new String[1];
                        spin_model[0] = "Select car model";
                        SpinAdapter dataAdapter = new SpinAdapter(getActivity(), spin_model);
                        spin_addon_model.setAdapter(dataAdapter);
                        spin_addon_model.setSelection(0);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spin_addon_model.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    if(i!=0){

                        // Position i maps to model i-1; each model carries its own product object.
                        JSONObject addonProduct=addon_model_list.get(i-1).getJSONObject("product");
                        // The non-greedy pattern removes each tag separately, for example "<p>Fits
                        // <b>all</b></p>" becomes "Fits all".
                        String desc = addonProduct.getString("description").replaceAll("\\<.*?\\>", "");
                        tx_addon_descrip.setText(desc);

                        tx_addon_name.setText(addonProduct.getString("product_name"));
                        // An empty discount_price falls back to the regular price; otherwise only
                        // the discounted price is shown.
                        if(addonProduct.getString("discount_price").equals("")){

                            tx_addon_price.setText("Price :  ₹"+addonProduct.getString("price"));
                        }else {
                            tx_addon_price.setText("Price :  ₹"+addonProduct.getString("discount_price"));
                        }

                        Picasso.with(getActivity()).load(Url.BASE_URL + addonProduct.getString("main_image")).into(addon_image);

                        add_onID=addonProduct.getString("product_id");

                        // The card opens only after its name, price, image and id are set. Any
                        // exception above skips this line and leaves the card closed.
                        expand_addOn.setExpanded(true);


                    }else {

                        expand_addOn.setExpanded(false);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        bt_addon_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                value=conn.isConnectingToInternet();
                if(value==false){
                    Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!", Toast.LENGTH_LONG).show();

                }else {
                    if (getUSERID()==0){

                        Intent intent=new Intent(getActivity(), SignInActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }else {

                        // Sends the add-on product chosen in the model spinner rather than the
                        // product on screen.
                        AddtoCartapicalls(add_onID);

                    }
                }

            }
        });

        return view;
    }

    /**
     * Picasso downloads the image off the main thread and delivers it to onBitmapLoaded on the
     * main thread, which saves it and starts the share. A failed download calls the empty
     * onBitmapFailed, so nothing is shared.
     */
    public void shareItem(String url) {

        Picasso.with(FacebookSdk.getApplicationContext()).load(url).into(shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                storeImage(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }

    /**
     * Writes the bitmap as JPEG at quality 90 into the app's external pictures directory and
     * returns a file URI. It returns null when the write throws an IOException.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // The current time in milliseconds is in the name, so each call writes a new file.
            File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Reloads the fragment with another product id. Without a connection it only shows a toast,
     * and the lists and the screen stay as they were. Any exception is logged.
     */
    public void checkInternet(String id) {

        try {
            value = conn.isConnectingToInternet();

            if (value == false) {
                Toast.makeText(getActivity(), "Internet Connection Failure! Please check your internet connection!"
                        , Toast.LENGTH_LONG).show();
            } else {

                // The lists are emptied and the adapters told before every reload, so no item of
                // the old product stays shown while the new one loads or if it fails. The slider's
                // image_list and addon_brand_list must be emptied here, since ProductDetailAsy and
                // AddOnProductFilterAPI append to them.
                recently_list.clear();
                recentlyViewAdapter.notifyDataSetChanged();
                related_list.clear();
                relatedProductAdapter.notifyDataSetChanged();
                similar_list.clear();
                similarProductAdapter.notifyDataSetChanged();
                image_list.clear();
                sliderPageAdapter.notifyDataSetChanged();
                specification_list.clear();
                specificationAdapter.notifyDataSetChanged();
                discription_list.clear();
                descripListAdapter.notifyDataSetChanged();
                icon_list.clear();
                iconListAdapter.notifyDataSetChanged();
                addon_brand_list.clear();

                // The task receives the id as its only parameter and posts it as product_id.
                new ProductDetailAsy().execute(id);

            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Posts customer_id and product_id, and on "SUCCESS" fills the fields and the lists. The call
     * returns the status string.
     */
    class ProductDetailAsy extends AsyncTask<String, Void, String> {
        // The rows read off the main thread, published to the adapters' lists in onPostExecute.
        ArrayList<JSONObject> recently = new ArrayList<>(), related = new ArrayList<>(),
                similar = new ArrayList<>(), descrip = new ArrayList<>();
        ArrayList<String> specs = new ArrayList<>(), icons = new ArrayList<>();
        /**
         * The dialog cannot be cancelled (set in assign), so it blocks the screen until
         * onPostExecute dismisses it. The three shimmer placeholders run in place of the
         * carousels.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.show();

            sm_recently.setVisibility(View.VISIBLE);
            sm_recently.startShimmer();
            sm_related.setVisibility(View.VISIBLE);
            sm_related.startShimmer();
            sm_similar.setVisibility(View.VISIBLE);
            sm_similar.startShimmer();
        }

        @Override
        protected String doInBackground(String... strings) {
            // drop the status of any earlier request
            status = "";
            // The default error text, kept when the reply never supplies mSG, for example when the
            // request or parsing throws.
            message = "Something went wrong. Please refresh again!";

            try {

                String url = Url.PRODUCT_DETAILES_URL;
                // A signed-out user sends customer_id 0; the detail call does not require sign-in.
                int customer_id = getUSERID();

                JSONObject jsonBody = new JSONObject();

                jsonBody.put("customer_id", customer_id);
                jsonBody.put("product_id", strings[0]);

                // A blocking network call, which is why it runs in doInBackground and not on the
                // main thread.
                response = jsonParser.sendPostRequest(url, jsonBody);
                detailReply = new JSONObject(response);
                // The reply keys are matched exactly as written, including the mixed case of
                // "sTATUS" and "mSG".
                status = detailReply.getString("sTATUS");

                if (status.equals("SUCCESS")) {
                    purchase_status=detailReply.getString("purchase_status");
                    review_status=detailReply.getString("review_status");
                    product = detailReply.getJSONObject("product_list");
                    name = product.getString("product_name");
                    desc = product.getString("tagline");
                    price = product.getString("price");
                    offer = product.getString("discount_percentage");
                    review = product.getString("review");
                    gift = product.getString("gift");
                    rate = product.getString("rate");
                    add_on = product.getString("addon");
                    add_onDesc = product.getString("addon_section_decs");
                    pdf = product.getString("pdf");
                    discount = product.getString("discount_price");
                    recentArray = product.getJSONArray("recently_viewed_list");
                    relatedArray = product.getJSONArray("related_product_list");
                    similarArray = product.getJSONArray("category_product_list");
                    imageArray = product.getJSONArray("image_list");
                    descripArray = product.getJSONArray("description_list");

                    specArray = product.getJSONArray("general_specification_list");
                    iconArray = product.getJSONArray("icons_list");

                    // Rows are copied into this task's own lists, so the lists the adapters show
                    // are not changed off the main thread; onPostExecute publishes them.
                    for (int i = 0; i < recentArray.length(); i++) {

                        recently.add(recentArray.getJSONObject(i));
                    }

                    for (int i = 0; i < relatedArray.length(); i++) {

                        related.add(relatedArray.getJSONObject(i));
                    }

                    for (int i = 0; i < similarArray.length(); i++) {

                        similar.add(similarArray.getJSONObject(i));
                    }

                    for (int i = 0; i < descripArray.length(); i++) {

                        descrip.add(descripArray.getJSONObject(i));
                    }

                    for (int i = 0; i < specArray.length(); i++) {

                        specs.add(specArray.getString(i));
                    }

                    for (int i = 0; i < iconArray.length(); i++) {

                        icons.add(iconArray.getString(i));
                    }
                } else {

                    message = detailReply.getString("mSG");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // status is a shared field, also written by AddtoWishlistAsy. If the request or
            // parsing throws before it is assigned, it stays empty and onPostExecute shows the
            // error.
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // This cleanup runs on success and on failure, so the dialog, refresh spinner and
            // shimmers always stop.
            progressDialog.dismiss();
            swipe_layout.setRefreshing(false);

            sm_recently.setVisibility(View.GONE);
            sm_recently.stopShimmer();
            sm_related.setVisibility(View.GONE);
            sm_related.stopShimmer();
            sm_similar.setVisibility(View.GONE);
            sm_similar.stopShimmer();

            if (status.equals("SUCCESS")) {

                // Each list is cleared and refilled rather than replaced, so it is still the same
                // list object that was passed to its adapter.
                recently_list.clear();
                recently_list.addAll(recently);
                recentlyViewAdapter.notifyDataSetChanged();
                related_list.clear();
                related_list.addAll(related);
                relatedProductAdapter.notifyDataSetChanged();
                similar_list.clear();
                similar_list.addAll(similar);
                similarProductAdapter.notifyDataSetChanged();
                icon_list.clear();
                icon_list.addAll(icons);
                iconListAdapter.notifyDataSetChanged();
                discription_list.clear();
                discription_list.addAll(descrip);
                descripListAdapter.notifyDataSetChanged();
                specification_list.clear();
                specification_list.addAll(specs);
                specificationAdapter.notifyDataSetChanged();

                tx_pro_name.setText(name);
                tx_model.setText(name);
                tx_desc.setText(desc);
                tx_review.setText(review + " reviews");

                // With price "1000", discount "800" and offer "20", the struck-through tx_price
                // shows "₹ 1000", tx_offer shows "20% OFF" and tx_discount shows "₹ 800". With an
                // empty discount, only tx_discount shows "₹ 1000" and the other two are blank.
                if (discount.equals("")) {

                    tx_discount.setText("₹ " + price);
                    tx_price.setText("");
                    tx_offer.setText("");
                } else {
                    tx_price.setText("₹ " + price);
                    tx_offer.setText(offer + "% OFF");
                    tx_discount.setText("₹ " + discount);
                }

                // A section title is hidden when its carousel has no items, so no empty heading is
                // left.
                if(related_list.size()==0){
                    tx_related.setVisibility(View.GONE);
                }else {
                    tx_related.setVisibility(View.VISIBLE);
                }

                if(recently_list.size()==0){
                    tx_recent.setVisibility(View.GONE);
                }else {
                    tx_recent.setVisibility(View.VISIBLE);
                }
                if(similar_list.size()==0){
                    tx_similar.setVisibility(View.GONE);
                }else {
                    tx_similar.setVisibility(View.VISIBLE);
                }

                // The slider's list is filled here, on the main thread, as the pager requires.
                for (int i = 0; i < imageArray.length(); i++) {
                    image_list.add(imageArray.optString(i));
                }
                sliderPageAdapter.notifyDataSetChanged();

                // setViewPager rebuilds the dot indicators for the new slider pages; any exception
                // is logged and the product view still loads.
                try {
                    setViewPager();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The gift icon uses INVISIBLE, not GONE, so it keeps its space in the layout.
                if (gift.equals("")) {

                    im_gift.setVisibility(View.INVISIBLE);

                } else {

                    im_gift.setVisibility(View.VISIBLE);

                    try {
                        jsonObject_gift = product.getJSONObject("giftdata");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                if (pdf.equals("")) {

                    bt_view_manual.setVisibility(View.GONE);

                } else {

                    bt_view_manual.setVisibility(View.VISIBLE);

                }

                // When addon is "1", the section is shown and a second request loads the brand
                // filters for the same product_id. Any other value hides both the section and its
                // description.
                if(add_on.equals("1")){

                    ly_add_on.setVisibility(View.VISIBLE);
                    AddOnProductFilterAPI(product_id);
                    tx_addon_desc.setVisibility(View.VISIBLE);

                    String h = add_onDesc;

                    // Only the text after the first "<strong>" is kept, with "</strong>" replaced
                    // by a space. For example "Fits <strong>all</strong> cars" splits into "Fits "
                    // and "all</strong> cars", and tx_addon_desc shows "all  cars".
                    if(h.contains("<strong>")){
                        int boldStart = h.indexOf("<strong>");
                        int boldEnd = h.indexOf("</strong>");

                        SpannableStringBuilder sb = new SpannableStringBuilder(h);
                        StyleSpan b = new StyleSpan(android.graphics.Typeface.BOLD);
                        sb.setSpan(b, boldStart, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // keep only the text after the opening tag, with the closing tag blanked out
                        String d=sb+"";
                        String s3 = d.split("<strong>")[1];
                        String filterString = s3.replace("</strong>", " ");

                        tx_addon_desc.setText(filterString);

                    }else {

                        tx_addon_desc.setText(add_onDesc);

                    }


                }else {
                    ly_add_on.setVisibility(View.GONE);
                    tx_addon_desc.setVisibility(View.GONE);
                }

                // Runs after rate has been assigned from this reply, so the stars match the
                // product just loaded.
                setRate();

            } else {

                // Shows the server's mSG, or the default text set in doInBackground.
                conn.showAlertDialog(getActivity(), "Error!", message);

            }
        }
    }

    /**
     * Binds every view field once, from the inflated layout; all later methods assume these
     * references are set.
     */
    public void setUIElements(View view) {

        ly_slider_dot = (LinearLayout) view.findViewById(R.id.ly_slider_dots);
        ly_list = (LinearLayout) view.findViewById(R.id.ly_list);
        ly_add_on =(LinearLayout)view.findViewById(R.id.ly_add_on);
        viewPager = (ViewPager)view.findViewById(R.id.viewPager);
        ex_product = (ExpandableLayout) view.findViewById(R.id.expand_product);
        ex_specific = (ExpandableLayout) view.findViewById(R.id.expand_specific);
        expand_addOn = (ExpandableLayout) view.findViewById(R.id.expand_addOn);
        swipe_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        tx_expand_product = (TextView) view.findViewById(R.id.tx_expand_product);
        tx_expand_specific = (TextView) view.findViewById(R.id.tx_expand_specific);
        tx_model = (TextView) view.findViewById(R.id.tx_model);
        tx_pro_name = (TextView) view.findViewById(R.id.tx_product_name);
        tx_desc = (TextView) view.findViewById(R.id.tx_descrip);
        tx_review = (TextView) view.findViewById(R.id.tx_review);
        tx_price = (TextView) view.findViewById(R.id.tx_price);
        // tx_price always draws struck through, because it only ever holds the original price next
        // to a discount.
        tx_price.setPaintFlags(tx_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tx_discount = (TextView) view.findViewById(R.id.tx_discount);
        tx_offer = (TextView) view.findViewById(R.id.tx_offer);
        tx_share = (TextView) view.findViewById(R.id.tx_share);
        tx_dealer = (TextView) view.findViewById(R.id.tx_dealer);
        tx_rate = (TextView) view.findViewById(R.id.tx_rate);
        ly_chat = (LinearLayout) view.findViewById(R.id.ly_chat);
        tx_recent = (TextView) view.findViewById(R.id.tx_recent_view);
        tx_related = (TextView) view.findViewById(R.id.tx_related);
        tx_similar = (TextView) view.findViewById(R.id.tx_similar);
        tx_addon_desc = (TextView)view.findViewById(R.id.tx_addon_desc);
        tx_addon_name = (TextView) view.findViewById(R.id.tx_addon_name);
        tx_addon_descrip = (TextView)view.findViewById(R.id.tx_addon_descrip);
        tx_addon_price = (TextView)view.findViewById(R.id.tx_addon_price);
        bt_addon_cart = (Button)view.findViewById(R.id.bt_addon_cart);
        spin_addon_brand = (Spinner) view.findViewById(R.id.spin_addon_brand);
        spin_addon_model = (Spinner) view.findViewById(R.id.spin_addon_model);
        addon_image = (ImageView) view.findViewById(R.id.spin_addon_image);
        imbt_back = (ImageButton) view.findViewById(R.id.imbt_back);
        scrollview = (NestedScrollView) view.findViewById(R.id.scrollview);
        bt_add_cart = (Button) view.findViewById(R.id.bt_add_cart);
        bt_add_wish = (Button) view.findViewById(R.id.bt_add_wish);
        bt_view_manual = (Button) view.findViewById(R.id.bt_view_manual);
        sm_related = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_related);
        sm_recently = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_recently);
        sm_similar = (ShimmerFrameLayout) view.findViewById(R.id.shimmer_similar);
        recycle_similar = (RecyclerView) view.findViewById(R.id.recycle_similar);
        recycle_related = (RecyclerView) view.findViewById(R.id.recycle_related);
        recycle_recently = (RecyclerView) view.findViewById(R.id.recycle_recently);
        recycle_sepc = (RecyclerView) view.findViewById(R.id.recycle_specif);
        recycle_desc = (RecyclerView) view.findViewById(R.id.recycle_descrip);
        recycle_icon = (RecyclerView) view.findViewById(R.id.recycle_icon);
        im_gift = (ImageView) view.findViewById(R.id.im_gift);
        im_star1 = (ImageView) view.findViewById(R.id.im_star1);
        im_star2 = (ImageView) view.findViewById(R.id.im_star2);
        im_star3 = (ImageView) view.findViewById(R.id.im_star3);
        im_star4 = (ImageView) view.findViewById(R.id.im_star4);
        im_star5 = (ImageView) view.findViewById(R.id.im_star5);
    }

    /**
     * Sends the text and link as one plain-text message, separated by a blank line, through the
     * system chooser.
     */
    public void shareProduct(String text, String link) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Talbelor");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text + "\n\n" + link);
        startActivity(Intent.createChooser(sharingIntent, "Share link!"));
    }

    public void getIntentValue() {
        // The fragment must be created with an arguments Bundle; otherwise getArguments returns
        // null and this line throws.
        product_id = getArguments().getString("ProductID");

    }

    /**
     * Creates the shared helpers. Exceptions are logged, in which case conn or progressDialog
     * stays null for the later calls.
     */
    public void assign() {
        try {
            jsonParser = new JSONParser();
            conn = new ConnectionDetector(getActivity());
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAdapters() {
        try {
            // Related, recent, similar and icon lists scroll horizontally; specifications and
            // descriptions scroll vertically.
            relatedProductAdapter = new RelatedProductAdapter(related_list, getActivity());
            recycle_related.setItemAnimator(new DefaultItemAnimator());
            recycle_related.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            recycle_related.setAdapter(relatedProductAdapter);

            recentlyViewAdapter = new RecentlyViewAdapter(recently_list, getActivity());
            recycle_recently.setItemAnimator(new DefaultItemAnimator());
            recycle_recently.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            recycle_recently.setAdapter(recentlyViewAdapter);

            similarProductAdapter = new SimilarProductAdapter(similar_list, getActivity());
            recycle_similar.setItemAnimator(new DefaultItemAnimator());
            recycle_similar.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            recycle_similar.setAdapter(similarProductAdapter);

            // The slider adapter gets image_list, which onPostExecute fills and checkInternet
            // empties before each reload.
            sliderPageAdapter = new SliderPageAdapter(getActivity(), image_list);
            viewPager.setAdapter(sliderPageAdapter);

            specificationAdapter = new SpecificationAdapter(specification_list, getActivity());
            recycle_sepc.setItemAnimator(new DefaultItemAnimator());
            recycle_sepc.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recycle_sepc.setAdapter(specificationAdapter);

            descripListAdapter = new DescripListAdapter(discription_list, getActivity());
            recycle_desc.setItemAnimator(new DefaultItemAnimator());
            recycle_desc.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recycle_desc.setAdapter(descripListAdapter);

            iconListAdapter = new IconListAdapter(icon_list, getActivity());
            recycle_icon.setItemAnimator(new DefaultItemAnimator());
            recycle_icon.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            recycle_icon.setAdapter(iconListAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setViewPager() {
        // Old dots are removed first, so a reload does not add a second row of indicators.
        ly_slider_dot.removeAllViews();
        dot_count = sliderPageAdapter.getCount();
        dots = new ImageView[dot_count];

        for (int i = 0; i < dot_count; i++) {

            dots[i] = new ImageView(getActivity());
            dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_slider_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins are in pixels, not dp.
            params.setMargins(8, 0, 8, 0);
            ly_slider_dot.addView(dots[i], params);
        }

        // The first dot is highlighted only when there are images; with none, dots is empty and
        // indexing it would fail.
        if (image_list.size() != 0) {
            dots[0].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.slider_dot));
        }
    }

    /**
     * Posts the signed-in customer and the current product to the wishlist endpoint, then shows a
     * success or error alert based on the shared status field.
     */
    class AddtoWishlistAsy extends AsyncTask<String, Void, String> {
        JSONObject jsonObject;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Product adding to wishlist...");
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            // drop the status of any earlier request
            status = "";
            try {
                String url = Url.ADD_WISHLIST_URL;
                int customer_id = getUSERID();

                JSONObject jsonBody = new JSONObject();

                jsonBody.put("customer_id", customer_id);
                jsonBody.put("product_id", product_id);

                response = jsonParser.sendPostRequest(url, jsonBody);
                jsonObject = new JSONObject(response);
                status = jsonObject.getString("sTATUS");

            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // status is set to empty before the request, so a failed request or parse is reported
            // as an error and not as an earlier result.
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressDialog.dismiss();

            if (status.equals("SUCCESS")) {

                conn.showAlertDialog(getActivity(), "Success!", "Add to Wishlist Successfully!");

            } else {

                conn.showAlertDialog(getActivity(), "Error!", "Something went wrong! Please try again!");

            }
        }
    }

    /**
     * Adds one unit of productID to the cart. It shows the dialog, posts customer_id, product_id
     * and quantity as strings, and updates MainActivity's static cart badge when a new line is
     * added.
     */
    public void AddtoCartapicalls(String productID) {
        progressDialog.setMessage("Product adding to cart...");
        progressDialog.show();

        int customer_id = getUSERID();

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("customer_id", customer_id + "");
            jsonBody.put("product_id", productID + "");
            jsonBody.put("quantity", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new client is built on every call. The authenticator re-sends the failed request
        // unchanged whenever the server asks for authentication.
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

                        progressDialog.dismiss();

                        // optString returns "" for a missing key, so a reply without sTATUS takes
                        // the error branch.
                        if (response.optString("sTATUS").equals("SUCCESS")) {

                            conn.showAlertDialog(getActivity(), "Success!", response.optString("mSG"));

                            // "Quantity Updated Successfully" means the product was already in the
                            // cart, so the count is not changed. Otherwise the count rises: from 0
                            // it becomes 1 and the badge is shown; from 2 with BADGE true it
                            // becomes 3 and the badge is removed and shown again with "3". With
                            // BADGE false, only the count changes.
                            if (!response.optString("mSG").equals("Quantity Updated Successfully")) {

                                if (MainActivity.CART_COUNT == 0) {

                                    MainActivity.CART_COUNT = 1;
                                    MainActivity.BADGE = true;
                                    MainActivity.showBadge(MainActivity.CART_COUNT + "", getActivity());

                                } else {
                                    MainActivity.CART_COUNT++;
                                    if (MainActivity.BADGE) {

                                        MainActivity.removeBadge();
                                        MainActivity.BADGE = true;
                                        MainActivity.showBadge(MainActivity.CART_COUNT + "", getActivity());
                                    }

                                }
                            }

                        } else {
                            conn.showAlertDialog(getActivity(), "Error!", response.optString("mSG"));

                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                        // Network or HTTP failures only show a toast; the badge and count are left
                        // unchanged.
                        Toast.makeText(getActivity(), R.string.servererror, Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();

                    }
                });

    }

    /**
     * Loads the brand and model filter tree for a product's add-on into addon_brand_list and the
     * brand spinner. The reply must have sTATUS "SUCCESS" and mSG "Filter Available"; any other
     * successful message hides the add-on section.
     */
    public void AddOnProductFilterAPI(String productID) {
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("product_id", productID + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .authenticator(new Authenticator() {
                    @Override
                    public Request authenticate(Route route, Response response) throws IOException {
                        return response.request().newBuilder().build();
                    }
                })
                .build();

        AndroidNetworking.post(Url.ADD_ON_PRODUCT)
                .setTag("test")
                .addJSONObjectBody(jsonBody)
                .setOkHttpClient(okHttpClient)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        progressDialog.dismiss();

                        if (response.optString("sTATUS").equals("SUCCESS")) {
                            if(response.optString("mSG").equals("Filter Available")){

                                try {
                                    JSONArray jsonArray=response.getJSONArray("filter_list");

                                    // As with the models, the labels and adapter are rebuilt after
                                    // each brand is appended, and the last pass is kept. For
                                    // brands A and B the spinner ends with [placeholder, A, B].
                                    // New brands are appended, so the list must be empty
                                    // beforehand.
                                    for (int i=0;i<jsonArray.length();i++){

                                        addon_brand_list.add(jsonArray.getJSONObject(i));

                                        spin_brand= new String[addon_brand_list.size()+1];
                                        spin_brand[0] = "Select car brand";
                                        int kpos=1;
                                        for (int j=0;j<addon_brand_list.size();j++){

                                            spin_brand[kpos] = addon_brand_list.get(j).getString("name");
                                            kpos++;
                                        }

                                        SpinAdapter dataAdapter = new SpinAdapter(getActivity(), spin_brand);
                                        spin_addon_brand.setAdapter(dataAdapter);



                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }catch (NullPointerException e){
                                    e.printStackTrace();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }else {

                                ly_add_on.setVisibility(View.GONE);
                            }
                        } else {
                            conn.showAlertDialog(getActivity(), "Error!", response.optString("mSG"));

                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                        Toast.makeText(getActivity(), R.string.servererror, Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();

                    }
                });

    }

    /**
     * Reads the signed-in user's id from shared preferences.
     */
    private int getUSERID() {

        int user_id = 0;

        try {

            // Preferences file "USER" is opened private. A missing key or any
            // exception yields 0, which every caller treats as signed out.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Config.MY_PREFS_NAME, Context.MODE_PRIVATE);
            user_id = sharedPreferences.getInt("USERID", 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return user_id;

    }

    public void setRate() {
        // rate is compared as a whole-number string from "1" to "5". Any other value, such as ""
        // or "4.5", sets all five stars to the empty icon.
        // Clear stars left from a product shown before
        im_star1.setBackgroundResource(R.drawable.ic_star);
        im_star2.setBackgroundResource(R.drawable.ic_star);
        im_star3.setBackgroundResource(R.drawable.ic_star);
        im_star4.setBackgroundResource(R.drawable.ic_star);
        im_star5.setBackgroundResource(R.drawable.ic_star);
        // For rate "3", stars one to three get the yellow background and four and five keep the
        // empty star set above.
        if (rate.equals("1")) {
            im_star1.setBackgroundResource(R.drawable.ic_star_yellow);

        } else if (rate.equals("2")) {
            im_star1.setBackgroundResource(R.drawable.ic_star_yellow);
            im_star2.setBackgroundResource(R.drawable.ic_star_yellow);

        } else if (rate.equals("3")) {
            im_star1.setBackgroundResource(R.drawable.ic_star_yellow);
            im_star2.setBackgroundResource(R.drawable.ic_star_yellow);
            im_star3.setBackgroundResource(R.drawable.ic_star_yellow);

        } else if (rate.equals("4")) {
            im_star1.setBackgroundResource(R.drawable.ic_star_yellow);
            im_star2.setBackgroundResource(R.drawable.ic_star_yellow);
            im_star3.setBackgroundResource(R.drawable.ic_star_yellow);
            im_star4.setBackgroundResource(R.drawable.ic_star_yellow);

        } else if (rate.equals("5")) {
            im_star1.setBackgroundResource(R.drawable.ic_star_yellow);
            im_star2.setBackgroundResource(R.drawable.ic_star_yellow);
            im_star3.setBackgroundResource(R.drawable.ic_star_yellow);
            im_star4.setBackgroundResource(R.drawable.ic_star_yellow);
            im_star5.setBackgroundResource(R.drawable.ic_star_yellow);

        } else {
            im_star1.setBackgroundResource(R.drawable.ic_star);
            im_star2.setBackgroundResource(R.drawable.ic_star);
            im_star3.setBackgroundResource(R.drawable.ic_star);
            im_star4.setBackgroundResource(R.drawable.ic_star);
            im_star5.setBackgroundResource(R.drawable.ic_star);
        }
    }

    /**
     * Draws the view onto an ARGB_8888 bitmap of the given size, over the view's background or
     * over white when it has none. Height comes before width in the parameters, and they are
     * passed to createBitmap in its own width-then-height order.
     */
    private Bitmap getBitmapFromView(View v, int height, int width) {
        final Bitmap returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(returnedBitmap);
        final Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(c);
        } else {
            c.drawColor(Color.WHITE);
        }
        v.draw(c);
        return returnedBitmap;
    }

    /**
     * Saves the bitmap to the fixed share file and then starts the share with the name and link of
     * the last loaded product. IO and JSON errors are logged and no share starts.
     */
    private void storeImage(Bitmap bitmap) {
        File pictureFile = getOutputMediaFile();
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // PNG is lossless, so Android ignores the quality argument of 0 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
            fos.close();
            // The product name and link come from product, which is the product_list of the
            // last successful detail load, so a share started before any load fails with a
            // JSONException.
            shareImage(product.getString("product_name"), product.getString("producturl"));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the share file path under the app's folder on external storage and creates the folder
     * if needed. The name is fixed, so each share overwrites the previous image. It returns null
     * when the folder cannot be created.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir =
                new File(Environment.getExternalStorageDirectory()
                        + "/Android/data/"
                        + getActivity().getPackageName()
                        + "/Files");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("ddMM_HHmm").format(new Date());
        File mediaFile;
        mediaFile = new File(mediaStorageDir.getPath()
                + File.separator
                + "screen.jpg");
        return mediaFile;
    }

    /**
     * Sends the saved image with the product name and link. Nothing happens when the file is
     * missing.
     */
    public void shareImage(String productName, String productURL) {
        File yourDir = new File(
                Environment.getExternalStorageDirectory()
                        + "/Android/data/"
                        + getActivity().getPackageName()
                        + "/Files");
        File imgFile = new File(yourDir, "screen.jpg");

        if (imgFile.exists()) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // getUriForFile needs a FileProvider declared with the package name plus
            // ".fileprovider" as its authority. The read-grant flag lets the receiving app open
            // the content URI.
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(),
                    getActivity().getPackageName() + ".fileprovider", imgFile));
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Talbelor");
            sendIntent.putExtra(Intent.EXTRA_TEXT, productName + "\n\n" + productURL);
            sendIntent.setType("image/jpeg");
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.app_name)));
        }
    }

    /**
     * Explains the denied storage permission and, on Okay, opens this app's system settings page
     * so the user can grant it there.
     */
    public void permissionalertDialog() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Permission Required");
        alert.setMessage("Talbelor App needs storage permission for this. Please allow this permission on the next screen.");
        alert.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getActivity().getPackageName(), null)));
            }
        });
        final AlertDialog alertDialog = alert.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 100, from the share tap, is handled. The tap only requests permission
        // after an image has loaded, so image_list.get(0) exists.
        switch (requestCode) {
            case 100: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    shareItem(Url.BASE_URL + image_list.get(0));

                } else {

                    permissionalertDialog();
                }

            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RatingActivity reports a sent review with resultCode 2; any other result, such as
        // cancelling, shows nothing.
        if (requestCode == REVIEW) {
            if (resultCode == 2) {

                conn.showAlertDialog(getActivity(), "THANKS!", "Review sent successfully! Thanks for your review.");

            }
        }
    }

    /**
     * A title-less dialog that shows a single bitmap in the dialog_screen layout.
     */
    public class ScreenDialog extends Dialog {
        Activity activity;
        ImageView im_screen;
        Bitmap bitmap;

        public ScreenDialog(@NonNull Activity activity, Bitmap bitmap) {
            super(activity);
            this.activity = activity;
            this.bitmap = bitmap;
        }

        @Override
        protected void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The no-title feature must be requested before setContentView, or the window throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_screen);
            im_screen = (ImageView) findViewById(R.id.im_screen);
            im_screen.setImageBitmap(bitmap);
        }
    }

    /**
     * Captures the whole scroll content as a bitmap, saves and shares it, then shows the capture
     * in a ScreenDialog.
     */
    class ScreenShotAsy extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The size comes from the scroll view's first child, so the bitmap covers the full
            // scrollable content and not only the visible part.
            bitmap = getBitmapFromView(scrollview,scrollview.getChildAt(0).getHeight(),scrollview.getChildAt(0).getWidth());
            storeImage(bitmap);
            return status;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // checkTrue decides whether the product and specification sections are left closed or
            // opened after the capture.
            if(!checkTrue){
                ex_product.setExpanded(false);
                ex_specific.setExpanded(false);
            }else {
                ex_product.setExpanded(true);
                ex_specific.setExpanded(true);
            }

            ly_list.setVisibility(View.VISIBLE);
            new ScreenDialog(getActivity(), bitmap).show();
            swipe_layout.setRefreshing(false);
        }
    }
}
