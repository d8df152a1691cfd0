// Stand-in for the Miaozhen tracking library com.monitor.tracking (a vendor jar, not available here):
// only the members the ad SDK calls. It keeps what it is handed in the public fields below, so a
// test can see it, and while enabled sends each tracked URL as a plain GET, as the tracker would.
package com.monitor.tracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.HttpHit;

public class DeviceTagUtils {

    /** Last value handed to setEnabled; tracking sends nothing while false. */
    public static volatile boolean enabled;
    /** How many times init ran. */
    public static volatile int initCount;
    /** Every URL handed to track, in order, whether enabled or not. */
    public static final List<String> tracked = Collections.synchronizedList(new ArrayList<String>());

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void init(Context context) {
        initCount++;
    }

    public static void track(Context context, String url) {
        tracked.add(url);
        if (enabled) {
            HttpHit.send(url, "miaozhen-track");
        }
    }
}
