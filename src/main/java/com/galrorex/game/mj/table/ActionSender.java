/*
 * Turns the local seat's actions into SaveState packets: each method fills in a command code, an
 * optional param and tile data, then calls table.sendPacket. The hand, kong list and lastAction
 * come from RoundState. Some methods also zero the table's countdown fields so that CountdownTask
 * stops acting on them.
 */
package com.galrorex.game.mj.table;

import com.galrorex.game.mj.logic.TileList;
import com.galrorex.game.mj.render.TurnController;
import java.util.Vector;
import tvgame.net.SaveState;

public final class ActionSender extends RoundState {
    public TurnController helper;

    public ActionSender(final MahjongTable mjTable) {
        super(mjTable);
        this.helper = new TurnController(this);
    }

    /**
     * Sends 25 when the hand holds no flower tiles; otherwise it waits 600 ms on the calling
     * thread and sends 23 with each flower tile value as data.
     */
    public final void sendClaimCheck() {
        SaveState s = new SaveState();
        int c = 0;
        TileList h = this.seatHand;
        for (int i = 0; i < h.size(); ++i) {
            int n = h.getTile(i);
            if (this.table.rules.isFlowerTile(n)) {
                s.progress.data.addElement(new Integer(n));
                ++c;
            }
        }
        if (c <= 0) {
            s.progress.command = 25;
            this.table.sendPacket(s);
        } else {
            try {
                Thread.sleep(600L);
            } catch (Exception ex) {
            }
            s.progress.command = 23;
            this.table.sendPacket(s);
        }
    }

    /**
     * Sends command 32 with n as param; the elements must be Integers, and a null vector sends no
     * tile data.
     */
    public final void sendMeld(final int n, final Vector vector) {
        SaveState saveState = new SaveState();
        saveState.progress.command = 32;
        saveState.progress.param = n;
        if (vector != null) {
            for (int i = 0; i < vector.size(); ++i) {
                saveState.progress.data.addElement((Integer) vector.elementAt(i));
            }
        }
        this.table.sendPacket(saveState);
    }

    /**
     * An empty deck sends 38 and ignores b; otherwise 34 goes out with param 0 for true and 1 for
     * false.
     */
    public final void sendTingChoice(final boolean b) {
        SaveState s = new SaveState();
        int tiles = this.table.deck.size();
        if (tiles <= 0) {
            s.progress.command = 38;
            this.table.sendPacket(s);
        } else {
            s.progress.command = 34;
            s.progress.param = (b ? 0 : 1);
            this.table.sendPacket(s);
        }
    }

    public final void sendTing() {
        this.sendMeld(15, new Vector());
    }

    /**
     * The current seat's last discard is included only after an event of type 10; clearing both
     * timers keeps CountdownTask from acting when they would have expired.
     */
    public final void sendKong() {
        Vector tiles = new Vector();
        if (this.table.lastEventType == 10) {
            int lastTile = this.table.seats[this.table.currentSeat].discardPile.getLastTile();
            tiles.addElement(new Integer(lastTile));
        }
        this.sendMeld(5, tiles);
        this.table.countdown.actionTimer = 0;
        this.table.countdown.hurryCountdown = 0;
    }

    /**
     * When bestClaim is 5 under variant 4, the turn controller's last tile is kept in kongTiles
     * before the skip is sent; hurryCountdown keeps running.
     */
    public final void sendSkip() {
        if (this.table.bestClaim == 5 &&
                this.table.rules.getVariant() == 4) {
            this.kongTiles.addElement(new Integer(this.table.turnController().lastTile));
        }
        this.sendMeld(1, null);
        this.table.countdown.actionTimer = 0;
    }

    /**
     * Does nothing unless exactly one tile is marked. The marked tile is applied to seats[3]
     * (discard pile, claimCount, unitB, hand) before command 30 is sent with lastAction as param,
     * so lastAction is reset first when ruleType is 29.
     */
    public final void sendDiscardTile() {
        Vector tileList = new Vector();
        if (this.seatHand.collectMarked(tileList) == 1) {
            int intValue = (int) tileList.elementAt(0);
            SaveState s = new SaveState();
            if (this.table.ruleType == 29) {
                this.lastAction = -1;
            }
            this.table.lastEventType = 10;
            this.table.lastClaimTile = intValue;
            this.table.seats[3].discardPile.addTile(intValue, false);
            ++this.table.seats[3].claimCount;
            this.table.seats[3].unitB = intValue;
            this.table.seats[3].seatHand.removeTile(intValue);
            this.table.seats[3].seatHand.resort();
            this.table.lastSeatFlag = 3;
            s.progress.param = this.lastAction;
            s.progress.command = 30;
            s.progress.data.addElement(new Integer(intValue));
            s.progress.count = 1;
            this.table.sendPacket(s);
            this.table.countdown.hurryCountdown = 0;
        }
    }

    public final void sendCancel() {
        SaveState s = new SaveState();
        s.progress.command = 11984;
        this.table.sendPacket(s);
    }
}
