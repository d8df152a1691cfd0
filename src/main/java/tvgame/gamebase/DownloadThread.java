/*
 * Downloads the update APK in the background from serverUrl plus a fixed path into a download
 * folder on external storage. It reports percent progress to the owner's handler and asks that
 * handler to install once the stream ends.
 */
package tvgame.gamebase;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class DownloadThread extends Thread {
	final ApkUpdater owner;

	DownloadThread(ApkUpdater apkUpdater) {
		super();
		owner = apkUpdater;
	}

	/** 下载APK到外部存储的download目录 */
	@Override
	public final void run() {
		try {
			// With no mounted external storage nothing is fetched, but the progress dialog is
			// still dismissed at the end.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String storagePath = (new StringBuilder(String.valueOf(Environment
						.getExternalStorageDirectory())).append("/")).toString();
				owner.savePath = (new StringBuilder(String.valueOf(storagePath)))
						.append("download").toString();
				URL url = new URL((new StringBuilder(String
						.valueOf(GameMIDletBase.serverUrl)))
						.append("/game/newhuan/ylgame_xiangqi.apk").toString());
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.connect();
				int totalLen = connection.getContentLength();
				InputStream inputStream = connection.getInputStream();
				File file = new File(owner.savePath);
				if (!file.exists()) {
					file.mkdir();
				}
				String apkPath = (new StringBuilder(String.valueOf(owner.savePath)))
						.append("/ylgame_xiangqi.apk").toString();
				File apkFile = new File(apkPath);
				// The streams close when the download ends, also on an I/O error.
				try (InputStream in = inputStream;
						FileOutputStream fileStream = new FileOutputStream(apkFile)) {
					byte buf[] = new byte[1024];
					int downloaded = 0;

					do {
						int readLen = inputStream.read(buf);
						downloaded += readLen;
						// Percent of the Content-Length read so far; e.g. 1024 of 2048 bytes gives
						// 50. Message 1 lets the handler copy this value into the progress bar.
						owner.progress = (int) ((float) downloaded / totalLen * 100F);
						owner.updateHandler.sendEmptyMessage(1);
						if (readLen > 0) {
							fileStream.write(buf, 0, readLen);
							// Cancel is checked only after a chunk is written, so the partial file
							// stays and message 2 is never sent, which keeps the installer from
							// starting.
							if (owner.cancelled) {
								break;
							}
						} else {
							owner.updateHandler.sendEmptyMessage(2);
							break;
						}
					} while (true);
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		owner.progressDialog.dismiss();
	}
}
