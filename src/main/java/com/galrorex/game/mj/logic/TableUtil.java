package com.galrorex.game.mj.logic;

import java.util.Vector;

import com.galrorex.game.mj.analysis.PlayerState;
import com.galrorex.game.mj.analysis.ResultInfo;

/**
 * TableUtil - 座位换算与牌桌数据序列化工具类
 */
public final class TableUtil {
    static int[] SEAT_ORDER_A = {GameBridge.SEAT_0, GameBridge.SEAT_2, GameBridge.SEAT_1, GameBridge.SEAT_3};
    static int[] SEAT_ORDER_B = {0, 1, 2, 3};
    /**
     * Shared read cursor. Call resetReader() before decoding, and read fields in exactly the order
     * they were written.
     */
    public static int readIndex = 0;

    public static void writeInt(Vector vec, int value) {
        vec.addElement(new Integer(value));
    }

    /**
     * The layout is the count, then each tile value.
     */
    public static void writeTileList(Vector vec, TileList tl) {
        writeInt(vec, tl.size());
        for (int i = 0; i < tl.size(); i++) {
            int tv = tl.getTile(i);
            writeInt(vec, tv);
        }
    }

    /**
     * Tiles come back in written order without re-sorting, all closed and unmarked.
     */
    public static void readTileList(Vector vec, TileList tl) {
        tl.clear();
        int count = readInt(vec);
        for (int i = 0; i < count; i++) {
            int tv = readInt(vec);
            tl.addTile(tv, false);
        }
    }

    /**
     * Each player takes 20 ints: seat, drawnTile, ready, flowerCount and 16 tiles. drawnTile is
     * converted with unmapSeat unless it equals 43245.
     */
    public static void writePlayers(Vector vec, Vector plist) {
        writeInt(vec, plist.size());
        for (int i = 0; i < plist.size(); i++) {
            PlayerState player = (PlayerState) plist.elementAt(i);
            writeInt(vec, player.seat);
            if (player.drawnTile == 43245) {
                writeInt(vec, player.drawnTile);
            } else {
                // unmapSeat returns -1 for values outside 0..3.
                writeInt(vec, unmapSeat(player.drawnTile));
            }
            writeInt(vec, player.ready ? 1 : 0);
            writeInt(vec, player.flowerCount);
            for (int k = 0; k < 16; k++) {
                writeInt(vec, player.tiles[k]);
            }
        }
    }

    public static void readPlayers(Vector vec, Vector plist) {
        plist.removeAllElements();
        int count = readInt(vec);
        for (int i = 0; i < count; i++) {
            PlayerState player = new PlayerState();
            player.seat = readInt(vec);
            player.drawnTile = readInt(vec);
            if (player.drawnTile != 43245) {
                player.drawnTile = mapSeat(player.drawnTile);
            }
            player.ready = (readInt(vec) == 1);
            player.flowerCount = readInt(vec);
            for (int k = 0; k < 16; k++) {
                player.tiles[k] = readInt(vec);
            }
            plist.addElement(player);
        }
    }

    public static void writeResults(Vector vec, Vector results) {
        writeInt(vec, results.size());
        for (int i = 0; i < results.size(); i++) {
            ResultInfo ri = (ResultInfo) results.elementAt(i);
            writeInt(vec, ri.status);
            writeInt(vec, ri.code);
        }
    }

    /**
     * Only status and code are sent, so message is always replaced by fixed text.
     */
    public static void readResults(Vector vec, Vector results) {
        results.removeAllElements();
        int count = readInt(vec);
        for (int i = 0; i < count; i++) {
            ResultInfo ri = new ResultInfo("", 0);
            ri.status = readInt(vec);
            ri.code = readInt(vec);
            ri.message = "无法传输";
            results.addElement(ri);
        }
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when the vector is exhausted.
     */
    public static int readInt(Vector vec) {
        int val = ((Integer) vec.elementAt(readIndex)).intValue();
        readIndex++;
        return val;
    }

    public static void resetReader() {
        readIndex = 0;
    }

    /**
     * Relative seat from absolute id using order {0,2,1,3}. For example, with own seat 2, id 1
     * gives (3-1+2)%4 = 0. Out-of-range input returns -1.
     */
    public static int mapSeat(int id) {
        int idx_my = GameBridge.getCurrentSeat();
        if (id > 3 || id < 0) return -1;
        if (idx_my > 3 || idx_my < 0) return -1;
        int from = -1;
        for (int i = 0; i < 4; i++) {
            if (SEAT_ORDER_A[i] == idx_my) {
                from = i;
                break;
            }
        }
        int to = -1;
        for (int i = 0; i < 4; i++) {
            if (SEAT_ORDER_A[i] == id) {
                to = i;
                break;
            }
        }
        int offset = (3 - from + to) % 4;
        return SEAT_ORDER_B[offset];
    }

    /**
     * Inverse of mapSeat. For example, with own seat 2, relative 0 gives order[(1+1+0)%4] = 1.
     */
    public static int unmapSeat(int id) {
        int idx_my = GameBridge.getCurrentSeat();
        if (id > 3 || id < 0) return -1;
        if (idx_my > 3 || idx_my < 0) return -1;
        int idx = -1;
        for (int i = 0; i < 4; i++) {
            if (SEAT_ORDER_A[i] == idx_my) {
                idx = i;
                break;
            }
        }
        int pos_idx = -1;
        for (int i = 0; i < 4; i++) {
            if (SEAT_ORDER_B[i] == id) {
                pos_idx = i;
                break;
            }
        }
        int offset = (idx + 1 + pos_idx) % 4;
        return SEAT_ORDER_A[offset];
    }

    public static int prevSeat(int id) {
        return (id + 4 - 1) % 4;
    }

    /**
     * Only valid while timer <= id + 4. For example, rotateSeat(1, 2) = 3.
     */
    public static int rotateSeat(int id, int timer) {
        return (id + 4 - timer) % 4;
    }

    /**
     * Same as rotateSeat with timer - 1. For example, timer 1 leaves id unchanged.
     */
    public static int unrotateSeat(int id, int timer) {
        return (id + 4 - (timer + 4 - 1) % 4) % 4;
    }
}
