/*
 * Routes the mahjong table's calls to the shared network handler held by tvgame.net.DataCodec.
 * Seat lookups convert between the local relative numbering and server seats through TableUtil.
 * Actions are sent and then dispatched locally, and game, room and phase state are read straight
 * from the handler. drawText is the only method that touches the canvas.
 */
package com.galrorex.game.mj.logic;

import tvgame.net.Slot;
import tvgame.net.RoomTypes;
import tvgame.net.RecordList;
import tvgame.net.SaveState;
import tvgame.gamebase.CanvasPainter;

/**
 * 游戏桥接类
 */
public final class GameBridge {
    public static int SEAT_0 = 0;
    public static int SEAT_1 = 1;
    public static int SEAT_2 = 2;
    public static int SEAT_3 = 3;

    /**
     * Takes a relative seat. Returns null if the codec, its handler or the current record list is
     * missing, or if no inactive record has the matching subId.
     */
    public static Slot getPlayer(int seatIndex) {
        if (tvgame.net.DataCodec.getInstance() == null ||
            tvgame.net.DataCodec.getInstance().handler == null) {
            return null;
        }
        int pos = TableUtil.unmapSeat(seatIndex);
        RecordList records = tvgame.net.DataCodec.getInstance().handler.currentContainer();
        if (records == null) return null;
        for (int i = 0; i < records.records.size(); i++) {
            Slot player = (Slot) records.records.elementAt(i);
            if (player != null && !player.isActive() && player.subId == pos) {
                return player;
            }
        }
        return null;
    }

    public static void sendAction(SaveState data, int toIdx) {
        tvgame.net.DataCodec.getInstance().handler.send(data, RoomTypes.fromIndex(toIdx));
        // Set after sending and before the local dispatch, so the dispatched object carries a rank
        // equal to its current number of progress entries.
        data.progress.rank = data.progress.data.size();
        tvgame.net.DataCodec.getInstance().handler.dispatch(data);
    }

    public static void drawText(CanvasPainter g, String text, int x, int y, int color) {
        int oldColor = g.getColor();
        g.setColor(color);
        // The text size stays at 25 afterwards; only the color is restored.
        g.setTextSize(25);
        g.drawText(text, x, y);
        g.setColor(oldColor);
    }

    public static void sendData(byte[] data, String extra) {
        tvgame.net.DataCodec.getInstance().handler.transmit(data, extra);
    }

    public static boolean isReady() {
        return tvgame.net.DataCodec.getInstance().handler.roomReady;
    }

    public static String getPlayerName(int seatIndex) {
        Slot player = getPlayer(seatIndex);
        if (player != null) {
            // A timer value of 1 appends a disconnected marker to the title; a missing player
            // yields an empty string.
            if (player.timer == 1) {
                return player.title + "(断线)";
            } else {
                return player.title;
            }
        } else {
            return "";
        }
    }

    public static void reconnect() {
        tvgame.net.DataCodec.getInstance().handler.connectPlayServer();
    }

    public static void resetTable() {
        tvgame.net.DataCodec.getInstance().handler.reset();
    }

    public static int getCurrentSeat() {
        return tvgame.net.DataCodec.getInstance().handler.currentSeat;
    }

    public static int getRelativeSeat() {
        // Mapping one's own seat always yields relative seat 3, because from and to share one
        // index i and (3 - i + i) % 4 = 3. An out-of-range seat yields -1.
        return TableUtil.mapSeat(getCurrentSeat());
    }

    public static void startGame() {
        tvgame.net.DataCodec.getInstance().handler.start();
    }

    public static void endGame() {
        tvgame.net.DataCodec.getInstance().handler.end();
    }

    public static int getPhase() {
        return tvgame.net.DataCodec.getInstance().handler.phase;
    }

    /** 本游戏的编号（GameClientActivity.getGameId）。 */
    public static int getGameId() {
        return com.galrorex.game.mj.MJMidletBase.instance.getGameId();
    }

    /** 当前房间的编号。 */
    public static int getRoomId() {
        return tvgame.net.DataCodec.roomId;
    }
}
