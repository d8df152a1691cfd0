/*
 * Lazily created singleton that wraps one ImageCacheManager rooted at AdConfig.imageCacheDir, so
 * that directory must be set before the first getInstance or reset. It looks up a stored ad,
 * splits its comma-separated image URLs and starts one ImageDownloadTask thread per URL; each task
 * fills the cache and records the ad. It also binds cached images to views and evicts URLs from
 * the cache.
 */
package com.dalsaria.ad;

import android.content.Context;
import android.widget.ImageView;

import com.dalsaria.ad.callback.AdShowCallback;
import com.dalsaria.ad.core.ImageCacheManager;
import com.dalsaria.ad.core.ImageLoadListener;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.util.AdLogger;

/**
 * 图片缓存处理
 */

public class AdImageLoader {

    /**
     * Read directly by ImageDownloadTask to check the cache before downloading.
     */
    ImageCacheManager imageCache;

    private static AdImageLoader instance;

    private AdImageLoader(Context context) {
        this.imageCache = ImageCacheManager.create(context, AdConfig.imageCacheDir);//创建图片缓存实体
    }

    /**
     * 获取 实例instance
     */
    public static AdImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (AdImageLoader.class) {
                if (null == instance) {
                    instance = new AdImageLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * 重置 instance
     */
    public static void reset(Context context) {
        // Replaces any existing instance unconditionally, so a cache directory newly set by
        // AdSdk.init takes effect.
        instance = new AdImageLoader(context);
    }

    /**
     * 获取图片缓存实体 执行 clear方法
     */
    public final void clearCache() {
        // Acts on the static ImageCacheManager.instance rather than on imageCache, and does
        // nothing while that is still null.
        if (ImageCacheManager.instance != null) {
            ImageCacheManager.instance.clear();
        }
    }

    public final void downloadImages(Context context, String adId) {
        // Called for its side effect: findAdById is static and needs the database handle that the
        // first construction opens.
        AdInfoCache.getInstance(context);
        AdInfoEntity storedAd = AdInfoCache.findAdById(adId);
        if (storedAd != null) {
            // For "a.jpg,b.jpg" this yields two URLs and so two download threads; an unknown adId
            // starts none.
            String[] imageUrlGroup = storedAd.getAdImageUrl().split(",");
            AdLogger.log("downloadImage:" + imageUrlGroup.length);
            for (int i = 0; i < imageUrlGroup.length; i++) {
                String url = imageUrlGroup[i];
                ImageDownloadTask task = new ImageDownloadTask(this, url, storedAd, context);
                new Thread(task).start();
            }
        }
    }

    public final void displayImage(ImageView view, String adImgUrl, AdShowCallback listener) {
        ImageLoadListener callback = new ImageLoadCallback(adImgUrl, listener, view);
        // ImageLoadCallback reports to listener, and signals success only when the loaded path
        // equals adImgUrl.
        imageCache.load(callback).display(view, adImgUrl);
    }

    public final void removeImages(String adImageUrl) {
        // Uses the same comma-separated format as downloadImages, so passing an ad's stored image
        // URL string evicts every image downloaded for it.
        String[] urls = adImageUrl.split(",");
        for (int i = 0; i < urls.length; i++) {
            this.imageCache.remove(urls[i]);
        }
    }
}
