package com.dalsaria.ad.callback;

import com.dalsaria.ad.util.AdLogger;

/**
 * Result of an ad server request, on the main thread: onSuccess with the request URL and the reply
 * text when code is 0, onFailure with an error code and message otherwise.
 */
public abstract class NetCallback {

    public void onSuccess(String url, String body) {
        AdLogger.log("reply of " + url + ":" + body);
    }

    public abstract void onFailure(int code, String msg);
}
