/*
 * Records the outcome of the device-info upload: on success it writes a true flag under
 * deviceinfouploadtag in the share_date preferences, which AdManager.start reads to skip later
 * uploads. On failure it only logs, so the next start tries again.
 */
package com.dalsaria.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalsaria.ad.callback.NetCallback;
import com.dalsaria.ad.util.AdLogger;

import org.json.JSONException;
import org.json.JSONObject;

final class DeviceInfoCallback
        extends NetCallback {
    private final Context context;

    DeviceInfoCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void onFailure(int errorCode, String msg) {
        AdLogger.log("postDeviceInfo failcode:" + errorCode + ",msg:" + msg);
    }

    @Override
    public final void onSuccess(String reqUrl, String resultText) {
        try {
            // Parsed only to check that the body is JSON; if it is not, the flag is not written
            // and the upload repeats on the next start.
            new JSONObject(resultText);
            String deviceinfouploadtag = "deviceinfouploadtag";
            Boolean hasDeviceInfoUpload = true;
            String type = hasDeviceInfoUpload.getClass().getSimpleName();
            SharedPreferences prefs = this.context.getSharedPreferences("share_date", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            if ("String".equals(type)) {
                editor.putString(deviceinfouploadtag, (String) (Object) hasDeviceInfoUpload);
            } else if ("Integer".equals(type)) {
                editor.putInt(deviceinfouploadtag, (Integer) (Object) hasDeviceInfoUpload);
            } else if ("Boolean".equals(type)) {
                // Reached only for a code-0 response, since AdPostCallback routes other codes to
                // onFailure.
                editor.putBoolean(deviceinfouploadtag, hasDeviceInfoUpload);
            } else if ("Float".equals(type)) {
                editor.putFloat(deviceinfouploadtag, (Float) (Object) hasDeviceInfoUpload);
            } else if ("Long".equals(type)) {
                editor.putLong(deviceinfouploadtag, (Long) (Object) hasDeviceInfoUpload);
            }
            // commit writes synchronously on the calling thread.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logged whether or not the body parsed.
        AdLogger.log("postDeviceInfo success" + resultText);
    }
}
