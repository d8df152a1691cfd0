package com.dalsaria.ad.util;

import android.util.Log;

/**
 * The ad SDK's one logger: log for the step-by-step trace, info for notable values.
 */
public final class AdLogger {

    private static final String TAG = "AdSdk";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
