/*
 * Cancel button of the download dialog: it closes the dialog and sets the flag that DownloadThread
 * checks after each written chunk, so the loop stops without triggering the install.
 */
package tvgame.gamebase;

import android.content.DialogInterface;

final class CancelUpdateListener implements DialogInterface.OnClickListener {
	
	final ApkUpdater owner;

	CancelUpdateListener(ApkUpdater apkUpdater) {
		owner = apkUpdater;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
		owner.cancelled = true;
	}
}
