/*
 * Keeps painting enabled and starts the owner's painterThread only once, then paces itself to
 * about one loop every 83 ms until stopLoop clears the running flag.
 */
package tvgame.gamebase;

/**
 * Canvas循环线程
 * <p>按约83毫秒的帧间隔循环运行</p>
 */
public final class CanvasThread extends Thread {

	/** 运行标志:true运行 / false停止 */
	private volatile boolean running;

	final GameSurfaceView owner;

	public CanvasThread(GameSurfaceView surfaceView) {
		super();
		owner = surfaceView;
	}

	/** 停止线程循环 */
	public final void stopLoop() {
		running = false;
	}

	/** 主循环:维持运行状态,按帧时间间隔启动painterThread */
	@Override
	public final void run() {
		Thread.currentThread().setName("canvasBase");
		long lastFrameTime = 0L;
		while (running) {
			try {
				GameMIDletBase.paintEnabled = true;
				if (owner.painterThread.getState() == Thread.State.NEW) {
					owner.painterThread.start();
				}
				System.out.println("kelokelotttttttttt22222222");
				long currentTime = System.currentTimeMillis();
				// currentTime is taken before sleeping, so the next wait already counts this
				// sleep; e.g. 30 ms since the last pass gives a 53 ms sleep, and the first pass
				// (lastFrameTime 0) does not sleep.
				long interval = 83L - (currentTime - lastFrameTime);
				if (interval > 0L) {
					try {
						Thread.sleep(interval);
					} catch (Exception e) {
					}
				}
				lastFrameTime = currentTime;
			} catch (Exception exception) {
			}
		}
	}

	@Override
	public final void start() {
		// Set before the thread starts so the first loop check sees true.
		running = true;
		super.start();
	}
}
