/*
 * Thread that opens the payment activity for one pay id, passing the id as a decimal string extra
 * named PID; payId 3 gives "3".
 */
package tvgame.gamebase;

import android.content.Intent;
import android.os.Bundle;

import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;

public final class PayThread extends Thread
{
	private int payId;
	private String payIdText;
	final GameMIDletBase game;
	public PayThread(GameMIDletBase game, int payId)
    {
        super();
        
        this.game = game;
        this.payId=payId;
        payIdText=Integer.toString(this.payId);
        return;
    }
	
	@Override
	public void run()
    {
        Intent payintent = new Intent();
        payintent.setClass(GameMIDletBase.context, DalsaRiaPayActivity.class);
        Bundle bun = new Bundle();
        payintent.putExtra("PID",payIdText);
        payintent.putExtras(bun);
        // Request code 0. The result comes back through the game activity's onActivityResult,
        // since the activity is started from game rather than from the context used to build the
        // intent.
        game.startActivityForResult(payintent, 0);

        return;
    }
}
