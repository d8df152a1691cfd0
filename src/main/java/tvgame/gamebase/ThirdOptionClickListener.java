package tvgame.gamebase;

import android.view.View;

final class ThirdOptionClickListener implements View.OnClickListener
{
	final GameMIDletBase game;
	
	ThirdOptionClickListener(GameMIDletBase game)
    {
		super();
		this.game = game;
        return;
    }
	
	@Override
	public void onClick(View clicked)
    {
    	this.game.onThirdOption();
    	GameMIDletBase.menuDialog.cancel();
        return;
    }
}
