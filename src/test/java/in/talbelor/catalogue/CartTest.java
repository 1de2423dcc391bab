/*
 * Runs customer 1's seeded cart through the shopping screens with Robolectric, checking the
 * screens and the backend's orders store after each step. It covers cart edits, wishlist moves and
 * removals, the shipping and billing address forms, coupons, paying through PaymentActivity, and
 * the My Orders list and detail. Child screens are started for a result and built separately;
 * submit, or a direct receiveResult, hands their code and intent back to MainActivity. Failures
 * are forced by routing an endpoint to "down", and races by holding a route or the AsyncTask
 * serial executor.
 */
package in.talbelor.catalogue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import in.talbelor.catalogue.activity.BillingAddressActivity;
import in.talbelor.catalogue.activity.CouponActivity;
import in.talbelor.catalogue.activity.DeliveryAddressActivity;
import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.activity.PaymentActivity;
import in.talbelor.catalogue.fragment.CheckOutFragment;
import in.talbelor.catalogue.fragment.MyOrderDetailFragment;
import in.talbelor.catalogue.fragment.MyOrderFragment;
import in.talbelor.catalogue.fragment.WishListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cart, wishlist, checkout addresses, coupon, payment and my orders (customer 1's seed). */
public class CartTest extends ShopTest {

    /**
     * Customer 1's live cart, mapping product id to quantity. It may be null once emptied, which
     * the pay test allows.
     */
    private Map<String, Integer> cart() {
        return backend.orders.carts.get("1");
    }

    /**
     * kind is "shipping" or "billing". The list is live, so tests can remove and re-add entries
     * without the app knowing.
     */
    private List<JSONObject> addresses(String kind) {
        return backend.orders.addresses.get(kind).get("1");
    }

    private View openCart(MainActivity main) {
        MainActivity.bottomNavigationView.setSelectedItemId(R.id.nav_cart);
        View v = current(main).getView();
        // Both must hold before the view is used: two rows, and the item count showing "2".
        idleUntil("cart rows", () -> count(v, R.id.recycle_cart) == 2 && text(v, R.id.tx_noitems).equals("2"));
        return v;
    }

    /** Cart tab, place order: the checkout screen with the seed's two addresses loaded. */
    private View checkout(MainActivity main) {
        View cart = openCart(main);
        // The seed's total is 2 × 399 for product 1 plus 650 for product 2; the cart test's later
        // totals follow from these prices.
        assertEquals("\u20b9 1448", text(cart, R.id.tx_total_amount));
        cart.findViewById(R.id.bt_place_order).performClick();
        Fragment f = current(main);
        assertTrue(f instanceof CheckOutFragment);
        View v = f.getView();
        assertEquals("2", text(v, R.id.tx_noitems));
        assertEquals("\u20b9 1448", text(v, R.id.tx_amount));
        idleUntil("addresses", () -> count(v, R.id.recycle_delivery) == 1 && count(v, R.id.recycle_billing) == 1);
        return v;
    }

    /** Taps a checkout link and starts the screen it asks for. */
    private <T extends Activity> T open(MainActivity main, View v, int link, Class<T> type, ShadowActivity.IntentForResult[] req) {
        v.findViewById(link).performClick();
        // Fails with a null request if the link started nothing for a result.
        req[0] = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), req[0].intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, req[0].intent).setup().visible().get();
    }

    /** Submits a form screen and hands its result back to the checkout screen. */
    private void submit(MainActivity main, Activity form, int button, ShadowActivity.IntentForResult req, int result) {
        // Waits for the form to finish, then hands back the code and intent it set, as the system
        // would for a real result.
        form.findViewById(button).performClick();
        idleUntil("form closes", form::isFinishing);
        assertEquals(result, shadowOf(form).getResultCode());
        shadowOf(main).receiveResult(req.intent, result, shadowOf(form).getResultIntent());
    }

    /**
     * Quantity edits and moves each change both the backend cart and the total shown. Product 1
     * costs 399 and product 2 costs 650.
     */
    @Test
    public void cartQuantityUpDownMoveToWishlistAndRemove() {
        MainActivity main = signedInMain(1);
        View v = openCart(main);
        assertEquals("Foam Car Shampoo", text(item(v, R.id.recycle_cart, 0), R.id.tx_name));
        assertEquals("2", text(item(v, R.id.recycle_cart, 0), R.id.tx_qty));
        assertEquals("\u20b9 1448", text(v, R.id.tx_total_amount));

        // Plus raises product 1 from 2 to 3, so the total goes from 1448 to 1448 + 399 = 1847.
        item(v, R.id.recycle_cart, 0).findViewById(R.id.imbt_add).performClick();
        idleUntil("quantity 3", () -> "\u20b9 1847".equals(text(v, R.id.tx_total_amount)));
        assertEquals(3, (int) cart().get("1"));
        assertEquals("3", text(item(v, R.id.recycle_cart, 0), R.id.tx_qty));
        item(v, R.id.recycle_cart, 0).findViewById(R.id.imbt_remove).performClick();
        idleUntil("quantity 2", () -> cart().get("1") == 2 && "\u20b9 1448".equals(text(v, R.id.tx_total_amount)));
        // quantity 1 does not go lower: no request
        item(v, R.id.recycle_cart, 1).findViewById(R.id.imbt_remove).performClick();
        // Idling gives any request that did start time to finish before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, (int) cart().get("2"));

        // Moving product 2 to the wishlist drops its 650, so 1448 − 650 = 798 remains.
        item(v, R.id.recycle_cart, 1).findViewById(R.id.tx_movtowish).performClick();
        idleUntil("moved", () -> "Product added to Wishlist".equals(dialogMessage()));
        assertFalse(cart().containsKey("2"));
        assertTrue(backend.orders.inWishlist("1", "2"));
        assertEquals(1, count(v, R.id.recycle_cart));
        assertEquals("\u20b9 798", text(v, R.id.tx_total_amount));

        item(v, R.id.recycle_cart, 0).findViewById(R.id.tx_remove).performClick();
        idleUntil("removed", () -> "Cart Remove Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(cart().isEmpty());
        // An empty cart shows the empty text, hides the place-order bar and sets the static cart
        // count to 0.
        assertEquals(View.VISIBLE, v.findViewById(R.id.tx_emplty).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ly_placeorder).getVisibility());
        assertEquals(0, MainActivity.CART_COUNT);
    }

    @Test
    public void wishlistMoveToCartRemoveOneAndRemoveAll() {
        // A second wishlist entry is seeded before main starts, so the list opens with two rows.
        backend.orders.wishlists.get("1").add("2");
        MainActivity main = signedInMain(1);
        // A count of 2 comes from the home screen's load, before the wishlist tab is opened.
        idleUntil("badge count from home", () -> MainActivity.CART_COUNT == 2);
        MainActivity.bottomNavigationView.setSelectedItemId(R.id.nav_heart);
        WishListFragment f = (WishListFragment) current(main);
        View v = f.getView();
        idleUntil("wishlist rows", () -> count(v, R.id.recycle_wishlist) == 2);
        assertEquals("Seat Organiser", text(item(v, R.id.recycle_wishlist, 0), R.id.tx_name));
        // two refreshes at once on a slow network list each row once, with no error
        slow("apis/view_bookmark_api.php");
        // Both reloads start before either reply arrives.
        f.checkInternet();
        f.checkInternet();
        drain();
        assertEquals(2, count(v, R.id.recycle_wishlist));
        assertNull(dialogMessage());

        // Moving product 4 adds it with quantity 1 and raises the count from 2 to 3.
        item(v, R.id.recycle_wishlist, 0).findViewById(R.id.tx_move_cart).performClick();
        idleUntil("in cart", () -> "Product Added To Cart Successfully".equals(dialogMessage()));
        assertEquals(1, (int) cart().get("4"));
        assertEquals(3, MainActivity.CART_COUNT);
        ShadowDialog.getLatestDialog().dismiss();
        // Moving the same product again raises its quantity to 2 but leaves CART_COUNT at 3, so
        // the count is of distinct products.
        item(v, R.id.recycle_wishlist, 0).findViewById(R.id.tx_move_cart).performClick();
        idleUntil("more of it", () -> "Quantity Updated Successfully".equals(dialogMessage()));
        assertEquals(2, (int) cart().get("4"));
        assertEquals(3, MainActivity.CART_COUNT);

        // The first row is product 4; the other row stays.
        item(v, R.id.recycle_wishlist, 0).findViewById(R.id.tx_remove).performClick();
        idleUntil("one removed", () -> "WishList Removed Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(backend.orders.inWishlist("1", "4"));
        assertEquals(1, count(v, R.id.recycle_wishlist));
        // the row now showing the undiscounted wax keeps no struck price from the removed one
        assertEquals("", text(item(v, R.id.recycle_wishlist, 0), R.id.tx_price) + text(item(v, R.id.recycle_wishlist, 0), R.id.tx_offer));

        // Delete-all asks for confirmation before sending anything.
        v.findViewById(R.id.bt_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("all removed", () -> "All WishList Removed Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(backend.orders.inWishlist("1", "2"));
        assertEquals(0, count(v, R.id.recycle_wishlist));
        assertEquals(View.VISIBLE, v.findViewById(R.id.tx_emplty).getVisibility());

        // a refresh that fails is told, not shown as an empty wishlist
        backend.route("apis/view_bookmark_api.php", r -> "down");
        f.checkInternet();
        idleUntil("refresh refused", () -> "Something went wrong. Please refresh again!".equals(dialogMessage()));
        // The list area stays visible instead of switching to the empty state.
        assertEquals(View.VISIBLE, v.findViewById(R.id.swipe_layout).getVisibility());
    }

    /**
     * Customer 1's seed has one wishlist row, product 4; each refused remove must leave both the
     * row and the backend entry.
     */
    @Test
    public void wishlistRemovesThatFailKeepTheRows() {
        MainActivity main = signedInMain(1);
        MainActivity.bottomNavigationView.setSelectedItemId(R.id.nav_heart);
        WishListFragment f = (WishListFragment) current(main);
        View v = f.getView();
        idleUntil("wishlist row", () -> count(v, R.id.recycle_wishlist) == 1);
        backend.route("apis/remove_all_bookmark.php", r -> "down");
        // The refused remove-all must leave the single row in place.
        v.findViewById(R.id.bt_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("remove all refused", () -> "Something went wrong! Please try again!".equals(dialogMessage()));
        assertEquals(1, count(v, R.id.recycle_wishlist));

        // A reload between the two attempts, so the single remove starts from a fresh list.
        f.checkInternet();
        idleUntil("reloaded", () -> count(v, R.id.recycle_wishlist) == 1);
        backend.route("apis/remove_bookmark_api.php", r -> "down");
        item(v, R.id.recycle_wishlist, 0).findViewById(R.id.tx_remove).performClick();
        idleUntil("remove refused", () -> "Something went wrong! Please try again!".equals(dialogMessage()));
        assertEquals(1, count(v, R.id.recycle_wishlist));
        assertTrue(backend.orders.inWishlist("1", "4"));
    }

    /**
     * Results of 2 from the address form count as success; each one makes the checkout reload its
     * address cards.
     */
    @Test
    public void shippingAddCopyingBillingThenEditAndDelete() throws Exception {
        MainActivity main = signedInMain(1);
        View v = checkout(main);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];

        DeliveryAddressActivity add = open(main, v, R.id.tx_add_ship, DeliveryAddressActivity.class, req);
        CheckBox copy = add.findViewById(R.id.ch_address);
        // Waits for both the copy box and the name filled in from the profile.
        idleUntil("profile and billing", () -> copy.getVisibility() == View.VISIBLE
                && "Demo User".equals(text(add.getWindow().getDecorView(), R.id.ed_name)));
        // Checking the box fills the form from the billing address, for example "5 FC Road".
        copy.setChecked(true);
        assertEquals("5 FC Road", text(add.getWindow().getDecorView(), R.id.ed_address));
        submit(main, add, R.id.bt_submit, req[0], 2);
        assertEquals("Shipping Address Added!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, addresses("shipping").size());
        // The new entry is appended, so index 1 holds the copied billing pincode.
        assertEquals("411004", addresses("shipping").get(1).getString("pincode"));
        idleUntil("two shipping addresses", () -> count(v, R.id.recycle_delivery) == 2);

        DeliveryAddressActivity edit = open(main, v, R.id.tx_edit_ship, DeliveryAddressActivity.class, req);
        View ev = edit.getWindow().getDecorView();
        assertEquals("12 MG Road", text(ev, R.id.ed_address));
        // A five-digit mobile is refused locally with a toast, and the form stays open.
        type(ev, R.id.ed_mobile, "98765");
        edit.findViewById(R.id.bt_submit).performClick();
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());
        type(ev, R.id.ed_mobile, "9876500000");
        type(ev, R.id.ed_landmark, "Behind Bus Stop");
        submit(main, edit, R.id.bt_submit, req[0], 2);
        assertEquals("Behind Bus Stop", addresses("shipping").get(0).getString("landmark"));
        assertEquals("9876500000", addresses("shipping").get(0).getString("phone_number"));

        idleUntil("reloaded", () -> count(v, R.id.recycle_delivery) == 2);
        // the second card, scrolled to, is the one deleted
        RecyclerView cards = v.findViewById(R.id.recycle_delivery);
        // Two seconds of looper time let the smooth scroll and snap settle before the link reads
        // the card in view.
        cards.smoothScrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        DeliveryAddressActivity del = open(main, v, R.id.tx_edit_ship, DeliveryAddressActivity.class, req);
        // Deleting goes through the same form screen's delete button, which also returns 2.
        submit(main, del, R.id.imbt_delete, req[0], 2);
        assertEquals(1, addresses("shipping").size());
        assertEquals("12 MG Road", addresses("shipping").get(0).getString("address"));
        idleUntil("one shipping address", () -> count(v, R.id.recycle_delivery) == 1);

        // with no shipping address left, the checkout's box copies the billing one
        DeliveryAddressActivity last = open(main, v, R.id.tx_edit_ship, DeliveryAddressActivity.class, req);
        // Deleting the only shipping address left empties the list.
        submit(main, last, R.id.imbt_delete, req[0], 2);
        CheckBox copyBill = v.findViewById(R.id.ch_ship_address);
        // The copy box appears once the shipping list is empty.
        idleUntil("copy offered", () -> count(v, R.id.recycle_delivery) == 0 && copyBill.getVisibility() == View.VISIBLE);
        copyBill.setChecked(true);
        SwipeRefreshLayout swipe = v.findViewById(R.id.swipe_layout);
        // Also waits for the refresh spinner to stop, so the reload after copying has ended.
        idleUntil("shipping copied", () -> count(v, R.id.recycle_delivery) == 1 && !swipe.isRefreshing());
        assertEquals(1, count(v, R.id.recycle_billing));
    }

    /**
     * Billing is the mirror of shipping: edit with local checks, delete, then copy the remaining
     * shipping address.
     */
    @Test
    public void billingEditShowsGstThenDeleteAndCopyShipping() throws Exception {
        MainActivity main = signedInMain(1);
        View v = checkout(main);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];

        BillingAddressActivity edit = open(main, v, R.id.tx_edit_bill, BillingAddressActivity.class, req);
        View ev = edit.getWindow().getDecorView();
        // The edit form is filled in with the saved GSTIN.
        assertEquals("27ABCDE1234F1Z5", text(ev, R.id.ed_gst));
        // A four-digit pincode is refused before any request, so the stored "411004" stays.
        type(ev, R.id.ed_pincode, "4110");
        edit.findViewById(R.id.bt_submit).performClick();
        assertEquals("Pincode must be 6 characters", ShadowToast.getTextOfLatestToast());
        assertEquals("411004", addresses("billing").get(0).getString("pincode"));
        type(ev, R.id.ed_pincode, "411005");
        type(ev, R.id.ed_gst, "29AAACB1234C1Z2");
        submit(main, edit, R.id.bt_submit, req[0], 2);
        assertEquals("Billing Address Updated!", ShadowToast.getTextOfLatestToast());
        assertEquals("411005", addresses("billing").get(0).getString("pincode"));
        assertEquals("29AAACB1234C1Z2", addresses("billing").get(0).getString("gstin"));

        idleUntil("reloaded", () -> count(v, R.id.recycle_billing) == 1);
        BillingAddressActivity del = open(main, v, R.id.tx_edit_bill, BillingAddressActivity.class, req);
        submit(main, del, R.id.imbt_delete, req[0], 2);
        // The billing list is now empty while shipping still has its one address to copy.
        assertTrue(addresses("billing").isEmpty());
        CheckBox copy = v.findViewById(R.id.ch_bill_address);
        idleUntil("copy offered", () -> count(v, R.id.recycle_billing) == 0 && copy.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, v.findViewById(R.id.tx_bill_empty).getVisibility());

        copy.setChecked(true);
        idleUntil("billing copied", () -> count(v, R.id.recycle_billing) == 1);
        assertEquals("12 MG Road", addresses("billing").get(0).getString("address"));
        // The copy box hides once a billing address exists.
        assertEquals(View.GONE, copy.getVisibility());
    }

    /**
     * An empty code is refused locally with a toast; an unknown code goes to the server and is
     * refused in a dialog while the coupon screen stays open.
     */
    @Test
    public void couponUnknownRefusedValidLowersAmount() {
        MainActivity main = signedInMain(1);
        View v = checkout(main);
        ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
        CouponActivity coupon = open(main, v, R.id.tx_coupon, CouponActivity.class, req);
        coupon.findViewById(R.id.bt_apply).performClick();
        assertEquals("Please enter your coupon code!", ShadowToast.getTextOfLatestToast());
        type(coupon.getWindow().getDecorView(), R.id.ed_coupon, "NOPE");
        coupon.findViewById(R.id.bt_apply).performClick();
        idleUntil("refused", () -> "Invalid Coupon Code".equals(dialogMessage()));
        assertFalse(coupon.isFinishing());

        type(coupon.getWindow().getDecorView(), R.id.ed_coupon, "SAVE10");
        // Result 3 carries the new amount as a string. The numbers fit a 10 percent discount
        // rounded down: 1448 − 144 = 1304, and the My Orders test shows 798 − 79 = 719.
        submit(main, coupon, R.id.bt_apply, req[0], 3);
        assertEquals("1304", shadowOf(coupon).getResultIntent().getStringExtra("DISCOUNT"));
        assertEquals("\u20b9 1304", text(v, R.id.tx_amount));
        // The coupon link's text changes to confirm the discount.
        assertEquals("Coupon Applied!", text(v, R.id.tx_coupon));
    }

    /**
     * Pay sends the order, the address and the car model; the order and its pending status exist
     * before the gateway opens, and only result 4 from PaymentActivity marks the purchase paid.
     */
    @Test
    public void payMakesPendingOrderGatewayAnswersUnpaidPaidAnswerOpensMyOrders() throws Exception {
        MainActivity main = signedInMain(1);
        View v = checkout(main);
        // Paying without a car model is refused before any order is made; the seed's 4 orders
        // remain.
        v.findViewById(R.id.bt_pay).performClick();
        assertEquals("Please enter your car model", dialogMessage());
        assertEquals(4, backend.orders.orders.size());

        type(v, R.id.ed_carmodel, "Swift");
        // the shipping address shown was deleted meanwhile: the refusal is told and the wait ends
        JSONObject ship = addresses("shipping").remove(0);
        // The server's refusal is shown as given.
        v.findViewById(R.id.bt_pay).performClick();
        idleUntil("refused", () -> "Address not found".equals(dialogMessage()));
        // No progress dialog is left showing after the refusal.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        ShadowDialog.getLatestDialog().dismiss();
        addresses("shipping").add(ship);
        v.findViewById(R.id.bt_pay).performClick();
        // peek waits without consuming the request; the get below takes it.
        idleUntil("payment screen", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), req.intent.getComponent().getClassName());
        // get(4) is the fifth order, the one this payment created, stored as pending before any
        // gateway answer.
        JSONObject order = backend.orders.orders.get(4);
        assertEquals("Payment Pending", order.getString("status"));
        assertEquals("Swift", order.getString("car_model"));
        // The cart is emptied when the order is made, not when payment succeeds.
        assertTrue(cart() == null || cart().isEmpty());
        String gateway = req.intent.getStringExtra("PaymentURL");
        assertEquals(backend.baseUrl() + "gateway/pay.php?order_id=ORD1005", gateway);

        // the gateway stand-in: its page takes no payment, its button comes back Failed
        String page = new String(new URL(gateway).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The page shows the amount, and &#8377; is the rupee sign. It holds no "Credit" marker,
        // so nothing on it can make checkReturn succeed.
        assertTrue(page.contains("&#8377; 1448"));
        assertFalse(page.contains("Credit"));
        // The first href on the page is the answer link fed to the client below.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(link.find());
        PaymentActivity unpaid = Robolectric.buildActivity(PaymentActivity.class, req.intent).setup().get();
        WebView web = unpaid.findViewById(R.id.webwiew);
        assertEquals(gateway, shadowOf(web).getLastLoadedUrl());
        // the unpaid answer page stays on screen
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        assertFalse(unpaid.isFinishing());
        assertNotEquals(4, shadowOf(unpaid).getResultCode());
        assertEquals("Payment Pending", backend.orders.orders.get(4).getString("status"));

        // a paid answer, which only a test can bring
        PaymentActivity paid = Robolectric.buildActivity(PaymentActivity.class, req.intent).setup().get();
        // The URL is fed to the client directly; checkReturn finds the marker, sets 4 and
        // finishes.
        WebView web2 = paid.findViewById(R.id.webwiew);
        shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2,
                backend.baseUrl() + "gateway/return.php?order_id=ORD1005&payment_status=Credit");
        assertEquals(4, shadowOf(paid).getResultCode());
        // MainActivity receives result 4 with a null intent. It toasts success, sets the cart
        // count to 0 and switches to My Orders.
        shadowOf(main).receiveResult(req.intent, 4, null);
        assertEquals("Payment Successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.CART_COUNT);
        View orders = current(main).getView();
        assertTrue(current(main) instanceof MyOrderFragment);
        // The default list grows from the seed's 2 orders to 3, with ORD1005 on top.
        idleUntil("new order listed", () -> count(orders, R.id.recycle_myorder) == 3);
        assertEquals("ORD1005", text(item(orders, R.id.recycle_myorder, 0), R.id.tx_orderid));
    }

    @Test
    public void myOrdersFiltersAndPendingOrderRetry() throws Exception {
        MainActivity main = signedInMain(1);
        drawer(main, R.id.nav_myorder);
        View v = current(main).getView();
        // The default filter lists 2 orders, pending ORD1004 first.
        idleUntil("purchased orders", () -> count(v, R.id.recycle_myorder) == 2);
        assertEquals("ORD1004", text(item(v, R.id.recycle_myorder, 0), R.id.tx_orderid));
        assertEquals("Payment Pending", text(item(v, R.id.recycle_myorder, 0), R.id.tx_status));
        assertEquals("\u20b9 719", text(item(v, R.id.recycle_myorder, 1), R.id.tx_amount));
        Spinner filter = v.findViewById(R.id.spin_myorder);
        // Index 0 is never read, because the loop picks filters 1 and 2, and each lists one order.
        String[] expect = {null, "ORD1002", "ORD1001"};
        for (int i = 1; i <= 2; i++) {
            pick(filter, i);
            String id = expect[i];
            idleUntil("filter " + i, () -> count(v, R.id.recycle_myorder) == 1
                    && id.equals(text(item(v, R.id.recycle_myorder, 0), R.id.tx_orderid)));
        }
        // the filter changes again while a slow load (held back here) still runs: only the last
        // filter's orders show
        CompletableFuture<Void> slow = new CompletableFuture<>();
        // AsyncTasks run through execute() share this serial executor, so loads started by the
        // next two picks queue behind the blocker until it completes.
        AsyncTask.SERIAL_EXECUTOR.execute(slow::join);
        pick(filter, 1);
        pick(filter, 0);
        slow.complete(null);
        // The list must end on filter 0's two orders, not filter 1's single one.
        idleUntil("purchased again", () -> count(v, R.id.recycle_myorder) == 2
                && "ORD1004".equals(text(item(v, R.id.recycle_myorder, 0), R.id.tx_orderid)));

        item(v, R.id.recycle_myorder, 0).findViewById(R.id.ly_item).performClick();
        Fragment f = current(main);
        assertTrue(f instanceof MyOrderDetailFragment);
        View d = f.getView();
        idleUntil("order detail", () -> "Payment Pending".equals(text(d, R.id.tx_status)));
        assertEquals("ORD1004", text(d, R.id.tx_orderid));
        assertEquals("\u20b9 199", text(d, R.id.tx_pay_amount));
        assertEquals(1, count(d, R.id.recycle_purchase));
        // The retry button shows for the pending order and starts PaymentActivity directly, not
        // for a result.
        assertEquals(View.VISIBLE, d.findViewById(R.id.bt_retry).getVisibility());
        d.findViewById(R.id.bt_retry).performClick();
        Intent retry = shadowOf(main).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), retry.getComponent().getClassName());
        String gateway = retry.getStringExtra("PaymentURL");
        // Retry uses a different gateway address from checkout, keyed by the order id.
        assertEquals(backend.baseUrl() + "ccavRequestHandlerAps.php?oid=ORD1004", gateway);
        String page = new String(new URL(gateway).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page.contains("Order ORD1004") && page.contains("&#8377; 199"));

        // Back returns to the list, which loads again.
        main.onBackPressed();
        View back = current(main).getView();
        idleUntil("list back", () -> count(back, R.id.recycle_myorder) == 2);
        item(back, R.id.recycle_myorder, 1).findViewById(R.id.ly_item).performClick();
        View d2 = current(main).getView();
        idleUntil("purchased detail", () -> "Purchased".equals(text(d2, R.id.tx_status)));
        // A purchased order shows no retry button.
        assertEquals(View.GONE, d2.findViewById(R.id.bt_retry).getVisibility());
        // The coupon line gives the code and the amount taken off.
        assertEquals("SAVE10 (-\u20b9 79)", text(d2, R.id.tx_coupon));

        // another buyer's 1-star review takes product 1 from 5 to 3 stars; pull to refresh shows 3
        assertEquals(R.drawable.ic_star_yellow, bg(item(d2, R.id.recycle_purchase, 0), R.id.im_star5));
        // Customer 92 is another buyer; the app sees the review only when the pull reloads the
        // detail.
        backend.catalogue.reviews.put(new JSONObject().put("customer_id", "92").put("product_id", "1")
                .put("star_rating", 1));
        pull(d2);
        // Star 4 empty with star 3 yellow means exactly three stars are shown.
        idleUntil("3 stars", () -> count(d2, R.id.recycle_purchase) == 1
                && bg(item(d2, R.id.recycle_purchase, 0), R.id.im_star4) == R.drawable.ic_star);
        assertEquals(R.drawable.ic_star_yellow, bg(item(d2, R.id.recycle_purchase, 0), R.id.im_star3));
        // a failed refresh of the detail, then of the list, says so
        backend.route("apis/view_myorder_details.php", r -> "down");
        pull(d2);
        idleUntil("detail error", () -> "Something went wrong. Please refresh again!".equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        // Back to the list, which must load before its own refresh is broken.
        main.onBackPressed();
        View list = current(main).getView();
        idleUntil("list again", () -> count(list, R.id.recycle_myorder) == 2);
        backend.route("apis/view_myorder_list.php", r -> "down");
        // Picking a filter reloads the list through the broken route.
        pick(list.findViewById(R.id.spin_myorder), 1);
        idleUntil("list error", () -> "Something went wrong. Please refresh again!".equals(dialogMessage()));
    }
}
