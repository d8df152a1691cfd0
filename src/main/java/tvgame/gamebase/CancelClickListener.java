/*
 * Click handler that shows a short toast, shows GameMIDletBase.mainDialog again and posts message
 * 60001 to the main handler, which decides what happens next.
 */
package tvgame.gamebase;

import android.os.Message;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final GameMIDletBase game;

    CancelClickListener(GameMIDletBase game) {
        this.game = game;
    }

    @Override
    public final void onClick(View view) {
        BitmapUtil.showToast(GameMIDletBase.appContext, "\u53D6\u6D88\u6210\u529F");
        GameMIDletBase.mainDialog.show();
        Message msg = GameMIDletBase.mainHandler.obtainMessage();
        msg.what = 60001;
        GameMIDletBase.mainHandler.sendMessage(msg);
    }
}
