/*
 * Persists ad records in a database named DBadblib.db and looks them up by adId or by display
 * window. The static database handle is assigned only by the constructor, so getInstance or reset
 * must run before any static method. ImageDownloadTask writes records through saveOrUpdate with an
 * isSave mark, and findActiveAd reads only marked records whose opendate-to-closedate window
 * covers the current time.
 */
package com.dalsaria.ad;

import android.content.Context;
import android.text.TextUtils;

import com.dalsaria.ad.core.DbHelper;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.util.AdLogger;

import java.util.List;

/**
 * 广告数据存储
 */
public class AdInfoCache {

    /**
     * Shared by every static method; null until the first construction.
     */
    private static DbHelper adDatabase;
    private static AdInfoCache instance;

    private AdInfoCache(Context context) {
        //DBadblib.db是数据库名称，AdConfig.debugMode是否开启调试模式，new DatabaseUpgradeCallback()数据库版本变更后回调
        adDatabase = DbHelper.create(context, "DBadblib.db",
                AdConfig.debugMode, new DatabaseUpgradeCallback());
    }

    public static AdInfoCache getInstance(Context context) {
        if (instance == null) {
            synchronized (AdInfoCache.class) {
                if (null == instance) {
                    instance = new AdInfoCache(context);//生成实例
                }
            }
        }
        return instance;
    }

    /**
     * Upserts by adId: an existing row is updated, otherwise a new one is inserted; a record whose
     * image URL is null or empty is neither inserted nor updated.
     */
    public final synchronized void saveOrUpdate(AdInfoEntity adInfo) {
        AdInfoEntity oldAdinfo = findAdById(adInfo.getAdId());
        if (!TextUtils.isEmpty(adInfo.getAdImageUrl())) {
            if (oldAdinfo == null) {
                adDatabase.insert(adInfo);
                AdLogger.log("save:" + adInfo.getAdId());
            } else {
                AdLogger.log("update:" + adInfo.getAdId());
                adDatabase.update(adInfo);
            }
        }
    }

    /**
     * Returns null for a null or empty adId as well as for no match, and only the first row when
     * several share the id.
     */
    public static AdInfoEntity findAdById(String adId) {
        AdInfoEntity ad = null;
        if (!TextUtils.isEmpty(adId)) {
            // 转义双引号，防止拼接进查询条件
            String safeAdId = adId.replace("\"", "\"\"");
            List<AdInfoEntity> adInfoList = adDatabase.query(
                    AdInfoEntity.class, " adId=\"" + safeAdId + "\"");//根据 adid 查找
            if (adInfoList != null && adInfoList.size() > 0) {
                ad = adInfoList.get(0);
            }
        }
        return ad;
    }

    public static void clearAds() {
        adDatabase.deleteAll(AdInfoEntity.class);
    }

    public static AdInfoEntity findActiveAd() {
        try {
            // Newest ctime first, so among records whose window is open the most recent one is
            // returned.
            List<AdInfoEntity> adInfoList = adDatabase.query(AdInfoEntity.class, "isSave=\"1\"", "ctime desc");
            if (null != adInfoList && adInfoList.size() > 0) {
                AdInfoEntity ad = null;
                for (int i = 0; i < adInfoList.size(); i++) {
                    ad = adInfoList.get(i);
                    // Dates are epoch milliseconds stored as strings; a value that fails to parse
                    // throws, the catch below ignores it, and null is returned without checking
                    // later rows.
                    long starttime = Long.parseLong(ad.getOpendate());
                    long endtime = Long.parseLong(ad.getClosedate());
                    long ctime = System.currentTimeMillis();
                    AdLogger.log("starttime:" + starttime + ",ctime:" + ctime + ",endtime:" + endtime);
                    // Both ends are inclusive: with opendate 1000 and closedate 2000, a current
                    // time of 1000, 1500 or 2000 qualifies and 2001 does not.
                    if (ctime >= starttime && ctime <= endtime) {//开始时间<当前时间<结束时间 广告生效
                        AdLogger.log("有广告  adid:" + ad.getAdId());
                        return ad;//返回广告实体
                    }
                }
            }
        } catch (Exception e) {

        }
        return null;

    }

    public static void reset(Context context) {
        // Rebinds the static handle, so AdSdk.init reopens the database with the current
        // debugMode.
        instance = new AdInfoCache(context);
    }

    public static void deleteAd(AdInfoEntity ad) {
        adDatabase.delete(ad);
    }

}
