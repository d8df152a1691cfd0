/*
 * Abstract game view that owns a CanvasThread render loop and a PainterThread. It declares the
 * callbacks subclasses implement for events such as seat changes, scores, chat, room events and
 * lost connections. startThread replaces any running render thread and sets
 * GameMIDletBase.threadStarted. stop and restart pair the idle and load hooks with stopping or
 * starting that thread. Creating the surface sets GameMIDletBase.surfaceReady and calls
 * Loader.prepare.
 */
package tvgame.gamebase;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import tvgame.net.SaveState;
import tvgame.net.Slot;

public abstract class GameSurfaceView extends GameView
  implements Handler.Callback, SurfaceHolder.Callback
{
  private CanvasThread renderThread;
  /**
   * Created in startThread but not started there; package-visible to the other gamebase classes.
   */
  PainterThread painterThread;

  public GameSurfaceView(Context context, GameMIDletBase midlet)
  {
    super(context, midlet);
  }

  /**
   * Stopping the old loop first keeps a repeated call from leaving two render loops running.
   */
  protected void startThread() {
    if (this.renderThread != null) {
      stopThread();
    }

    this.renderThread = new CanvasThread(this);
    this.renderThread.start();

    GameMIDletBase.threadStarted = true;

    this.painterThread = new PainterThread(this);
  }

  /**
   * onLoad runs before the new render thread starts.
   */
  public final void restart() {
    onLoad();
    startThread();
  }

  /**
   * Needs a render thread in place; called twice, or before startThread, it dereferences null.
   */
  protected void stopThread() {
    this.renderThread.stopLoop();
    this.renderThread = null;
  }

  public abstract void onScoreResult(int seat, byte[][] ids, int[] scores, byte[][] coins);

  public abstract void onViewShown();

  public abstract void onHardwareEvent();

  public abstract void onStatus(int status);

  public abstract void onIdleEvent();

  public abstract void onLoad();

  public abstract void onPlayerLeft(int leftSeat);

  public abstract void onEvent(SaveState packet);

  public abstract void onConnectionLost();

  public abstract void onSeatStateChanged(int seat, int type, int reason);

  public abstract void onRoomEvent();

  public abstract void onReconnectFailed();

  public abstract void onRoundResult(byte[][] ids, int[] scores, int[] wins, int[] losses, int[] draws, byte[][] coins);

  public abstract void onTilesReceived(int roomId, int[] tiles);

  public abstract void onChat(Slot sender, Slot receiver, String message);

  public abstract void onReset();

  /**
   * onIdleEvent runs before the render loop is stopped.
   */
  public final void stop()
  {
    onIdleEvent();

    stopThread();
  }

  public abstract void onLayout();

  @Override
  public void surfaceCreated(SurfaceHolder sh) {

	GameMIDletBase.surfaceReady = true;
	
	Loader.prepare();
    
  }
}
