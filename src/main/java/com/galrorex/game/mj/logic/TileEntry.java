/*
 * One tile in a TileList, with open and marked flags that both start false.
 */
package com.galrorex.game.mj.logic;

/**
 * TileEntry - 单张牌的封装
 */
public final class TileEntry {
    public int tile;
    public boolean open;
    public boolean marked;
    final TileList owner;

    public TileEntry(TileList owner, int tile) {
        this.owner = owner;
        this.open = false;
        this.marked = false;
        this.tile = tile;
    }
}
