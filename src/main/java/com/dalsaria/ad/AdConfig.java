/*
 * Process-wide static settings shared by the SDK: credentials stored by AdSdk.init, the cache
 * directories, the version sent with every request, and flags that AdManager and ConfigCallback
 * read and overwrite.
 */
package com.dalsaria.ad;

/**
 * 广告配置类
 */
public final class AdConfig {

    private static String appKey;// 认证appKey
    private static String appSecret;// 认证appSecret

    public static String imageCacheDir;// 图片缓存目录
    public static String videoCacheDir;// 视频缓存目录

    public static String version = "9";//版本号
    public static boolean debugMode = false;//调试模式
    /**
     * Once true, requestConfig sends no further config requests; it is set by a successful config
     * response or by the fallback tracker setup.
     */
    public static boolean configLoaded = false;//LoadConfig加载标识
    public static boolean adTrackEnabled = true;//adTrack打开标识
    public static boolean admasterEnabled = true;//admaster打开标识

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String appKey) {
        AdConfig.appKey = appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static void setAppSecret(String appSecret) {
        AdConfig.appSecret = appSecret;
    }

}
