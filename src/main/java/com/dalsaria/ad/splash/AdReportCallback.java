package com.dalsaria.ad.splash;

import android.text.TextUtils;

import com.dalsaria.ad.AdImageLoader;
import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.callback.NetCallback;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.util.AdLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the result of reportAd by keeping, resetting or dropping the reported ad.
 */
final class AdReportCallback extends NetCallback {

    private final AdInfoEntity adEntity;
    final SplashAdPresenter owner;

    AdReportCallback(SplashAdPresenter presenter, AdInfoEntity ad) {
        owner = presenter;
        adEntity = ad;
    }

    @Override
    public final void onFailure(int code, String msg) {
        // Code 2 with "appkey not exist" clears all cached ads. Any other failure saves the entity
        // so its counts wait for the next report.
        if (code == 2)// request error
        {
            if (!TextUtils.isEmpty(msg)) {
                if ("appkey not exist".equals(msg)) {// clear the cache when appkey not exist.
                    AdInfoCache.getInstance(owner.activity);
                    AdInfoCache.clearAds();
                }
            }
        } else {// the send failure state
            AdInfoCache.getInstance(owner.activity).saveOrUpdate(adEntity);
        }
        AdLogger.log("postDatatoNet failcode:" + code + ",msg:" + msg);
        // Code 2 with another message saves the ad as the other failures do; after the appkey
        // reset the cleared cache stays empty.
        if (code == 2 && !"appkey not exist".equals(msg)) {
            AdInfoCache.getInstance(owner.activity).saveOrUpdate(adEntity);
        }
    }

    @Override
    public final void onSuccess(String url, String rawJson) {
        AdLogger.log("postDatatoNet success" + rawJson);
        try {
            JSONObject jo = new JSONObject(rawJson);
            String msg = jo.optString("msg");

            // Only "available" keeps the ad, with both counts reset to zero after the report.
            if (!TextUtils.isEmpty(msg) && msg.equals("available")) {// is available?
                adEntity.setShowTimes(0);// clear the show times to Zero
                adEntity.setClicktimes(0);// clear the click times to Zero
                AdInfoCache.getInstance(owner.activity).saveOrUpdate(adEntity);
            } else {// not available, drop the ad and its images
                // Any other reply deletes the ad and its cached images.
                AdInfoCache.getInstance(owner.activity);
                AdInfoCache.deleteAd(adEntity);
                AdImageLoader.getInstance(owner.activity).removeImages(adEntity.getAdImageUrl());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
