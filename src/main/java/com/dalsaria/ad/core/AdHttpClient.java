/*
 * send does the blocking exchange on a pool thread and only records the status, the body text and
 * any error; deliver then picks the callback from those three on the main looper, so handler code
 * never runs on a worker. The pool and the main Handler are the only state shared across requests.
 */
package com.dalsaria.ad.core;

import android.os.Handler;
import android.os.Looper;

import com.dalsaria.ad.download.JsonResponseHandler;
import com.dalsaria.ad.download.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Asynchronous HTTP for the ad server: each request runs on a worker thread and its result is
 * handed to the JsonResponseHandler on the main looper. A 2xx reply goes to onSuccess with the body
 * text; any other status, or an I/O error, goes to onFailure.
 */
public class AdHttpClient {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * A cached pool starts a thread for each request that finds no idle one, so parallel requests
     * aren't queued; daemon threads don't keep the JVM from exiting.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ad-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Built on the main looper explicitly, so the client may be created on any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void get(String url, JsonResponseHandler handler) {
        send("GET", url, null, handler);
    }

    public void post(String url, RequestParams params, JsonResponseHandler handler) {
        // params is turned into the body on the calling thread, so it must not be null.
        send("POST", url, params.toString(), handler);
    }

    private void send(final String method, final String url, final String formBody, final JsonResponseHandler handler) {
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                String body = null;
                Throwable error = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setReadTimeout(READ_TIMEOUT);
                    connection.setUseCaches(false);
                    // Only POST passes a body; fixing the byte length up front sends it with a
                    // Content-Length header rather than chunked.
                    if (formBody != null) {
                        byte[] bytes = formBody.getBytes("UTF-8");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        connection.setFixedLengthStreamingMode(bytes.length);
                        OutputStream out = connection.getOutputStream();
                        try {
                            out.write(bytes);
                        } finally {
                            out.close();
                        }
                    }
                    // status stays 0 and body stays null when an exception hits before a reply
                    // arrives; for 4xx and 5xx the error stream is read, which may be null when
                    // there is no body.
                    status = connection.getResponseCode();
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    body = in == null ? null : readText(in);
                } catch (IOException e) {
                    error = e;
                } catch (RuntimeException e) {
                    error = e;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                deliver(handler, status, body, error);
            }
        });
    }

    private void deliver(final JsonResponseHandler handler, final int status, final String body, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An error wins over any status; a 2xx with no readable body still counts as
                // success with empty text.
                if (error == null && status >= 200 && status < 300) {
                    handler.onSuccess(body == null ? "" : body);
                } else {
                    handler.onFailure(error, status, body);
                }
            }
        });
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }
}
