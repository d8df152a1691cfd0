/*
 * Menu click handler: runs the game's login action, then cancels the menu dialog.
 */
package tvgame.gamebase;

import android.view.View;

final class MenuLoginListener implements View.OnClickListener
{
	final GameMIDletBase game;
	MenuLoginListener(GameMIDletBase game)
    {
		super();
		this.game = game;
        return;
    }
    
	@Override
	public void onClick(View clicked)
    {
    	this.game.onMenuLogin();
    	// The action runs first; the static shared dialog closes afterwards.
    	GameMIDletBase.menuDialog.cancel();
        return;
    }
}
