package com.dalsaria.ad.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.dalsaria.ad.AdConfig;
import com.dalsaria.ad.base.net.ImageDownloader;
import com.dalsaria.ad.util.AdLogger;
import com.dalsaria.ad.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Ad image cache keyed by URL: decoded bitmaps in memory, the downloaded bytes in files under the
 * cache directory. display loads from memory, disk or, on a miss, the network, and sets the bitmap
 * on the UI thread. clear frees the memory only, so cached ads need no new download.
 *
 * sign prepares the parameters of an ad server request.
 */
public class ImageCacheManager {

    public static ImageCacheManager instance;

    private static final ExecutorService LOADERS = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ad-image");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final File dir;
    private final LruCache<String, Bitmap> memory;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCacheManager(Context context, String dirPath) {
        this.dir = dirPath != null ? new File(dirPath) : new File(context.getCacheDir(), "images");
        FileUtils.createDir(this.dir.getPath());
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        this.memory = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * Makes the shared cache; instance is the one made last.
     */
    public static ImageCacheManager create(Context context, String dir) {
        ImageCacheManager manager = new ImageCacheManager(context, dir);
        instance = manager;
        return manager;
    }

    /**
     * The cached bitmap from memory or disk, or null when the URL isn't cached.
     */
    public Bitmap get(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = memory.get(url);
        if (bitmap == null) {
            File file = fileOf(url);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    memory.put(url, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Stores the image bytes on disk under the URL, replacing the ones stored before.
     */
    public void put(String url, byte[] data) {
        File file = fileOf(url);
        File part = new File(dir, file.getName() + ".part");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(part);
            out.write(data);
            out.close();
            out = null;
            if (!part.renameTo(file)) {
                file.delete();
                part.renameTo(file);
            }
            memory.remove(url);
        } catch (IOException e) {
            AdLogger.log("cache " + url + " failed:" + e);
            part.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public void remove(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        memory.remove(url);
        fileOf(url).delete();
    }

    public void clear() {
        memory.evictAll();
    }

    public ImageRequest load(ImageLoadListener listener) {
        return new ImageRequest(listener);
    }

    private File fileOf(String url) {
        return new File(dir, Md5Utils.md5(url));
    }

    /**
     * One display of an image: the listener hears onSuccess(url) after the bitmap is set, or
     * onFailure when it can't be had, both on the UI thread.
     */
    public final class ImageRequest {
        private final ImageLoadListener listener;

        ImageRequest(ImageLoadListener listener) {
            this.listener = listener;
        }

        public void display(final ImageView view, final String url) {
            Bitmap cached = TextUtils.isEmpty(url) ? null : memory.get(url);
            if (cached != null && Looper.myLooper() == Looper.getMainLooper()) {
                show(view, url, cached);
                return;
            }
            LOADERS.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = get(url);
                    if (bitmap == null && !TextUtils.isEmpty(url)) {
                        byte[] data = new ImageDownloader().download(url, null);
                        if (data != null && data.length > 0) {
                            put(url, data);
                            bitmap = get(url);
                        }
                    }
                    final Bitmap result = bitmap;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            show(view, url, result);
                        }
                    });
                }
            });
        }

        private void show(ImageView view, String url, Bitmap bitmap) {
            if (bitmap == null || view == null) {
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }
            view.setImageBitmap(bitmap);
            if (listener != null) {
                listener.onSuccess(url);
            }
        }
    }

    /**
     * Returns the parameters with key added: the MD5 of the non-null parameters sorted by name as
     * "name=value&..." followed by the app secret. Null values are left out.
     */
    public static Map sign(Map params) {
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Object o : params.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (entry.getKey() != null && entry.getValue() != null && !"key".equals(entry.getKey())) {
                sorted.put(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append(AdConfig.getAppSecret());
        Map<String, String> signed = new HashMap<String, String>(sorted);
        signed.put("key", Md5Utils.md5(text.toString()));
        return signed;
    }
}
