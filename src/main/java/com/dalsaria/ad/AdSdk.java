/*
 * Entry point that stores the app credentials and wires up the SDK's singletons against one
 * Application.
 */
package com.dalsaria.ad;

import android.app.Application;

import com.dalsaria.ad.sdk.init.SdkInitializer;
import com.dalsaria.ad.util.AdLogger;
import com.dalsaria.ad.util.FileUtils;

/**
 * 广告SDK核心类
 */
public class AdSdk {

    public Application application;

    private AdSdk(Application application) {
        this.application = application;
    }

    private static AdSdk instance;

    /**
     * The application from the first call is kept; later arguments are ignored.
     */
    public static AdSdk getInstance(Application application) {
        if (instance == null) {
            synchronized (AdSdk.class) {
                if (null == instance) {
                    instance = new AdSdk(application);
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: the key is stored before AdManager.start builds request parameters from it,
     * and the cache directories are set before AdImageLoader.reset creates its cache in one of
     * them. Calling init again replaces the manager, loader and database singletons.
     */
    public final void init(String appKey, String appSecret) {
        AdLogger.log("init 配置");
        AdConfig.setAppKey(appKey);
        AdConfig.setAppSecret(appSecret);

        SdkInitializer.init(application);
        // 创建缓存目录
        AdConfig.imageCacheDir = application.getCacheDir() + "/images";
        AdConfig.videoCacheDir = application.getCacheDir() + "/videos";
        FileUtils.createDir(AdConfig.imageCacheDir);
        FileUtils.createDir(AdConfig.videoCacheDir);

        // 启动广告管理类
        AdManager.start(application);
        // 图片缓存处理
        AdImageLoader.reset(application);
        // 广告数据存储
        AdInfoCache.reset(application);


    }
}
