/*
 * Drives the catalogue screens under Robolectric against the test backend from ShopTest. Each test
 * signs a user in, lets the main looper run until lists reach expected row counts, taps rows and
 * buttons, and then checks both the views and the backend's recorded state: cart, wishlist,
 * recently viewed and reviews. The private helpers build on each other: home waits for four
 * featured rows, and featured and interior both start from home. Races are staged in three ways:
 * by slowing or rerouting backend endpoints, by holding AsyncTask work on a PausedExecutorService
 * until runAll, or by blocking a reply on a latch until the screen has been left.
 */
package in.talbelor.catalogue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.activity.RatingActivity;
import in.talbelor.catalogue.activity.SignInActivity;
import in.talbelor.catalogue.activity.ViewManualActivity;
import in.talbelor.catalogue.fragment.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, category lists, search, product detail and what a product screen leads to. */
public class CatalogueTest extends ShopTest {

    /**
     * Runs every task queued on the main looper, so click handlers and posted UI updates finish
     * before the next assertion reads the views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * These lookups start from the activity's decor view, so they reach whatever fragment is
     * showing instead of one fragment's root.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static int count(Activity a, int list) {
        return count(a.getWindow().getDecorView(), list);
    }

    private static View row(Activity a, int list, int pos) {
        return item(a.getWindow().getDecorView(), list, pos);
    }

    /**
     * Assumes the row holds a tx_name TextView, as the product rows used here do.
     */
    private static String name(Activity a, int list, int pos) {
        return ((TextView) row(a, list, pos).findViewById(R.id.tx_name)).getText().toString();
    }

    /**
     * The click goes to the row's ly_item child, not the row view itself, and the looper is then
     * drained so the tap's screen change or load has started.
     */
    private static void tapRow(Activity a, int list, int pos) {
        row(a, list, pos).findViewById(R.id.ly_item).performClick();
        idle();
    }

    /**
     * Compares for exact equality with the current dialog message, so a different or earlier
     * message keeps the wait going.
     */
    private void dialogSays(String message) {
        idleUntil("dialog " + message, () -> message.equals(dialogMessage()));
    }

    /**
     * Signs the user in and returns only once four featured rows are bound; callers index those
     * rows, using positions 0 to 2.
     */
    private MainActivity home(int user) {
        MainActivity m = signedInMain(user);
        idleUntil("featured products", () -> count(m, R.id.recycle_feature) == 4);
        return m;
    }

    /** Opens the featured product at row from home and waits for its detail. */
    private MainActivity featured(int user, int row, String product) {
        // The wait first checks that tx_product_name exists, because the detail layout is absent
        // until the screen changes; matching the name also stops an earlier product's detail from
        // ending the wait.
        MainActivity m = home(user);
        tapRow(m, R.id.recycle_feature, row);
        idleUntil("detail of " + product, () -> m.findViewById(R.id.tx_product_name) != null
                && product.equals(text(m, R.id.tx_product_name)));
        return m;
    }

    /** Opens the Interior category from home. */
    private MainActivity interior(int user) {
        MainActivity m = home(user);
        idleUntil("categories", () -> count(m, R.id.recycle_category) == 4);
        // In this data, category row 1 is Interior. The wait needs both the title and five rows,
        // so a screen that shows the title before its list is bound does not end it.
        tapRow(m, R.id.recycle_category, 1);
        idleUntil("Interior products", () -> "Interior".equals(text(m, R.id.tx_name)) && count(m, R.id.recycle_category) == 5);
        return m;
    }

