// Stand-in for the Facebook SDK's FacebookSdk (a sign-in service, not served here): only the
// application context, set at app start by FacebookInitProvider. No app id or key.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
