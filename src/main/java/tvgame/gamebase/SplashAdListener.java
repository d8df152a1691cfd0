/*
 * Ad listener that only holds a reference to the game it was made for.
 */
package tvgame.gamebase;

final class SplashAdListener implements com.dalsaria.ad.listener.AdListener {
	
	final GameMIDletBase game;

	SplashAdListener(GameMIDletBase game) {
		this.game = game;
	}
}
