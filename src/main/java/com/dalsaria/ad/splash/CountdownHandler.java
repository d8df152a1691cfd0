package com.dalsaria.ad.splash;

import android.os.Handler;
import android.os.Message;

import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.AdManager;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.util.AdLogger;

/**
 * Message codes: perImageTime switches the image, a positive value is seconds left, 0 ends the ad,
 * -1 dismisses without ending it.
 */
final class CountdownHandler extends Handler {
    final SplashAdPresenter owner;

    CountdownHandler(SplashAdPresenter presenter) {
        owner = presenter;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (owner.adView != null) {
            owner.adView.setFocusable(true);
            owner.adView.requestFocus();// keep the key events on the ad view
            int time = msg.what;

            AdInfoEntity adEntity = AdInfoCache.getInstance(owner.activity).findAdById(owner.adId);
            // Tested before the countdown branch, so a seconds value equal to perImageTime is
            // taken as an image switch.
            if (time == owner.perImageTime && owner.imageIndex != owner.imageCount) {// show the next picture while some are left
                String[] imageUrls = adEntity.getAdImageUrl().split(",");
                owner.loadImage(adEntity, imageUrls[owner.imageIndex++]);
                // Schedules the next switch perImageTime ms later.
                owner.tickHandler.sendEmptyMessageDelayed(owner.perImageTime, owner.perImageTime);
            } else if (time == owner.perImageTime && owner.imageIndex == owner.imageCount) {
                // all pictures shown, nothing to do
            } else if (owner.running && time > 0) {
                owner.adView.setCountdown(time); // countdown the seconds when the ad showing.

                AdLogger.log("time:" + time);
                // One second later this branch runs again with one less, down to 0.
                owner.tickHandler.sendEmptyMessageDelayed(time - 1, 1000);
            } else if (time == 0)// the ad show end
            {
                // Stops the positive countdown branch from running again.
                owner.running = false;// the presenter is no longer running
                if (adEntity != null && 1 == adEntity.getIsopenadmaster()) {// AdMaster monitors the advertising display
                    AdManager.getInstance(owner.activity).reportMonitor(1, 2, adEntity
                            .getAdmasterurl());
                }
                if (adEntity != null && 1 == adEntity.getIsopenmiaozheng()) {// Miaozhen monitors the advertising display
                    AdManager.getInstance(owner.activity).reportMonitor(1, 1, adEntity
                            .getMiaozhengurl());
                }
                // Dismiss only when show() ran, since it needs the view it added.
                if (owner.shown) {
                    owner.dismiss();
                }

                // post the showing times to server, when display completed the true ad request.
                if (adEntity != null) {
                    // The show count rises only after a completed countdown; reportAd then sends
                    // it.
                    adEntity.setShowTimes(adEntity.getShowTimes() + 1);
                    AdInfoCache.getInstance(owner.activity).saveOrUpdate(adEntity);
                    owner.reportAd();
                }
            } else if (time == -1)
            {
                // Path for no cached ad or a failed first load. The view is removed, with no show
                // count and no report.
                owner.dismiss();
            }
        }
    }
}
