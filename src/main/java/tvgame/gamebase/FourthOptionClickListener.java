package tvgame.gamebase;

import android.view.View;

final class FourthOptionClickListener implements View.OnClickListener
{
	final GameMIDletBase game;
	
	FourthOptionClickListener(GameMIDletBase game)
    {
		super();
		this.game = game;
        return;
    }
    
	@Override
	public void onClick(View clicked)
    {
    	this.game.onFourthOption();
    	GameMIDletBase.menuDialog.cancel();
        return;
    }
}
