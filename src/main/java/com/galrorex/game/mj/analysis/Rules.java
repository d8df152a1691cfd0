package com.galrorex.game.mj.analysis;

import java.util.Vector;

import com.galrorex.game.mj.logic.TileList;
import com.galrorex.game.mj.table.MahjongTable;
import tvgame.gamebase.CanvasPainter;

/**
 * Rules - 麻将具体的规则接口
 */
public interface Rules {
    int calculate(int seat, int tile, Vector groups, Vector result);

    void reset();

    void dealTiles(int seat, int[] tiles);

    void setHand(TileList hand);

    void setConfig(MahjongTable config);

    void setAutoPlay(Vector allSeats, boolean isAutoPlay);

    void drawScreen(CanvasPainter g);

    boolean canDiscard(int tile);

    boolean canPong(TileList hand, int tile);

    boolean canKong(TileList hand, int tile, Vector ownGroups);

    boolean canChow(TileList hand, Vector chowTypes);

    /**
     * patterns and winHand are Vectors supplied by the caller.
     */
    boolean canWin(TileList hand, Vector patterns, Vector winHand);

    int getTurn();

    boolean isValidTile(int tile);

    boolean checkHu(TileList hand);

    boolean doPong(TileList hand, int targetTile);

    boolean doKong(TileList hand, int targetTile, Vector ownGroups);

    boolean doChow(TileList hand, Vector chowTypes);

    boolean doWin(TileList hand, Vector patterns, Vector winHand);

    int getLastDiscard();

    boolean checkTing(TileList hand);

    boolean checkGang(TileList hand, int tile);

    boolean checkAnGang(TileList hand, int tile, Vector ownGroups);

    boolean checkHand(TileList hand, Vector ownGroups);

    boolean discardTile(TileList hand, int tile);
}
