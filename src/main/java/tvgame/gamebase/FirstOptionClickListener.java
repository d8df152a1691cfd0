package tvgame.gamebase;

import android.view.View;

final class FirstOptionClickListener implements View.OnClickListener
{
	final GameMIDletBase game;
	FirstOptionClickListener(GameMIDletBase game)
    {
		super();
		this.game = game;
        return;
    }
    
	@Override
	public void onClick(View clicked)
    {
    	this.game.onFirstOption();
    	GameMIDletBase.menuDialog.cancel();
        return;
    }
}
