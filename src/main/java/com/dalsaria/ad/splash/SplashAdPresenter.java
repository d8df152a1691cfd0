package com.dalsaria.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import com.dalsaria.ad.AdImageLoader;
import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.AdManager;
import com.dalsaria.ad.core.ImageCacheManager;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.api.ApiUrls;
import com.dalsaria.ad.util.AdLogger;
import com.dalsaria.ad.listener.AdListener;
import com.dalsaria.ad.listener.CountdownListener;
import com.dalsaria.ad.view.SplashAdView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a full-screen splash ad over the activity content. It cycles the ad's images and counts
 * down durationSeconds before ending.
 */
public final class SplashAdPresenter extends AdViewBase implements CountdownListener {
    /**
     * time the first ad image was loaded,
     * keys are ignored for a short while after it
     */
    long startTime;

    /**
     * Configuration the showing timing, if you don't config the time, the ads would show 6 seconds
     * <pre>set from the cached ad config</pre>
     */
    public int durationSeconds = 6;

    /**
     * Milliseconds each image stays up. The same value is also the handler message code for "show
     * the next image".
     */
    public int perImageTime;

    public int imageCount;

    /**
     * index of the next picture to show
     */
    public int imageIndex = 0;

    /**
     * Counting down showing timing and switching the pictures.
     */
    Handler tickHandler = new CountdownHandler(this);

    /**
     * Callback of user control
     */
    AdListener listener;

    /**
     * current activity, used to load the images and to look up the cached ads.
     */
    Activity activity;

    /**
     * ID of the active ad
     */
    String adId;

    /**
     * rootView of your activity,
     * will set the adView into it when do show ads
     */
    ViewGroup rootView;

    /**
     * Ads view, so can set your image ads the whole screen
     */
    SplashAdView adView;

    private SplashAdPresenter() {
    }

    /**
     * Looks up android.R.id.content, so the activity's content view must already be set.
     */
    public SplashAdPresenter(final Activity activity) {
        super((byte) 0);
        this.activity = activity;
        rootView = (ViewGroup) this.activity.findViewById(android.R.id.content);
    }

    final void loadImage(final AdInfoEntity ad, final String imageUrl) {
        AdLogger.info("url:" + imageUrl);
        AdImageLoader.getInstance(activity)
                .displayImage(adView.adImage, imageUrl, new AdShowCallbackImpl(this, ad));
    }

    /**
     * This showing uses only the cached ad. The list request refreshes the cache for later
     * showings.
     */
    public final void show() {
        shown = true;

        /** init the ad view and set the flag to fouce ,make sure it can listen the key event*/
        AdInfoEntity ad;
        adView = new SplashAdView(activity);
        adView.setCallback(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adView.setLayoutParams(params);
        rootView.addView(adView);
        // Children cannot take focus, so keys reach the ad view's own key listener.
        adView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        adView.setOnKeyListener(new SplashKeyListener(this));

        /*the cached ad is shown directly*/
        AdInfoCache.getInstance(activity);
        ad = AdInfoCache.findActiveAd();

        /*request ad list from server*/
        Map<String, String> raw = new HashMap<String, String>();
        AdManager.getInstance(activity).fillCommonParams(raw);
        raw.put("adtype", "1");// adType
        AdManager.getInstance(activity).postRequest(ApiUrls.adListUrl,
                ImageCacheManager.sign(raw), new AdListCallback(this));

        if (ad != null) {/*the cache ad information, which isn't fresh. This is used preferentially*/
            adView.setLabelHidden(ad.getIscloseadtag() == 1);// hide the ad label.
            adId = ad.getAdId();// the id of the cached ad
            durationSeconds = ad.getSeconds() > 0 ? ad.getSeconds() : durationSeconds;// the duration of displaying
            /*get the count of image*/
            imageCount = ad.getAdImageUrl().split(",").length;

            // Example: 6 seconds over 3 images gives 2000 ms. Integer division truncates, so 7
            // seconds over 3 images gives 2333 ms.
            perImageTime = 1000 * durationSeconds / imageCount; //the show time per image.
            AdLogger.log("picNum:" + imageCount + ",perShowTime:" + perImageTime);
            // Shows the first image now and leaves imageIndex at 1; the handler continues from the
            // second image.
            loadImage(ad, ad.getAdImageUrl().split(",")[imageIndex++]);
        } else {
            // No cached ad, so the -1 message dismisses the view without a countdown.
            tickHandler.sendEmptyMessage(-1);
        }
    }

    /**
     * Only logs and keeps focus on the ad view; the countdown itself runs in CountdownHandler.
     */
    @Override
    public final void onTick(int time) {
        AdLogger.log("visibility :" + time);
        if (adView != null) {
            adView.setFocusable(true);
            adView.requestFocus();
        }
    }

    /**
     * set the listener of this ad.
     */
    public final void setListener(final AdListener listener) {
        this.listener = listener;
    }

    /**
     * report the actual times when ends a ad's whole showing.
     */
    public final void reportAd() {
        AdInfoCache.getInstance(activity);
        // adId must name a cached ad. A null result throws on the following lines.
        AdInfoEntity adEntity = AdInfoCache.findAdById(adId);

        Map<String, String> raw = new HashMap<String, String>();
        AdManager.getInstance(activity).fillCommonParams(raw);
        raw.put("adid", adEntity.getAdId());// add the ad id
        raw.put("showtimes", "" + adEntity.getShowTimes());
        raw.put("clicktimes", "" + adEntity.getClicktimes());
        raw.put("adtype", "" + adEntity.getType());
        AdManager.getInstance(activity).postRequest(ApiUrls.adReportUrl,
                ImageCacheManager.sign(raw), new AdReportCallback(this, adEntity));
    }

    /**
     * Drops the pending countdown and image messages, removes, releases and clears the view (so an
     * image load still under way starts no countdown) and clears the image loader cache. Needs
     * show() to have created adView.
     */
    final void dismiss() {
        tickHandler.removeCallbacksAndMessages(null);
        rootView.removeView(adView);
        adView.release();
        adView = null;
        AdImageLoader.getInstance(activity).clearCache();
    }
}
