/*
 * Hosts the catalogue's main screen. A bottom bar swaps base fragments into the content frame,
 * while drawer items and the toolbar bell push secondary screens on the back stack, hide the
 * toolbar and lock the drawer. The launching intent's userID decides guest ("0") or signed-in
 * behaviour: the drawer menu inflated and whether account tabs show the sign-in prompt. Static
 * fields hold navigation depth, the cart badge state and count, and the drawer, toolbar and bottom
 * bar, so they persist across instances. On creation it fetches the cart count for signed-in users
 * and sends the device's messaging token to the server.
 */
package in.talbelor.catalogue.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import in.talbelor.catalogue.R;
import in.talbelor.catalogue.constant.Config;
import in.talbelor.catalogue.constant.Url;
import in.talbelor.catalogue.fragment.CartFragment;
import in.talbelor.catalogue.fragment.DealOfferFragment;
import in.talbelor.catalogue.fragment.GiftZoneFragment;
import in.talbelor.catalogue.fragment.HomeFragment;
import in.talbelor.catalogue.fragment.MyOrderFragment;
import in.talbelor.catalogue.fragment.NotificationFragment;
import in.talbelor.catalogue.fragment.ProfileFragment;
import in.talbelor.catalogue.fragment.SearchFragment;
import in.talbelor.catalogue.fragment.UnSignInFragment;
import in.talbelor.catalogue.fragment.WishListFragment;
import in.talbelor.catalogue.utility.ConnectionDetector;
import in.talbelor.catalogue.utility.JSONParser;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    NavigationView navigationView;
    /**
     * Parsed from the "userID" extra; every access check compares it with 0, which marks a guest.
     */
    int uset_id;
    LinearLayout ly_content;
    ActionBarDrawerToggle toggle;
    public static DrawerLayout DRAWER;
    /**
     * Depth of back-stacked screens: 0 on a base tab, 1 after a drawer screen or the bell, 2 and 3
     * deeper. onBackPressed pops one level and steps it down by one; any bottom tab resets it to
     * 0.
     */
    public static int FRAG_POS=0;
    /**
     * Whether a badge view is attached to the cart item. showBadge adds a new view on each call,
     * so callers check this first to avoid stacking two badges.
     */
    public static boolean BADGE=false;
    ImageButton imbt_notif, imbt_drawer;
    TextView tx_tittle;
    ImageView im_tittle;

    JSONParser jsonParser;

    /**
     * Each fragment is created once per activity and reused on every switch, so revisiting a tab
     * replaces in the same instance.
     */
    HomeFragment homeFragment = new HomeFragment();
    SearchFragment searchFragment = new SearchFragment();
    CartFragment cartFragment = new CartFragment();
    WishListFragment wishListFragment = new WishListFragment();
    ProfileFragment profileFragment = new ProfileFragment();
    UnSignInFragment unSignInFragment = new UnSignInFragment();
    MyOrderFragment myOrderFragment = new MyOrderFragment();
    GiftZoneFragment giftZoneFragment=new GiftZoneFragment();
    DealOfferFragment dealOfferFragment=new DealOfferFragment();
    NotificationFragment notificationFragment=new NotificationFragment();

    /**
     * These instances serve only as class tokens; changeActivity uses just getClass() to build its
     * Intent.
     */
    PrivacyPolicyActivity privacyPolicyActivity = new PrivacyPolicyActivity();
    RefoundPolicyActivity refoundPolicyActivity = new RefoundPolicyActivity();
    TermsActivity termsActivity = new TermsActivity();
    SupportActivity supportActivity = new SupportActivity();
    CallUsActivity contactActivity = new CallUsActivity();

    public static BottomNavigationView bottomNavigationView;
    public static Toolbar TOOLBAR_MAIN;
    /**
     * These statics outlive the activity instance, so logout resets them for the next user.
     */
    public static int CART_COUNT = 0;
    String response="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setUIElements();
        // Must run before setMenu and checkBadge, which both read uset_id; setUIElements must run
        // before setDrawer, which uses DRAWER.
        getIntentValue();
        setDrawer();
        setMenu();
        checkBadge();


        // Home is committed without a back-stack entry, so it is the base that back leaves the
        // activity from.
        ChangeFragment(homeFragment);
        onClicks();
        // A push notification's tap opens the notification screen as the toolbar bell does.
        if (getIntent().getBooleanExtra("notifications", false))
            imbt_notif.performClick();

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (task.isSuccessful()) {
                            // String concatenation turns a null token into the text "null" rather
                            // than throwing.
                            String deviceToken = "" + task.getResult().getToken();
                            String deviceId = Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            // Registration is sent for guests and signed-in users alike; its reply
                            // and errors are ignored.
                            FCMTokenAPI(deviceToken, deviceId);
                        }
                    }
                });

    }

    public void setUIElements() {
        TOOLBAR_MAIN = findViewById(R.id.toolbar);
        DRAWER = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.nav_view);
        ly_content = findViewById(R.id.content);
        imbt_drawer = findViewById(R.id.imbt_drawer);
        imbt_notif = findViewById(R.id.imbt_notif);
        tx_tittle = findViewById(R.id.tx_tittle);
        im_tittle = findViewById(R.id.im_tittle);
        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigationView = findViewById(R.id.bottom_nav_view);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    public void setMenu() {
        // Guests and signed-in users get different menu resources; onNavigationItemSelected
        // handles ids from whichever one is inflated.
        if (uset_id == 0) {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.drawer_menu_unsign);
        } else {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.drawer_menu);
        }
    }

    public void getIntentValue(){
        // Precondition: the intent carries "userID" as a decimal string. A missing extra passes
        // null to Integer.parseInt, which throws NumberFormatException and onCreate fails.
        uset_id= Integer.parseInt(getIntent().getStringExtra("userID"));
    }

    public void checkBadge(){
        // Guests never request a count, and offline users get no request, so the badge stays
        // hidden until GetBadgeAPI reports a non-zero count.
        if(uset_id!=0){
            ConnectionDetector connectionDetector = new ConnectionDetector(this);
            boolean value = connectionDetector.isConnectingToInternet();
            jsonParser = new JSONParser();
            if (value) {
                GetBadgeAPI();
            }
        }
    }

    public void setDrawer() {
        // A transparent scrim and no elevation let the scaled content beside the drawer stay
        // visible while it opens.
        DRAWER.setScrimColor(Color.TRANSPARENT);
        DRAWER.setDrawerElevation(0);

        toggle = new ActionBarDrawerToggle(this, DRAWER, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            // With a factor of 6 the content shrinks to 1 - 1/6, about 0.83 of its size, when the
            // drawer is fully open.
            private float scaleFactor = 6f;

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Example: a 300 px drawer at slideOffset 0.5 moves the content 150 px and scales
                // it to 1 - 0.5/6, about 0.917.
                float slideX = drawerView.getWidth() * slideOffset;
                ly_content.setTranslationX(slideX);
                ly_content.setScaleX(1 - (slideOffset / scaleFactor));
                ly_content.setScaleY(1 - (slideOffset / scaleFactor));
            }
        };
        DRAWER.addDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * Static so any class can call it, but it needs bottomNavigationView set by setUIElements. The
     * parent passed to inflate only supplies layout params, since attachToRoot is false; the view
     * is then added to the cart item.
     */
    public static void showBadge(String text, Activity activity) {
        BottomNavigationItemView itemView = bottomNavigationView
                .findViewById(R.id.nav_cart);
        View badge = LayoutInflater.from(activity).
                inflate(R.layout.layout_badge, bottomNavigationView, false);
        TextView text_view = badge.findViewById(R.id.badge_text_view);
        text_view.setText(text);
        itemView.addView(badge);
    }

    public static void removeBadge() {
        BottomNavigationItemView itemView = bottomNavigationView
                .findViewById(R.id.nav_cart);
        // the badge added by showBadge is the third child of the cart item view
        itemView.removeViewAt(2);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Every tab drops the back-stacked screens, restores the toolbar and unlocks the
            // drawer, undoing what those screens set.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FRAG_POS = 0;
            TOOLBAR_MAIN.setVisibility(View.VISIBLE);
            DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // Search and home are open to guests; cart, wishlist and profile show the sign-in
            // prompt to guests. Each signed-in non-cart tab restores a hidden badge, so leaving
            // the cart with CART_COUNT 3 shows "3" again.
            switch (item.getItemId()) {
                case R.id.nav_search:
                    ChangeFragment(searchFragment);
                    tx_tittle.setText("Search");
                    im_tittle.setVisibility(View.GONE);
                    if (uset_id != 0 && !BADGE && CART_COUNT != 0) {
                        BADGE = true;
                        showBadge("" + CART_COUNT, MainActivity.this);
                    }
                    return true;

                case R.id.nav_cart:
                    if (uset_id == 0) {
                        ChangeFragment(unSignInFragment);
                        tx_tittle.setText("");
                        im_tittle.setVisibility(View.VISIBLE);
                    } else {
                        // The badge is taken down while the cart itself is showing.
                        if (uset_id != 0 && BADGE) {
                            BADGE = false;
                            removeBadge();
                        }
                        ChangeFragment(cartFragment);
                        tx_tittle.setText("Cart");
                        im_tittle.setVisibility(View.GONE);
                    }
                    return true;
                case R.id.nav_heart:
                    if (uset_id == 0) {
                        ChangeFragment(unSignInFragment);
                        tx_tittle.setText("");
                        im_tittle.setVisibility(View.VISIBLE);
                    } else {
                        if (uset_id != 0 && !BADGE && CART_COUNT != 0) {
                            BADGE = true;
                            showBadge("" + CART_COUNT, MainActivity.this);
                        }
                        ChangeFragment(wishListFragment);
                        tx_tittle.setText("Wishlist");
                        im_tittle.setVisibility(View.GONE);
                    }
                    return true;
                case R.id.nav_profile:
                    if (uset_id == 0) {
                        ChangeFragment(unSignInFragment);
                        tx_tittle.setText("");
                        im_tittle.setVisibility(View.VISIBLE);
                    } else {
                        if (uset_id != 0 && !BADGE && CART_COUNT != 0) {
                            BADGE = true;
                            showBadge("" + CART_COUNT, MainActivity.this);
                        }
                        ChangeFragment(profileFragment);
                        tx_tittle.setText("Profile");
                        im_tittle.setVisibility(View.GONE);
                    }
                    return true;
                case R.id.nav_home:
                    ChangeFragment(homeFragment);
                    tx_tittle.setText("");
                    im_tittle.setVisibility(View.VISIBLE);
                    if (uset_id != 0 && !BADGE && CART_COUNT != 0) {
                        BADGE = true;
                        showBadge("" + CART_COUNT, MainActivity.this);
                    }
                    return true;
            }
            // Returning false for an unknown id tells the bottom bar not to mark the item
            // selected.
            return false;
        }
    };

    public void changeActivity(final Activity activity) {
        // The Handler posts to the main thread; because onNavigationItemSelected closes the drawer
        // right after this call, the new activity starts 250 ms after the close begins.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MainActivity.this, activity.getClass());
                startActivity(intent);
            }
        }, 250);
    }

    public void ChangeFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // No back-stack entry: switching base tabs can't be undone with back, which instead leaves
        // the activity.
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    public void ChangeFragment2(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        // The back-stack entry lets popBackStack in onBackPressed restore the fragment underneath.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void onClicks() {
        imbt_notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bell pushes notifications as a depth-1 screen with its own header, so the
                // toolbar is hidden and the drawer locked shut.
                ChangeFragment2(notificationFragment);
                TOOLBAR_MAIN.setVisibility(View.GONE);
                DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                MainActivity.FRAG_POS = 1;
            }
        });

        imbt_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DRAWER.openDrawer(Gravity.START);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then unwinds by FRAG_POS, and only at depth 0
        // finishes. Example: at depth 2, back pops and keeps the toolbar hidden (depth 1); the
        // next back pops, shows the toolbar, unlocks the drawer and sets 0.
        if (DRAWER.isDrawerOpen(GravityCompat.START)) {
            DRAWER.closeDrawer(GravityCompat.START);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            if (MainActivity.FRAG_POS == 1) {
                fm.popBackStack();
                TOOLBAR_MAIN.setVisibility(View.VISIBLE);
                MainActivity.FRAG_POS = 0;
                DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else if (MainActivity.FRAG_POS == 2) {
                fm.popBackStack();
                // Levels 2 and 3 keep the toolbar hidden and the drawer locked, since a lower
                // hidden-toolbar screen is still showing.
                TOOLBAR_MAIN.setVisibility(View.GONE);
                MainActivity.FRAG_POS = 1;
            } else if (MainActivity.FRAG_POS == 3) {
                fm.popBackStack();
                TOOLBAR_MAIN.setVisibility(View.GONE);
                MainActivity.FRAG_POS = 2;
            } else {
                super.onBackPressed();
            }

        }

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        int id = menuItem.getItemId();
        // These three items push a depth-1 screen just as the bell does, hiding the toolbar and
        // locking the drawer.
        if (id == R.id.nav_myorder) {
            ChangeFragment2(myOrderFragment);
            TOOLBAR_MAIN.setVisibility(View.GONE);
            DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            FRAG_POS = 1;
        } else if (id == R.id.nav_deal) {
            ChangeFragment2(dealOfferFragment);
            TOOLBAR_MAIN.setVisibility(View.GONE);
            DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            FRAG_POS = 1;
        } else if (id == R.id.nav_gift) {
            ChangeFragment2(giftZoneFragment);
            TOOLBAR_MAIN.setVisibility(View.GONE);
            DRAWER.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            FRAG_POS = 1;
        } else if (id == R.id.nav_login) {
            startActivity(new Intent(this, SignInActivity.class));
            // Finishing removes this screen from the task, so back from sign-in doesn't return to
            // the guest main screen.
            finish();
        } else if (id == R.id.nav_privacy) {
            changeActivity(privacyPolicyActivity);
        } else if (id == R.id.nav_refound_privacy) {
            changeActivity(refoundPolicyActivity);
        } else if (id == R.id.nav_terms) {
            changeActivity(termsActivity);
        } else if (id == R.id.nav_support) {
            if (uset_id == 0) {
                // For guests the sign-in prompt replaces the base fragment without changing the
                // selected bottom tab.
                ChangeFragment(unSignInFragment);
            } else {
                changeActivity(supportActivity);
            }
        } else if (id == R.id.nav_contact) {
            changeActivity(contactActivity);
        } else if (id == R.id.nav_logout) {
            logoutDialog(MainActivity.this);
        }
        // The drawer closes for every item, including logout, whose dialog stays open over it.
        DRAWER.closeDrawer(GravityCompat.START);
        return true;
    }

    private void storeID(int id) {
        // commit() writes synchronously, so the stored id is saved before sign-in starts; 0 marks
        // no signed-in user.
        SharedPreferences pref = getSharedPreferences(Config.MY_PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("USERID", id);
        editor.commit();
    }

    public void logoutDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("LOGOUT");
        builder.setMessage("Are you sure want to logout?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                storeID(0);
                // The statics outlive this instance, so they are cleared here for the next user.
                BADGE = false;
                CART_COUNT = 0;
                Intent intent = new Intent(MainActivity.this, SignInActivity.class);
                startActivity(intent);
                finish();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    //=================================================Get Badge===================================//

    public void GetBadgeAPI() {
        // The body carries the numeric customer id; only the "cart_count" field of the reply is
        // read.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("customer_id", uset_id);
            // On a 401 reply the authenticator rebuilds and returns the same request, so it is
            // retried without added credentials.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .authenticator(new Authenticator() {
                        @Override
                        public Request authenticate(Route route, Response response) throws IOException {
                            return response.request().newBuilder().build();
                        }
                    })
                    .build();
            AndroidNetworking.post(Url.HOME_PAGE)
                    .setTag("test")
                    .addJSONObjectBody(jsonBody) // posting json
                    .setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // org.json's getInt also accepts a numeric string, so
                                // {"cart_count":"4"} sets CART_COUNT to 4 and shows "4". A count
                                // of 0 leaves the badge hidden; a missing field throws and is
                                // caught here.
                                if (response.getInt("cart_count") != 0) {
                                    CART_COUNT = Integer.parseInt(response.getString("cart_count"));
                                    showBadge("" + CART_COUNT, MainActivity.this);
                                    BADGE = true;
                                }

                            } catch (Exception e) {

                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(ANError error) {
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void FCMTokenAPI(String token, String mDeviceId) {
        JSONObject jsonBody = new JSONObject();
        try {
            // The body pairs the messaging token with the device's ANDROID_ID so the server can
            // tie both to this device.
            jsonBody.put("gcm_id", token);
            jsonBody.put("device_unid", mDeviceId);

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .authenticator(new Authenticator() {
                        @Override
                        public Request authenticate(Route route, Response response) throws IOException {
                            return response.request().newBuilder().build();
                        }
                    })
                    .build();
            AndroidNetworking.post(Url.DEVICE_REGISTER)
                    .setTag("test")
                    .addJSONObjectBody(jsonBody) // posting json
                    .setOkHttpClient(okHttpClient)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                        }

                        @Override
                        public void onError(ANError error) {
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
