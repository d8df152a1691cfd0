/*
 * Stand-in (not the real service): the splash-ad server of the ad SDK com.dalsaria.ad (setting
 * ad_server_url, http://127.0.0.1:18082). A plain JDK HttpServer that answers the SDK's four calls
 * (config, device info, ad list, show/click report) and serves the ad images, from the ads and app
 * keys a test gives it, or the ad of a file (loadAd: the start command's stubs/ad/splash.properties):
 *
 *   GET  /ad/config?key=..&appkey=..  -> {"code":0,"msg":"success","miaozhenswitch":m,"admasterswitch":a}
 *   POST /ad/deviceinfo (form)        -> {"code":0,"msg":"success"}, the fields kept
 *   POST /ad/list (form, adtype)      -> {"code":0,"msg":"success","ads":[...]} the ads still kept
 *                                        (or the reply a test sets: setListReply)
 *   POST /ad/report (form: adid, showtimes, clicktimes, adtype)
 *                                     -> msg "available" while the ad is kept, else "unavailable";
 *                                        the counts are added up per ad
 *   GET  /ad/images/<adid>/<n>        -> the n-th image's bytes
 *
 * A request whose appkey is not known gets {"code":2,"msg":"appkey not exist"}. The request key
 * (signature) is not checked. Image URLs in the list are built from the request's Host header.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class AdServer extends HttpStandIn {

    /** One ad the server holds. Change the public fields before the client fetches the list. */
    public static final class Ad {
        public final String adId;
        public int seconds;
        /** Show window, epoch milliseconds, both ends inclusive. */
        public long opendate;
        public long closedate;
        /** 1 hides the client's ad label (the client stores it as iscloseadtag). */
        public int isshowad;
        public int clickable;
        /** "key:value,..." pairs; the client uses packageName:<pkg>. */
        public String clickparams = "";
        public int isopenadmaster;
        public String admasterurl = "";
        public String admasterclickurl = "";
        public int isopenmiaozheng;
        public String miaozhengurl = "";
        public String miaozhengclickurl = "";
        /** False once withdrawn: left out of the list and answered "unavailable" on report. */
        public boolean kept = true;

        private final List<byte[]> images;
        private final String md5;
        private int reports;
        private int shows;
        private int clicks;
        private final int[] imageHits;

        Ad(String adId, int seconds, List<byte[]> images) {
            this.adId = adId;
            this.seconds = seconds;
            this.images = images;
            this.md5 = images.isEmpty() ? "" : md5(images.get(0));
            this.imageHits = new int[images.size()];
            long now = System.currentTimeMillis();
            this.opendate = now - 24L * 3600 * 1000;
            this.closedate = now + 24L * 3600 * 1000;
        }

        boolean isKept(long now) {
            return kept && now <= closedate;
        }
    }

    private final Set<String> appKeys = new HashSet<String>();
    private final Map<String, Ad> ads = new LinkedHashMap<String, Ad>();
    private final List<Map<String, String>> deviceInfos = new ArrayList<Map<String, String>>();
    private int miaozhenSwitch = 1;
    private int admasterSwitch = 1;
    private int configRequests;
    private int listRequests;
    private String listReply;

    /** The app keys given are known; any other key is refused. */
    public AdServer(int port, String... appKeys) {
        super(port, "/ad/");
        this.appKeys.addAll(Arrays.asList(appKeys));
    }

    // ---- what a test sets ----

    public synchronized void addAppKey(String appKey) {
        appKeys.add(appKey);
    }

    /** From now on requests with this key get code 2 "appkey not exist". */
    public synchronized void refuseAppKey(String appKey) {
        appKeys.remove(appKey);
    }

    /**
     * Adds (or replaces) an ad shown for the given seconds with the given images, open from a day
     * ago to a day ahead; returns it so its fields can be changed.
     */
    public synchronized Ad addAd(String adId, int seconds, byte[]... images) {
        Ad ad = new Ad(adId, seconds, new ArrayList<byte[]>(Arrays.asList(images)));
        ads.put(adId, ad);
        return ad;
    }

    /**
     * Adds the ad that a properties file describes (adid, seconds, opendays and closedays from today,
     * images named relative to the file, isopenadmaster, isopenmiaozheng); returns it.
     */
    public Ad loadAd(Path file) throws IOException {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            p.load(in);
        }
        List<byte[]> images = new ArrayList<byte[]>();
        for (String name : p.getProperty("images").split(",")) {
            images.add(Files.readAllBytes(file.resolveSibling(name.trim())));
        }
        Ad ad = addAd(p.getProperty("adid"), toInt(p.getProperty("seconds")), images.toArray(new byte[0][]));
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        ad.opendate = now + toInt(p.getProperty("opendays")) * day;
        ad.closedate = now + toInt(p.getProperty("closedays")) * day;
        ad.isopenadmaster = toInt(p.getProperty("isopenadmaster"));
        ad.isopenmiaozheng = toInt(p.getProperty("isopenmiaozheng"));
        return ad;
    }

    /** The ad is no longer kept: left out of the list, and its next report answers "unavailable". */
    public synchronized void withdrawAd(String adId) {
        Ad ad = ads.get(adId);
        if (ad != null) {
            ad.kept = false;
        }
    }

    /** Tracker switches sent with the config (1 on, 0 off); both on until set. */
    public synchronized void setSwitches(int miaozhen, int admaster) {
        this.miaozhenSwitch = miaozhen;
        this.admasterSwitch = admaster;
    }

    /** A known key's ad list is answered with this reply instead of the ads kept (null: the ads). */
    public synchronized void setListReply(String reply) {
        this.listReply = reply;
    }

    // ---- what a test reads ----

    public synchronized int reportCount(String adId) {
        Ad ad = ads.get(adId);
        return ad == null ? 0 : ad.reports;
    }

    /** Sum of the showtimes reported for the ad. */
    public synchronized int reportedShows(String adId) {
        Ad ad = ads.get(adId);
        return ad == null ? 0 : ad.shows;
    }

    /** Sum of the clicktimes reported for the ad. */
    public synchronized int reportedClicks(String adId) {
        Ad ad = ads.get(adId);
        return ad == null ? 0 : ad.clicks;
    }

    /** How many times image n (from 0) of the ad was fetched. */
    public synchronized int imageRequests(String adId, int n) {
        Ad ad = ads.get(adId);
        return ad == null || n < 0 || n >= ad.imageHits.length ? 0 : ad.imageHits[n];
    }

    public synchronized int configRequests() {
        return configRequests;
    }

    public synchronized int listRequests() {
        return listRequests;
    }

    /** The device info posts received, oldest first, each as its form fields. */
    public synchronized List<Map<String, String>> deviceInfos() {
        return new ArrayList<Map<String, String>>(deviceInfos);
    }

    // ---- dispatch ----

    @Override
    void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/ad/images/")) {
                serveImage(ex, path.substring("/ad/images/".length()));
                return;
            }
            Map<String, String> p = params(ex);
            String reply;
            if ("/ad/config".equals(path)) {
                reply = config(p);
            } else if ("/ad/deviceinfo".equals(path)) {
                reply = deviceInfo(p);
            } else if ("/ad/list".equals(path)) {
                reply = list(p, host(ex));
            } else if ("/ad/report".equals(path)) {
                reply = report(p);
            } else {
                send(ex, 404, "text/plain", "not found");
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", reply);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private synchronized String config(Map<String, String> p) {
        configRequests++;
        if (!appKeys.contains(p.get("appkey"))) {
            return refused();
        }
        return "{\"code\":0,\"msg\":\"success\",\"miaozhenswitch\":" + miaozhenSwitch
                + ",\"admasterswitch\":" + admasterSwitch + "}";
    }

    private synchronized String deviceInfo(Map<String, String> p) {
        if (!appKeys.contains(p.get("appkey"))) {
            return refused();
        }
        deviceInfos.add(p);
        return "{\"code\":0,\"msg\":\"success\"}";
    }

    private synchronized String list(Map<String, String> p, String host) {
        listRequests++;
        if (!appKeys.contains(p.get("appkey"))) {
            return refused();
        }
        if (listReply != null) {
            return listReply;
        }
        long now = System.currentTimeMillis();
        StringBuilder json = new StringBuilder("{\"code\":0,\"msg\":\"success\",\"ads\":[");
        boolean first = true;
        for (Ad ad : ads.values()) {
            if (!ad.isKept(now)) {
                continue;
            }
            if (!first) {
                json.append(',');
            }
            first = false;
            json.append("{\"adid\":").append(quote(ad.adId));
            json.append(",\"adimageurl\":[");
            for (int i = 0; i < ad.images.size(); i++) {
                if (i > 0) {
                    json.append(',');
                }
                json.append(quote("http://" + host + "/ad/images/" + encode(ad.adId).replace("+", "%20") + "/" + i));
            }
            json.append("],\"seconds\":").append(ad.seconds);
            json.append(",\"opendate\":").append(ad.opendate);
            json.append(",\"closedate\":").append(ad.closedate);
            json.append(",\"isshowad\":").append(ad.isshowad);
            json.append(",\"clickable\":").append(ad.clickable);
            json.append(",\"clickparams\":").append(quote(ad.clickparams));
            json.append(",\"isopenadmaster\":").append(ad.isopenadmaster);
            json.append(",\"admasterurl\":").append(quote(ad.admasterurl));
            json.append(",\"admasterclickurl\":").append(quote(ad.admasterclickurl));
            json.append(",\"isopenmiaozheng\":").append(ad.isopenmiaozheng);
            json.append(",\"miaozhengurl\":").append(quote(ad.miaozhengurl));
            json.append(",\"miaozhengclickurl\":").append(quote(ad.miaozhengclickurl));
            json.append(",\"md5\":").append(quote(ad.md5));
            json.append('}');
        }
        return json.append("]}").toString();
    }

    private synchronized String report(Map<String, String> p) {
        if (!appKeys.contains(p.get("appkey"))) {
            return refused();
        }
        Ad ad = ads.get(p.get("adid"));
        if (ad == null) {
            return "{\"code\":0,\"msg\":\"unavailable\"}";
        }
        ad.reports++;
        ad.shows += toInt(p.get("showtimes"));
        ad.clicks += toInt(p.get("clicktimes"));
        return "{\"code\":0,\"msg\":" + quote(ad.isKept(System.currentTimeMillis()) ? "available" : "unavailable") + "}";
    }

    private void serveImage(HttpExchange ex, String rest) throws IOException {
        byte[] image = null;
        int slash = rest.lastIndexOf('/');
        if (slash > 0) {
            String adId = decode(rest.substring(0, slash));
            int n = toInt(rest.substring(slash + 1));
            synchronized (this) {
                Ad ad = ads.get(adId);
                if (ad != null && n >= 0 && n < ad.images.size()) {
                    ad.imageHits[n]++;
                    image = ad.images.get(n);
                }
            }
        }
        if (image == null) {
            send(ex, 404, "text/plain", "no such image");
        } else {
            send(ex, 200, "application/octet-stream", image);
        }
    }

    private static String refused() {
        return "{\"code\":2,\"msg\":\"appkey not exist\"}";
    }

    // ---- plumbing ----

    private String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort();
        }
        return host;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), "UTF-8", p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), "UTF-8", p);
        }
        return p;
    }

    private static int toInt(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String md5(byte[] data) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
