// Stand-in for the AdMaster monitoring SDK (a vendor jar, not available here): only the members the
// ad SDK calls. It keeps what it is handed in the public lists below, so a test can see it, and sends
// each exposure or click URL as a plain GET, as the monitor would.
package com.admaster.sdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.HttpHit;

public class AdmasterSdk {

    /** Every value handed to setLogState, in order. */
    public static final List<Boolean> logStates = Collections.synchronizedList(new ArrayList<Boolean>());
    /** Every config URL handed to init, in order. */
    public static final List<String> inits = Collections.synchronizedList(new ArrayList<String>());
    /** Every exposure URL, in order. */
    public static final List<String> exposes = Collections.synchronizedList(new ArrayList<String>());
    /** Every click URL, in order. */
    public static final List<String> clicks = Collections.synchronizedList(new ArrayList<String>());

    public static void setLogState(boolean on) {
        logStates.add(on);
    }

    public static void init(Context context, String configUrl) {
        inits.add(configUrl);
    }

    public static void onExpose(String url) {
        exposes.add(url);
        HttpHit.send(url, "admaster-monitor");
    }

    public static void onClick(String url) {
        clicks.add(url);
        HttpHit.send(url, "admaster-monitor");
    }
}
