/*
 * Bridges the game's network side and the UI. Static dispatch methods call straight into
 * GameMIDletBase.gameView, and most of them drop the call when no view exists. Instance methods
 * either post numbered messages through this Handler or call the owning GameMIDletBase. Because
 * the owner is also the Handler.Callback given at construction, that owner handles the posted
 * messages.
 */
package tvgame.gamebase;

import android.os.Handler;
import android.os.Message;
import android.view.View;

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
        // The callback must be a GameMIDletBase; any other Callback makes this cast throw.
        this.owner = (GameMIDletBase) callback;
    }

    public static void dispatchStatus(int status) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onStatus(status);
        }
    }

    /**
     * Requires gameView to be set, since there is no null test here, nor in dispatchEvent.
     */
    public static void dispatchSeatState(int seat, int type, int reason) {
        GameMIDletBase.gameView.onSeatStateChanged(seat, type, reason);
    }

    public static void dispatchTiles(int roomId, int tiles[]) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onTilesReceived(roomId, tiles);
        }
    }

    public static void dispatchScoreResult(int seat, byte ids[][], int scores[],
            byte coins[][]) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onScoreResult(seat, ids, scores, coins);
        }
    }

    public static void dispatchEvent(SaveState packet) {
        GameMIDletBase.gameView.onEvent(packet);
    }

    /**
     * 聊天消息
     *
     * @param sender   发送方
     * @param receiver 接收方,对所有人说时为null
     * @param message  消息文字
     */
    public static void dispatchChat(Slot sender, Slot receiver, String message) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onChat(sender, receiver, message);
        }
    }

    public static void dispatchRoundResult(byte ids[][], int scores[], int wins[], int losses[],
            int draws[], byte coins[][]) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onRoundResult(ids, scores, wins, losses, draws, coins);
        }
    }

    public static void dispatchPlayerLeft(int seat) {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onPlayerLeft(seat);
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

    public static void dispatchPasswordRequest() {
        GameMIDletBase.roomSelectScreen.askRoomPassword();
    }

    public static void dispatchBackground() {
        if (GameMIDletBase.gameView != null) {
            GameMIDletBase.gameView.onLayout();
        }
    }

    /**
     * Each request method posts an empty message carrying only its what code: 10002 here, 10003
     * for draw, 10005 for sound, 10001 for init and 10100 for finish.
     */
    public final void requestRefresh() {
        sendEmptyMessage(10002);
    }

    public final void postTime(int hour, int minute) {
        Message msg = new Message();
        msg.what = 40000;
        msg.arg1 = hour;
        msg.arg2 = minute;
        sendMessage(msg);
    }

    /** 断线处理 */
    public final void handleDisconnect(boolean lobby, int reason) {
        // While the current state is active, a disconnect only tells a visible view that
        // reconnecting failed, and the state is left untouched.
        if (GameMIDletBase.getCurrentState() != null && GameMIDletBase.getCurrentState().active) {
            if (GameMIDletBase.gameView.getVisibility() == View.VISIBLE) {
                GameMIDletBase.gameView.onReconnectFailed();
            }
            return;
        }
        if (!lobby) {
            // For a non-lobby link with reason 0, the state is updated before a visible view hears
            // of the lost connection. Other reasons notify first, either the visible view or, when
            // it is hidden, DataCodec's handler, and update the state afterwards; e.g. lobby
            // false, reason 3, hidden view gives notifyHidden, then updateState(false, 3).
            if (reason == 0) {
                owner.updateState(lobby, reason);
                if (GameMIDletBase.gameView.getVisibility() == View.VISIBLE) {
                    GameMIDletBase.gameView.onConnectionLost();
                }
                return;
            }
            if (GameMIDletBase.gameView.getVisibility() == View.VISIBLE) {
                GameMIDletBase.gameView.onConnectionLost();
            } else {
                DataCodec.getInstance().handler.notifyHidden();
            }
        }
        // Lobby disconnects skip all view notification and reach only this state update.
        owner.updateState(lobby, reason);
    }

    public final boolean isAllowed(String url) {
        return owner.isAllowed(url);
    }

    public final void requestDraw() {
        sendEmptyMessage(10003);
    }

    /**
     * postText and postWaitingText carry the string in obj; closeWaitingText posts 30002 with no
     * payload.
     */
    public final void postText(String message) {
        Message msg = new Message();
        msg.what = 20000;
        msg.obj = message;
        sendMessage(msg);
    }

    /**
     * Calls updateState synchronously on the calling thread, without the visibility checks of
     * handleDisconnect.
     */
    public final void applyState(boolean lobby, int code) {
        owner.updateState(lobby, code);
    }

    public final void requestSound() {
        sendEmptyMessage(10005);
    }

    public final void postCode(int code) {
        Message msg = new Message();
        msg.what = 10007;
        msg.arg1 = code;
        msg.arg2 = -1;
        sendMessage(msg);
    }

    public final void postWaitingText(String message) {
        Message msg = new Message();
        msg.what = 30001;
        msg.obj = message;
        sendMessage(msg);
    }

    public final void postLobbyLogin() {
        sendEmptyMessage(10006);
    }

    public final void postSeatAnswer(int code) {
        Message msg = new Message();
        msg.what = 10008;
        msg.arg1 = code;
        sendMessage(msg);
    }

    public final void postLevel(int level) {
        Message msg = new Message();
        msg.what = 20010;
        msg.arg1 = level;
        sendMessage(msg);
    }

    /**
     * Runs owner.refreshView directly on the calling thread rather than through a message.
     */
    public final void flushView() {
        owner.refreshView();
    }

    public final void scoresUpdated() {
        if (owner != null) {
        }
    }

    public final void requestInit() {
        sendEmptyMessage(10001);
    }

    public final void postSeatEnded() {
        // Sends the same message as postSeatAnswer, with -1 as the answer code.
        postSeatAnswer(-1);
    }

    public final void requestFinish() {
        sendEmptyMessage(10100);
    }

    public final void closeWaitingText() {
        sendEmptyMessage(30002);
    }
}
