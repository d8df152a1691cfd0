package com.dalsaria.ad.api;

import android.content.Context;

import com.tvgame.hall.R;

/**
 * Ad server addresses. The base comes from the app's settings (string resource ad_server_url) and
 * is read by init, which SdkInitializer runs from AdSdk.init.
 */
public final class ApiUrls {

    public static String configUrl;// 配置接口
    public static String deviceInfoUrl;// 设备信息上报接口
    public static String adListUrl;// 广告列表接口
    public static String adReportUrl;// 展示点击上报接口

    public static void init(Context context) {
        String base = context.getString(R.string.ad_server_url);
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        configUrl = base + "/ad/config";
        deviceInfoUrl = base + "/ad/deviceinfo";
        adListUrl = base + "/ad/list";
        adReportUrl = base + "/ad/report";
    }
}
