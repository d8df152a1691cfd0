package com.galrorex.game.mj;

import com.galrorex.game.mj.analysis.Rules;
import com.galrorex.game.mj.render.BoardImages;

import tvgame.gamebase.GameMIDletBase;
import tvgame.gamebase.GameSurfaceView;
import tvgame.net.RecordList;

public abstract class MJMidletBase extends GameMIDletBase {
	public MahjongScreen gameView;
	public static MJMidletBase instance = null;

	@Override
	public final GameSurfaceView createView() {
		// Set before the screen is built, so views that read MJMidletBase.instance while
		// constructing get this midlet.
		instance = this;
		BoardImages.loadImages(context);
		// Only the first call builds the screen and calls createGame; later calls reuse it.
		if (gameView == null) {
			gameView = new MahjongScreen(context, createGame());
		}
		RecordList.maxSize = 4;
		return gameView;
	}

	@Override
	public final void resetView() {
		gameView.clearTable();
	}

	public abstract Rules createGame();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The table's countdown runs on its own Timer: it ends with the activity, not in a later start's round.
		gameView.game.countdown.cancel();
	}

	@Override
	protected final boolean isSupported() {
		return true;
	}

}
