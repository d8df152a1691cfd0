/*
 * Singleton that boots the SDK's network side: on start it schedules a one-time device-info upload
 * and fetches the remote config that decides which third-party trackers are enabled, enabling both
 * locally once the attempt count passes 1. It also forwards exposure and click monitor URLs to
 * those trackers, posts form requests, and builds the common parameter map sent with requests.
 * Results come back through NetCallback subclasses, while AdConfig holds the shared flags.
 */
package com.dalsaria.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.admaster.sdk.api.AdmasterSdk;
import com.dalsaria.ad.api.ApiUrls;
import com.dalsaria.ad.callback.NetCallback;
import com.dalsaria.ad.core.AdHttpClient;
import com.dalsaria.ad.core.ImageCacheManager;
import com.dalsaria.ad.core.Md5Utils;
import com.dalsaria.ad.download.RequestParams;
import com.dalsaria.ad.util.AdLogger;
import com.dalsaria.ad.util.DeviceUtils;
import com.dalsaria.ad.util.NetworkUtils;
import com.dalsaria.ad.util.SystemUtils;
import com.monitor.tracking.DeviceTagUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 广告管理类
 * <p/>
 * 作用：1、启动广告管理类       2、上报广告信息的曝光和点击日志
 */
public class AdManager {

    /**
     * Package-visible so ConfigCallback can initialise trackers with it.
     */
    Context context;
    /**
     * One client per instance; start replaces the instance and with it the client.
     */
    private AdHttpClient httpClient;

    private static AdManager instance;

    /**
     * 构造方法
     */
    private AdManager(Context context) {
        this.context = context;
        this.httpClient = new AdHttpClient();
    }

