/*
 * Holds one seat's round data: hand, discard pile, melds, claim lists, counters and logs.
 * removeTile, addMeld and addTileToMeld change the hand and the melds together. The last two also
 * draw replacement tiles from the back of the table's deck and record the action on the table.
 * syncState writes all of this to a Vector, or reads it back, in one fixed order through
 * TableUtil. ActionSender extends this class for the local seat.
 */
package com.galrorex.game.mj.table;

import com.galrorex.game.mj.analysis.PlayerState;
import com.galrorex.game.mj.logic.TableUtil;
import com.galrorex.game.mj.logic.TileList;
import com.galrorex.game.mj.logic.TileUtil;
import java.util.Vector;

public class RoundState {
    public MahjongTable table;
    public TileList discardPile;
    public Vector melds;
    public Vector history;
    public Vector discardLog;
    public int score;
    public String playerName;
    public String[] names;
    public int lastAction;
    public Vector drawPile;
    public Vector tingDiscards;
    public int flowerCount;
    public int pendingB;
    public int pendingC;
    public Vector kongTiles;
    public int drawCount;
    public int discardCount;
    public int claimCount;
    public int outcome;
    public int winCount;
    public int roundScore;
    public Vector pongs;
    public TileList seatHand;
    public int actionMark;
    public boolean markShown;
    public int actionKind;
    public int turnCount;
    public int tileCount;
    public int unitA;
    public int unitB;
    public boolean tingPending;
    public int tingDeclared;
    public int fanCount;

    {
        // The initializer runs before the constructor body, so lastAction is -1 either way;
        // tileCount, unitA, unitB, tingDeclared, fanCount and tingPending keep their Java defaults
        // of zero and false.
        this.table = null;
        this.discardPile = null;
        this.melds = null;
        this.history = new Vector();
        this.discardLog = new Vector();
        this.score = 0;
        this.playerName = "";
        this.names = new String[8];
        this.lastAction = -1;
        this.drawPile = new Vector();
        this.tingDiscards = new Vector();
    }

    public RoundState(final MahjongTable table) {
        this.table = table;
        this.discardPile = new TileList();
        this.melds = new Vector();
        this.flowerCount = 0;
        this.pendingB = 0;
        this.pendingC = 0;
        this.kongTiles = new Vector();
        this.drawCount = 0;
        this.discardCount = 0;
        this.claimCount = 0;
        this.outcome = 0;
        this.winCount = 0;
        this.roundScore = 0;
        this.pongs = new Vector();
        this.seatHand = new TileList();
        this.actionMark = -1;
        this.markShown = false;
        this.actionKind = -1;
        this.lastAction = -1;
        this.turnCount = 0;
    }


    
    public final void removeTile(final Vector vector) {
    	
        // Only the first element is read, and it must be an Integer; an empty vector throws
        // ArrayIndexOutOfBoundsException.
        final int n = (int) vector.elementAt(0);
        for (int i = 0; i < this.melds.size(); ++i) {
            final PlayerState meld = (PlayerState) this.melds.elementAt(i);
            // Every meld with kind 2 whose highest tile equals the removed tile is upgraded to
            // kind 5, with that tile stored in slot 3.
            if (meld.kind == 2 &&
                    meld.tile == n) {
                meld.kind = 5;
                meld.tiles[3] = n;
            }
        }
        // The tile leaves the hand once, whether or not any meld was upgraded.
        this.seatHand.removeTile(n);
    }
    
    
    /**
     * b true writes and false reads. Both branches walk the same field order, including pendingC
     * before pendingB, so a field added or moved must change both branches or every later value
     * lands in the wrong field.
     */
    public final void syncState(final Vector vector, final boolean b) {
        if (b) {
            TableUtil.writeTileList(vector, this.discardPile);
            TableUtil.writePlayers(vector, this.melds);
            TableUtil.writeTileList(vector, this.seatHand);
            TableUtil.writeInt(vector, this.flowerCount);
            TableUtil.writeInt(vector, this.pendingC);
            TableUtil.writeInt(vector, this.pendingB);
            TableUtil.writeInt(vector, this.drawCount);
            TableUtil.writeInt(vector, this.discardCount);
            TableUtil.writeInt(vector, this.claimCount);
            TableUtil.writeInt(vector, this.outcome);
            TableUtil.writeInt(vector, this.winCount);
            TableUtil.writeInt(vector, this.roundScore);
            TableUtil.writeResults(vector, this.pongs);
            TableUtil.writeResults(vector, this.history);
            TableUtil.writePlayers(vector, this.discardLog);
            TableUtil.writeInt(vector, this.score);
            TableUtil.writeInt(vector, this.tileCount);
            TableUtil.writeInt(vector, this.unitA);
            TableUtil.writeInt(vector, this.unitB);
            TableUtil.writeInt(vector, this.actionKind);
            TableUtil.writeInt(vector, this.lastAction);
            // kongTiles goes out as a count followed by its values: [7, 9] is written as 2, 7, 9.
            TableUtil.writeInt(vector, this.kongTiles.size());
            for (int i = 0; i < this.kongTiles.size(); ++i) {
                TableUtil.writeInt(vector, (int) this.kongTiles.elementAt(i));
            }
            TableUtil.writeInt(vector, this.tingDeclared);
            TableUtil.writeInt(vector, this.turnCount);
            TableUtil.writeInt(vector, this.fanCount);
        } else {
            TableUtil.readTileList(vector, this.discardPile);
            TableUtil.readPlayers(vector, this.melds);
            TableUtil.readTileList(vector, this.seatHand);
            this.flowerCount = TableUtil.readInt(vector);
            this.pendingC = TableUtil.readInt(vector);
            this.pendingB = TableUtil.readInt(vector);
            this.drawCount = TableUtil.readInt(vector);
            this.discardCount = TableUtil.readInt(vector);
            this.claimCount = TableUtil.readInt(vector);
            this.outcome = TableUtil.readInt(vector);
            this.winCount = TableUtil.readInt(vector);
            this.roundScore = TableUtil.readInt(vector);
            TableUtil.readResults(vector, this.pongs);
            TableUtil.readResults(vector, this.history);
            TableUtil.readPlayers(vector, this.discardLog);
            this.score = TableUtil.readInt(vector);
            this.tileCount = TableUtil.readInt(vector);
            this.unitA = TableUtil.readInt(vector);
            this.unitB = TableUtil.readInt(vector);
            this.actionKind = TableUtil.readInt(vector);
            this.lastAction = TableUtil.readInt(vector);
            // Tiles read here are appended to whatever kongTiles already holds.
            for (int n = TableUtil.readInt(vector),
                         i = 0; i < n; ++i) {
                int tile = TableUtil.readInt(vector);
                this.kongTiles.addElement(new Integer(tile));
            }
            this.tingDeclared = TableUtil.readInt(vector);
            this.turnCount = TableUtil.readInt(vector);
            this.fanCount = TableUtil.readInt(vector);
        }
    }
    
    
    /**
     * Copies the vector's tiles into a new meld in order, so the vector may hold no more tiles
     * than meld.tiles has slots.
     */
    final void addMeld(final Vector vector) {
        final PlayerState meld = new PlayerState();
        final int size = vector.size();
        // tile ends up as the highest tile value in the meld.
        meld.tile = 0;
        // Because tile starts at 0, a meld of only zero or negative values keeps tile 0; for tiles
        // 3, 1, 2 it ends as 3.
        for (int i = 0; i < size; ++i) {
            int tile = (int) vector.elementAt(i);
            meld.tiles[i] = tile;
            if (meld.tile < tile) {
                meld.tile = tile;
            }
        }
        MahjongTable.sortValues(meld.tiles);
        meld.fromSeat = 43245;
        // The highest tile decides the meld kind: up to WIND_NORTH gives KIND_WINDS, above it
        // gives KIND_DRAGONS.
        if (meld.tile <= TileUtil.WIND_NORTH) {
            meld.kind = PlayerState.KIND_WINDS;
        } else {
            meld.kind = PlayerState.KIND_DRAGONS;
        }
        this.melds.addElement(meld);
        this.table.lastActionType = 9;
        this.table.lastDiscardTile = -1;
        // The meld's tiles leave the hand, and any recorded kong tiles are dropped.
        this.seatHand.removeTiles(vector);
        this.kongTiles.removeAllElements();
        // One replacement is drawn per tile beyond three: a 3-tile meld draws none, a 4-tile meld
        // one and a 5-tile meld two, and each draw adds to turnCount and discardCount.
        for (int n = 0; n < size - 3; ++n) {
            ++this.turnCount;
            int replacement;
            // tiles above 400 go back to the front of the deck and another one is drawn
            for (replacement = this.table.drawFromBack(); replacement > 400; replacement = this.table.drawFromBack()) {
                this.table.deck.insertFront(replacement);
            }
            ++this.discardCount;
            this.seatHand.addTile(replacement, false);
        }
    }

