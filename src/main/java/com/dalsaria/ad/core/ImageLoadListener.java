package com.dalsaria.ad.core;

/**
 * Result of ImageCacheManager display: onSuccess gets the URL that was shown.
 */
public interface ImageLoadListener {
    void onSuccess(String path);

    void onFailure();
}
