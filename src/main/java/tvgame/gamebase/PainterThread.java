/*
 * Redraws the view with drawFrame about every 20 ms for as long as GameMIDletBase.paintEnabled
 * stays set; surfaceDestroyed clears that flag to end the loop.
 */
package tvgame.gamebase;

public final class PainterThread extends Thread {
	
	final GameView view;

	public PainterThread(GameView gameView) {
		super();
		view = gameView;
	}

	/** 运行方法 */
	@Override
	public final void run() {
		Thread.currentThread().setName("keloPain");
			while (GameMIDletBase.paintEnabled) {
				System.out.println("tq1111==nnnnnnnpppppppp");
					view.drawFrame();
					try {
							Thread.sleep(20L);
					} catch (Exception exception) {
					}
				}
	}
}