    /**
     * Only the first tile n is ever placed, and a placement returns at once, so at most one tile
     * joins a meld per call; the outer loop repeats the same search size times.
     */
    public final void addTileToMeld(final Vector vector) {
        int n = (int) vector.firstElement();
        int size = vector.size();
        for (int i = 0; i < size; ++i) {
            for (int j = 0; j < this.melds.size(); ++j) {
                PlayerState meld = (PlayerState) this.melds.elementAt(j);
                // A tile in the first range only joins a KIND_WINDS meld, and a tile in the
                // second range only joins a KIND_DRAGONS meld. If no meld matches or none has a free
                // slot, nothing changes.
                if ((TileUtil.WIND_EAST <= n && n <= TileUtil.WIND_NORTH &&
                        meld.kind == PlayerState.KIND_WINDS) ||
                        (TileUtil.WIND_NORTH < n && n <= TileUtil.DRAGON_WHITE &&
                                meld.kind == PlayerState.KIND_DRAGONS)) {
                    // Takes the first -1 slot of the first matching meld; a matching meld with no
                    // -1 in its first 16 slots is passed over for the next one.
                    for (int k = 0; k < 16; ++k) {
                        if (meld.tiles[k] == -1) {
                            ++this.turnCount;
                            meld.tiles[k] = n;
                            // Sorting (ascending, up to the first -1) keeps the filled slots ahead of the -1 slots, as
                            // long as tile values are not negative.
                            MahjongTable.sortValues(meld.tiles);
                            // meld is the object already held in melds, so setElementAt stores it
                            // back in place.
                            this.melds.setElementAt(meld, j);
                            this.seatHand.removeTile(n);
                            this.table.lastActionType = 6;
                            this.table.lastDiscardTile = -1;
                            // Exactly one replacement is drawn from the back for the added tile
                            // and counted in discardCount.
                            int tile = this.table.drawFromBack();
                            ++this.discardCount;
                            this.seatHand.addTile(tile, false);
                            return;
                        }
                    }
                }
            }
        }
    }
}
