/*
 * One tile value with its copy count inside a TileSet; it starts as tile -1 with count 0.
 */
package com.galrorex.game.mj.analysis;

/**
 * TileCount - 麻将牌统计实体
 */
public final class TileCount {
    public int tile;
    public int count;
    final TileSet owner;

    TileCount(TileSet owner) {
        this.owner = owner;
        this.tile = -1;
        this.count = 0;
    }
}
