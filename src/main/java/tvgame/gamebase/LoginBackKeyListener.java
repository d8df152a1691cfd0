/*
 * On the login dialog, the back key cancels the dialog, shows the menu dialog and returns true to
 * consume the key. Every other key returns false and keeps default handling.
 */
package tvgame.gamebase;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class LoginBackKeyListener implements DialogInterface.OnKeyListener
{
	final GameMIDletBase game;
	
	LoginBackKeyListener(GameMIDletBase game)
    {
		super();
		this.game = game;
        return;
    }

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.game.loginDialog.cancel();
			GameMIDletBase.menuDialog.show();
			System.out.println("cy99999====back==login===");
			return true;
		} else {
			return false;
		}
	}
    
	

}
