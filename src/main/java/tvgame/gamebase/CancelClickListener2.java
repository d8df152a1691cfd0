package tvgame.gamebase;

import android.view.View;

final class CancelClickListener2 implements View.OnClickListener {
	final GameMIDletBase game;

	CancelClickListener2(GameMIDletBase game) {
		super();
		this.game = game;
		return;
	}

	@Override
	public void onClick(View clicked) {
		BitmapUtil.showToast(GameMIDletBase.context, "取消成功");
		game.registerDialog.cancel();
		GameMIDletBase.menuDialog.show();
		return;
	}
}
