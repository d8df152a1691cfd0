package com.dalsaria.ad.download;

import com.dalsaria.ad.util.AdLogger;

/**
 * Receives an AdHttpClient reply on the main thread: onSuccess with the body text of a 2xx reply,
 * onFailure with the error (or null), the HTTP status (0 when none came) and the body (or null).
 */
public abstract class JsonResponseHandler {

    public abstract void onSuccess(Object body);

    public void onFailure(Throwable error, int statusCode, String body) {
        AdLogger.log("http failure status:" + statusCode + ",error:" + error + ",body:" + body);
    }
}
