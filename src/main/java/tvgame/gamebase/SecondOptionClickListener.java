package tvgame.gamebase;

import android.view.View;

final class SecondOptionClickListener implements View.OnClickListener
{
	final GameMIDletBase game;
	
	SecondOptionClickListener(GameMIDletBase game)
    {
		super();
		this.game = game;
        return;
    }
    
	@Override
	public void onClick(View clicked)
    {
    	this.game.onSecondOption();
    	GameMIDletBase.menuDialog.cancel();
        return;
    }
}
