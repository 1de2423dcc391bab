package in.talbelor.catalogue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import com.facebook.internal.FacebookInitProvider;

import backend.Backend;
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
}
