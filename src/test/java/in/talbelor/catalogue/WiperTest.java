/*
 * Robolectric tests of the wiper finder that the home screen's wiper banner opens. Each test opens
 * it through openFinder and drives the brand, model and size spinners with pick. It then waits
 * with idleUntil until a condition on the views or on the backend's cart map holds, and only then
 * checks card texts, star drawables and visibilities. Customer "1" is signed in where carts are
 * checked, and a guest is used where the sign-in redirect and product detail are checked. The last
 * test holds back AsyncTask work so that two loads overlap.
 */
package in.talbelor.catalogue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Spinner;


import org.junit.Test;

import java.util.concurrent.CountDownLatch;

import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.activity.SignInActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WiperTest extends ShopTest {

    /** Opens the wiper finder from the home banner and waits for the brands and sizes. */
    private View openFinder(MainActivity main) {
        main.findViewById(R.id.ly_wiper).performClick();
        idleUntil("wiper brands", () -> {
            Spinner s = main.findViewById(R.id.spin_brand);
            // The wait ends only once the brand spinner has an adapter with 3 entries, so no test
            // picks from a spinner that is still empty; the view is taken from current(main) only
            // after that.
            return s != null && s.getAdapter() != null && s.getAdapter().getCount() == 3;
        });
        return current(main).getView();
    }

    @Test
    public void brandAndModel_showFrontAndRear_addOneAndPair_emptyModel() {
        // Customer 1 is the one whose cart is read below through backend.orders.carts.get("1").
        MainActivity main = signedInMain(1);
        View v = openFinder(main);
        pick(v.findViewById(R.id.spin_brand), 1);
        assertEquals(3, ((Spinner) v.findViewById(R.id.spin_model)).getAdapter().getCount());
        pick(v.findViewById(R.id.spin_model), 1);
        // The fourth card is the last one the checks below read, so waiting for it covers the
        // first three as well.
        idleUntil("front wipers", () -> v.findViewById(R.id.ly_item4).getVisibility() == View.VISIBLE);

        assertEquals("Flexi Wiper 22 inch", text(v, R.id.tx_name1));
        assertEquals("\u20b9 549", text(v, R.id.tx_price1));
        assertEquals("Conventional Wiper 16 inch", text(v, R.id.tx_name4));
        // rate "5": all five stars yellow on the front card, as on the rear list
        assertEquals(R.drawable.ic_star_yellow, bg(v, R.id.im_star5_item1));
        assertEquals(R.drawable.ic_star_yellow, bg(v, R.id.im_star4_item2));
        // The second card is rated 4: stars one to four are yellow and the fifth keeps the plain
        // drawable.
        assertEquals(R.drawable.ic_star, bg(v, R.id.im_star5_item2));
        assertEquals(View.VISIBLE, v.findViewById(R.id.im_gift1).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.im_gift2).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.tx_add_both).getVisibility());
        assertEquals(1, count(v, R.id.recycle_wiper_rear));

        // Taking the line count first lets the check after the click hold whatever the seeded cart
        // already holds.
        int lines = backend.orders.cartCount("1");
        v.findViewById(R.id.tx_add_cart1).performClick();
        // The wait also needs the dialog message, so the pair button is clicked only after the
        // single add has answered.
        idleUntil("one wiper in cart", () -> backend.orders.carts.get("1").containsKey("101") && dialogMessage() != null);
        assertEquals(lines + 1, backend.orders.cartCount("1"));

        // Traced: 101 was added once by the single button, and the pair adds 101 again plus 102,
        // so the map ends with 2 for 101 and 1 for 102.
        v.findViewById(R.id.tx_add_both).performClick();
        idleUntil("pair in cart", () -> backend.orders.carts.get("1").containsKey("102"));
        idleUntil("pair answer", () -> "Products added to cart successfully".equals(dialogMessage()));
        assertEquals(2, (int) backend.orders.carts.get("1").get("101"));
        assertEquals(1, (int) backend.orders.carts.get("1").get("102"));

        // a model no wiper fits
        pick(v.findViewById(R.id.spin_model), 2);
        idleUntil("empty text", () -> v.findViewById(R.id.tx_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.ly_item1).getVisibility());

        // another model's card keeps no stars from the wiper shown before
        pick(v.findViewById(R.id.spin_brand), 2);
        pick(v.findViewById(R.id.spin_model), 1);
        idleUntil("i20 wipers", () -> "Flexi Wiper 14 inch".equals(text(v, R.id.tx_name1)));
        assertEquals(R.drawable.ic_star_yellow, bg(v, R.id.im_star3_item1));
        assertEquals(R.drawable.ic_star, bg(v, R.id.im_star4_item1));

        // Creta has only a right Flexi wiper: the left card and the pair button of i20 go
        pick(v.findViewById(R.id.spin_model), 2);
        idleUntil("Creta wipers", () -> "Flexi Wiper 22 inch".equals(text(v, R.id.tx_name1)));
        assertEquals(View.GONE, v.findViewById(R.id.ly_item2).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.tx_add_both).getVisibility());

        // a search that fails shows none of the wipers shown before
        backend.route("apis/wipers_list_api.php", r -> "down");
        // This size pick runs the search that now gets the non-JSON answer.
        pick(v.findViewById(R.id.spin_size), 4);
        idleUntil("failed search", () -> v.findViewById(R.id.tx_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, v.findViewById(R.id.ly_item1).getVisibility());
    }

    @Test
    public void size_showsOnlyThatSize_guestSentToSignIn() {
        MainActivity main = guestMain();
        View v = openFinder(main);
        pick(v.findViewById(R.id.spin_brand), 1);
        pick(v.findViewById(R.id.spin_size), 3);
        // the size puts the brand back on its label, and the models of that brand go with it
        assertEquals(1, ((Spinner) v.findViewById(R.id.spin_model)).getAdapter().getCount());
        pick(v.findViewById(R.id.spin_size), 4);
        // With size 4, the first and third cards show, and the second card and the pair button
        // stay hidden.
        idleUntil("22 inch wipers", () -> v.findViewById(R.id.ly_item3).getVisibility() == View.VISIBLE);
        assertEquals("Flexi Wiper 22 inch", text(v, R.id.tx_name1));
        assertEquals(View.GONE, v.findViewById(R.id.ly_item2).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.tx_add_both).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.tx_empty).getVisibility());

        // A guest tapping add-to-cart is expected to start SignInActivity and finish MainActivity
        // instead of calling the cart API.
        v.findViewById(R.id.tx_add_cart1).performClick();
        assertEquals(SignInActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void wiperCardOpensItsProductDetail() {
        MainActivity main = guestMain();
        View v = openFinder(main);
        pick(v.findViewById(R.id.spin_size), 4);
        idleUntil("22 inch wipers", () -> v.findViewById(R.id.ly_item1).getVisibility() == View.VISIBLE);
        // The detail screen is read from the window's decor view, because it replaces the finder's
        // view.
        v.findViewById(R.id.ly_item1).performClick();
        idleUntil("wiper detail", () -> main.findViewById(R.id.tx_product_name) != null
                && "Flexi Wiper 22 inch".equals(text(main.getWindow().getDecorView(), R.id.tx_product_name)));
        // The price shown in the detail screen, a rupee sign and 549, matches the price on the
        // finder card.
        assertEquals("\u20b9 549", text(main.getWindow().getDecorView(), R.id.tx_discount));
    }

    @Test
    public void loadsOverlapping_listEachWiperOnce() throws Exception {
        MainActivity main = guestMain();
        View v = openFinder(main);
        // pulled twice before the first refresh is back
        pull(v);
        pull(v);
        drain();
        // The brand count stays at the 3 that openFinder waited for, so the two overlapping
        // refreshes leave one set of brands in the spinner.
        assertEquals(3, ((Spinner) v.findViewById(R.id.spin_brand)).getAdapter().getCount());

        // two sizes picked while a slow network still holds the first search
        CountDownLatch slow = new CountDownLatch(1);
        // AsyncTask.SERIAL_EXECUTOR runs its tasks one after another, so while this task blocks on
        // the latch, any AsyncTask work that the two picks queue on it cannot start.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        pick(v.findViewById(R.id.spin_size), 1);
        pick(v.findViewById(R.id.spin_size), 2);
        // Releasing the latch lets both queued searches run back to back before drain returns.
        slow.countDown();
        drain();
        // After the overlapping searches, the rear list holds one wiper, not one copy per search.
        assertEquals(1, count(v, R.id.recycle_wiper_rear));
    }
}
