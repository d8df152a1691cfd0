/*
 * Cancel button of the register dialog: shows a toast, closes the register dialog and brings back
 * the start menu dialog.
 */
package tvgame.gamebase;

import android.view.View;

final class CancelRegisterListener implements View.OnClickListener {
	final GameMIDletBase game;

	CancelRegisterListener(GameMIDletBase game) {
		super();
		this.game = game;
		return;
	}

	@Override
	public void onClick(View clicked) {
		BitmapUtil.showToast(GameMIDletBase.context, "取消成功");
		game.registerDialog.cancel();
		GameMIDletBase.menuDialog.show();
		return;
	}
}
