/*
 * Menu click handler: runs the game's exit action, then cancels the menu dialog.
 */
package tvgame.gamebase;

import android.view.View;

final class MenuExitListener implements View.OnClickListener
{
	final GameMIDletBase game;
	
	MenuExitListener(GameMIDletBase game)
    {
		super();
		this.game = game;
        return;
    }
    
	@Override
	public void onClick(View clicked)
    {
    	this.game.onMenuExit();
    	// The static shared dialog must be set before a click, or this line fails.
    	GameMIDletBase.menuDialog.cancel();
        return;
    }
}
