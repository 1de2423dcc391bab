package in.talbelor.catalogue;

import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import com.facebook.internal.FacebookInitProvider;

import backend.Backend;
import backend.Route;
import in.talbelor.catalogue.activity.MainActivity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend replacement once and points the app at it before Url loads. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    protected static Backend backend;

    static {
        try {
            backend = Backend.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("catalogue.base_url", backend.baseUrl());
        System.setProperty("catalogue.payment_url", backend.baseUrl());
    }

    @Before
    public void resetBackend() {
        // The app's providers run at its start; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "in.talbelor.catalogue.FacebookInitProvider");
        backend.reset();
        MainActivity.BADGE = false;
        MainActivity.CART_COUNT = 0;
    }

    /** Idles the main looper until cond holds, letting background requests finish; fails after 15 s. */
    protected void idleUntil(String what, BooleanSupplier cond) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    protected MainActivity signedInMain(int userId) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("USER", Context.MODE_PRIVATE).edit().putInt("USERID", userId).commit();
        Intent intent = new Intent(app, MainActivity.class).putExtra("userID", "" + userId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    protected MainActivity guestMain() {
        return signedInMain(0);
    }

    /** The fragment shown in the content frame, once the main looper is idle. */
    protected Fragment current(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Picks a drawer item and returns the activity MainActivity starts 250 ms later, if any. */
    protected Intent drawer(MainActivity main, int item) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Picks a spinner row. (Robolectric's setSelection(int) calls the listener itself on top of the layout's call.) */
    protected static void pick(Spinner spinner, int pos) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        spinner.setSelection(pos, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Pulls a screen's list (root holds the swipe layout, or is it) to refresh, as a let-go swipe does. */
    protected static void pull(View root) {
        SwipeRefreshLayout swipe = root.findViewById(R.id.swipe_layout);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** Makes the backend answer path half a second late, as a slow network does. */
    protected static void slow(String path) {
        Route answer = backend.route(path);
        backend.route(path, r -> {
            Thread.sleep(500);
            return answer.handle(r);
        });
    }

    /** Waits until every background load started so far has run and shown its result. */
    protected void drain() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        idleUntil("loads started so far", () -> done.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static int count(View root, int listId) {
        return ((RecyclerView) root.findViewById(listId)).getAdapter().getItemCount();
    }

    /** The row at pos of a list, laid out first. */
    protected static View item(View root, int listId, int pos) {
        return row((RecyclerView) root.findViewById(listId), pos);
    }

    /** The row at pos of a list, laid out tall enough to bind every row of the seed's lists. */
    protected static View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The drawable resource a view's background was made from. */
    protected static int bg(View v, int id) {
        return shadowOf(v.findViewById(id).getBackground()).getCreatedFromResId();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    protected static void type(View v, int id, String s) {
        ((EditText) v.findViewById(id)).setText(s);
    }

    /** The message of the latest dialog while it shows, else null. */
    protected static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }
}
