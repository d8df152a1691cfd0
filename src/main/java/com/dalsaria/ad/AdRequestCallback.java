/*
 * Maps the config GET response to a NetCallback: code 0 delivers the raw body with the request
 * URL, any other code passes on the server's code and msg, and both unparseable JSON and transport
 * failure report 10002.
 */
package com.dalsaria.ad;

import com.dalsaria.ad.callback.NetCallback;
import com.dalsaria.ad.download.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

final class AdRequestCallback
        extends JsonResponseHandler {
    private final NetCallback callback;
    private final String url;

    AdRequestCallback(NetCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    /**
     * A missing "code" reads as 0 through optInt, so such a response is treated as success.
     */
    @Override
    public final void onSuccess(Object respObject) {
        String result = (String) respObject;
        try {
            JSONObject jObject = new JSONObject(result);
            // 后台返回code
            int code = jObject.optInt("code");
            // msg用来描述错误信息
            String msg = jObject.optString("msg");
            if (code == 0) {
                this.callback.onSuccess(this.url, result);
            } else {
                this.callback.onFailure(code, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.callback.onFailure(10002, "JSON_ERROR");
        }
    }

    @Override
    public final void onFailure(Throwable exception, int statusCode, String body) {
        // Unlike AdPostCallback, a transport failure here uses 10002, the same code as a JSON
        // error, with the body as message.
        this.callback.onFailure(10002, body);
        super.onFailure(exception, statusCode, body);
    }
}
