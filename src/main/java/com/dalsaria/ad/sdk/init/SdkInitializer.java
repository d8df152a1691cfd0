package com.dalsaria.ad.sdk.init;

import android.app.Application;
import android.content.Context;

import com.dalsaria.ad.api.ApiUrls;

/**
 * Keeps the application context for the helpers that take none and reads the server addresses
 * from the app's settings.
 */
public final class SdkInitializer {

    private static Context appContext;

    public static void init(Application application) {
        appContext = application.getApplicationContext();
        ApiUrls.init(application);
    }

    /**
     * Null until init has run.
     */
    public static Context getContext() {
        return appContext;
    }
}
