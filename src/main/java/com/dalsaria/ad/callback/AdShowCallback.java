package com.dalsaria.ad.callback;

/**
 * Told whether an ad image could be shown.
 */
public abstract class AdShowCallback {

    public abstract void onLoaded();

    public abstract void onFailed();
}
