package com.dalsaria.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.admaster.sdk.api.AdmasterSdk;
import com.dalsaria.ad.base.table.TableNameResolver;
import com.dalsaria.ad.core.ImageCacheManager;
import com.dalsaria.ad.download.FileDownloader;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.splash.SplashAdPresenter;
import com.dalsaria.ad.view.SplashAdView;
import com.monitor.tracking.DeviceTagUtils;

import org.apache.http.entity.BasicHttpEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowInstrumentation;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import host.ScreenSurface;
import host.StandIns;
import host.Tv;
import standin.AdServer;
import tvgame.gamebase.GameMIDletBase;

/**
 * Issue 8, splash ads: the SDK as the app joins it (MyApplication.onCreate runs AdSdk.init, each
 * start of GameClientActivity shows SplashAdPresenter) against the stand-ins (StandIns.ads on the
 * port of ad_server_url). The application is created lazily, so the servers run before its init.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenSurface.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class SplashAdTest {

    private static final int RED = 0xcc3333, BLUE = 0x3355cc;

    private String appKey;
    private AdServer server;
    private Application app;
    private Tv tv;
    private final List<Boolean> consumed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        resetSdk();
        AdmasterSdk.logStates.clear();
        AdmasterSdk.inits.clear();
        AdmasterSdk.exposes.clear();
        AdmasterSdk.clicks.clear();
        DeviceTagUtils.tracked.clear();
        DeviceTagUtils.enabled = false;
        DeviceTagUtils.initCount = 0;
        StandIns.stopAll();
        StandIns.startAll();
        server = StandIns.ads;
        appKey = StandIns.AD_APP_KEY;
    }

    @After
    public void tearDown() {
        quit();
        StandIns.stopAll();
    }

    /** Job 1: init posts the device info once (kept once accepted) and applies the config switches. */
    @Test
    public void startPostsDeviceInfoOnceAndAppliesTrackerSwitches() throws Exception {
        launch();
        await("config", () -> AdConfig.configLoaded);
        assertEquals(1, server.configRequests());
        assertTrue(AdConfig.adTrackEnabled && DeviceTagUtils.enabled);
        assertEquals(1, DeviceTagUtils.initCount);
        assertTrue(AdConfig.admasterEnabled);
        assertEquals(Collections.singletonList(""), AdmasterSdk.inits);

        idleFor(2900);
        settle();
        assertTrue("device info waits 3 s", server.deviceInfos().isEmpty());
        idleFor(200);
        await("device info", () -> uploadTag());
        Map<String, String> info = server.deviceInfos().get(0);
        assertEquals(appKey, info.get("appkey"));
        assertEquals(app.getPackageName(), info.get("packagename"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), info.get("model"));
        assertNotNull(info.get("key"));

        server.setSwitches(0, 0);
        relaunch();
        await("second config", () -> AdConfig.configLoaded);
        assertEquals(2, server.configRequests());
        assertFalse(AdConfig.adTrackEnabled);
        assertFalse(AdConfig.admasterEnabled);
        assertEquals(1, DeviceTagUtils.initCount);
        assertEquals(1, AdmasterSdk.inits.size());
        idleFor(4000);
        settle();
        assertEquals("accepted device info is not posted again", 1, server.deviceInfos().size());
    }

    /**
     * A refused app key: the config is asked twice, 6 s apart, then the trackers are turned on
     * without it; the device info is not marked sent; the ad list refusal empties the ad cache.
     * Once the key is accepted, the next start posts the device info.
     */
    @Test
    public void refusedAppKeyRetriesConfigClearsAdsAndRepostsDeviceInfoLater() throws Exception {
        server.refuseAppKey(appKey);
        launch();
        await("first config", () -> server.configRequests() == 1);
        settle();
        idleFor(6000);
        await("config retry", () -> server.configRequests() == 2);
        settle();
        assertFalse(AdConfig.configLoaded);
        idleFor(6000);
        settle();
        assertEquals(2, server.configRequests());
        assertTrue(AdConfig.configLoaded && AdConfig.adTrackEnabled && AdConfig.admasterEnabled);
        assertTrue(DeviceTagUtils.enabled);
        assertEquals(Collections.singletonList(""), AdmasterSdk.inits);
        assertFalse(uploadTag());

        AdInfoEntity old = new AdInfoEntity();
        old.setAdId("ad-old");
        old.setAdImageUrl("http://127.0.0.1/old.png");
        AdInfoCache.getInstance(app).saveOrUpdate(old);
        show();
        await("list refused", () -> server.listRequests() == 1 && AdInfoCache.findAdById("ad-old") == null);
        assertNull(adView());

        server.addAppKey(appKey);
        relaunch();
        idleFor(3100);
        await("device info once accepted", () -> uploadTag());
        assertEquals(1, server.deviceInfos().size());
    }

    /**
     * Jobs 2, 4 and 5: the list is stored in DBadblib.db and its images cached; the next show puts
     * the ad full screen over the activity, rotates the images, counts down and dismisses it, hands
     * only the exposure monitor the ad turns on, and reports the show; the server no longer keeps
     * the ad, so the ad and its images are deleted.
     */
    @Test
    public void cachedAdShowsRotatesCountsDownAndIsDroppedWhenServerWithdrawsIt() throws Exception {
        AdServer.Ad ad = server.addAd("ad-show", 2, png(RED), png(BLUE));
        ad.isopenmiaozheng = 1;
        ad.miaozhengurl = "mz-expose";
        ad.admasterurl = "am-expose";
        launch();
        fetchAds("ad-show");
        AdInfoEntity stored = AdInfoCache.findAdById("ad-show");
        assertEquals(2, stored.getAdImageUrl().split(",").length);
        assertEquals(2, stored.getSeconds());
        assertTrue(app.getDatabasePath("DBadblib.db").exists());
        assertEquals(2, cachedImages().length);

        server.withdrawAd("ad-show");
        show();
        await("first image", () -> imageColor() == RED);
        SplashAdView view = adView();
        ViewGroup content = tv.activity.findViewById(android.R.id.content);
        assertSame("over the activity", view, content.getChildAt(content.getChildCount() - 1));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
        assertEquals("2", countdown(view));

        idleFor(1000);
        await("second image", () -> imageColor() == BLUE);
        assertEquals("1", countdown(view));
        assertTrue("exposure only at the end", DeviceTagUtils.tracked.isEmpty());

        idleFor(1000);
        assertNull("dismissed", adView());
        assertEquals(Collections.singletonList("mz-expose"), DeviceTagUtils.tracked);
        assertTrue("the ad does not turn AdMaster on", AdmasterSdk.exposes.isEmpty());
        await("report", () -> server.reportCount("ad-show") == 1
                && AdInfoCache.findAdById("ad-show") == null && cachedImages().length == 0);
        assertEquals(1, server.reportedShows("ad-show"));
        assertEquals(0, server.reportedClicks("ad-show"));
    }

    /**
     * Jobs 3, 4 and 5: keys are ignored for 1.5 s, Back is swallowed, OK on a clickable ad whose
     * target is installed hands the click monitor, counts the click and ends the ad; the report
     * carries the show and the click, and "available" keeps the ad with its counts reset. The
     * config has Miaozhen off, so only AdMaster monitors are handed.
     */
    @Test
    public void keysDuringSplashBackSwallowedOkClicksInstalledTarget() throws Exception {
        AdServer.Ad ad = server.addAd("ad-click", 10, png(RED));
        ad.clickable = 1;
        ad.clickparams = "type:app,packageName:org.sample.target";
        ad.isopenadmaster = 1;
        ad.admasterurl = "am-expose";
        ad.admasterclickurl = "am-click";
        ad.isopenmiaozheng = 1;
        ad.miaozhengurl = "mz-expose";
        ad.miaozhengclickurl = "mz-click";
        server.setSwitches(0, 1);
        launch();
        fetchAds("ad-click");
        PackageInfo target = new PackageInfo();
        target.packageName = "org.sample.target";
        shadowOf(app.getPackageManager()).installPackage(target);

        show();
        await("image", () -> imageColor() == RED);
        // The start menu's window, posted by the same onCreate, lies over the splash and would take the keys.
        GameMIDletBase.menuDialog.dismiss();
        assertTrue(press("OK"));
        assertNotNull("keys are ignored right after the ad appears", adView());
        assertEquals(0, AdInfoCache.findAdById("ad-click").getClicktimes());

        Thread.sleep(1600);
        assertTrue(press("BACK"));
        assertNotNull("Back is swallowed", adView());
        assertFalse(tv.activity.isFinishing());

        assertTrue(press("OK"));
        assertNull("the click ends the ad", adView());
        assertEquals(Collections.singletonList("am-click"), AdmasterSdk.clicks);
        assertEquals(Collections.singletonList("am-expose"), AdmasterSdk.exposes);
        assertTrue("Miaozhen is off in the config", DeviceTagUtils.tracked.isEmpty());
        await("report", () -> {
            AdInfoEntity row = AdInfoCache.findAdById("ad-click");
            return server.reportCount("ad-click") == 1 && row != null
                    && row.getShowTimes() == 0 && row.getClicktimes() == 0;
        });
        assertEquals(1, server.reportedShows("ad-click"));
        assertEquals(1, server.reportedClicks("ad-click"));
    }

    /** An ad stored with its open date still ahead is not shown, counted or reported. */
    @Test
    public void adOutsideItsDatesDoesNotShow() throws Exception {
        AdServer.Ad ad = server.addAd("ad-later", 3, png(RED));
        ad.opendate = System.currentTimeMillis() + 3600 * 1000L;
        ad.closedate = ad.opendate + 3600 * 1000L;
        launch();
        fetchAds("ad-later");

        show();
        idleFor(4000);
        settle();
        assertNull(adView());
        assertEquals(1, server.imageRequests("ad-later", 0));
        assertEquals(0, server.reportCount("ad-later"));
        assertEquals(0, AdInfoCache.findAdById("ad-later").getShowTimes());
    }

    /**
     * A list reply without the ads array keeps the cached ad; an ad whose image can't be had is
     * dropped and its view dismissed, also by a presenter given no listener.
     */
    @Test
    public void listWithoutAdsKeepsCacheAndUnloadableAdIsDropped() throws Exception {
        server.addAd("ad-kept", 3, png(RED));
        launch();
        fetchAds("ad-kept");
        server.setListReply("{\"code\":0,\"msg\":\"success\"}");
        show();
        await("list without ads", () -> server.listRequests() == 2 && imageColor() == RED);
        settle();
        assertNotNull("the cached ad is kept", AdInfoCache.findAdById("ad-kept"));
        idleFor(3000);
        assertNull(adView());

        AdInfoEntity gone = new AdInfoEntity();
        gone.setAdId("ad-gone");
        gone.setAdImageUrl("http://127.0.0.1/gone.png");
        gone.setIsSave(1);
        gone.setOpendate("0");
        gone.setClosedate(String.valueOf(Long.MAX_VALUE));
        gone.setCtime(String.valueOf(System.currentTimeMillis()));
        AdInfoCache.getInstance(app).saveOrUpdate(gone);
        new SplashAdPresenter(tv.activity).show();
        assertNotNull(adView());
        await("unloadable ad dropped", () -> AdInfoCache.findAdById("ad-gone") == null && adView() == null);
    }

    /**
     * OK on a clickable ad stored without click parameters is swallowed; OK before the image has
     * loaded ends the ad once: the image arriving later starts no second countdown or report.
     */
    @Test
    public void clickWithoutParamsSwallowedAndClickBeforeImageEndsAdOnce() throws Exception {
        AdServer.Ad ad = server.addAd("ad-tap", 3, png(RED));
        ad.clickable = 1;
        ad.clickparams = "packageName:org.sample.target";
        launch();
        fetchAds("ad-tap");
        PackageInfo target = new PackageInfo();
        target.packageName = "org.sample.target";
        shadowOf(app.getPackageManager()).installPackage(target);
        server.setListReply("{\"code\":0,\"msg\":\"success\"}"); // the stored row stays as set here
        AdInfoEntity row = AdInfoCache.findAdById("ad-tap");
        row.setClickparams(null);
        AdInfoCache.getInstance(app).saveOrUpdate(row);

        show();
        await("image", () -> imageColor() == RED);
        GameMIDletBase.menuDialog.dismiss();
        Thread.sleep(1600);
        assertTrue(press("OK"));
        assertNotNull("no click parameters: the ad stays", adView());
        row.setClickparams(ad.clickparams);
        AdInfoCache.getInstance(app).saveOrUpdate(row);
        idleFor(3000);
        await("first report", () -> server.reportCount("ad-tap") == 1);

        CountDownLatch release = new CountDownLatch(1);
        ImageView image;
        try {
            holdImageLoaders(release);
            show();
            GameMIDletBase.menuDialog.dismiss();
            image = adView().adImage;
            assertTrue(press("OK"));
            assertNull("the click ends the ad", adView());
            await("click report", () -> server.reportCount("ad-tap") == 2);
        } finally {
            release.countDown();
        }
        await("late image", () -> image.getDrawable() != null);
        idleFor(4000);
        settle();
        assertEquals("no second showing", 2, server.reportCount("ad-tap"));
        assertEquals(2, server.reportedShows("ad-tap"));
    }

    /** A download whose length is unknown (a chunked reply) is written whole. */
    @Test
    public void downloadOfUnknownLengthIsWrittenWhole() throws Exception {
        launch();
        byte[] body = png(BLUE);
        BasicHttpEntity entity = new BasicHttpEntity();
        entity.setContent(new ByteArrayInputStream(body));
        File file = new File(app.getCacheDir(), "download");
        List<Boolean> done = new ArrayList<>();
        assertEquals(file, new FileDownloader().download(entity, (total, current, end) -> done.add(end), file.getPath(), false));
        assertArrayEquals(body, java.nio.file.Files.readAllBytes(file.toPath()));
        assertTrue(done.get(done.size() - 1));
    }

    // ---- helpers ----

    /** Keeps the image cache's two loader threads busy until release, so an image load waits. */
    private static void holdImageLoaders(CountDownLatch release) throws Exception {
        Field field = ImageCacheManager.class.getDeclaredField("LOADERS");
        field.setAccessible(true);
        CountDownLatch busy = new CountDownLatch(2);
        for (int i = 0; i < 2; i++) {
            ((ExecutorService) field.get(null)).execute(() -> {
                busy.countDown();
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        busy.await();
    }

    /** Creates the application: MyApplication.onCreate runs AdSdk.init with the settings. */
    private void launch() {
        app = RuntimeEnvironment.getApplication();
        assertEquals(appKey, AdConfig.getAppKey());
    }

    /** A new start of the app process: the SDK's statics are fresh, the app's files stay. */
    private void relaunch() throws Exception {
        resetSdk();
        app.onCreate();
    }

    private static void resetSdk() throws Exception {
        java.lang.reflect.Field instance = AdSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdConfig.configLoaded = false;
        AdConfig.adTrackEnabled = true;
        AdConfig.admasterEnabled = true;
    }

    /** The first show has no cached ad: it only fetches the list, whose images are then cached. */
    private void fetchAds(String adId) throws Exception {
        await("config", () -> AdConfig.configLoaded);
        show();
        assertNull(adView());
        await("ad stored with its images", () -> {
            AdInfoEntity row = AdInfoCache.findAdById(adId);
            return row != null && savedInDb(adId)
                    && cachedImages().length == row.getAdImageUrl().split(",").length;
        });
        settle();
    }

    /** The ad's row in the file DBadblib.db is marked saved (its images are in the cache). */
    private boolean savedInDb(String adId) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("DBadblib.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT isSave FROM " + TableNameResolver.getTableName(AdInfoEntity.class)
                + " WHERE adId=?", new String[]{adId})) {
            return c.moveToFirst() && c.getInt(0) == 1;
        } finally {
            db.close();
        }
    }

    /** A start of the game activity as the TV's launcher does it: its onCreate shows the splash. */
    private void show() {
        quit();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false); // a TV box has no touch screen
        tv = Tv.start(0);
        Window.Callback activity = tv.activity.getWindow().getCallback();
        tv.activity.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(activity.getClass().getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
                    Object result = method.invoke(activity, args);
                    if (method.getName().equals("dispatchKeyEvent")) {
                        consumed.add((Boolean) result);
                    }
                    return result;
                }));
    }

    /** Presses a remote key on the TV; true when the activity's window consumed its down and its up. */
    private boolean press(String key) {
        consumed.clear();
        tv.press(key);
        return consumed.equals(Arrays.asList(true, true));
    }

    private void quit() {
        if (tv != null) {
            tv.controller.pause().stop().destroy();
            tv = null;
        }
    }

    private SplashAdView adView() {
        ViewGroup content = tv.activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof SplashAdView) {
                return (SplashAdView) content.getChildAt(i);
            }
        }
        return null;
    }

    private int imageColor() {
        SplashAdView view = adView();
        if (view == null || view.adImage == null || !(view.adImage.getDrawable() instanceof BitmapDrawable)) {
            return -1;
        }
        return ((BitmapDrawable) view.adImage.getDrawable()).getBitmap().getPixel(0, 0) & 0xffffff;
    }

    private static String countdown(SplashAdView view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().matches("\\d+")) {
                return ((TextView) child).getText().toString();
            }
        }
        return null;
    }

    private String[] cachedImages() {
        String[] names = new File(app.getCacheDir(), "images").list((dir, name) -> !name.endsWith(".part"));
        return names == null ? new String[0] : names;
    }

    private boolean uploadTag() {
        return app.getSharedPreferences("share_date", 0).getBoolean("deviceinfouploadtag", false);
    }

    /** A placeholder ad image at the screen's size, one solid colour. */
    private static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(ScreenSurface.WIDTH, ScreenSurface.HEIGHT, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(new java.awt.Color(rgb));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper while worker threads (HTTP, image loads) finish their part. */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
