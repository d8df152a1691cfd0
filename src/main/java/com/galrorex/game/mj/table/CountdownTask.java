/*
 * Once started, runs every second on its own Timer thread and counts down the table's timers,
 * acting on the table as each one reaches zero. The public counters are set from outside, and
 * every tick lowers the positive ones. actionTimer and hurryCountdown play a hurry sound at 5 and
 * 3 and, on expiry, drive the turn controller and the local seat; hurryCountdown does this by
 * discarding automatically and switching to hosting. An idle counter, kept only while the session
 * is in state 4 and player 3 is not ready, triggers the handler's idle timeout.
 */
package com.galrorex.game.mj.table;

import com.galrorex.game.mj.logic.GameBridge;
import java.util.Timer;
import java.util.TimerTask;
import tvgame.net.DataCodec;
import tvgame.net.SaveState;

public final class CountdownTask extends TimerTask {
    public int[] seatHurry;
    public int[] markTimers;
    public int actionTimer;
    public int hurryCountdown;
    public int idleTimer;
    public int infoTimer;
    public int helpTimer;
    public int tertiaryTimer;
    public int drawTimer;
    public int idleLimit;
    MahjongTable table;
    private Timer scheduler;
    private boolean scheduled;
    final MahjongTable outer;

    {
        // idleLimit starts at 30, and the Timer created here owns the thread that calls run.
        seatHurry = new int[4];
        markTimers = new int[4];
        actionTimer = 0;
        hurryCountdown = 0;
        idleTimer = 0;
        infoTimer = 0;
        helpTimer = 0;
        tertiaryTimer = 0;
        drawTimer = 0;
        idleLimit = 30;
        table = null;
        scheduler = new Timer();
        scheduled = false;
    }

    /**
     * run reads state through table and uses outer only for its phraseMenu.
     */
    public CountdownTask(final MahjongTable mjTable, final MahjongTable table) {
        super();
        this.outer = mjTable;
        this.table = table;
    }

    /**
     * Also clears every seat's playerName, so table must be set before this is called.
     */
    public final void resetTimers() {
        this.actionTimer = 0;
        this.hurryCountdown = 0;
        this.idleTimer = 0;
        for (int i = 0; i < this.seatHurry.length; ++i) {
            this.seatHurry[i] = 0;
            this.table.seats[i].playerName = "";
        }
    }

    /**
     * Resets on every call but schedules only once, because Timer throws IllegalStateException for
     * an already scheduled task. The first tick comes one second later.
     */
    public final void start() {
        this.resetTimers();
        if (!this.scheduled) {
            this.scheduler.schedule(this, 1000L, 1000L);
            this.scheduled = true;
        }
    }

    /**
     * Ends the Timer's thread with the task; the table's countdown is cancelled when its activity
     * is destroyed.
     */
    @Override
    public final boolean cancel() {
        this.scheduler.cancel();
        return super.cancel();
    }

    @Override
    public final void run() {
        if (this.table == null) {
            return;
        }
        // With a null session the idle counter is left alone. In state 4 with player 3 not ready,
        // it drops each tick from 30 to -1 over 31 ticks, then resets and fires the timeout; any
        // other state resets it to 30.
        if (DataCodec.getInstance().handler.getSession() != null) {
            if (DataCodec.getInstance().handler.getSession().getState() == 4) {
                if (!GameBridge.getPlayer(3).ready) {
                    --this.idleLimit;
                    if (this.idleLimit < 0) {
                        this.idleLimit = 30;
                        this.outer.phraseMenu.setVisible(false);
                        DataCodec.getInstance().handler.onIdleTimeout();
                    }
                }
            } else {
                this.idleLimit = 30;
            }
        }
        // A seat's playerName stays shown until its seatHurry count runs out.
        for (int i = 0; i < 4; ++i) {
            if (this.seatHurry[i] != 0) {
                --this.seatHurry[i];
                if (this.seatHurry[i] == 0) {
                    this.table.seats[i].playerName = "";
                }
            }
        }
        if (this.actionTimer > 0) {
            // The value is tested before the decrement, so the sound plays on the ticks that leave
            // 4 and 2.
            if (this.actionTimer == 5 || this.actionTimer == 3) {
                MahjongTable.playSound("MaJiang/sound/wave_hurry.wav");
            }
            --this.actionTimer;
            if (this.actionTimer == 0) {
                // Expiry in state 8 cancels through the local seat, returns to state 2 and sets
                // idleTimer to 30; in any other state it enters state 9.
                if (this.table.turnController().state == 8) {
                    this.table.localSeat().sendCancel();
                    this.table.turnController().setState(2);
                    this.idleTimer = 30;
                } else {
                    this.table.turnController().enterState(9);
                }
            }
        }
        if (this.hurryCountdown > 0) {
            if (this.hurryCountdown == 5 || this.hurryCountdown == 3) {
                MahjongTable.playSound("MaJiang/sound/wave_hurry.wav");
            }
            --this.hurryCountdown;
            if (this.hurryCountdown == 0) {
                this.table.turnController().setState(2);
                // sendDiscardTile acts only when exactly one tile is marked, so any other count is
                // replaced by marking the last tile in the hand.
                if (this.table.localSeat().seatHand.countMarked() != 1) {
                    this.table.localSeat().seatHand.unmarkAll();
                    this.table.localSeat().seatHand.markTile(this.table.localSeat().seatHand.size() - 1);
                }
                if (this.table.localSeat().tingPending) {
                    this.table.localSeat().sendTing();
                }
                this.table.localSeat().sendDiscardTile();
                this.table.hosting = true;
                this.table.turnController().entrustCount = 0;
                this.table.menuRenderer.enabled[0] = false;
                this.table.menuRenderer.enabled[1] = true;
                this.table.menuRenderer.selected = 1;
                this.table.menuRenderer.focused = true;
                this.table.menuRenderer.enabled[1] = true;
                // The state held before switching to 6 is handed to the menu renderer as its last
                // index.
                final int state = this.table.turnController().state;
                this.table.turnController().setState(6);
                this.table.menuRenderer.setLastIndex(state);
                this.table.menuRenderer.setFocused(true);
                final SaveState s = new SaveState();
                s.progress.command = 8888;
                s.progress.param = 59;
                s.progress.extra = 1;
                this.table.sendPacket(s);
                if (this.table.seats[3].tingDeclared == 0) {
                    DataCodec.getInstance().handler.sendStatus(0, 5);
                }
            }
        }
        for (int i = 0; i < 4; ++i) {
            if (this.markTimers[i] > 0) {
                --this.markTimers[i];
                if (this.markTimers[i] == 0) {
                    this.table.seats[i].markShown = false;
                }
            }
        }
        if (this.infoTimer > 0) {
            --this.infoTimer;
            if (this.infoTimer == 0) {
                this.table.infoShown = false;
            }
        }
        if (this.helpTimer > 0) {
            --this.helpTimer;
            if (this.helpTimer == 0) {
                this.table.helpShown = false;
            }
        }
        if (this.tertiaryTimer > 0) {
            --this.tertiaryTimer;
            if (this.tertiaryTimer == 0) {
                this.table.hasGang = false;
            }
        }
        // drawTimer counts only while the controller is in state 3 and pauses otherwise.
        if (this.drawTimer > 0 &&
                this.table.turnController().state == 3) {
            --this.drawTimer;
            if (this.drawTimer == 0) {
                this.table.turnController().enterState(2);
            }
        }
        // Keeps idleTimer from staying negative: 0 steps to -1 and is reset to 0.
        --this.idleTimer;
        if (this.idleTimer == -1) {
            this.idleTimer = 0;
        }
    }
}
