/*
 * Drives the account screens through Robolectric against the backend field inherited from
 * ShopTest. Each step types into fields or clicks, then waits with idleUntil for a toast, a
 * started activity, a dialog or a backend change, because requests finish off the main thread.
 * Routes are swapped per test to return "down", a reply no screen can parse, so each error path is
 * reached. The backend's outbox, accounts and devices are read back to check what the app sent.
 * Activities are built one by one, so results between them are handed over with receiveResult.
 */
package in.talbelor.catalogue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import in.talbelor.catalogue.activity.ForgotActivity;
import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.activity.MobileActivity;
import in.talbelor.catalogue.activity.OTPActivity;
import in.talbelor.catalogue.activity.SignInActivity;
import in.talbelor.catalogue.activity.SignUpActivity;
import in.talbelor.catalogue.firebase.MyFirebaseMessagingService;
import in.talbelor.catalogue.fragment.NotificationFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, sign up with OTP, forgot password, logout, profile, mobile change and push messages. */
public class AccountTest extends ShopTest {

    /**
     * Tests write "USERID" here and expect SignInActivity to read it, as
     * storedIdSkipsSignInAndGuestSkips shows.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER", Context.MODE_PRIVATE);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Checks the latest toast's text, so it can't tell a new toast from an earlier one with the
     * same words; successive taps in these tests expect different texts.
     */
    private void tap(Activity a, int id, String toast) {
        a.findViewById(id).performClick();
        idleUntil("toast " + toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The one-element array lets the lambda keep the intent it pops. getNextStartedActivity
     * removes the intent from the queue, so each start is seen only once.
     */
    private Intent started(Activity a, Class<?> type) {
        Intent[] next = new Intent[1];
        idleUntil("start of " + type.getSimpleName(), () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        // Fails if a different screen was started first.
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** The code of the latest OTP in the outbox. */
    private static String otp() {
        // Takes the last 6 characters of the newest outbox entry, so the message must end with the
        // code.
        String last = backend.outbox.get(backend.outbox.size() - 1);
        return last.substring(last.length() - 6);
    }

    /** Enters a wrong OTP, then the latest one; true when the OTP screen closes with result 2. */
    private boolean verify(OTPActivity o) {
        // A wrong code must first be refused with the "Invalid OTP" toast before the real code is
        // entered.
        type(o, R.id.ed_otp, "000000");
        tap(o, R.id.bt_submit, "Invalid OTP");
        type(o, R.id.ed_otp, otp());
        o.findViewById(R.id.bt_submit).performClick();
        // Waits for the screen to finish, because checking the code takes a request; the caller
        // then reads the code it set.
        idleUntil("OTP screen closing", o::isFinishing);
        return shadowOf(o).getResultCode() == 2;
    }

    /**
     * Local checks come first and stop at the first failure; only a valid form reaches the server,
     * whose answer decides between its own message, the generic one and main.
     */
    @Test
    public void signInChecksFieldsAndPasswordThenStoresTheId() {
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Both fields are empty, and the email pattern fails before the password is looked at.
        tap(a, R.id.bt_sign_in, "Please enter valid email address");
        type(a, R.id.ed_email, "Demo@Shop.Example");
        // "wrongpass" has 9 characters, so it passes the local check and is refused by the server.
        // The mixed-case email still signs in as customer 1 below, so the backend's email match
        // ignores case.
        type(a, R.id.ed_pass, "wrongpass");
        tap(a, R.id.bt_sign_in, "Invalid email or password");
        type(a, R.id.ed_pass, "demo1234");
        a.findViewById(R.id.bt_sign_in).performClick();
        // The id arrives as the string "1" and is also stored as the int 1.
        assertEquals("1", started(a, MainActivity.class).getStringExtra("userID"));
        assertEquals(1, prefs().getInt("USERID", 0));

        // Clearing the stored id makes the new activity show the form instead of jumping to main.
        prefs().edit().putInt("USERID", 0).commit();
        a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // A reply that is not JSON leaves responseJson null, which selects the generic message.
        backend.route("apis/customer_login_api.php", r -> "down");
        type(a, R.id.ed_email, "demo@shop.example");
        type(a, R.id.ed_pass, "demo1234");
        tap(a, R.id.bt_sign_in, "Something went wrong! Please try again!");
    }

    @Test
    public void storedIdSkipsSignInAndGuestSkips() {
        // With id 1 stored, onCreate opens main before building any layout, so no click is needed.
        prefs().edit().putInt("USERID", 1).commit();
        SignInActivity a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        assertEquals("1", started(a, MainActivity.class).getStringExtra("userID"));
        assertTrue(a.isFinishing());

        prefs().edit().putInt("USERID", 0).commit();
        a = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Skip passes 0, the guest id, and stores nothing.
        a.findViewById(R.id.tx_skip).performClick();
        assertEquals("0", started(a, MainActivity.class).getStringExtra("userID"));
    }

    @Test
    public void signUpVerifiesTheMobileByOtpAndOpensMain() throws Exception {
        SignUpActivity s = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(s, R.id.ed_name, "New Buyer");
        type(s, R.id.ed_email, "buyer@mail.shop-1.example");
        type(s, R.id.ed_mobile, "9000000001");
        type(s, R.id.ed_pass, "secret1");
        // A mismatched confirmation is refused before any request is sent.
        type(s, R.id.ed_con_pass, "secret2");
        type(s, R.id.ed_city, "Goa");
        tap(s, R.id.bt_sign_up, "Password mismatch!");
        type(s, R.id.ed_con_pass, "secret1");
        s.findViewById(R.id.bt_sign_up).performClick();
        // Signing up creates an unverified customer at once and hands its id and mobile number to
        // the OTP screen.
        Intent otpIntent = started(s, OTPActivity.class);
        assertEquals("9000000001", otpIntent.getStringExtra("Mobile"));
        String id = otpIntent.getStringExtra("USERID");
        JSONObject customer = backend.accounts.customer(id);
        assertFalse(customer.getBoolean("verified"));
        // Once the first sign-up has started OTPActivity, a reply broken on a second tap shows the
        // generic message.
        backend.route("apis/customer_signup_api.php", r -> "down");
        tap(s, R.id.bt_sign_up, "Something went wrong! Please try again!");

        OTPActivity o = Robolectric.buildActivity(OTPActivity.class, otpIntent).setup().get();
        // Resending adds a second message, so otp() then reads the newer code.
        tap(o, R.id.tx_resent, "OTP sent successfully");
        assertEquals(2, backend.outbox.size());
        assertTrue(verify(o));
        // Only the correct code changes the stored flag.
        assertTrue(customer.getBoolean("verified"));

        // The screens were built separately, so the OTP screen's result 2 is fed to the sign-up
        // screen by hand; it then stores the id and opens main.
        shadowOf(s).receiveResult(otpIntent, 2, new Intent());
        assertEquals(id, started(s, MainActivity.class).getStringExtra("userID"));
        assertEquals(Integer.parseInt(id), prefs().getInt("USERID", 0));
    }

    @Test
    public void forgotPasswordMailsANewOne() throws Exception {
        ForgotActivity f = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        // An unknown address gets the server's message, and no screen is started.
        type(f, R.id.ed_email, "nobody@mail.shop-1.example");
        tap(f, R.id.bt_getpass, "Email id is not registered");
        type(f, R.id.ed_email, "demo@shop.example");
        tap(f, R.id.bt_getpass, "Your new password has been sent to your email");
        // Success goes back to sign in.
        started(f, SignInActivity.class);
        String mail = backend.outbox.get(0);
        assertTrue(mail.startsWith("demo@shop.example: "));
        // The mail ends with the customer's password as now stored, so the new password was both
        // saved and sent.
        assertTrue(mail.endsWith(backend.accounts.customer("1").getString("password")));
    }

    /**
     * BADGE and bottomNavigationView are static on MainActivity, so they outlive the activity that
     * logs out; this checks that customer 2 does not inherit customer 1's badge.
     */
    @Test
    public void logoutThenAnotherUserOpensTheCartTab() {
        MainActivity m = signedInMain(1);
        idleUntil("cart badge", () -> MainActivity.BADGE);
        // Logout asks first; the dialog's positive button confirms it.
        drawer(m, R.id.nav_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(m, SignInActivity.class);
        // A default of -1 shows the key was written as 0, not removed.
        assertEquals(0, prefs().getInt("USERID", -1));

        signedInMain(2);
        MainActivity.bottomNavigationView.setSelectedItemId(R.id.nav_cart);
        assertFalse(MainActivity.BADGE);
    }

    @Test
    public void profileShowsAndUpdatesThenChangesMobileWithOtp() throws Exception {
        MainActivity m = signedInMain(1);
        MainActivity.bottomNavigationView.setSelectedItemId(R.id.nav_profile);
        // Lets the fragment transaction run so the profile fields exist in the activity's views.
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = m.findViewById(R.id.ed_name), phone = m.findViewById(R.id.ed_phone);
        idleUntil("profile", () -> "Demo User".equals(name.getText().toString()));
        assertEquals("9876543210", phone.getText().toString());
        // A two-letter name is refused by the local name check, with no request.
        name.setText("ab");
        tap(m, R.id.bt_update, "Please enter valid Name!");
        name.setText("Demo Person");
        // The mixed-case email is stored exactly as typed, as the assertions below show.
        type(m, R.id.ed_email, "Demo.Person@mail.shop-1.example");
        tap(m, R.id.bt_update, "Profile Update Successfully!");
        assertEquals("Demo Person", backend.accounts.customer("1").getString("name"));
        assertEquals("Demo.Person@mail.shop-1.example", backend.accounts.customer("1").getString("email"));
        backend.route("apis/edit_customer_details_api.php", r -> "down");
        m.findViewById(R.id.bt_update).performClick();
        // A failed update is told in a dialog, not a toast, so dialogMessage is polled.
        idleUntil("update refused", () -> "Something went wrong! Please try again!".equals(dialogMessage()));

        // Tapping the phone field opens a separate mobile screen instead of editing the number in
        // place.
        phone.performClick();
        Intent mobileIntent = started(m, MobileActivity.class);
        MobileActivity mob = Robolectric.buildActivity(MobileActivity.class, mobileIntent).setup().get();
        type(mob, R.id.ed_mobile, "12345");
        // A five-digit number is refused before any request.
        tap(mob, R.id.bt_update, "Please enter valid mobile number!");
        type(mob, R.id.ed_mobile, "9555555555");
        mob.findViewById(R.id.bt_update).performClick();
        Intent otpIntent = started(mob, OTPActivity.class);
        // The old number stays until the OTP for the new one is verified.
        assertEquals("9876543210", backend.accounts.customer("1").getString("mobile"));
        backend.route("apis/update_mobile.php", r -> "down");
        mob.findViewById(R.id.bt_update).performClick();
        idleUntil("mobile change refused", () -> "Something went wrong! Please try again!".equals(dialogMessage()));
        assertTrue(verify(Robolectric.buildActivity(OTPActivity.class, otpIntent).setup().get()));
        assertEquals("9555555555", backend.accounts.customer("1").getString("mobile"));

        // Results are passed by hand down the chain: the OTP screen's 2 to the mobile screen,
        // which sets 2 itself, then the mobile screen's 2 to main, which shows the new number.
        shadowOf(mob).receiveResult(otpIntent, 2, new Intent());
        assertEquals(2, shadowOf(mob).getResultCode());
        shadowOf(m).receiveResult(mobileIntent, 2, new Intent());
        idleUntil("new mobile shown", () -> "9555555555".equals(phone.getText().toString()));
    }

    @Test
    public void profileRefreshFailsOfflineOrWhenLeft() throws Exception {
        MainActivity m = signedInMain(1);
        MainActivity.bottomNavigationView.setSelectedItemId(R.id.nav_profile);
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = m.findViewById(R.id.ed_name);
        idleUntil("profile", () -> "Demo User".equals(name.getText().toString()));
        SwipeRefreshLayout swipe = m.findViewById(R.id.swipe_layout);
        // With the reply broken, the pull's reload ends in the refresh error dialog.
        backend.route("apis/view_customer_details_api.php", r -> "down");
        pull(swipe);
        idleUntil("refresh refused", () -> "Something went wrong. Please refresh again!".equals(dialogMessage()));

        ConnectivityManager cm = m.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the pull stops at once, and the spinner is already off right
        // after it.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(swipe);
        assertFalse(swipe.isRefreshing());
        shadowOf(cm).setActiveNetworkInfo(online);

        // The user pulls, then leaves for Home before the profile's answer comes.
        CountDownLatch answer = new CountDownLatch(1);
        // The route blocks for up to 10 seconds on the latch, keeping the reply pending while the
        // tab changes.
        backend.route("apis/view_customer_details_api.php", r -> {
            answer.await(10, TimeUnit.SECONDS);
            return "down";
        });
        pull(swipe);
        MainActivity.bottomNavigationView.setSelectedItemId(R.id.nav_home);
        shadowOf(Looper.getMainLooper()).idle();
        // The reply is released after the profile has been left; home must still finish loading,
        // which shows the late failure does not stop the activity.
        answer.countDown();
        idleUntil("home loaded after the profile's answer", () -> m.findViewById(R.id.shimmer_feature).getVisibility() == View.GONE);
    }

    @Test
    public void pushTokenIsRegisteredAtStart() {
        // Fixes the device id the app sends with the token, so the backend's devices map can be
        // looked up by it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        signedInMain(0);
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        idleUntil("token held by the backend", () -> token.equals(backend.accounts.devices.get("a1b2c3d4e5f60718")));
    }

    @Test
    public void pushMessageOpensMainForTheSignedInUser() {
        // With user 1 stored, the notification's intent must carry "1".
        prefs().edit().putInt("USERID", 1).commit();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("shop@fcm.googleapis.com").addData("title", "Sale").addData("body", "20% off").build());
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Sale", all.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(all.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("userID"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Main opened from a notification starts on the notification fragment with the main
        // toolbar hidden and FRAG_POS set to 1.
        assertTrue(current(main) instanceof NotificationFragment);
        assertEquals(View.GONE, MainActivity.TOOLBAR_MAIN.getVisibility());
        assertEquals(1, MainActivity.FRAG_POS);

        // A message with no title still posts a notification, and the second one reuses the single
        // channel.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("shop@fcm.googleapis.com").addData("body", "New arrivals").build());
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        assertEquals(1, shadowOf(nm).getNotificationChannels().size());
    }
}