    /**
     * 获取 instance 实例
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (null == instance) {
                    instance = new AdManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reads the UMENG_CHANNEL meta-data entry; returns null when the package manager, meta-data or
     * entry is missing or the package is not found.
     */
    private String getChannel() {
        String channel = null;
        try {
            PackageManager packageManager = this.context.getPackageManager();
            if (packageManager != null) {
                //获取 application 的 meta-data
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    //获取 UMENG_CHANNEL值
                    channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
                    AdLogger.info("channel:" + channel);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }


    /**
     * @param ctx 启动广告管理类     1、上报设备信息  share_date 文件记录数据 deviceinfouploadtag key值
     *            2、初始化配置信息  miaozhenswitch  admasterswitch
     */
    public static void start(Context ctx) {
        // Builds a fresh instance even if one exists, so the context passed here is the one every
        // later getInstance call returns.
        instance = new AdManager(ctx);
        AdManager manager = getInstance(ctx);
        // 上传设备信息
        String deviceinfouploadtag = "deviceinfouploadtag";
        Boolean hasDeviceInfoUpload = false;
        String type = hasDeviceInfoUpload.getClass().getSimpleName();
        // The flag is written true only by DeviceInfoCallback after a successful upload; it
        // defaults to false, so the upload repeats on each start until one succeeds.
        SharedPreferences prefs = ctx.getSharedPreferences("share_date", Context.MODE_PRIVATE);//声明 私有模式 SharedPreferences
        if ("String".equals(type)) {
            hasDeviceInfoUpload = (Boolean) (Object) prefs.getString(deviceinfouploadtag, (String) (Object) hasDeviceInfoUpload);
        } else if ("Integer".equals(type)) {
            hasDeviceInfoUpload = (Boolean) (Object) prefs.getInt(deviceinfouploadtag, (Integer) (Object) hasDeviceInfoUpload);
        } else if ("Boolean".equals(type)) {
            hasDeviceInfoUpload = prefs.getBoolean(deviceinfouploadtag, hasDeviceInfoUpload);
        } else if ("Float".equals(type)) {
            hasDeviceInfoUpload = (Boolean) (Object) prefs.getFloat(deviceinfouploadtag, (Float) (Object) hasDeviceInfoUpload);
        } else if ("Long".equals(type)) {
            hasDeviceInfoUpload = (Boolean) (Object) prefs.getLong(deviceinfouploadtag, (Long) (Object) hasDeviceInfoUpload);
        }

        if (!hasDeviceInfoUpload) {
            //延时 收集并上报 设备信息
            SystemUtils.cacheStaticInfo();
            // new Handler() binds to the calling thread's Looper, so start must be called on a
            // thread that has one, such as the main thread; the upload runs 3000 ms later on that
            // thread.
            Handler handler = new Handler();
            handler.postDelayed(new DeviceInfoPoster(ctx), 3000);
        }
        //初始化通过配置接口初始化配置信息
        manager.requestConfig(0);
    }

    /** 妙针和AdMaster 配置信息
     * 初始化 第三方上报渠道
     *
     * @param context :
     */
    private static void initThirdPartySdks(Context context) {
        // Marks config as loaded so requestConfig and reportMonitor stop requesting or
        // reinitialising, then turns on both trackers without any server switch.
        AdConfig.configLoaded = true;
        //使用妙针
        AdLogger.log("miaozheng 配置");
        DeviceTagUtils.setEnabled(true);
        DeviceTagUtils.init(context);

        //使用用AdMaster
        AdConfig.adTrackEnabled = true;
        AdConfig.admasterEnabled = true;
        AdLogger.log("admaster 配置");
        AdmasterSdk.setLogState(true);
        AdmasterSdk.init(context, "");
    }

    /**
     * 向服务器请求配置信息
     */
    public final void requestConfig(int reqCount) {
        // A count above 1 skips the server and calls initThirdPartySdks, enabling both trackers; a
        // count of 0 or 1 requests the config only while configLoaded is false.
        if (reqCount > 1) {
            initThirdPartySdks(this.context);
        } else if (!AdConfig.configLoaded) {
            HashMap map = new HashMap();
            getInstance(this.context).fillCommonParams(map);
            //签名
            Map signedMap = ImageCacheManager.sign(map);

            String key = (String) signedMap.get("key");
            String appkey = (String) signedMap.get("appkey");
            //请求实体参数
            String url = ApiUrls.configUrl + "?key=" + key + "&appkey=" + appkey;
            ConfigCallback confCallback = new ConfigCallback(this, reqCount);
            NetworkUtils.check();
            // Offline, the failure is reported synchronously, and ConfigCallback then schedules a
            // retry; otherwise AdRequestCallback turns the response into onSuccess or onFailure.
            if (!NetworkUtils.isNetworkAvailable(this.context)) {
                confCallback.onFailure(10001, "NET_ERROR");
            } else {
                //网络请求配置接口 获取配置信息
                this.httpClient.get(url, new AdRequestCallback(confCallback, url));
            }
        }
    }

    /**
     * 监播上报
     */
    public final synchronized void reportMonitor(int event, int type, String url) {
        // A monitor event arriving before any config response triggers the fallback setup, which
        // enables both trackers.
        if (!AdConfig.configLoaded) {
            initThirdPartySdks(context);
        }
        // Event 1 is an exposure and any other value a click; type 1 goes to DeviceTagUtils.track,
        // the same call for both events, and type 2 to AdmasterSdk.onExpose or onClick. Another
        // type, or a disabled tracker, reports nothing.
        if (event == 1) {
            if (1 == type
                    && AdConfig.adTrackEnabled) {
                AdLogger.log("monitor:adtrack");//妙针上报
                DeviceTagUtils.track(context, url);
            } else if (2 == type
                    && AdConfig.admasterEnabled) {
                AdLogger.log("admster onexpose");//admster上报曝光
                AdmasterSdk.onExpose(url);
            }
        } else {
            if (1 == type
                    && AdConfig.adTrackEnabled) {
                AdLogger.log("monitor:adtrack");//妙针上报点击
                DeviceTagUtils.track(context, url);
            } else if (2 == type
                    && AdConfig.admasterEnabled) {
                AdLogger.log("admster onclick");//admster上报点击
                AdmasterSdk.onClick(url);
            }
        }

    }

    /**
     * Sends requestMap as form parameters; each key and value must be a String, or the cast throws
     * ClassCastException.
     */
    public final void postRequest(String url, Map requestMap, NetCallback callback) {
        NetworkUtils.check();
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            // Same offline code 10001 that AdPostCallback uses for a transport failure.
            callback.onFailure(10001, "NET_ERROR");
        } else {
            RequestParams params = new RequestParams();
            for (Map.Entry entry : (Set<Map.Entry>) requestMap.entrySet()) {
                params.put((String) entry.getKey(), (String) entry.getValue());
            }
            this.httpClient.post(url, params, new AdPostCallback(callback, url));
        }
    }

    /**
     * @param requestMap 填充数据请求参数
     */
    public final void fillCommonParams(Map requestMap) {
        requestMap.put("deviceid", DeviceUtils.getDeviceId(this.context));
        requestMap.put("appkey", AdConfig.getAppKey());
        // appid is the MD5 of device id, package name and app key joined with no separator, e.g.
        // "D1" + "com.x" + "K9" hashes "D1com.xK9".
        String text = DeviceUtils.getDeviceId(this.context) + this.context.getPackageName() + AdConfig.getAppKey();
        requestMap.put("appid", Md5Utils.md5(text));
        requestMap.put("packagename", this.context.getPackageName());
        requestMap.put("version", AdConfig.version);
        // Null when the app has no channel meta-data.
        requestMap.put("channel", this.getChannel());
        String modelName = Build.MODEL;
        // A null or empty Build.MODEL is sent as an empty string.
        if (null == modelName || modelName.length() <= 0) {
            modelName = "";
        }
        requestMap.put("devicename", modelName);
        // City is always sent as "0".
        requestMap.put("city", "0");
    }

}