    @Test
    public void homeShowsFeaturedCategoriesBadgeAndWhatTheCustomerOpened() throws Exception {
        // User 1 has viewed nothing yet, which is why the recent list below starts with no rows.
        MainActivity m = home(1);
        assertEquals("Foam Car Shampoo", name(m, R.id.recycle_feature, 0));
        // Waits on the static MainActivity.BADGE flag before reading the badge, which must equal
        // the backend's cart count for user "1".
        idleUntil("cart badge", () -> MainActivity.BADGE);
        assertEquals("" + backend.orders.cartCount("1"), text(m, R.id.badge_text_view));
        assertEquals(0, count(m, R.id.recycle_recent));

        tapRow(m, R.id.recycle_feature, 1);
        idleUntil("detail", () -> m.findViewById(R.id.tx_product_name) != null
                && "Carnauba Wax Polish".equals(text(m, R.id.tx_product_name)));
        // Going back after opening product "2" records it as recently viewed, both in the home row
        // and in the backend list for user "1".
        m.findViewById(R.id.imbt_back).performClick();
        idleUntil("recently viewed", () -> m.findViewById(R.id.recycle_recent) != null && count(m, R.id.recycle_recent) == 1);
        assertEquals("Carnauba Wax Polish", name(m, R.id.recycle_recent, 0));
        assertEquals(Arrays.asList("2"), backend.catalogue.recent.get("1"));

        // a second pull before the first slow load is back shows no error
        slow("apis/home_screen_api.php");
        pull(m.findViewById(R.id.swipe_layout));
        pull(m.findViewById(R.id.swipe_layout));
        drain();
        assertNull(dialogMessage());
        // a reload that fails after a good one says so
        backend.route("apis/home_screen_api.php", r -> "down");
        pull(m.findViewById(R.id.swipe_layout));
        dialogSays("Something went wrong. Please refresh again!");
    }

    @Test
    public void categoryFiltersBySubcategoryAndSortsByPrice() throws Exception {
        MainActivity m = interior(0);
        // Interior's subcategory spinner has three entries: entry 0 lists all five products, entry
        // 1 four seat covers and entry 2 one organiser.
        Spinner sub = m.findViewById(R.id.spin_cat);
        assertEquals(3, sub.getCount());
        pick(sub, 2);
        idleUntil("Organisers only", () -> count(m, R.id.recycle_category) == 1);
        assertEquals("Seat Organiser", name(m, R.id.recycle_category, 0));
        pick(sub, 1);
        idleUntil("Seat Covers only", () -> count(m, R.id.recycle_category) == 4);
        // rows without a discount keep no struck price or offer from a product shown before
        for (int i = 0; i < 4; i++) {
            View r = row(m, R.id.recycle_category, i);
            boolean plain = Arrays.asList("Seat Cover for Swift", "Seat Cover for i20").contains(text(r, R.id.tx_name));
            // Joining the two labels gives an empty string only when both are empty, so one check
            // covers the struck price and the offer together.
            assertEquals(plain, (text(r, R.id.tx_price) + text(r, R.id.tx_off)).isEmpty());
        }
        pick(sub, 0);
        idleUntil("all again", () -> count(m, R.id.recycle_category) == 5);
        // Each sort takes effect inside performClick, since row 0 is read without draining the
        // looper.
        m.findViewById(R.id.tx_high_to_low).performClick();
        assertEquals("Custom Seat Cover", name(m, R.id.recycle_category, 0));
        m.findViewById(R.id.tx_low_to_high).performClick();
        assertEquals("Seat Organiser", name(m, R.id.recycle_category, 0));
        assertEquals("Custom Seat Cover", name(m, R.id.recycle_category, 4));

        // a second pull before the first slow load is back lists each product once, with no error
        slow("apis/product_list_v2_api.php");
        pull(m.findViewById(R.id.swipe_layout));
        pull(m.findViewById(R.id.swipe_layout));
        drain();
        // Five rows rather than ten show that the second load replaced the list instead of
        // appending to it.
        assertEquals(5, count(m, R.id.recycle_category));
        assertNull(dialogMessage());
        // a reload that fails after a good one says so
        backend.route("apis/product_list_v2_api.php", r -> "down");
        pull(m.findViewById(R.id.swipe_layout));
        // drain flushes the pending work, so the dialog is read directly instead of waited for.
        drain();
        assertEquals("Something went wrong. Please refresh again!", dialogMessage());
    }

