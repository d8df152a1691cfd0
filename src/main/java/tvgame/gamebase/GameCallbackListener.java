package tvgame.gamebase;

final class GameCallbackListener implements com.dalsaria.ad.h.a_2 {
	
	final GameMIDletBase game;

	GameCallbackListener(GameMIDletBase game) {
		this.game = game;
	}
}
