/*
 * Menu click handler: runs the game's register action, then cancels the menu dialog.
 */
package tvgame.gamebase;

import android.view.View;

final class MenuRegisterListener implements View.OnClickListener
{
	final GameMIDletBase game;
	
	MenuRegisterListener(GameMIDletBase game)
    {
		super();
		this.game = game;
        return;
    }
    
	@Override
	public void onClick(View clicked)
    {
    	this.game.onMenuRegister();
    	// The static shared dialog must exist when clicked; cancelling follows the action.
    	GameMIDletBase.menuDialog.cancel();
        return;
    }
}
