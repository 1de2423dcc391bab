/*
 * Checks which fragment fills MainActivity's content frame after bottom-tab, drawer and
 * notification-bell taps, for a guest and for a signed-in user. Each test builds the activity
 * through ShopTest's helpers and reads the shown fragment with current(), which idles the main
 * looper first. The local tab helper changes the selection on the static
 * MainActivity.bottomNavigationView rather than on main, so it relies on that field belonging to
 * the activity under test.
 */
package in.talbelor.catalogue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.activity.SignInActivity;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends ShopTest {

    /**
     * Selecting the item through the bottom bar runs the app's own tab listener, and current()
     * then returns whatever fragment that listener committed.
     */
    private Class<?> tab(MainActivity main, int id) {
        MainActivity.bottomNavigationView.setSelectedItemId(id);
        return current(main).getClass();
    }

    @Test
    public void skipAsGuestOpensHomeAndGuestTabsAskToSignIn() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Skip on the sign-in screen starts MainActivity as a guest, carrying the user id "0" as a
        // string extra.
        signIn.findViewById(R.id.tx_skip).performClick();
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("userID"));

        // MainActivity is built from the captured intent itself, so the guest id reaches it
        // exactly as the sign-in screen sent it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        assertEquals(HomeFragment.class, current(main).getClass());
        assertEquals(SearchFragment.class, tab(main, R.id.nav_search));
        // For the guest, cart, wish list and profile all show the sign-in prompt, while search and
        // home open as usual.
        assertEquals(UnSignInFragment.class, tab(main, R.id.nav_cart));
        assertEquals(UnSignInFragment.class, tab(main, R.id.nav_heart));
        assertEquals(UnSignInFragment.class, tab(main, R.id.nav_profile));
        assertEquals(HomeFragment.class, tab(main, R.id.nav_home));
    }

    @Test
    public void signedInTabsAndDrawerOpenTheirScreens() {
        MainActivity main = signedInMain(1);
        assertEquals(CartFragment.class, tab(main, R.id.nav_cart));
        assertEquals(WishListFragment.class, tab(main, R.id.nav_heart));
        assertEquals(ProfileFragment.class, tab(main, R.id.nav_profile));

        // The two arrays are read in parallel: drawer item i must open screen i.
        int[] items = {R.id.nav_myorder, R.id.nav_deal, R.id.nav_gift};
        Class<?>[] screens = {MyOrderFragment.class, DealOfferFragment.class, GiftZoneFragment.class};
        for (int i = 0; i < items.length; i++) {
            drawer(main, items[i]);
            assertEquals(screens[i], current(main).getClass());
            // Each drawer screen is backed out of before the next item is picked.
            main.onBackPressed();
        }
    }

    @Test
    public void aTabTappedOverTheNotificationScreenDropsIt() {
        MainActivity main = signedInMain(1);
        main.findViewById(R.id.imbt_notif).performClick();
        assertEquals(NotificationFragment.class, current(main).getClass());
        assertEquals(SearchFragment.class, tab(main, R.id.nav_search));
        // The static FRAG_POS is expected to read 0 once a tab has replaced the notification
        // screen.
        assertEquals(0, MainActivity.FRAG_POS);
        // Back from the tab stays on search, so the notification screen is not left underneath it.
        main.onBackPressed();
        assertEquals(SearchFragment.class, current(main).getClass());
    }
}
