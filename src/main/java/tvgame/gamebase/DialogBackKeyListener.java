/*
 * On the back key, this cancels the register dialog and shows the menu dialog in its place.
 */
package tvgame.gamebase;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

final class DialogBackKeyListener implements DialogInterface.OnKeyListener {
	final GameMIDletBase game;

	DialogBackKeyListener(GameMIDletBase game) {
		this.game = game;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((InputMethodManager) game.getSystemService("input_method"))
					.isActive();
			game.registerDialog.cancel();
			GameMIDletBase.menuDialog.show();
		}

		// Returns false for every key, including back, so the dialog's default handling still runs
		// after the swap.
		return false;
	}

}
