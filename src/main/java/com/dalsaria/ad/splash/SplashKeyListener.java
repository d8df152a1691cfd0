/*
 * Handles keys on the splash ad view. Every key is swallowed for 1500 ms after the first image
 * loads, and Back is always consumed. On the release of Center or Enter, the click path runs when
 * a listener is set and the ad is clickable. The named package in the click params must also be
 * installed. The click path reports the click monitors, counts and saves the click, removes the
 * view and sends 0 to the countdown handler. That handler ends the show there. Other keys are
 * passed on.
 */
package com.dalsaria.ad.splash;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.AdManager;
import com.dalsaria.ad.entity.AdInfoEntity;

import java.util.ArrayList;
import java.util.List;

final class SplashKeyListener implements View.OnKeyListener {
    final SplashAdPresenter owner;

    SplashKeyListener(SplashAdPresenter presenter) {
        owner = presenter;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // startTime stays 0 until the first image loads, so keys before then are not held back.
        // With a load at t, a key at t+1000 is swallowed.
        if (System.currentTimeMillis() - owner.startTime < 1500) {// ignore keys shortly after the ad appeared
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) ||
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // Acting only on ACTION_UP counts one press once; the down event is still consumed
            // below.
            if (owner.listener != null && !TextUtils.isEmpty(owner.adId) && KeyEvent.ACTION_UP == event.getAction()) {
                AdInfoCache.getInstance(owner.activity);
                AdInfoEntity ad = AdInfoCache.findAdById(owner.adId);

                if ((ad != null) && (ad.getClickable() == 1)) {
                    String clickParams = ad.getClickparams();

                    // parse packagename if the type is customized
                    String packageName = "";
                    // clickparams is a comma-separated list of key:value pairs. Entries without
                    // ":" are skipped, and the last packageName wins. For example,
                    // "type:app,packageName:a.b" gives "a.b". Empty or null params give none.
                    String[] entries = TextUtils.isEmpty(clickParams) ? new String[0] : clickParams.split(",");
                    for (int i = 0; i < entries.length; i++) {
                        // Only the first two parts are used. For example, "packageName:a.b:c"
                        // gives "a.b".
                        String[] pair = entries[i].split(":");
                        if (pair.length == 1) {
                            continue;
                        }
                        if (pair[0].equals("packageName")) {
                            packageName = pair[1];
                        }
                    }
                    boolean installed = false;// judge whether is has package
                    if (!TextUtils.isEmpty(packageName)) {
                        PackageManager pm = owner.activity.getPackageManager();
                        // Flag 0 lists every installed package; a null list counts as nothing
                        // installed.
                        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);// all packages installed on the device
                        List<String> packageNameList = new ArrayList<String>();
                        if (null != packageInfos) {
                            for (int i = 0; i < packageInfos.size(); i++) {
                                String pn = packageInfos.get(i).packageName;
                                packageNameList.add(pn);
                            }
                        }
                        // Needs an exact name match.
                        installed = packageNameList.contains(packageName);
                    }
                    // When no package is given or it is missing, the key is consumed with no
                    // effect.
                    if (installed) {
                        if (ad.getIsopenadmaster() == 1) {// ADmaster operates the monitor
                            AdManager.getInstance(owner.activity).reportMonitor(2, 2, ad
                                    .getAdmasterclickurl());
                        }
                        if (ad.getIsopenmiaozheng() == 1) {
                            AdManager.getInstance(owner.activity).reportMonitor(2, 1, ad
                                    .getMiaozhengclickurl());
                        }

                        // custom the click times, and add the time after complete a click behave.
                        ad.setClicktimes(ad.getClicktimes() + 1);
                        // Saved first, because reportAd rereads the ad from the cache to send
                        // clicktimes.
                        AdInfoCache.getInstance(owner.activity).saveOrUpdate(ad);
                        owner.rootView.removeView(owner.adView);
                        // The handler's 0 branch clears running and reports the display monitors.
                        // It dismisses while shown, adds one show, saves and calls reportAd.
                        owner.tickHandler.sendEmptyMessage(0);
                    }
                }
            }
            return true;
        } else {
            // False lets the activity handle all other keys.
            return false;
        }
    }

}
