package tvgame.gamebase;

final class GameCallbackListener implements com.dalsaria.ad.listener.AdListener {
	
	final GameMIDletBase game;

	GameCallbackListener(GameMIDletBase game) {
		this.game = game;
	}
}
