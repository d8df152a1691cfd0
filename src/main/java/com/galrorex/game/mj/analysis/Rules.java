/*
 * Declares what a mahjong variant must supply: hand scoring and score settlement, deck filling and
 * tile setup, drawing, dealer-state serialization, and checks on a TileList hand. Most checks come
 * in pairs: a can* test that answers yes or no, and a collect* counterpart that fills a caller
 * Vector with the options and also returns a boolean. canWin and canKongAfterTing have no collect*
 * counterpart.
 */
package com.galrorex.game.mj.analysis;

import java.util.Vector;

import com.galrorex.game.mj.logic.TileList;
import com.galrorex.game.mj.table.MahjongTable;
import tvgame.gamebase.CanvasPainter;

/**
 * Rules - 麻将具体的规则接口
 */
public interface Rules {
    int evaluateHand(int seat, int tile, Vector fans, Vector result);

    void settleScores();

    void setTiles(int roomId, int[] tiles);

    void fillDeck(TileList deck);

    void setTable(MahjongTable table);

    void serializeDealerChanges(Vector data, boolean save);

    void draw(CanvasPainter g);

    boolean canWin(int tile);

    boolean canKong(TileList hand, int tile);

    boolean collectKongs(TileList hand, int tile, Vector kongs);

    boolean canSelfKong(TileList hand, Vector melds);

    /**
     * melds and found are Vectors supplied by the caller.
     */
    boolean collectAutoMelds(TileList hand, Vector melds, Vector found);

    int getTurn();

    boolean isFlowerTile(int tile);

    boolean canHonorSet(TileList hand);

    boolean canChow(TileList hand, int targetTile);

    boolean collectChows(TileList hand, int targetTile, Vector chows);

    boolean collectHonorSets(TileList hand, Vector honorTiles);

    boolean collectSelfKongs(TileList hand, Vector melds, Vector kongs);

    int getVariant();

    boolean canTing(TileList hand);

    boolean canPong(TileList hand, int tile);

    boolean collectPongs(TileList hand, int tile, Vector pongs);

    boolean collectTingDiscards(TileList hand, Vector discards);

    boolean canKongAfterTing(TileList hand, int tile);
}
