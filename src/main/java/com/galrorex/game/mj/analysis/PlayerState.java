package com.galrorex.game.mj.analysis;

/**
 * PlayerState - 玩家状态
 */
public final class PlayerState {
    public int drawnTile;
    /**
     * Always 16 slots. -1 marks an empty slot.
     */
    public int[] tiles;
    public int flowerCount;
    public int seat;
    public boolean ready;

    /**
     * Plain static ints that any code can reassign.
     */
    public static int CMD_DISCARD = 60;
    public static int CMD_REPLY = 61;

    public PlayerState() {
        this.tiles = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    }

    @Override
    public final Object clone() {
        return copy();
    }

    /**
     * The tiles array is copied element by element, so the copy never shares it.
     */
    public final PlayerState copy() {
        PlayerState result = new PlayerState();
        result.flowerCount = this.flowerCount;
        for (int i = 0; i < 16; i++) {
            result.tiles[i] = this.tiles[i];
        }
        result.drawnTile = this.drawnTile;
        result.seat = this.seat;
        result.ready = this.ready;
        return result;
    }
}
