/*
 * Confirm button of the update prompt. It replaces the prompt with a dialog holding an inflated
 * progress bar and a cancel button, stores both on the ApkUpdater, then starts DownloadThread.
 */
package tvgame.gamebase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.app.update.res.UpdateIds;
import com.app.update.res.UpdateLayouts;
import com.app.update.res.UpdateStrings;

/**
 * 更新确认监听
 * <p>确定更新后显示下载进度对话框并启动下载线程</p>
 */
final class UpdateConfirmListener implements DialogInterface.OnClickListener {
	
	final ApkUpdater owner;

	UpdateConfirmListener(ApkUpdater apkUpdater) {
		owner = apkUpdater;
	}

	/** 显示下载进度对话框并启动下载线程 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
		builder.setTitle(UpdateStrings.downloadTitle);
		View view = LayoutInflater.from(owner.context).inflate(UpdateLayouts.progress,
				null);
		owner.progressBar = (ProgressBar) view
				.findViewById(UpdateIds.progressBar);
		builder.setView(view);
		builder.setNegativeButton(UpdateStrings.cancel,
				new CancelUpdateListener(owner));
		// progressBar and progressDialog are stored before the thread starts because
		// DownloadThread's messages and its final dismiss read them from the ApkUpdater.
		owner.progressDialog = builder.create();
		owner.progressDialog.show();
		(new DownloadThread(owner)).start();
	}
}
