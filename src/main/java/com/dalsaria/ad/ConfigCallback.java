/*
 * Handles the remote config response: it records that config has loaded, turns each third-party
 * tracker on or off from the server's switch fields, and initialises the ones turned on. A failed
 * request is retried after a delay through a ConfigRetryTask carrying this request's count.
 */
package com.dalsaria.ad;

import android.content.Context;
import android.os.Handler;

import com.admaster.sdk.api.AdmasterSdk;
import com.dalsaria.ad.callback.NetCallback;
import com.dalsaria.ad.util.AdLogger;
import com.monitor.tracking.DeviceTagUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigCallback
        extends NetCallback {
    final AdManager manager;
    /**
     * The attempt number given to requestConfig, passed on to the retry task.
     */
    private final int reqCount;

    ConfigCallback(AdManager manager, int reqCount) {
        this.manager = manager;
        this.reqCount = reqCount;
    }

    @Override
    public final void onFailure(int errorCode, String msg) {
        AdLogger.log("code:" + errorCode + ",msg:" + msg);
        // Needs a Looper on the thread that runs this callback.
        Handler handler = new Handler();
        // 1000 * 6L is 6000 ms; the long literal makes the product a long.
        handler.postDelayed(new ConfigRetryTask(this, this.reqCount), 1000 * 6L);
    }

    @Override
    public final void onSuccess(String reqUrl, String resultText) {
        // Set before parsing, so even a malformed body stops further config requests while both
        // flags keep their earlier values.
        AdConfig.configLoaded = true;
        try {
            //  1：启用 0：禁用
            AdConfig.adTrackEnabled = new JSONObject(resultText).optInt("miaozhenswitch") == 1;
            //配置
            Context context = this.manager.context;
            if (AdConfig.adTrackEnabled) {
                // AdTrack 配置
                try {
                    //使用妙针
                    AdLogger.log("miaozheng 配置");
                    // An exception from this setup is caught and ignored, and adTrackEnabled stays
                    // true.
                    DeviceTagUtils.setEnabled(true);
                    DeviceTagUtils.init(context);
                } catch (Exception e) {
                }
            }
            //配置
            AdConfig.admasterEnabled = new JSONObject(resultText).optInt("admasterswitch") == 1;
            if (AdConfig.admasterEnabled) {
                //使用用AdMaster
                AdLogger.log("admaster 配置");
                AdmasterSdk.setLogState(true);//日志打开
                AdmasterSdk.init(context, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AdLogger.log("code:10003,msg:JSON_ERROR");
        }
        super.onSuccess(reqUrl, resultText);
    }
}
