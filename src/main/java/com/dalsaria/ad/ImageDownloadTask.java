/*
 * Runnable run on its own thread for one image URL of an ad: it uses the cached bitmap if present,
 * otherwise downloads the bytes into the image cache. It then saves the ad with isSave 1, or 0
 * when the download yields nothing. Only records marked 1 are returned by
 * AdInfoCache.findActiveAd.
 */
package com.dalsaria.ad;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalsaria.ad.base.net.ImageDownloader;
import com.dalsaria.ad.core.ImageCacheManager;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.util.AdLogger;

final class ImageDownloadTask
        implements Runnable {
    private final String url;
    private final AdInfoEntity adInfoEntity;
    private final Context context;
    private AdImageLoader loader;

    ImageDownloadTask(AdImageLoader loader, String url, AdInfoEntity adInfoEntity, Context context) {
        this.loader = loader;
        this.url = url;
        this.adInfoEntity = adInfoEntity;
        this.context = context;
    }

    /**
     * 下载图片并保存图片
     */
    @Override
    public final void run() {
        Bitmap cacheBitmap = this.loader.imageCache.get(this.url);//获取图片缓存
        // Marked as saved before the cache check; the failure branch below overrides it with 0.
        this.adInfoEntity.setIsSave(1);
        if (cacheBitmap == null) {
            AdLogger.log("download from net");
            ImageDownloader downloader = new ImageDownloader();
            // Null or zero-length bytes count as failure; the ad is then stored with isSave 0, so
            // it is kept but not picked by findActiveAd, and the method returns early.
            byte[] imageBytes = downloader.download(this.url, null);//下载图片
            if (imageBytes != null && imageBytes.length > 0) {
                // Writes through the static ImageCacheManager.instance rather than through the
                // loader's field.
                ImageCacheManager.instance.put(this.url, imageBytes);//保存图片
            } else {
                this.adInfoEntity.setIsSave(0);
                //保存广告数据信息
                AdInfoCache.getInstance(this.context).saveOrUpdate(this.adInfoEntity);
                return;
            }
        }
        //保存广告数据信息
        this.adInfoEntity.setIsSave(1);
        AdInfoCache.getInstance(this.context).saveOrUpdate(this.adInfoEntity);
    }
}
