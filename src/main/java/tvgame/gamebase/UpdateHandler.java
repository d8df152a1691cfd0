/*
 * Handles download messages on the handler's thread. Message 1 copies the percent into the
 * progress bar. Message 2 opens the finished APK with a VIEW intent of the package-archive type so
 * the system installer takes over.
 */
package tvgame.gamebase;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * 更新处理器
 * <p>监听下载进度更新UI,并在下载完成后触发安装</p>
 */
final class UpdateHandler extends Handler {
	
	final ApkUpdater owner;

	UpdateHandler(ApkUpdater apkUpdater) {
		super();
		owner = apkUpdater;
	}

	/** 处理进度更新和安装触发消息 */
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			owner.progressBar.setProgress(owner.progress);
			break;

		case 2:
			String path = (new StringBuilder(String.valueOf(owner.savePath)))
					.append("/ylgame_xiangqi.apk").toString();
			File apkFile = new File(path);
			// Nothing is launched when the file is missing.
			if (apkFile.exists()) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(Uri
						.parse((new StringBuilder("file://")).append(
								apkFile.toString()).toString()),
						"application/vnd.android.package-archive");
				owner.context.startActivity(intent);
			}
			break;
		}
	}
}
