/*
 * Converts seat numbers between server seats and this client's relative view, and flattens table
 * data into a Vector of Integers. Writers append in a fixed order, each list as its size followed
 * by its elements. Readers pull from the same sequence through the shared static cursor readIndex.
 * So resetReader must run before reading a new Vector, and reads must mirror the writes field for
 * field.
 */
package com.galrorex.game.mj.logic;

import java.util.Vector;

import com.galrorex.game.mj.analysis.PlayerState;
import com.galrorex.game.mj.analysis.ResultInfo;

/**
 * TableUtil - 座位换算与牌桌数据序列化工具类
 */
public final class TableUtil {
    /**
     * Server seats in table order; a seat's index here, not its value, drives the rotation in
     * mapSeat and unmapSeat.
     */
    static int[] ABSOLUTE_SEATS = {GameBridge.SEAT_0, GameBridge.SEAT_2, GameBridge.SEAT_1, GameBridge.SEAT_3};
    static int[] RELATIVE_SEATS = {0, 1, 2, 3};
    /**
     * Shared by every read method and advanced by one for each int read.
     */
    public static int readIndex = 0;

    public static void writeInt(Vector data, int value) {
        data.addElement(new Integer(value));
    }

    public static void writeTileList(Vector data, TileList list) {
        writeInt(data, list.size());
        for (int i = 0; i < list.size(); i++) {
            writeInt(data, list.getTile(i));
        }
    }

    public static void readTileList(Vector data, TileList list) {
        list.clear();
        // Tiles are appended as closed, in stored order, without re-sorting.
        int count = readInt(data);
        for (int i = 0; i < count; i++) {
            list.addTile(readInt(data), false);
        }
    }

    /**
     * Each player takes 20 ints: kind, fromSeat, holdsWinningTile, tile and 16 tiles. fromSeat is
     * converted with unmapSeat unless it equals 43245.
     */
    public static void writePlayers(Vector data, Vector players) {
        writeInt(data, players.size());
        for (int i = 0; i < players.size(); i++) {
            PlayerState player = (PlayerState) players.elementAt(i);
            writeInt(data, player.kind);
            if (player.fromSeat == 43245) {
                writeInt(data, player.fromSeat);
            } else {
                writeInt(data, unmapSeat(player.fromSeat));
            }
            writeInt(data, player.holdsWinningTile ? 1 : 0);
            writeInt(data, player.tile);
            for (int k = 0; k < 16; k++) {
                writeInt(data, player.tiles[k]);
            }
        }
    }

    public static void readPlayers(Vector data, Vector players) {
        players.removeAllElements();
        int count = readInt(data);
        for (int i = 0; i < count; i++) {
            PlayerState player = new PlayerState();
            player.kind = readInt(data);
            player.fromSeat = readInt(data);
            // Reverses the write side by mapping the stored server seat into this client's
            // relative view, so clients at different seats read different fromSeat values.
            if (player.fromSeat != 43245) {
                player.fromSeat = mapSeat(player.fromSeat);
            }
            player.holdsWinningTile = (readInt(data) == 1);
            player.tile = readInt(data);
            for (int k = 0; k < 16; k++) {
                player.tiles[k] = readInt(data);
            }
            players.addElement(player);
        }
    }

    public static void writeResults(Vector data, Vector results) {
        writeInt(data, results.size());
        for (int i = 0; i < results.size(); i++) {
            ResultInfo result = (ResultInfo) results.elementAt(i);
            writeInt(data, result.status);
            writeInt(data, result.code);
        }
    }

    public static void readResults(Vector data, Vector results) {
        results.removeAllElements();
        int count = readInt(data);
        for (int i = 0; i < count; i++) {
            // Only status and code are transferred; after reading, the message is replaced by
            // fixed text and the constructor's status of 1 is overwritten.
            ResultInfo result = new ResultInfo("", 0);
            result.status = readInt(data);
            result.code = readInt(data);
            result.message = "无法传输";
            results.addElement(result);
        }
    }

    public static int readInt(Vector data) {
        // Throws ArrayIndexOutOfBoundsException once the cursor passes the last element.
        int val = ((Integer) data.elementAt(readIndex)).intValue();
        readIndex++;
        return val;
    }

    public static void resetReader() {
        readIndex = 0;
    }

    /**
     * Returns -1 if either the given seat or this client's server seat lies outside 0..3.
     */
    public static int mapSeat(int id) {
        int ownSeat = GameBridge.getCurrentSeat();
        if (id > 3 || id < 0) return -1;
        if (ownSeat > 3 || ownSeat < 0) return -1;
        int from = -1;
        for (int i = 0; i < 4; i++) {
            if (ABSOLUTE_SEATS[i] == ownSeat) {
                from = i;
                break;
            }
        }
        int to = -1;
        for (int i = 0; i < 4; i++) {
            if (ABSOLUTE_SEATS[i] == id) {
                to = i;
                break;
            }
        }
        // With own seat 0 at index 0: seat 2 (index 1) gives (3 - 0 + 1) % 4 = 0, seat 1 (index 2)
        // gives 1, seat 3 gives 2, and own seat gives 3.
        int offset = (3 - from + to) % 4;
        return RELATIVE_SEATS[offset];
    }

    public static int unmapSeat(int id) {
        int ownSeat = GameBridge.getCurrentSeat();
        if (id > 3 || id < 0) return -1;
        if (ownSeat > 3 || ownSeat < 0) return -1;
        int ownIndex = -1;
        for (int i = 0; i < 4; i++) {
            if (ABSOLUTE_SEATS[i] == ownSeat) {
                ownIndex = i;
                break;
            }
        }
        int index = -1;
        for (int i = 0; i < 4; i++) {
            if (RELATIVE_SEATS[i] == id) {
                index = i;
                break;
            }
        }
        // Inverse of mapSeat: with own seat 0, relative 0 gives (0 + 1 + 0) % 4 = 1, which is
        // index 1 of ABSOLUTE_SEATS, server seat 2.
        int offset = (ownIndex + 1 + index) % 4;
        return ABSOLUTE_SEATS[offset];
    }

    public static int prevSeat(int id) {
        // Steps back one seat with wraparound: 0 gives 3, and 2 gives 1.
        return (id + 4 - 1) % 4;
    }

    /**
     * Only valid while steps <= id + 4. For example, rotateSeat(1, 2) = 3.
     */
    public static int rotateSeat(int id, int steps) {
        return (id + 4 - steps) % 4;
    }

    /**
     * Same as rotateSeat with steps - 1. For example, steps 1 leaves id unchanged.
     */
    public static int unrotateSeat(int id, int steps) {
        return (id + 4 - (steps + 4 - 1) % 4) % 4;
    }
}
