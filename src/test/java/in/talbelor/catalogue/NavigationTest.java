package in.talbelor.catalogue;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.talbelor.catalogue.activity.MainActivity;
import in.talbelor.catalogue.activity.SignInActivity;
import in.talbelor.catalogue.fragment.CartFragment;
import in.talbelor.catalogue.fragment.DealOfferFragment;
import in.talbelor.catalogue.fragment.GiftZoneFragment;
import in.talbelor.catalogue.fragment.HomeFragment;
import in.talbelor.catalogue.fragment.MyOrderFragment;
import in.talbelor.catalogue.fragment.ProfileFragment;
import in.talbelor.catalogue.fragment.SearchFragment;
import in.talbelor.catalogue.fragment.UnSignInFragment;
import in.talbelor.catalogue.fragment.WishListFragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends ShopTest {

    private Class<?> shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return f == null ? null : f.getClass();
    }

    private Class<?> tab(MainActivity main, int id) {
        MainActivity.bottomNavigationView.setSelectedItemId(id);
        return shown(main);
    }

    @Test
    public void skipAsGuestOpensHomeAndGuestTabsAskToSignIn() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.tx_skip).performClick();
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("userID"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        assertEquals(HomeFragment.class, shown(main));
        assertEquals(SearchFragment.class, tab(main, R.id.nav_search));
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

        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_myorder, R.id.nav_deal, R.id.nav_gift};
        Class<?>[] screens = {MyOrderFragment.class, DealOfferFragment.class, GiftZoneFragment.class};
        for (int i = 0; i < items.length; i++) {
            main.onNavigationItemSelected(drawer.findItem(items[i]));
            assertEquals(screens[i], shown(main));
            main.onBackPressed();
        }
    }
}
