package com.dalsaria.ad.download;

/**
 * Progress of a download: expected total bytes, bytes so far, and whether it has finished.
 */
public interface DownloadProgressListener {
    void onProgress(long total, long current, boolean done);
}
