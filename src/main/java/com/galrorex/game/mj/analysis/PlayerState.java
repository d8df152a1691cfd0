/*
 * Holds one tile group with the seat it came from, a kind code, a winning-tile flag and sixteen
 * tile slots; copy builds an independent copy with its own slot array, and clone returns it.
 */
package com.galrorex.game.mj.analysis;

/**
 * PlayerState - 一组牌（将、顺子、刻子、杠或风牌/箭牌组）及其来源
 */
public final class PlayerState {
    public int fromSeat;
    public int[] tiles;
    public int tile;
    public int kind;
    public boolean holdsWinningTile;

    public static int KIND_WINDS = 60;
    public static int KIND_DRAGONS = 61;

    public PlayerState() {
        // All 16 slots start at -1, and copy and the TableUtil serializer always move all 16.
        this.tiles = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    }

    @Override
    public final Object clone() {
        return copy();
    }

    public final PlayerState copy() {
        PlayerState result = new PlayerState();
        result.tile = this.tile;
        for (int i = 0; i < 16; i++) {
            result.tiles[i] = this.tiles[i];
        }
        result.fromSeat = this.fromSeat;
        result.kind = this.kind;
        result.holdsWinningTile = this.holdsWinningTile;
        return result;
    }
}
