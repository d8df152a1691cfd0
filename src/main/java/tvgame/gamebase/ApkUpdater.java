/*
 * Holds the state shared by the APK update flow. showUpdatePrompt asks the user. The confirm
 * button opens a progress dialog and starts DownloadThread, which writes progress and savePath
 * here and posts to updateHandler; the handler then moves the bar and launches the installer. The
 * cancel button sets cancelled to stop the download.
 */
package tvgame.gamebase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

import com.app.update.res.UpdateStrings;

/**
 * APK更新提示、下载与安装
 *
 */
public final class ApkUpdater {

	/**上下文*/
	Context context;

	/**当前下载进度数量值*/
	int progress;

	/** 是否取消下载 */
	boolean cancelled = false;

	/** 更新进度条 */
	ProgressBar progressBar;

	/**下载进度对话框*/
	Dialog progressDialog;

	/**保存路径*/
	String savePath;

	/**消息处理器*/
	Handler updateHandler = new UpdateHandler(this);

	/**构造方法*/
	public ApkUpdater(Context context) {
		super();
		this.context = context;
	}

	/** 显示更新提示 */
	public final void showUpdatePrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(UpdateStrings.promptTitle);
		builder.setMessage(UpdateStrings.promptMessage);
		builder.setPositiveButton(UpdateStrings.confirm,
				new UpdateConfirmListener(this));
		builder.setNegativeButton(UpdateStrings.later,
				new DismissListener(this));

		builder.create().show();
	}
}
