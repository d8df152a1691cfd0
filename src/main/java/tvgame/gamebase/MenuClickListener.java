/*
 * Click handler that closes the menu through dismissMenu and then posts message 60001 to the main
 * handler, the same message CancelClickListener sends.
 */
package tvgame.gamebase;

import android.os.Message;
import android.view.View;

/**
 * 菜单点击事件处理器
 * <p>关闭菜单并向主处理器发送消息60001</p>
 */
final class MenuClickListener implements View.OnClickListener {
	
	final GameMIDletBase game;

	MenuClickListener(GameMIDletBase gameMIDletBase) {
		game = gameMIDletBase;
	}

	@Override
	public final void onClick(View view) {
		game.dismissMenu();
		Message msg = GameMIDletBase.mainHandler.obtainMessage();
		msg.what = 60001;
		GameMIDletBase.mainHandler.sendMessage(msg);
	}
}
