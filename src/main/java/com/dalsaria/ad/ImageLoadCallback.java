package com.dalsaria.ad;

import android.text.TextUtils;
import android.widget.ImageView;

import com.dalsaria.ad.callback.AdShowCallback;
import com.dalsaria.ad.core.ImageLoadListener;

final class ImageLoadCallback
        implements ImageLoadListener {
    private final String url;
    private final AdShowCallback listener;
    private final ImageView view;

    ImageLoadCallback(String url, AdShowCallback listener, ImageView view) {
        this.url = url;
        this.listener = listener;
        this.view = view;
    }

    @Override
    public final void onSuccess(String path) {
        // onLoaded fires only when the loaded path equals the requested URL; a null or empty URL
        // never shows.
        if (!TextUtils.isEmpty(this.url) && this.url.equals(path)) {
            this.listener.onLoaded();
        }
    }

    @Override
    public final void onFailure() {
        this.listener.onFailed();
    }
}
