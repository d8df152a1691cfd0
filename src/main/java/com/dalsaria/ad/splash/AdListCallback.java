/*
 * Handles the server's reply to the splash ad-list request. A failure with code 2 and the message
 * "appkey not exist" wipes the cached ads, and any other failure is only logged. A successful
 * reply is parsed for its "ads" array. Each element is merged into the cached ad with the same id,
 * or into a new entity, then saved. The download of its images then starts.
 */
package com.dalsaria.ad.splash;

import android.text.TextUtils;

import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.AdImageLoader;
import com.dalsaria.ad.callback.NetCallback;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.util.AdLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AdListCallback extends NetCallback {
    /**
     * Supplies the activity used for every cache and image loader lookup.
     */
    final SplashAdPresenter owner;

    AdListCallback(SplashAdPresenter presenter) {
        owner = presenter;
    }

    @Override
    public final void onFailure(int code, String message) {
        if ((code == 2) && !TextUtils.isEmpty(message)) {// request error and clear the cache.
            if ("appkey not exist".equals(message)) {
                // The returned instance is unused here; clearAds is called statically.
                AdInfoCache.getInstance(owner.activity);
                AdInfoCache.clearAds();
            }
        }
        AdLogger.log("onfail: code:" + code + ",msg:" + message);
    }

    @Override
    public final void onSuccess(String url, String rawJson) {
        AdLogger.log("rawJson:" + rawJson);
        try {
            // Malformed JSON throws JSONException. Ads saved before the failing point stay saved.
            JSONObject jo = new JSONObject(rawJson);// the back value of the first layer
            // A reply without the ads array (no ads) leaves the cache as it is.
            JSONArray ads = jo.optJSONArray("ads");
            for (int i = 0; ads != null && i < ads.length(); i++) {
                JSONObject json = (JSONObject) ads.get(i);

                // look up the cached ad
                String adId = json.optString("adid");
                AdInfoCache adInfoCache = AdInfoCache.getInstance(owner.activity);
                // Reusing the cached entity keeps the fields this loop never sets, such as show
                // and click counts.
                AdInfoEntity adEntity = adInfoCache.findAdById(adId);
                if (adEntity == null) {
                    adEntity = new AdInfoEntity();
                }

                adEntity.setAdId(adId);
                AdLogger.log("adid:" + adId);

                JSONArray adimageurl = json.optJSONArray("adimageurl");

                StringBuffer image = new StringBuffer();
                // Joins the URLs with commas. For example, ["a.jpg","b.jpg"] gives "a.jpg,b.jpg",
                // and a missing or empty array gives "".
                if (adimageurl != null && adimageurl.length() > 0) {
                    for (int j = 0; j < adimageurl.length(); j++) {
                        image.append((String) adimageurl.get(j));
                        if ((j + 1) != adimageurl.length()) {// not add "," to the the last one.
                            image.append(",");
                        }
                    }
                }

                // show() splits this list on commas to count the images and divide the display
                // time.
                adEntity.setAdImageUrl(image.toString());// adimageurl, separate() more pictures from ","
                // optInt gives 0 for a missing key, and show() then keeps its 6-second default.
                adEntity.setSeconds(json.optInt("seconds"));
                adEntity.setAdmasterurl(json.optString("admasterurl"));// display monitoring
                // Type 1 matches the adtype "1" sent with the list request.
                adEntity.setType(1);// ad type
                adEntity.setIscloseadtag(json.optInt("isshowad"));// whether to show ad logo
                adEntity.setMd5(json.optString("md5"));
                adEntity.setOpendate(json.optString("opendate"));// start date
                adEntity.setClosedate(json.optString("closedate"));// end date
                adEntity.setCtime(String.valueOf(System.currentTimeMillis()));// create time
                adEntity.setAdmasterclickurl(json.optString("admasterclickurl"));// click monitor

                // the jump method parameters
                adEntity.setClickable(json.optInt("clickable"));
                // A missing flag reads as 0, which leaves that monitor off.
                adEntity.setIsopenadmaster(json.optInt("isopenadmaster"));
                adEntity.setClickparams(json.optString("clickparams"));
                adEntity.setMiaozhengurl(json.optString("miaozhengurl"));
                adEntity.setMiaozhengclickurl(json.optString("miaozhengclickurl"));
                adEntity.setIsopenmiaozheng(json.optInt("isopenmiaozheng"));

                // save record to DB
                AdInfoCache.getInstance(owner.activity).saveOrUpdate(adEntity);

                // download images to cache
                AdImageLoader.getInstance(owner.activity)
                        .downloadImages(owner.activity, adEntity.getAdId());
            }
        } catch (JSONException e) {
            // The error is only printed; nothing retries the request.
            e.printStackTrace();
        }
    }
}
