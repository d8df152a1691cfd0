/*
 * Draws frames with drawFrameOnce every 20 ms while surfaceReady is set; since a posted frame
 * clears that flag, the loop normally ends after one frame.
 */
package tvgame.gamebase;

/** 重画线程 */
public final class RepaintThread extends Thread {
	
	final GameView view;

	public RepaintThread(GameView gameView) {
		super();
		view = gameView;
	}

	/** 运行方法 */
	@Override
	public final void run() {
		view.painting = false;
		Thread.currentThread().setName("kelo");
			while (view.surfaceReady) {
					view.drawFrameOnce();
					System.out.println("kelokelo");
					try {
						Thread.sleep(20L);
					} catch (Exception exception) {
					}
				}
	}
}
