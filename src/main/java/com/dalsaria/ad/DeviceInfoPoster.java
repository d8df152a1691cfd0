/*
 * Runnable that AdManager.start schedules 3 s after launch: it builds the common parameters plus
 * SDK level, MAC, CPU, memory and storage, signs the map and posts it to the device-info endpoint.
 * DeviceInfoCallback records the result.
 */
package com.dalsaria.ad;

import android.content.Context;
import android.os.Build;

import com.dalsaria.ad.api.ApiUrls;
import com.dalsaria.ad.core.ImageCacheManager;
import com.dalsaria.ad.util.DeviceUtils;
import com.dalsaria.ad.util.SystemUtils;

import java.util.HashMap;

/**
 *      上报设备信息
 */
final class DeviceInfoPoster
        implements Runnable {
    private final Context context;

    DeviceInfoPoster(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        HashMap deviceInfo = new HashMap();
        //填充公共请求参数
        AdManager.getInstance(this.context).fillCommonParams(deviceInfo);
        //系统信息
        deviceInfo.put("model", new StringBuilder().append(Build.VERSION.SDK_INT).toString());
        //mac
        deviceInfo.put("mac", DeviceUtils.getMac(this.context));
        //cpu
        deviceInfo.put("cpu", SystemUtils.getCpu());
        //内存
        deviceInfo.put("men", SystemUtils.memory);
        //安装内存
        deviceInfo.put("storage", SystemUtils.getStorage(this.context));

        AdManager.getInstance(this.context).postRequest(ApiUrls.deviceInfoUrl, ImageCacheManager.sign(deviceInfo), new DeviceInfoCallback(this.context));
    }
}
