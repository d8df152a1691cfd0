/*
 * Dialog key listener that returns the shared consumeKey flag for every key. The flag starts
 * false. The back key also prints a log line.
 */
package tvgame.gamebase;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ConsumeKeyListener implements DialogInterface.OnKeyListener
{
	Boolean consumeKey;// onKey 的返回值，是否拦截按键
    final GameMIDletBase game;
    ConsumeKeyListener(GameMIDletBase game)
    {
        super();
        this.game = game;
        this.consumeKey= Boolean.valueOf(false);
        return;
    }
    
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
       if(keyCode == KeyEvent.KEYCODE_BACK)
        {
           	System.out.println("cy===999===get key code");
        }
        // True consumes the key so the dialog ignores it. False lets the dialog's default key
        // handling run.
        return this.consumeKey.booleanValue();
    }
}
