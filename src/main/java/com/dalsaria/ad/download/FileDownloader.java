package com.dalsaria.ad.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 *监控下载进度
 */
public final class FileDownloader
{
    private boolean stopped = false;

    /**
     * Writes the entity body to targetPath and returns that file, or null when targetPath is
     * blank. With resume true it appends, and the bytes already on disk count as downloaded.
     */
    public final Object download(HttpEntity entity, DownloadProgressListener listener,
                                 String targetPath, boolean resume) {
        try {
            File targetFile = null;

            if (!TextUtils.isEmpty(targetPath)&&targetPath.trim().length()!=0)
            {
                targetFile = new File(targetPath);
                if (!targetFile.exists()) {
                    targetFile.createNewFile();
                }
                FileOutputStream fileStream;
                long downloadedSize;

                if (!stopped)
                {
                    if (resume) {
                        // Resume case: progress totals include the existing file length.
                        downloadedSize = targetFile.length();
                        fileStream = new FileOutputStream(targetPath, true);
                    } else {
                        fileStream = new FileOutputStream(targetPath);
                        downloadedSize = 0;
                    }
                    try {
                        if (!stopped) {
                            InputStream input = entity.getContent();
                            // Expected total. For example, 4000 bytes on disk plus a 6000-byte
                            // body gives 10000. An unknown content length (-1, a chunked reply)
                            // gives -1, and the body is read to its end.
                            long totalSize = entity.getContentLength() < 0 ? -1
                                    : entity.getContentLength() + downloadedSize;

                            if ((totalSize < 0 || downloadedSize < totalSize) && !stopped) {

                                byte[] buffer = new byte[1024];
                                int bytesRead;

                                // Stops at the expected total even if the stream has more. Stops
                                // earlier when read returns no bytes.
                                while ((!stopped) && (totalSize < 0 || downloadedSize < totalSize)) {
                                    if ((bytesRead = input.read(buffer, 0, buffer.length)) > 0) {
                                        fileStream.write(buffer, 0, bytesRead);
                                        downloadedSize += bytesRead;
                                        listener.onProgress(totalSize, downloadedSize, false);
                                    } else
                                        break;
                                }
                                // A stop or a stream that ends before the total is a failure and
                                // is not reported done.
                                if (downloadedSize < totalSize) {
                                    throw new IOException(stopped ? "user stop download thread"
                                            : "stream ended at " + downloadedSize + " of " + totalSize);
                                }
                                listener.onProgress(totalSize, downloadedSize, true);
                                return targetFile;
                            }
                        }
                    } finally {
                        fileStream.close();
                        // Closes the body's stream, read or not, and so frees its connection.
                        entity.consumeContent();
                    }
                }
            }
            return targetFile;
        } catch (Throwable e) {
            // Checked exceptions leave this method without being declared, so callers can get an
            // IOException they were not told about.
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked at runtime, so the original throwable is thrown unchanged.
        throw (T) thrown;
    }

}
