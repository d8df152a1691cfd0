/*
 * Menu click handler: runs the game's auto-login action, then cancels the menu dialog.
 */
package tvgame.gamebase;

import android.view.View;

final class MenuAutoLoginListener implements View.OnClickListener
{
	final GameMIDletBase game;
	
	MenuAutoLoginListener(GameMIDletBase game)
    {
		super();
		this.game = game;
        return;
    }
	
	@Override
	public void onClick(View clicked)
    {
    	this.game.onMenuAutoLogin();
    	// The dialog is static and shared, so it must exist before any click.
    	GameMIDletBase.menuDialog.cancel();
        return;
    }
}
