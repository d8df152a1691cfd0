/*
 * Base SurfaceView that fits a fixed 1280x720 design area into the surface with one uniform scale,
 * centered. Subclasses get a wrapped canvas that is already translated and scaled, so render and
 * handleTouch work in design coordinates. drawFrame draws repeatedly for PainterThread, while
 * drawFrameOnce, driven by RepaintThread, clears surfaceReady after posting a frame. The surface
 * callbacks set the scale and offsets and raise or clear surfaceReady and the global paintEnabled
 * flag.
 */
package tvgame.gamebase;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 游戏渲染View基类
 * <p>管理SurfaceView,负责Canvas渲染、触摸事件处理和缩放适配</p>
 * <p>子类实现render()方法完成具体的绘制逻辑</p>
 */
public abstract class GameView extends SurfaceView implements Handler.Callback, SurfaceHolder.Callback {
	
	private SurfaceHolder surfaceHolder;

	private CanvasPainter renderer;

	/** 设计区域宽 */
	public int designWidth;
	/** 设计区域高 */
	public int designHeight;
	/** 画布偏移 x */
	private int offsetX;
	/** 画布偏移 y */
	private int offsetY;
	/** 缩放比例 */
	private float scale;
	/** 画布视图区域宽 */
	private int viewWidth;
	/** 画布视图区域高 */
	private int viewHeight;

	/** 绘制循环标志 */
	boolean painting;

	/** Surface 是否可用 */
	boolean surfaceReady;

	/** 消息处理器 */
	public Handler handler;

	/** 游戏Midlet */
	public GameMIDletBase gameMidlet;

	/** 判断点是否在矩形区域内 */
	protected static boolean inRect(float eventX, float eventY, int targetX,
			int targetY, int targetW, int targetH) {
		// Edges count as inside: x 100 with width 50 accepts 100 through 150.
		return eventX >= (float) targetX && eventX <= (float) (targetX + targetW)
				&& eventY >= (float) targetY && eventY <= (float) (targetY + targetH);
	}

	/** 画布绘制 */
	protected abstract void render(CanvasPainter canvas);

	/** 触摸事件处理 */
	public abstract boolean handleTouch(int action, float x, float y);

	/**按键事件处理
	 * @return 事件是否被处理
	 * */
	public abstract boolean handleKey(int keyCode, KeyEvent keyEvent);

	/** 更新游戏逻辑 */
	public abstract void updateGame();


	/** 构造游戏View
	 * @param context 当前Activity
	 * @param midlet 当前GameMIDletBase
	 */
	public GameView(Context context, GameMIDletBase midlet) {
		super(context);
		gameMidlet = midlet;

		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		renderer = new CanvasPainter();
		// The Handler takes this view as its Callback, so messages reach the subclass's
		// handleMessage on the constructing thread's looper.
		handler = new Handler(this);
		midlet.prepareView();

		designWidth = 1280;
		designHeight = 720;
	}

	

	/**
	 * 触摸事件处理
	 * @param event 动作
	 * @return 是否处理
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Reverses the drawing transform by subtracting the offset and dividing by scale; with
		// scale 1.5 and offsetY 60, a touch at (960, 660) becomes (640, 400).
		return handleTouch(event.getAction(),
				(event.getX() - (float) offsetX) / scale,
				(event.getY() - (float) offsetY) / scale);
	}

	public final void drawFrame() {
		Canvas canvas = surfaceHolder.lockCanvas();
		// lockCanvas returns null when the surface is unavailable, and then the frame is skipped.
		if (canvas != null) {
			canvas.drawColor(0xFF000000);
			canvas.save();
			canvas.translate(offsetX, offsetY);
			canvas.scale(scale, scale);

			// 绘制屏幕内容
			System.out.println("tq==========repaint=repaint");
				try {
					// Both draw methods render under the holder's lock, so the two draw threads
					// never run render at the same time.
					synchronized (surfaceHolder) {
						render(renderer.setCanvas(canvas));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (canvas != null) {
						canvas.translate(-offsetX, -offsetY);
						canvas.restore();
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
		}
	}
	
	public final void drawFrameOnce() {
		Canvas canvas = surfaceHolder.lockCanvas();
		if (canvas != null) {
			canvas.drawColor(0xFF000000);
			canvas.save();
			canvas.translate(offsetX, offsetY);
			canvas.scale(scale, scale);

			// 绘制屏幕内容
			System.out.println("tq==========repaint=repaint22222222");
				try {
					synchronized (surfaceHolder) {
						render(renderer.setCanvas(canvas));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (canvas != null) {
						canvas.translate(-offsetX, -offsetY);
						canvas.restore();
						surfaceHolder.unlockCanvasAndPost(canvas);
						// Clearing the flag ends RepaintThread's loop after this posted frame; if
						// no canvas is obtained, the flag stays set and the thread retries.
						surfaceReady = false;
					}
				}
		}
	}
	
	
	/** 启动重绘线程 */
	public final synchronized void startRepaintLoop() {
		RepaintThread repaintThread = new RepaintThread(this);
		repaintThread.start();
	}

	/**
	 * 按设计尺寸等比缩放并居中
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		float ratioW = (float) width / (float) designWidth;
		float ratioH = (float) height / (float) designHeight;
		// Picks the smaller ratio so the whole design area fits; e.g. 1920x1200 gives ratios 1.5
		// and 1.667, so scale is 1.5, offsetX 0 and offsetY (1200 - 1080) / 2 = 60, leaving a band
		// above and below.
		scale = ratioW >= ratioH ? ratioH : ratioW;
		offsetX = (int) ((float) (width - designWidth * scale) / 2.0f);
		offsetY = (int) ((float) (height - designHeight * scale) / 2.0F);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		viewWidth = getWidth();
		viewHeight = getHeight();
		System.out.println(">>>>surfaceCreated()");
		BitmapUtil.logLine("----------surfaceCreated--------ZCanvas------00000---------");
		System.out.println("----------surfaceCreated--------ZCanvas------00000---------");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		// Clearing paintEnabled ends PainterThread's loop, so no further drawFrame calls are made
		// for this surface.
		GameMIDletBase.paintEnabled = false;
		System.out.println(">>>>surfaceDestroyed()");
	}
}
