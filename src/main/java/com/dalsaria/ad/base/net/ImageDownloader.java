/*
 * Fetches a URL's whole body into memory on the calling thread with HttpURLConnection, reporting
 * growth to an optional listener and answering null instead of throwing when anything goes wrong.
 */
package com.dalsaria.ad.base.net;

import com.dalsaria.ad.download.DownloadProgressListener;
import com.dalsaria.ad.util.AdLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous image download, for worker threads.
 */
public class ImageDownloader {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    /**
     * Returns the body of a 2xx reply, or null on any other status or an I/O error. The listener,
     * when given, hears the progress.
     */
    public byte[] download(String url, DownloadProgressListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                AdLogger.log("image " + url + " status:" + status);
                return null;
            }
            // getContentLength gives -1 when the reply carries no length, so listeners then
            // receive a total of -1.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // The listener gets one call per chunk with the running size, then one more with
                // done true after end of stream; e.g. a 20000-byte body arriving in full 8192-byte
                // reads reports 8192, 16384, 20000, then 20000 with done true.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    if (listener != null) {
                        listener.onProgress(total, out.size(), false);
                    }
                }
                if (listener != null) {
                    listener.onProgress(total, out.size(), true);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            AdLogger.log("image " + url + " failed:" + e);
            return null;
        } finally {
            // The connection is dropped on every path, including the early null return for a
            // non-2xx status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
