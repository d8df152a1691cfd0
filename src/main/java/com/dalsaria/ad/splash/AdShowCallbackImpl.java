package com.dalsaria.ad.splash;

import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.callback.AdShowCallback;
import com.dalsaria.ad.entity.AdInfoEntity;

final class AdShowCallbackImpl extends AdShowCallback {
    private final AdInfoEntity adEntity;
    final SplashAdPresenter owner;

    AdShowCallbackImpl(SplashAdPresenter presenter, AdInfoEntity ad) {
        this.owner = presenter;
        adEntity = ad;
    }

    @Override
    public final void onLoaded() {
        // Only the first successful load starts the timers; later image loads just refocus the
        // view.
        if (!owner.running) {
            owner.running = true;
            // The launch time of the record show the ad, the prevent key initial state
            owner.startTime = System.currentTimeMillis();
            // The seconds countdown starts now; the first image switch follows after perImageTime
            // ms.
            owner.tickHandler.sendEmptyMessage(owner.durationSeconds);
            owner.tickHandler.sendEmptyMessageDelayed(owner.perImageTime, owner.perImageTime);
        }
        if (owner.adView != null) {
            owner.adView.setFocusable(true);
            owner.adView.requestFocus();
        }
    }

    @Override
    public final void onFailed() {
        // Acts only before anything was shown. It then deletes the ad from the cache and dismisses
        // the view.
        if (!owner.running) {
            AdInfoCache.getInstance(owner.activity);
            AdInfoCache.deleteAd(adEntity);

            owner.tickHandler.sendEmptyMessage(-1);
        }
    }
}
