package tvgame.gamebase;

import android.os.Handler;
import android.os.Message;

import tvgame.net.DataCodec;
import tvgame.net.SaveState;
import tvgame.net.Slot;

/**
 * 游戏消息处理器
 * <p>将调用转发给游戏视图,或以消息形式发送</p>
 */
public final class GameHandler extends Handler {
    
    private GameMIDletBase owner;

    public GameHandler(Callback callback) {
        super(callback);
        this.owner = (GameMIDletBase) callback;
    }

    public static void dispatchCode(int i) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onStatus(i);
        }
    }

    public static void dispatchTriple(int i, int j, int k) {
        GameMIDletBase.gameView.onSeatStateChanged(i, j, k);
    }

    public static void dispatchArray(int i, int ai[]) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onTilesReceived(i, ai);
        }
    }

    public static void dispatchBuffers(int i, byte abyte0[][], int ai[],
            byte abyte1[][]) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onScoreResult(i, abyte0, ai, abyte1);
        }
    }

    public static void dispatchObject(SaveState stateObj) {
        GameMIDletBase.gameView.onEvent(stateObj);
    }

    /**
     * 初始化玩家列表
     *
     * @param a    自方
     * @param b    对方
     * @param game 游戏路径
     */
    public static void dispatchPair(Slot a, Slot b, String game) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onPlayersMatched(a, b, game);
        }
    }

    public static void dispatchFrame(byte abyte0[][], int ai[], int ai1[], int ai2[],
            int ai3[], byte abyte1[][]) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onMapLoad(abyte0, ai, ai1, ai2, ai3, abyte1);
        }
    }

    public static void dispatchTimer(int i) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onPlayerLeft(i);
        }
    }

    public static void dispatchStop() {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.stop();
        }
    }

    public static void dispatchRestart() {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.restart();
        }
    }

    public static void dispatchSuspend() {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onHardwareEvent();
        }
    }

    public static void dispatchResume() {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onViewShown();
        }
    }

    public static void dispatchExitCheck() {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onReset();
        }
    }

    public static void dispatchSync() {
        GameMIDletBase.roomSelectScreen.askRoomPassword();
    }

    public static void dispatchBackground() {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onLayout();
        }
    }

    public final void requestRefresh() {
        sendEmptyMessage(10002);
    }

    public final void postEvent(int i, int j) {
        Message msg = new Message();
        msg.what = 40000;
        msg.arg1 = i;
        msg.arg2 = j;
        sendMessage(msg);
    }

    /** 屏幕切换事件处理 */
    public final void handleVisibility(boolean f, int i) {
        if (GameMIDletBase.getCurrentState() != null && GameMIDletBase.getCurrentState().active) {
            if (GameMIDletBase.gameView.getVisibility() == 0) {
                GameMIDletBase.gameView.onStart();
            }
            return;
        }
        if (!f) {
            if (i == 0) {
                owner.updateState(f, i);
                if (GameMIDletBase.gameView.getVisibility() == 0) {
                    GameMIDletBase.gameView.onTick();
                }
                return;
            }
            if (GameMIDletBase.gameView.getVisibility() == 0) {
                GameMIDletBase.gameView.onTick();
            } else {
                DataCodec.getInstance().handler.notifyHidden();
            }
        }
        owner.updateState(f, i);
    }

    public final boolean isAllowed(String url) {
        return owner.isAllowed(url);
    }

    public final void requestDraw() {
        sendEmptyMessage(10003);
    }

    public final void postText(String message) {
        Message msg = new Message();
        msg.what = 20000;
        msg.obj = message;
        sendMessage(msg);
    }

    public final void applyState(boolean f, int i) {
        owner.updateState(f, i);
    }

    public final void requestSound() {
        sendEmptyMessage(10005);
    }

    public final void postCode(int i) {
        Message msg = new Message();
        msg.what = 10007;
        msg.arg1 = i;
        msg.arg2 = -1;
        sendMessage(msg);
    }

    public final void postTitle(String message) {
        Message msg = new Message();
        msg.what = 30001;
        msg.obj = message;
        sendMessage(msg);
    }

    public final void requestPause() {
        sendEmptyMessage(10006);
    }

    public final void postCancel(int i) {
        Message msg = new Message();
        msg.what = 10008;
        msg.arg1 = i;
        sendMessage(msg);
    }

    public final void postLevel(int i) {
        Message msg = new Message();
        msg.what = 20010;
        msg.arg1 = i;
        sendMessage(msg);
    }

    public final void flushView() {
        owner.refreshView();
    }

    public final void checkAdapter() {
        if (owner != null) {
            RoomSelectScreen manager = GameMIDletBase.roomSelectScreen;
        }
    }

    public final void requestInit() {
        sendEmptyMessage(10001);
    }

    public final void resetCancel() {
        postCancel(-1);
    }

    public final void requestFinish() {
        sendEmptyMessage(10100);
    }

    public final void requestClose() {
        sendEmptyMessage(30002);
    }
}
