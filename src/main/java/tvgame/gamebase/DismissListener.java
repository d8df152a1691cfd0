/*
 * Button that closes the update prompt and changes nothing else, so no download starts.
 */
package tvgame.gamebase;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	
	final ApkUpdater owner;

	DismissListener(ApkUpdater apkUpdater) {
		owner = apkUpdater;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
	}
}
