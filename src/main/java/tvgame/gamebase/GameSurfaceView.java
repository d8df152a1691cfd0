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
  PainterThread eventHandler;

  public GameSurfaceView(Context context, GameMIDletBase midlet)
  {
    super(context, midlet);
  }

  protected void startThread() {
    if (this.renderThread != null) {
      stopThread();
    }

    this.renderThread = new CanvasThread(this);
    this.renderThread.start();

    GameMIDletBase.threadStarted = true;

    this.eventHandler = new PainterThread(this);
  }

  public final void restart() {
    onLoad();
    startThread();
  }

  protected void stopThread() {
    this.renderThread.stopLoop();
    this.renderThread = null;
  }

  public abstract void onScoreResult(int index, byte[][] firstData, int[] values, byte[][] secondData);

  public abstract void onViewShown();

  public abstract void onHardwareEvent();

  public abstract void onStatus(int status);

  public abstract void onIdleEvent();

  public abstract void onLoad();

  public abstract void onPlayerLeft(int leftSeat);

  public abstract void onEvent(SaveState state);

  public abstract void onTick();

  public abstract void onSeatStateChanged(int first, int second, int third);

  public abstract void onRoomEvent();

  public abstract void onStart();

  public abstract void onMapLoad(byte[][] mapData, int[] first, int[] second, int[] third, int[] fourth, byte[][] extraData);

  public abstract void onTilesReceived(int id, int[] data);

  public abstract void onPlayersMatched(Slot left, Slot right, String message);

  public abstract void onReset();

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