    @Test
    public void searchListsMatchesAndSortsThem() throws Exception {
        MainActivity m = signedInMain(0);
        // The search tab is reached through the static bottomNavigationView, which belongs to the
        // signed-in main screen.
        MainActivity.bottomNavigationView.setSelectedItemId(R.id.nav_search);
        idle();
        EditText search = m.findViewById(R.id.ed_search);
        // With the field empty, the search action only shows a toast.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Search field is empty!", ShadowToast.getTextOfLatestToast());
        search.setText("zzz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "zzz" matches nothing, so the empty-state view tx_emplty must become visible.
        idleUntil("nothing found", () -> m.findViewById(R.id.tx_emplty).getVisibility() == View.VISIBLE);

        search.setText("seat");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil("five seat products", () -> count(m, R.id.recycle_search) == 5);
        m.findViewById(R.id.tx_low_to_high).performClick();
        assertEquals("Seat Organiser", name(m, R.id.recycle_search, 0));
        m.findViewById(R.id.tx_high_to_low).performClick();
        assertEquals("Custom Seat Cover", name(m, R.id.recycle_search, 0));
        // rows without a discount keep no struck price or offer from a product shown before
        for (int i = 0; i < 5; i++) {
            View r = row(m, R.id.recycle_search, i);
            boolean plain = Arrays.asList("Seat Cover for Swift", "Seat Cover for i20").contains(text(r, R.id.tx_name));
            assertEquals(plain, (text(r, R.id.tx_price) + text(r, R.id.tx_off)).isEmpty());
        }

        // the same search sent twice quickly lists each match once
        PausedExecutorService pool = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(pool);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pool.runAll();
        idle();
        assertEquals(5, count(m, R.id.recycle_search));
        assertEquals("Seat Organiser", name(m, R.id.recycle_search, 0));
        // Taps the gift on the first search row and then leaves by switching to the home tab.
        giftAfterLeaving(row(m, R.id.recycle_search, 0), () -> MainActivity.bottomNavigationView.setSelectedItemId(R.id.nav_home));
    }

    @Test
    public void categoryLeftBeforeItsRepliesAndAnotherCategoryDrawsItsOwnStars() throws Exception {
        MainActivity m = interior(0);
        pick(m.findViewById(R.id.spin_cat), 2);
        assertEquals("Seat Organiser", name(m, R.id.recycle_category, 0));
        // Leaving with back returns to home, so from here recycle_category is the home category
        // list again.
        giftAfterLeaving(row(m, R.id.recycle_category, 0), m::onBackPressed);
        // and left before the list itself comes
        PausedExecutorService pool = new PausedExecutorService();
        // Row 1 reopens Interior while its load is held on the paused pool. Back is pressed before
        // the pool runs, so the late reply must leave HomeFragment current.
        ShadowPausedAsyncTask.overrideExecutor(pool);
        tapRow(m, R.id.recycle_category, 1);
        m.onBackPressed();
        idle();
        pool.runAll();
        idle();
        assertTrue(current(m) instanceof HomeFragment);

        // Row 0 is another category, whose list includes both the shampoo and the polish.
        tapRow(m, R.id.recycle_category, 0);
        pool.runAll();
        idle();
        assertEquals("Foam Car Shampoo", name(m, R.id.recycle_category, 0));
        m.findViewById(R.id.tx_high_to_low).performClick();
        // the 3-star polish now drawn where the 5-star shampoo was
        View top = row(m, R.id.recycle_category, 0);
        assertEquals("Carnauba Wax Polish", text(top, R.id.tx_name));
        assertEquals(R.drawable.ic_star_yellow, bg(top, R.id.im_star3));
        assertEquals(R.drawable.ic_star, bg(top, R.id.im_star4));
    }

    /** Taps a row's gift, cancels the wait and leaves the screen; only then does the gift's reply come. */
    private void giftAfterLeaving(View row, Runnable leave) throws InterruptedException {
        // The latch holds the gift reply and the flag records when the handler has answered.
        CountDownLatch left = new CountDownLatch(1);
        AtomicBoolean served = new AtomicBoolean();
        // The handler blocks the backend thread for up to 5 seconds until the latch is released,
        // then answers from backend.sales.gift with the tapped row's product_id.
        backend.route("apis/gift_api.php", r -> {
            left.await(5, TimeUnit.SECONDS);
            served.set(true);
            return backend.sales.gift(r.s("product_id"));
        });
        // Tapping the gift opens a waiting dialog, and back on that dialog cancels the wait before
        // the screen is left.
        row.findViewById(R.id.im_gift).performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        leave.run();
        idle();
        // The latch is released only after leave.run and idle, so the reply is served after the
        // screen is gone.
        left.countDown();
        idleUntil("gift reply", served::get);
        // give the served reply time to reach the main thread, where it runs
        Thread.sleep(300);
        idle();
    }

    @Test
    public void productDetailShowsItsRowsAndARelatedTapReloadsIt() {
        MainActivity m = featured(1, 0, "Foam Car Shampoo");
        // ₹450 cut to ₹399 is ₹51 off, which is 51/450, about 11.3%, shown as "11% OFF".
        assertEquals("₹ 399", text(m, R.id.tx_discount));
        assertEquals("₹ 450", text(m, R.id.tx_price));
        assertEquals("11% OFF", text(m, R.id.tx_offer));
        assertEquals("2 reviews", text(m, R.id.tx_review));
        assertEquals(R.drawable.ic_star_yellow, bg(m.getWindow().getDecorView(), R.id.im_star5));
        assertEquals(View.VISIBLE, m.findViewById(R.id.im_gift).getVisibility());
        // The pager has two image pages. The row counts match the shampoo's data, and recently
        // viewed is empty because this is the first product opened.
        assertEquals(2, ((ViewPager) m.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(2, count(m, R.id.recycle_specif));
        assertEquals(1, count(m, R.id.recycle_descrip));
        assertEquals(2, count(m, R.id.recycle_icon));
        assertEquals(2, count(m, R.id.recycle_related));
        assertEquals(2, count(m, R.id.recycle_similar));
        assertEquals(0, count(m, R.id.recycle_recently));
        ExpandableLayout specs = m.findViewById(R.id.expand_specific);
        boolean open = specs.isExpanded();
        // The toggle is compared with the state read just before it, so the check holds whether
        // the section starts open or closed.
        m.findViewById(R.id.tx_expand_specific).performClick();
        assertEquals(!open, specs.isExpanded());

        // Tapping a related row reloads the detail in place. The polish has no discount, so both
        // the struck price and the offer are empty, and three of its five stars are lit.
        tapRow(m, R.id.recycle_related, 0);
        idleUntil("related product", () -> "Carnauba Wax Polish".equals(text(m, R.id.tx_product_name)));
        assertEquals("₹ 650", text(m, R.id.tx_discount));
        assertEquals("", text(m, R.id.tx_price) + text(m, R.id.tx_offer));
        assertEquals(R.drawable.ic_star_yellow, bg(m.getWindow().getDecorView(), R.id.im_star3));
        assertEquals(R.drawable.ic_star, bg(m.getWindow().getDecorView(), R.id.im_star4));
        assertEquals(R.drawable.ic_star, bg(m.getWindow().getDecorView(), R.id.im_star5));
        assertEquals(1, count(m, R.id.recycle_recently));
        assertEquals("Foam Car Shampoo", name(m, R.id.recycle_recently, 0));
        // The list is newest first: the shampoo "1" was viewed before the polish "2".
        assertEquals(Arrays.asList("2", "1"), backend.catalogue.recent.get("1"));
    }

    @Test
    public void addToCartAndWishlistFromAProductAndGuestIsSentToSignIn() {
        // Featured row 2 is Seat Organiser, which is product "4" in user 1's cart below.
        MainActivity m = featured(1, 2, "Seat Organiser");
        idleUntil("cart badge", () -> MainActivity.BADGE);
        m.findViewById(R.id.bt_add_cart).performClick();
        dialogSays("Product Added To Cart Successfully");
        // The badge reads 3 after the first add. The second add raises product "4" to quantity 2
        // while the count stays 3, so the count is of distinct products.
        assertEquals("3", text(m, R.id.badge_text_view));
        m.findViewById(R.id.bt_add_cart).performClick();
        dialogSays("Quantity Updated Successfully");
        assertEquals(3, MainActivity.CART_COUNT);
        assertEquals(2, (int) backend.orders.carts.get("1").get("4"));
        m.findViewById(R.id.bt_add_wish).performClick();
        dialogSays("Add to Wishlist Successfully!");
        assertTrue(backend.orders.inWishlist("1", "4"));
        // With the bookmark endpoint answering "down", the next wishlist tap must end in the error
        // dialog.
        backend.route("apis/add_bookmark_api.php", r -> "down");
        m.findViewById(R.id.bt_add_wish).performClick();
        dialogSays("Something went wrong! Please try again!");

        // For user 0, add to cart starts SignInActivity and finishes the main screen instead of
        // adding anything.
        MainActivity guest = featured(0, 2, "Seat Organiser");
        guest.findViewById(R.id.bt_add_cart).performClick();
        assertEquals(SignInActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guest.isFinishing());
    }

    @Test
    public void addOnFilterPicksBrandAndModelAndAddsItsProduct() {
        MainActivity m = interior(2);
        // Interior row 1 is Custom Seat Cover, whose detail carries the add-on brand and model
        // pickers.
        tapRow(m, R.id.recycle_category, 1);
        idleUntil("seat cover detail", () -> m.findViewById(R.id.tx_product_name) != null
                && "Custom Seat Cover".equals(text(m, R.id.tx_product_name)));
        assertEquals("your car  for an exact fit", text(m, R.id.tx_addon_desc));
        Spinner brand = m.findViewById(R.id.spin_addon_brand), model = m.findViewById(R.id.spin_addon_model);
        // The brand spinner has three entries. Picking brand 1 loads three models, and model 2
        // yields the Baleno cover at 4299, which is added to user 2's cart as product "7".
        idleUntil("brands", () -> brand.getCount() == 3);
        pick(brand, 1);
        idleUntil("Maruti models", () -> model.getCount() == 3);
        pick(model, 2);
        idleUntil("Baleno cover", () -> "Seat Cover for Baleno".equals(text(m, R.id.tx_addon_name)));
        assertEquals("Price :  ₹4299", text(m, R.id.tx_addon_price));
        m.findViewById(R.id.bt_addon_cart).performClick();
        dialogSays("Product Added To Cart Successfully");
        assertEquals(1, backend.orders.cartCount("2"));
        assertTrue(backend.orders.carts.get("2").containsKey("7"));
    }

    @Test
    public void rateAndReviewOnlyAfterAPurchase() {
        MainActivity m = featured(1, 2, "Seat Organiser");
        m.findViewById(R.id.tx_rate).performClick();
        // User 1 has not bought Seat Organiser, so rating it is refused; the shampoo opened next
        // has been bought, so rating it starts RatingActivity.
        dialogSays("Please purchase this product!");

        m.findViewById(R.id.imbt_back).performClick();
        idleUntil("home", () -> m.findViewById(R.id.recycle_feature) != null && count(m, R.id.recycle_feature) == 4);
        tapRow(m, R.id.recycle_feature, 0);
        idleUntil("bought product", () -> m.findViewById(R.id.tx_product_name) != null
                && "Foam Car Shampoo".equals(text(m, R.id.tx_product_name)));
        m.findViewById(R.id.tx_rate).performClick();
        Intent rate = shadowOf(m).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), rate.getComponent().getClassName());
        // Robolectric only records started intents, so the rating screen is built by hand from the
        // intent the main screen sent.
        RatingActivity r = Robolectric.buildActivity(RatingActivity.class, rate).setup().get();
        r.findViewById(R.id.bt_submit).performClick();
        assertEquals("Please select your star rating!", ShadowToast.getTextOfLatestToast());
        CheckBox one = r.findViewById(R.id.ch_rating1), five = r.findViewById(R.id.ch_rating5);
        five.setChecked(true);
        one.setChecked(false);
        // After these checkbox changes a submit is still refused; after the toggles below it goes
        // through.
        r.findViewById(R.id.bt_submit).performClick();
        assertEquals("Please select your star rating!", ShadowToast.getTextOfLatestToast());
        five.setChecked(true);
        five.setChecked(false);
        ((EditText) r.findViewById(R.id.ed_title)).setText("Rich foam");
        ((EditText) r.findViewById(R.id.ed_review)).setText("Leaves the paint spotless.");
        r.findViewById(R.id.bt_submit).performClick();
        // A successful submit finishes with result code 2, and the newest stored review carries
        // star_rating 4.
        idleUntil("rating screen closing", r::isFinishing);
        assertEquals(2, shadowOf(r).getResultCode());
        assertEquals(4, backend.catalogue.reviews.optJSONObject(backend.catalogue.reviews.length() - 1).optInt("star_rating"));
        // Handing result 2 back to the main screen makes it show the thanks dialog.
        shadowOf(m).receiveResult(rate, 2, new Intent());
        dialogSays("Review sent successfully! Thanks for your review.");

        // Leaving and returning through related and recently viewed reloads the shampoo's detail.
        // It now counts 3 reviews, and a second rating is refused with a different message from
        // the one for an unbought product.
        tapRow(m, R.id.recycle_related, 0);
        idleUntil("other product", () -> "Carnauba Wax Polish".equals(text(m, R.id.tx_product_name)));
        tapRow(m, R.id.recycle_recently, 0);
        idleUntil("rated product again", () -> "Foam Car Shampoo".equals(text(m, R.id.tx_product_name)));
        assertEquals("3 reviews", text(m, R.id.tx_review));
        m.findViewById(R.id.tx_rate).performClick();
        dialogSays("You can only rate / review a product you have purchased.");
    }

    @Test
    public void viewManualLoadsItsUrlAndShareSendsTheProduct() {
        MainActivity m = featured(1, 0, "Foam Car Shampoo");
        m.findViewById(R.id.bt_view_manual).performClick();
        Intent manual = shadowOf(m).getNextStartedActivity();
        // The WebView is given the manual's PDF address, built from the backend base URL, wrapped
        // in an embedding viewer address.
        ViewManualActivity v = Robolectric.buildActivity(ViewManualActivity.class, manual).setup().get();
        assertEquals("Foam Car Shampoo", text(v, R.id.tx_name));
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + backend.baseUrl() + "uploads/manuals/p1.pdf",
                shadowOf((WebView) v.findViewById(R.id.webwiew)).getLastLoadedUrl());
        WebView web = v.findViewById(R.id.webwiew);
        // Robolectric's WebView loads nothing, so the client's onPageFinished is called directly,
        // and it must hide the progress view.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, v.findViewById(R.id.progress).getVisibility());

        // The storage permission is granted up front, so the share tap is tested with it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        m.findViewById(R.id.tx_share).performClick();
        Intent[] chooser = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array cell keeps the one
        // polled inside the wait condition.
        idleUntil("share chooser", () -> (chooser[0] = shadowOf(m).getNextStartedActivity()) != null);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the product name, a blank line and the product details address for
        // product_id 1.
        assertEquals("Foam Car Shampoo\n\n" + backend.baseUrl() + "product_details.php?product_id=1",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // the image goes as a content URI the receiving app is allowed to read
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        tapRow(m, R.id.recycle_related, 0);
        idleUntil("product without manual", () -> "Carnauba Wax Polish".equals(text(m, R.id.tx_product_name)));
        // The polish has no manual, so its view-manual button is not visible.
        assertFalse(m.findViewById(R.id.bt_view_manual).getVisibility() == View.VISIBLE);

        // a reload that fails says so, and share then has no image to send
        backend.route("apis/product_details_api.php", r -> "down");
        // Reopening the shampoo from recently viewed hits the failing details endpoint, and a
        // later share tap must start no activity.
        tapRow(m, R.id.recycle_recently, 0);
        dialogSays("Something went wrong. Please refresh again!");
        m.findViewById(R.id.tx_share).performClick();
        idle();
        assertNull(shadowOf(m).getNextStartedActivity());
    }
}
