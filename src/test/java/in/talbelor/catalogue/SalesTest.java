/*
 * Runs the sales screens against the backend replacement: dealer contact in CallUsActivity, the
 * deal offers list and its refresh, and gift icons on category rows and on the product detail
 * page. Expected names, prices and the gift come from the backend seed, read through
 * backend.product where the test can. Lists are read only after the adapter reports the expected
 * row count, and row then lays the list out so the view holder exists. Failures and slow answers
 * are made by rerouting one api path, and backend.reset restores the normal routes.
 */
package in.talbelor.catalogue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import in.talbelor.catalogue.activity.CallUsActivity;
import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.fragment.DealOfferFragment;
import in.talbelor.catalogue.fragment.ProductDetailFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SalesTest extends ShopTest {

    /** The row at pos of a list holding count rows, laid out first. */
    private View row(RecyclerView list, int count, int pos) {
        // Waiting on the exact count keeps the layout from running on a list that is still empty
        // or half loaded. If the count is never reached, idleUntil fails the test.
        idleUntil(count + " rows", () -> list.getAdapter().getItemCount() == count);
        return row(list, pos);
    }

    /**
     * The click commits a fragment transaction; idling the main looper runs it before the caller
     * reads current().
     */
    private static void openDetail(View row) {
        row.findViewById(R.id.ly_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dealer_fromContact_pickStateAndDial() {
        MainActivity main = signedInMain(1);
        Intent open = drawer(main, R.id.nav_contact);
        assertEquals(CallUsActivity.class.getName(), open.getComponent().getClassName());
        CallUsActivity call = Robolectric.buildActivity(CallUsActivity.class, open).setup().visible().get();

        // Calling before a state is picked only toasts, and no dial activity is started.
        call.findViewById(R.id.bt_call).performClick();
        assertEquals("Please select your state", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(call).getNextStartedActivity());

        // The state picker is a dialog, so its list is reached through the latest dialog.
        call.findViewById(R.id.tx_state).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView states = sheet.findViewById(R.id.recycle_state);
        // sorted by name, whatever the server's order
        assertEquals("Assam", text(row(states, 4, 0), R.id.tx_state_item));
        // Typing "Kar" filters the four states down to the single row picked next.
        type(sheet.getWindow().getDecorView(), R.id.ed_search, "Kar");
        row(states, 1, 0).findViewById(R.id.tx_state_item).performClick();

        // Picking a state fills both the state label and that state's dealer number.
        assertEquals("Karnataka", text(call.getWindow().getDecorView(), R.id.tx_state));
        assertEquals("9845000001", text(call.getWindow().getDecorView(), R.id.tx_mobile));
        call.findViewById(R.id.bt_call).performClick();
        // The call button then starts ACTION_DIAL with a tel: URI holding the shown number.
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9845000001", dial.getDataString());
    }

    @Test
    public void deals_fromDrawer_showOfferPrices_openProduct() throws Exception {
        MainActivity main = signedInMain(1);
        drawer(main, R.id.nav_deal);
        DealOfferFragment deals = (DealOfferFragment) current(main);
        // The deals list holds three offers, and the first row is checked.
        View first = row(deals.getView().findViewById(R.id.recycle_deals), 3, 0);

        // Expected name and prices are derived from the backend's product "2" rather than typed
        // in.
        JSONObject p = backend.product("2");
        assertEquals(p.getString("name"), text(first, R.id.tx_name));
        assertEquals("Car Care", text(first, R.id.tx_cat));
        // The shown price is 80% of the list price, rounded to a whole number: a price of "500"
        // gives 500 × 0.8 = 400.0, rounded to 400 and shown as "₹ 400". The unreduced price goes
        // in tx_discount.
        assertEquals("\u20b9 " + Math.round(Double.parseDouble(p.getString("price")) * 0.8), text(first, R.id.tx_price));
        assertEquals("\u20b9 " + p.getString("price"), text(first, R.id.tx_discount));
        assertEquals("20% OFF", text(first, R.id.tx_offer));

        openDetail(first);
        assertTrue(current(main) instanceof ProductDetailFragment);
        // The detail fragment receives the tapped product's id under the "ProductID" argument.
        assertEquals("2", current(main).getArguments().getString("ProductID"));
    }

    @Test
    public void deals_refreshWhileDownOrTwice() throws Exception {
        MainActivity main = signedInMain(1);
        drawer(main, R.id.nav_deal);
        View v = current(main).getView();
        // Waiting for the three rows first makes the failing refresh follow a load that worked.
        row(v.findViewById(R.id.recycle_deals), 3, 0);

        // a refresh that fails after a load that worked says so
        backend.route("apis/list_offersordeal_api.php", r -> "down");
        pull(v);
        idleUntil("error", () -> "Something went wrong. Please refresh again!".equals(dialogMessage()));

        // pulled twice before the first slow refresh is back: each offer once, and no error
        ShadowDialog.getLatestDialog().dismiss();
        backend.reset();
        // slow wraps the normal route with a half-second delay, so the second pull starts while
        // the first is still waiting.
        slow("apis/list_offersordeal_api.php");
        pull(v);
        pull(v);
        // drain queues a marker behind both loads on AsyncTask's serial executor, then idles until
        // it runs and their results are shown.
        drain();
        // Three rows, not six, means the second answer replaced the list instead of adding to it.
        assertEquals(3, count(v, R.id.recycle_deals));
        assertNull(dialogMessage());
    }

    @Test
    public void gift_fromCategoryListAndProductDetail() throws Exception {
        MainActivity main = signedInMain(1);
        // The first category row leads to the "Car Care" products.
        row(current(main).getView().findViewById(R.id.recycle_category), 4, 0).findViewById(R.id.ly_item).performClick();
        // Waiting until the new screen shows the category name keeps the old fragment's list from
        // being read.
        idleUntil("Car Care", () -> current(main).getView() != null && "Car Care".equals(text(current(main).getView(), R.id.tx_name)));
        RecyclerView products = current(main).getView().findViewById(R.id.recycle_category);
        idleUntil("category products", () -> products.getAdapter().getItemCount() > 0);
        int n = products.getAdapter().getItemCount();
        String name = backend.product("1").getString("name");
        View withGift = null;
        // Only product "1" has a gift: its row is kept, and every other row must have the gift
        // icon hidden.
        for (int i = 0; i < n; i++) {
            // Passing n makes row() wait for the same count again and lay the list out afresh for
            // each index.
            View r = row(products, n, i);
            if (text(r, R.id.tx_name).equals(name)) {
                withGift = r;
            } else {
                assertEquals(View.GONE, r.findViewById(R.id.im_gift).getVisibility());
            }
        }

        withGift.findViewById(R.id.im_gift).performClick();
        // The check on tx_gift_name makes sure the latest dialog is the gift dialog and not some
        // earlier one.
        idleUntil("gift dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tx_gift_name) != null);
        Dialog gift = ShadowDialog.getLatestDialog();
        assertEquals("Wash Sponge", text(gift.getWindow().getDecorView(), R.id.tx_gift_name));
        gift.dismiss();

        // Opening the detail from the same row checks that the detail page shows the gift too.
        openDetail(withGift);
        idleUntil("detail of " + name, () -> current(main).getView() != null
                && name.equals(text(current(main).getView(), R.id.tx_product_name)));
        View icon = current(main).getView().findViewById(R.id.im_gift);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The detail page's gift icon opens a new dialog, not the one dismissed above, and that
        // dialog is showing.
        assertTrue(ShadowDialog.getLatestDialog() != gift && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Wash Sponge", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tx_gift_name));
    }
}
