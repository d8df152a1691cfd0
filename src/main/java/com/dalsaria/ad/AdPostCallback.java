/*
 * Turns a JSON HTTP response into NetCallback calls, delivering the raw body on success and an
 * error code and message otherwise; AdManager.postRequest uses it for form posts.
 */
package com.dalsaria.ad;

import com.dalsaria.ad.callback.NetCallback;
import com.dalsaria.ad.download.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A non-zero server code is passed through with msg, unparseable JSON becomes 10003, and transport
 * failure 10001.
 */
final class AdPostCallback
        extends JsonResponseHandler {
    private final NetCallback callback;
    private final String url;

    AdPostCallback(NetCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    /**
     * optInt returns 0 when "code" is missing or not numeric, so a JSON object with no code counts
     * as success; the callback receives the full raw text, not the parsed object.
     */
    @Override
    public final void onSuccess(Object respObject) {
        String result = (String) respObject;
        try {
            JSONObject jObject = new JSONObject(result);
            int code = jObject.optInt("code");//获取 code
            String msg = jObject.optString("msg");//获取 msg
            if (code == 0) {//code = 0
                this.callback.onSuccess(this.url, result);
            } else {
                this.callback.onFailure(code, msg);//非0 错误信息
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.callback.onFailure(10003, "JSON_ERROR");
        }
    }

    @Override
    public final void onFailure(Throwable exception, int statusCode, String body) {
        // The response body becomes the message, and the callback is told before the superclass
        // handler runs.
        this.callback.onFailure(10001, body);
        super.onFailure(exception, statusCode, body);
    }
}
