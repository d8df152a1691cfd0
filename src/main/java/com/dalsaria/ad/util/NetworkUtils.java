/*
 * Both public methods read the active network through activeNetwork. check only logs what it
 * finds, while isNetworkAvailable turns it into a yes or no for the caller's context.
 */
package com.dalsaria.ad.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalsaria.ad.sdk.init.SdkInitializer;

/**
 * Network state: check logs the active network seen through the context SdkInitializer keeps,
 * isNetworkAvailable tells whether a network is connected.
 */
public final class NetworkUtils {

    public static void check() {
        Context context = SdkInitializer.getContext();
        // Before SdkInitializer.init the context is null, and nothing is logged.
        if (context != null) {
            NetworkInfo info = activeNetwork(context);
            AdLogger.log("network:" + (info == null ? "none" : info.getTypeName() + (info.isConnected() ? " connected" : " not connected")));
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no active network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
