/*
 * Runs the local player's turn controls on a mahjong table as a small numbered state machine. The
 * state decides what each key press does, which action buttons show, and when actions go out
 * through the shared ActionSender. updateOptions, prepareDiscard, prepareTurnOptions and
 * resetOptions fill the enabled flags (3 chow, 4 pong, 5 kong, 6 ting, 7 win, 8 discard, 9 pass)
 * and switch to state 4. onKeyState, or autoPlay while hosting, then calls enterState, which
 * either finishes at once or moves to state 5 so selectCandidate can mark tiles; finishTurn sends
 * the chosen action and clears the flags. setState redirects any state into menu state 6 while the
 * menu holds a saved index, and drawScreen paints the buttons and the state 8 prompt.
 */
package com.galrorex.game.mj.render;

import com.galrorex.game.mj.MahjongScreen;
import com.galrorex.game.mj.analysis.Rules;
import com.galrorex.game.mj.logic.GameBridge;
import com.galrorex.game.mj.logic.RandomGen;
import com.galrorex.game.mj.logic.TableUtil;
import com.galrorex.game.mj.logic.TileEntry;
import com.galrorex.game.mj.logic.TileUtil;
import com.galrorex.game.mj.table.ActionSender;

import java.util.Vector;

import tvgame.gamebase.CanvasPainter;
import tvgame.gamebase.GameMIDletBase;
import tvgame.net.DataCodec;
import tvgame.net.SaveState;

public final class TurnController {


    public static int minTile = 3;
    /**
     * Static so markAllOfValue and every instance reach the same sender; each constructor call
     * replaces it, and with it the table, rules and hand that all methods read through it.
     */
    public static ActionSender game = null;
    /**
     * Number of autoPlay ticks counted in entrustCount before an automatic action fires; state 9
     * waits entrustMax + 10 ticks and the result display entrustMax + 6, which is 12 and 8 with
     * this value.
     */
    private static int entrustMax = 2;
    /**
     * Read by onKeyState, autoPlay and drawScreen; volatile, so a write from one thread is seen by
     * reads on another. 1 waits for start, 3 for the dice roll, 4 for an action choice, 5 for a
     * candidate or discard choice, 6 is the menu, 8 the draw prompt, 9 the wait before autoPlay
     * starts the next round; 2 hides the start and dice buttons.
     */
    public volatile int state = 1;

    /**
     * Index of the focused action button (3 to 9), or of the option being completed in state 5;
     * the values 60, 61 and 62 also pass through it for honor sets and automatic melds.
     */
    public int selectedOption = 0;


    /**
     * In state 5 this is an index into candidates for options 3 to 5, or a hand position for
     * option 8; autoPlay sets it to -1 to mean that no chow scored above zero.
     */
    public int cursor = 0;

    /**
     * Chooses how finishTurn(7) reports a win: true, set only by prepareDiscard, sends meld type 5
     * carrying lastTile; false, set by the other prepare methods, calls game.sendKong.
     */
    private boolean manualMode = false;

    /**
     * Focus inside the state 8 prompt: 0 on the left choice, 1 on the right; setState(8) resets it
     * to 0 and onKeyState flips it.
     */
    private int toggleIndex;

    /**
     * Declared before buttons so both values are set when the array initializer runs, since
     * instance fields initialize in textual order; each cell is one sixth of the button bitmap
     * width, so BoardImages.buttonBitmap must be loaded before a TurnController is built.
     */
    int cellWidth = BoardImages.buttonBitmap.getWidth() / 6;
    int cellHeight = BoardImages.buttonBitmap.getHeight();

    /**
     * Slot i draws the button for option i, and setState, drawScreen and autoPlay index it with
     * the same numbers as enabled; clearEnabled and setState walk enabled.length over this array,
     * so both must keep ten entries. Slots 0 and 1 use fixed sizes, the rest one bitmap cell.
     */
    private ButtonSlot[] buttons =
            {new ButtonSlot(0, 0, 0, 72, 35), new ButtonSlot(-185, 120, 1, 95, 35),
                    new ButtonSlot(-208, 120, 2, cellWidth, cellHeight),
                    new ButtonSlot(0, 0, 3, cellWidth, cellHeight),
                    new ButtonSlot(0, 0, 4, cellWidth, cellHeight),
                    new ButtonSlot(0, 0, 5, cellWidth, cellHeight),
                    new ButtonSlot(0, 0, 6, cellWidth, cellHeight),
                    new ButtonSlot(0, 0, 7, cellWidth, cellHeight),
                    new ButtonSlot(0, 0, 9, cellWidth, cellHeight),
                    new ButtonSlot(0, 0, 9, cellWidth, cellHeight)};
    /**
     * Per-option availability, indexed 3 chow, 4 pong, 5 kong, 6 ting, 7 win, 8 discard and 9
     * pass; slots 0 to 2 are never set in this class and stay false.
     */
    public boolean[] enabled = new boolean[10];

    /**
     * Tile offered by the last discard, saved by updateOptions and prepareDiscard; chow marking,
     * candidate collection and the autoPlay heuristics read lastTile - 1, lastTile + 1 and so on
     * as its neighbouring tiles.
     */
    public int lastTile;
    private Rules rules;
    /**
     * Tile values filled by the Rules collectors for state 5, each stored as an Integer and read
     * with intValue; finishTurn empties it after every action.
     */
    public Vector candidates;
    /**
     * autoPlay ticks counted in the current state; enterState, finishTurn and both hosting menu
     * buttons reset it to 0 so each new step waits again.
     */
    public int entrustCount = 0;
    /**
     * Tick at which autoPlay decides in states 4 and 5, one tick before entrustMax makes it act on
     * that decision.
     */
    public int entrustLimit = 1;
    /**
     * Ticks counted only while table.showResultFlag is set.
     */
    public int entrustTick = 0;

    /**
     * Sets the slot's arrow flag; setState uses it to show which action buttons are enabled, and
     * autoPlay later reads those arrows back to decide.
     */
    private void setButtonPressed(int value, boolean visible) {
        buttons[value].showArrow = visible;
    }

    private void setButtonVisible(int val, boolean visible) {
        buttons[val].visible = visible;
    }

    /**
     * The offsets are static on ButtonSlot and move every slot at once.
     */
    public static void resetCanvasSize() {
        ButtonSlot.offsetX = 762;
        ButtonSlot.offsetY = 433;
    }

    /**
     * Needs actionSender.table and its rules to exist already; hides every button slot while the
     * enabled flags keep their initial false.
     */
    public TurnController(ActionSender actionSender) {
        game = actionSender;
        rules = game.table.rules;
        candidates = new Vector();
        clearEnabled();
    }

    /**
     * Returns the first enabled slot after from, up to 9, or from itself when none is, so focus
     * stops at the end instead of wrapping. Example: with only 4 and 9 enabled, from 4 gives 9 and
     * from 9 gives 9.
     */
    private int nextEnabledIndex(int from) {
        int i = from;
        for (int j = i + 1; j <= 9; j++)
            if (enabled[j])
                return j;
        return i;
    }

    /**
     * Scans down only as far as slot 3, so slots 0 to 2 are never focused; autoPlay calls it with
     * 8 to get the highest enabled choice among 3 to 7, or 8 itself when none is.
     */
    private int previousEnabledIndex(int from) {
        int i = from;
        for (int j = i - 1; j >= 3; j--)
            if (enabled[j])
                return j;
        return i;
    }

    /**
     * Hides every button slot; the enabled flags themselves are left as they are.
     */
    private void clearEnabled() {
        for (int i = 0, j = enabled.length; i < j; i++)
            buttons[i].visible = false;
    }

    /**
     * Falls back to 3 when nothing in 3 to 9 is enabled, so selectedOption always lands in that
     * range after a prepare call.
     */
    private int firstEnabledIndex() {
        for (int i = 3; i <= 9; i++)
            if (enabled[i])
                return i;
        return 3;
    }

    /**
     * Calls markFirst once per copy that countTile reports, so with no copies nothing is marked;
     * static because it works only on the shared game.
     */
    private static void markAllOfValue(int value) {
        int i = game.seatHand.countTile(value);
        if (i > 0)
            for (int j = 0; j < i; j++)
                game.seatHand.markFirst(value);
    }

    /**
     * keys is a key bit mask. 0x4 moves to the previous item, 0x8 to the next, 0x10 confirms,
     * and in state 5 0x1 goes back.
     */
    public final void onKeyState(int keys) {
        System.out.println("cy5555=keyStatesEx==" + keys);
        // The label lets the nested discard searches in state 5 leave the whole switch at once
        // after a tile is selected.
        keySwitch:
        switch (state) {
            case 1:
                //主控按钮控制部分逻辑处理
                if (game.table.gameEnded)
                    break;
                // userLevel is a String, so a value that is not a plain integer makes
                // Integer.parseInt throw NumberFormatException here before any state change.
                int lev = Integer.parseInt(GameMIDletBase.userLevel);
                if (lev < GameMIDletBase.requiredLevel) {
                    GameMIDletBase.levelTooLow = true;
                    DataCodec.getInstance().handler.showLevelNotice();
                    break;
                }
                // coinRoom is refreshed on every key in state 1, so enterState(2) later sees the
                // current mode when it decides whether to add a start seat.
                if (DataCodec.getInstance().handler.getMode() > 0)
                    game.table.coinRoom = true;
                else
                    game.table.coinRoom = false;
                if ((keys & 0x10) != 0)
                    enterState(1);
                break;
            case 3:
                //按了掷骰子按钮后处理
                if (game.table.gameEnded)
                    break;
                if ((keys & 0x10) != 0)
                    enterState(2);
                break;
            case 4:
                //主控按钮已经就绪，操作方提示显示控制部分
                if (game.table.gameEnded || game.table.hosting)
                    break;
                // Left and right move focus among enabled slots 3 to 9 without wrapping; confirm
                // rereads enabled, so focus left on a disabled slot does nothing.
                if ((keys & 0x4) != 0)
                    selectedOption = previousEnabledIndex(selectedOption);
                if ((keys & 0x8) != 0)
                    selectedOption = nextEnabledIndex(selectedOption);
                if (enabled[selectedOption] && (keys & 0x10) != 0)
                    enterState(selectedOption);
                break;
            case 5:
                if (game.table.gameEnded)
                    break;
                // Once the wall is done, confirming finishes with the current option even while
                // table.hosting is set.
                if (game.table.kongPending)
                {
                    if ((keys & 0x10) != 0)
                        finishTurn(selectedOption);
                    break;
                }
                if (game.table.hosting)
                    break;
                // Back is offered only when a chow, pong or kong and a win are all available,
                // letting the player return from candidate choice to the action buttons; unmarkAll
                // drops the tiles marked by selectCandidate.
                if ((keys & 0x1) != 0 && (enabled[3] || enabled[4] || enabled[5]) && (enabled[7])) {
                    game.seatHand.unmarkAll();
                    setState(4);
                }
                // 完成方法
                if ((keys & 0x10) != 0) {
                    // A mask holding both confirm and a direction bit runs finishTurn first and
                    // then the movement code below on the same call.
                    finishTurn(selectedOption);
                    MahjongScreen.multiMeld = false;
                }
                // For claims the cursor walks candidates with wrap-around: with three candidates,
                // right from 2 gives 0 and left from 0 gives 2; each move re-marks the hand
                // through selectCandidate.
                if (selectedOption == 3 || selectedOption == 4 || selectedOption == 5) {
                    if ((keys & 0x8) != 0) {
                        if (cursor < candidates.size() - 1) {
                            ++cursor;
                            selectCandidate(cursor);
                        } else {
                            cursor = 0;
                            selectCandidate(cursor);
                        }
                    }
                    if ((keys & 0x4) != 0) {
                        if (this.cursor > 0) {
                            --cursor;
                            selectCandidate(cursor);
                        } else {
                            cursor = candidates.size() - 1;
                            selectCandidate(cursor);
                        }
                    }
                }
                // Option 8 moves the cursor over hand positions. Once game.tingPending is set (see
                // enterState 6), movement jumps to the next unmarked tile whose value is in
                // game.tingDiscards. With a single allowed value the cursor does not move.
                if (this.selectedOption == 8) {
                    if ((keys & 0x4) != 0) {
                        if (cursor > 0) {
                            if (game.tingPending) {
                                if (game.tingDiscards.size() == 1)
                                    break;
                                // 在可出的手牌之间向左循环查找
                                while (true) {
                                    // The search starts at the current cursor, which
                                    // selectCandidate has marked, so the marked test skips the
                                    // selected tile and finds the next allowed one to the left.
                                    // cursor drops in step with pos, so when the for loop runs out
                                    // it is -1 and the while wraps it to the last position.
                                    if (cursor < 0)
                                        cursor = game.seatHand.size() - 1;
                                    for (int pos = cursor; pos >= 0; pos--) {
                                        cursor -= 1;
                                        TileEntry entry = (TileEntry) game.seatHand.items.elementAt(pos);
                                        if (!entry.marked)
                                            for (int k = 0; k < game.tingDiscards.size(); k++)
                                                if (((Integer) game.tingDiscards.elementAt(k)).intValue() == entry.tile) {
                                                    selectCandidate(pos);
                                                    cursor = pos;
                                                    break keySwitch;
                                                }
                                    }
                                }
                            }
                            // Without ting the cursor moves one position left; from position 0 the
                            // else branch wraps to the last tile instead.
                            cursor-=1;
                            selectCandidate(cursor);
                        }else{
                            // The same wrap-around search, started from position 0: its first pass
                            // takes cursor to -1, so the next pass starts from the last tile.
                            if (game.tingPending) {
                                if (game.tingDiscards.size() == 1)
                                    break;
                                while (true) {
                                    if (cursor < 0)
                                        cursor = game.seatHand.size() - 1;
                                    for (int pos = cursor; pos >= 0; pos--) {
                                        cursor -= 1;
                                        TileEntry entry = (TileEntry) game.seatHand.items.elementAt(pos);
                                        if (!entry.marked)
                                            for (int k = 0; k < game.tingDiscards.size(); k++)
                                                if (((Integer) game.tingDiscards.elementAt(k)).intValue() == entry.tile) {
                                                    selectCandidate(pos);
                                                    cursor = pos;
                                                    break keySwitch;
                                                }
                                    }
                                }
                            }
                            cursor = game.seatHand.size() - 1;
                            selectCandidate(cursor);
                        }
                    }
                    if ((keys & 0x8) != 0) {
                        // Right movement mirrors left: positions are checked upward, and cursor
                        // wraps to 0 once it passes the last hand position.
                        if (cursor < game.seatHand.size() - 1) {
                            if (game.tingPending) {
                                if (game.tingDiscards.size() == 1)
                                    break;
                                // 在可出的手牌之间向右循环查找
                                while (true) {
                                    if (cursor > game.seatHand.size() - 1)
                                        cursor = 0;
                                    for (int pos = cursor; pos < game.seatHand.size(); pos++) {
                                        cursor += 1;
                                        TileEntry entry = (TileEntry) game.seatHand.items.elementAt(pos);
                                        if (!entry.marked)
                                            for (int k = 0; k < game.tingDiscards.size(); k++)
                                                if (((Integer) game.tingDiscards.elementAt(k)).intValue() == entry.tile) {

                                                    selectCandidate(pos);
                                                    cursor = pos;
                                                    break keySwitch;
                                                }
                                    }
                                }
                            }
                            cursor+=1;
                            selectCandidate(cursor);
                        }
                        else{
                            if (game.tingPending) {
                                if (game.tingDiscards.size() == 1)
                                    break;
                                while (true) {
                                    if (cursor > game.seatHand.size() - 1)
                                        cursor = 0;
                                    for (int pos = cursor; pos < game.seatHand.size(); pos++) {
                                        cursor += 1;
                                        TileEntry entry = (TileEntry) game.seatHand.items.elementAt(pos);
                                        if (!entry.marked)
                                            for (int k = 0; k < game.tingDiscards.size(); k++)
                                                if (((Integer) game.tingDiscards.elementAt(k)).intValue() == entry.tile) {

                                                    selectCandidate(pos);
                                                    cursor = pos;
                                                    break keySwitch;
                                                }
                                    }
                                }
                            }
                            // From the last position the plain move wraps to the first tile.
                            cursor = 0;
                            selectCandidate(cursor);
                        }
                    }
                }
                break;
            case 6:
                System.out.println("inputinputinput555555555555");
                // handleKeys returns the chosen menu item, or -100 to leave the menu; any other
                // value matches no case and changes nothing.
                switch (game.table.menuRenderer.handleKeys(keys)) {
                    case -100:
                        if (!game.table.gameEnded)
                            setState(game.table.menuRenderer.getLastIndex());
                        break;
                    case 0:
                        // Buttons 0 and 1 form a pair: each sets or clears table.hosting, disables
                        // itself, focuses the other and sends the matching data value 1 or 0.
                        // Button 0 acts only when phase is 3.
                        if ((!game.table.gameEnded) && (game.table.phase == 3)) {
                            game.table.hosting = true;
                            game.table.turnController().entrustCount = 0;
                            game.table.menuRenderer.setEnabled(0, false);
                            game.table.menuRenderer.setEnabled(1, true);
                            game.table.menuRenderer.selected = 1;
                            game.table.menuRenderer.focused = true;
                            game.table.menuRenderer.enabled[1] = true;
                            // Both hosting buttons send the same command and param, with extra set
                            // to 1 when hosting starts and 0 when it ends.
                            SaveState packet = new SaveState();
                            packet.progress.command = 8888;
                            packet.progress.param = 59;
                            packet.progress.extra = 1;
                            game.table.sendPacket(packet);
                            // The status call is made only while tingDeclared is still 0.
                            if (game.tingDeclared == 0)
                                DataCodec.getInstance().handler.sendStatus(0, 5);
                        }

                        break;
                    case 1:
                        if (!game.table.gameEnded) {
                            game.table.hosting = false;
                            game.table.turnController().entrustCount = 0;
                            game.table.menuRenderer.setEnabled(1, false);
                            game.table.menuRenderer.setEnabled(0, true);
                            game.table.menuRenderer.selected = 0;
                            game.table.menuRenderer.focused = true;
                            game.table.menuRenderer.enabled[0] = true;
                            SaveState packet = new SaveState();
                            packet.progress.command = 8888;
                            packet.progress.param = 59;
                            packet.progress.extra = 0;
                            game.table.sendPacket(packet);
                            if (game.tingDeclared == 0)
                                DataCodec.getInstance().handler.sendStatus(1, 4);
                        }
                        break;
                    case 2:
                        if (DataCodec.getInstance().handler.getMode() != 5) {
                            // infoShown and helpShown exclude each other; turning one on turns
                            // the other off. This button does nothing in mode 5.
                            game.table.infoShown = !game.table.infoShown;
                            if (game.table.infoShown) {
                                game.table.countdown.infoTimer = 10;
                                if (game.table.helpShown)
                                    game.table.helpShown = false;
                                String[] playerNames = game.table.seats[3].names;

                            }
                            if (!game.table.gameEnded)
                                setState(game.table.menuRenderer.getLastIndex());
                            else {
                                String[] playerNames = game.table.seats[3].names;
                            }
                        }
                        break;
                    case 3:
                        if (!game.table.gameEnded)
                            game.table.phraseMenu.setVisible(true);
                        break;
                    case 4:
                        // Help toggles like info but starts helpTimer at 15, against 10 for
                        // infoTimer, and clears infoShown when it turns on.
                        game.table.helpShown = !game.table.helpShown;
                        if (game.table.helpShown) {
                            game.table.countdown.helpTimer = 15;
                            if (game.table.infoShown)
                                game.table.infoShown = false;
                        }
                        if (!game.table.gameEnded)
                            game.table.menuRenderer.getLastIndex();
                        break;
                    case 5:
                        // With phase 2 or 3 outside an action this only opens the quit confirmation;
                        // otherwise it leaves the menu and resets the table.
                        if ((game.table.phase == 2 || game.table.phase == 3) && !game.table.gameEnded)
                            game.table.quitConfirm = true;
                        else {
                            game.table.phraseMenu.setVisible(false);
                            GameBridge.resetTable();
                        }
                        break;
                }
                break;

            case 8:
                //听牌调用
                if (((keys & 0x4) != 0) || (keys & 0x8) != 0)
                    toggleIndex = 1 - toggleIndex;
                if ((keys & 0x10) != 0) {
                    // Index 1, the right-hand choice, calls sendTingChoice(true); index 0 calls
                    // sendCancel. Both then leave the prompt for state 2.
                    if (toggleIndex == 1)
                        game.sendTingChoice(true);
                    else
                        game.sendCancel();
                    setState(2);
                }
                break;
        }
    }

    public final void updateOptions(int seat, int tile) {
        //更新各种动作，之前的动作清除显示，重新刷新现在可以执行的动作待玩家确定，true标记该动作的色块

        if (game.table.gameEnded)
            return;
        // Chow is offered only for a discard from seat 0: (seat - 1 + 4) % 4 equals 3 just when
        // seat is 0, so seat 0 gives 3 and seat 1 gives 0. Adding 4 keeps the left operand
        // non-negative when seat is 0.
        boolean fromLeft = (seat - 1 + 4) % 4 == 3;
        enabled[3] = ((fromLeft) && (rules.canChow(game.seatHand, tile)) && (game.tingDeclared == 0));
        enabled[4] = ((rules.canPong(game.seatHand, tile)) && (game.tingDeclared == 0));
        enabled[5] = (rules.canKong(game.seatHand, tile));
        // After ting, with tingDeclared above 0, a kong stays only if canKongAfterTing allows it;
        // chow and pong are already blocked by their tingDeclared tests.
        if ((enabled[5]) && (game.tingDeclared > 0) && (!rules.canKongAfterTing(game.seatHand, tile))) {
            enabled[5] = false;
        }
        enabled[7] = rules.canWin(tile);
        // Pass exists only alongside some claim; with none, sendSkip answers for the player at
        // once and the 30 unit action timer is not started.
        enabled[9] = ((enabled[3]) || (enabled[4]) || (enabled[5]) || (enabled[7]));
        enabled[8] = false;
        lastTile = tile;
        if (!enabled[9])
            game.sendSkip();
        else
            game.table.countdown.actionTimer = 30;
        selectedOption = firstEnabledIndex();
        // bestClaim ranks the strongest option, from win at 5 down to chow at 2; when nothing is
        // claimable it keeps its earlier value.
        if (enabled[7])
            game.table.bestClaim = 5;
        else if (enabled[5])
            game.table.bestClaim = 4;
        else if (enabled[4])
            game.table.bestClaim = 3;
        else if (enabled[3])
            game.table.bestClaim = 2;
        manualMode = false;
        setState(4);
        // Under ruleType 30 with three or fewer tiles left in deck, an available win is sent at
        // once through sendKong, the same call finishTurn(7) makes when manualMode is false.
        if ((game.table.ruleType == 30) && (game.table.deck.size() <= 3) && (enabled[7])) {
            game.sendKong();
        }
    }

    public final void drawScreen(CanvasPainter painter) {

        // Slot 0 is never drawn. While drawPending is false the loop returns at slot 3, so only
        // slots 1 and 2 appear and the state 8 prompt below is skipped as well.
        for (int i = 1; i < buttons.length; i++) {
            if (i == 3 && !game.table.drawPending)
                return;
            // When discard is enabled, slot 9 is skipped so the discard button takes the pass
            // button's place, matching the choice setState makes in state 4.
            if (i == 9 && enabled[8])
                continue;
            // In mode 5 menu item 2 is disabled on every draw, which pairs with onKeyState
            // ignoring that item in the same mode.
            if (DataCodec.getInstance().handler.getMode() == 5)
                game.table.menuRenderer.setEnabled(2, false);

            if (buttons[i] != null)
                buttons[i].draw(painter);
            // The focus arrow follows selectedOption only while it is 1 to 9; values 60 to 62 draw
            // no arrow.
            if (i == selectedOption)
                buttons[i].drawArrow(painter);
        }
        // The prompt is a bordered box of rounded rectangles filled from outside in. The highlight
        // x is 269 + 60 * toggleIndex, so 269 frames the text at 270 and 329 frames the text at
        // 330.
        if (state == 8) {
            painter.setColorRgb(0xc8, 0xe4, 0xb9);
            painter.drawRoundRect(247, 275, 147, 50, 8, 8);
            painter.setColorRgb(0x22, 0x28, 0xe);
            painter.fillRoundRect(242, 270, 156, 60, 8, 8);
            painter.setColorRgb(0x9a, 0x80, 0x43);
            painter.fillRoundRect(243, 271, 154, 58, 8, 8);
            painter.setColorRgb(0x59, 0x47, 0x22);
            painter.fillRoundRect(244, 272, 152, 56, 8, 8);
            painter.setColorRgb(0x7f, 0x8b, 0x41);
            painter.fillRoundRect(245, 273, 150, 54, 8, 8);
            painter.setColorRgb(0x22, 0x28, 0xe);
            painter.fillRoundRect(246, 274, 148, 52, 8, 8);
            painter.setColor(0);
            painter.drawText("是否要牌？", 250, 277);
            painter.drawText("放弃", 270, 300);
            painter.drawText("摸牌", 330, 300);
            painter.setColorRgb(0x0, 0x33, 0x99);
            painter.drawRect(269 + 60 * toggleIndex, 299, 42, 22);
        }
    }

    /**
     * True only while pass is offered, which updateOptions, prepareDiscard and resetOptions tie to
     * at least one claim and prepareTurnOptions always clears.
     */
    public final boolean canPass() {
        return enabled[9];
    }

    public final void resetOptions() {
        enabled[3] = false;
        enabled[4] = false;
        enabled[5] = false;
        // With no offered tile, canWin(-1) checks the hand alone, and pass follows win, so without
        // a win the skip is sent at once.
        enabled[7] = rules.canWin(-1);
        enabled[9] = enabled[7];
        enabled[8] = false;

        selectedOption = firstEnabledIndex();
        if (!enabled[9])
            game.sendSkip();
        else
            game.table.countdown.actionTimer = 30;
        if (enabled[7])
            game.table.bestClaim = 5;
        manualMode = false;
        setState(4);
    }

    public final void setState(int newState) {
        // After the game ends only the menu state survives: any other request becomes state 2, and
        // every button slot is hidden either way.
        if (game.table.gameEnded) {
            if (newState == 6) {
                game.table.menuRenderer.setFocused(true);
            } else {
                newState = 2;
            }

            clearEnabled();
        }

        // Arrows are cleared before the switch, so only the flags set for the new state remain.
        for (int i = 0, j = enabled.length; i < j; i++)
            buttons[i].showArrow = false;

        state = newState;
        switch (state) {
            case 1:
                clearEnabled();
                setButtonPressed(1, true);
                setButtonVisible(1, true);
                break;
            case 2:
                setButtonVisible(1, false);
                setButtonVisible(2, false);
                break;
            case 3:
                clearEnabled();
                setButtonPressed(2, true);

                setButtonVisible(2, true);
                break;
            case 4:
                // State 4 shows slots 3 to 7 and one of 8 or 9, and each arrow mirrors its enabled
                // flag; autoPlay reads those arrows to decide whether to count ticks.
                BoardRenderer.hintShown = true;
                setButtonVisible(1, false);
                setButtonVisible(2, false);
                setButtonVisible(3, true);
                setButtonVisible(4, true);
                setButtonVisible(5, true);
                setButtonVisible(6, true);
                setButtonVisible(7, true);

                if (enabled[8])
                    setButtonVisible(8, true);
                else
                    setButtonVisible(9, true);
                setButtonPressed(3, enabled[3]);
                setButtonPressed(4, enabled[4]);
                setButtonPressed(5, enabled[5]);
                setButtonPressed(7, enabled[7]);
                setButtonPressed(6, enabled[6]);
                setButtonPressed(9, enabled[9]);
                setButtonPressed(8, enabled[8]);
                break;

            case 8:
                toggleIndex = 0;
                break;
            // State 9 hides all slots; autoPlay then counts ticks in it before it starts a new
            // round.
            case 9:
                clearEnabled();
                break;
        }

        // While the menu holds a saved index other than -1, the requested state is stored in the
        // menu and the controller stays in state 6, so keys keep going to the menu; onKeyState
        // case -100 passes the stored value back here.
        if (game.table.menuRenderer.getLastIndex() != -1) {
            setButtonPressed(1, false);
            setButtonPressed(2, false);

            game.table.menuRenderer.setLastIndex(state);
            state = 6;
        }
    }

    public final void prepareTurnOptions() {
        //自己摸牌时显示可以执行的动作待玩家确定
        if (game.table.gameEnded)
            return;
        // Chow and pong are never offered for the player's own tile; kong is checked against the
        // hand together with the existing melds.
        enabled[3] = false;
        enabled[4] = false;
        enabled[5] = rules.canSelfKong(game.seatHand, game.melds);
        // For ruleType 35 and 39, melds found by collectAutoMelds go out at once as option 61.
        // selectedOption is set to 61 so selectCandidate marks one copy of the first candidate;
        // finishTurn(61) sends it as meld 13 and clears flags 3 to 9, and the saved option is then
        // restored.
        if ((game.table.ruleType == 35) || (game.table.ruleType == 39)) {
            if (rules.collectAutoMelds(game.seatHand, game.melds, candidates)) {
                int i = selectedOption;
                selectedOption = 61;
                selectCandidate(0);
                finishTurn(61);
                selectedOption = i;
            }
            candidates.removeAllElements();
        }
        game.kongTiles.removeAllElements();
        // Under ruleType 35, with no earlier claim and no chow, pong or kong on offer, a hand that
        // allows an honor set raises dealPending.
        if ((rules.canHonorSet(game.seatHand)) && (game.claimCount == 0) &&
                (game.table.ruleType == 35) && (!enabled[3]) &&
                (!enabled[4]) && (!enabled[5])) {
            game.table.dealPending = true;
        }
        // Win is withheld right after lastActionType 1 or 2, and for the dealer before any claim,
        // draw or discard unless lastActionType is 9; otherwise canWin(-1) checks the hand alone.
        if ((game.table.lastActionType == 1) || (game.table.lastActionType == 2)) {
            enabled[7] = false;
        } else if ((game.table.isDealer()) && (game.claimCount == 0) && (game.drawCount == 0) &&
                (game.discardCount == 0) && (game.table.lastActionType != 9)) {
            enabled[7] = false;
        } else {
            enabled[7] = rules.canWin(-1);
        }
        // On the player's own turn discard (8) takes the place of pass (9).
        enabled[9] = false;
        enabled[8] = true;
        long l = System.currentTimeMillis();

        // Ting is offered only under ruleType 35, and only before tingDeclared has been set.
        if ((game.tingDeclared == 0) && (game.table.ruleType == 35)) {
            if (rules.canTing(game.seatHand)) {
                enabled[6] = true;
                setButtonVisible(6, true);
            } else {
                enabled[6] = false;
                setButtonVisible(6, false);
            }

        } else {
            enabled[6] = false;
            setButtonVisible(6, false);
        }

        l = System.currentTimeMillis();
        selectedOption = firstEnabledIndex();
        manualMode = false;
        setState(4);
        if ((game.table.ruleType == 30) && (game.table.deck.size() <= 3) &&
                (enabled[7])) {
            game.sendKong();
        }
        // When only discard is available the controller goes straight to tile choice in state 5
        // through enterState(8).
        if ((!enabled[3]) && (!enabled[4]) && (!enabled[5]) && (!enabled[7])
                && (!enabled[9]) && (!enabled[6])) {
            enterState(8);
        }
        // The turn countdown restarts on every draw, after the automatic actions above.
        game.table.countdown.hurryCountdown = 30;
        // After ting (tingDeclared is set to 1 in enterState 6), the last tile of the hand is
        // discarded automatically unless a win, a kong or an automatic meld is possible.
        if ((game.tingDeclared > 0) && (!enabled[7]) && (!enabled[5]) &&
                (!rules.collectAutoMelds(game.seatHand, game.melds, candidates))) {
            // Marks the last hand position and finishes option 8, which sends the discard,
            // preceded by sendTing while tingPending is set.
            game.seatHand.markTile(game.seatHand.size() - 1);
            finishTurn(8);
        }
    }

    public final void prepareDiscard(int tile) {
        //上家出牌后更新操作列表显示
        if (game.table.gameEnded)
            return;
        // Only win is considered for this offered tile; unlike updateOptions, it sets manualMode,
        // so finishTurn(7) sends meld type 5 carrying lastTile.
        enabled[3] = false;
        enabled[4] = false;
        enabled[5] = false;
        enabled[7] = rules.canWin(tile);
        enabled[9] = ((enabled[3]) || (enabled[4]) || (enabled[5]) || (enabled[7]));
        enabled[8] = false;
        lastTile = tile;
        if (!enabled[9])
            game.sendSkip();
        else
            game.table.countdown.actionTimer = 30;
        selectedOption = firstEnabledIndex();
        if (enabled[7])
            game.table.bestClaim = 5;
        manualMode = true;
        setState(4);
    }

    public final void selectCandidate(int index) {
        //选择某个吃碰杠时显示需要吃碰杠的牌给玩家确定
        game.seatHand.unmarkAll();
        // An index outside candidates leaves i at 0; option 8 does not use i but treats index as a
        // hand position.
        int i = 0;
        if ((index >= 0) && (index <= candidates.size() - 1))
            i = ((Integer) candidates.elementAt(index)).intValue();
        switch (selectedOption) {
            case 3:
                // The candidate is the lowest hand tile of the run: with lastTile 5, candidate 3
                // marks 3 and 4 (run 3-4-5), candidate 4 marks 4 and 6, and candidate 6 marks 6
                // and 7.
                if (lastTile - 2 == i) {
                    game.seatHand.markFirst(i);
                    game.seatHand.markFirst(i + 1);
                } else if (lastTile - 1 == i) {
                    game.seatHand.markFirst(i);
                    game.seatHand.markFirst(i + 2);
                } else if (lastTile + 1 == i) {
                    game.seatHand.markFirst(i);
                    game.seatHand.markFirst(i + 1);
                }
                break;
            // Pong falls through into case 61, so it marks two copies of the candidate while 61
            // marks one.
            case 4:
                game.seatHand.markFirst(i);
            case 61:
                game.seatHand.markFirst(i);
                break;
            case 5:
                game.seatHand.markByValue(i);
                break;
            case 8:
                // A hand position outside the hand falls back to the last tile.
                if ((index >= 0) && (index <= game.seatHand.size() - 1)) {
                    game.seatHand.markTile(index);
                    break;
                }
                game.seatHand.markTile(game.seatHand.size() - 1);
                break;
            case 60:
                // Honor sets mark every wind when the candidate is at most WIND_NORTH and every
                // dragon otherwise, each copy held through markAllOfValue.
                if (i <= TileUtil.WIND_NORTH) {
                    markAllOfValue(TileUtil.WIND_EAST);
                    markAllOfValue(TileUtil.WIND_SOUTH);
                    markAllOfValue(TileUtil.WIND_WEST);
                    markAllOfValue(TileUtil.WIND_NORTH);
                    break;
                }
                markAllOfValue(TileUtil.DRAGON_RED);
                markAllOfValue(TileUtil.DRAGON_GREEN);
                markAllOfValue(TileUtil.DRAGON_WHITE);
                break;
        }
    }

    public final void autoPlay() {
        //托管操作
        if (game.table.gameEnded)
            return;
        int i;
        if (game.table.dealPending) {
            game.table.dealPending = false;
        }
        // An offered ting is never taken under autoPlay: ting and pass are disabled and tile
        // choice starts in state 5, so case 5 below runs in this same call.
        if (enabled[6]) {
            enabled[6] = false;
            setButtonVisible(6, false);
            enabled[9] = false;
            setButtonVisible(9, false);

            enterState(8);
        }
        // In the menu the saved state is used, so hosting keeps acting while the menu is open.
        if (state == 6)
            i = game.table.menuRenderer.getLastIndex();
        else
            i = state;
        switch (i) {

            case 1:

                // Start and dice (cases 1 and 3) fire on the call that brings entrustCount to
                // entrustMax, the second call with the default of 2.
                entrustCount += 1;
                System.out.println("STATE_START状态下 entrustNO=" + entrustCount);
                if (entrustCount == entrustMax) {
                    System.out.println("STATE_START状态下按下开始");
                    enterState(1);
                }
                break;
            case 3:
                entrustCount += 1;
                System.out.println("STATE_CAST_SZ状态下 entrustNO=" + entrustCount);
                System.out.println("entrustNO_MAX=" + entrustMax);
                if (entrustCount == entrustMax) {
                    System.out.println("----------托管扔骰子");
                    enterState(2);
                }
                break;
            case 4:
                // Ticks are counted only while pass or discard shows its arrow, that is while
                // setState(4) mirrored enabled[9] or enabled[8].
                if ((buttons[9].showArrow) || (buttons[8].showArrow)) {
                    entrustCount += 1;
                    System.out.println("STATE_BUTTON状态下 entrustNO=" + entrustCount);
                }
                if (entrustCount == entrustLimit) {
                    // At entrustLimit the highest enabled choice among 3 to 7 is picked, or 8
                    // (discard) when none is, so a win is preferred over kong, pong and chow.
                    selectedOption = previousEnabledIndex(8);

                    if (selectedOption == 4) {
                        // Counts pairs by stepping over groups of equal values; k += num relies on
                        // equal tiles sitting next to each other in seatHand, and values held
                        // three or four times are not counted.
                        int k, pairCount = 0;
                        for (k = 0; k < game.seatHand.size(); ) {
                            int temp = game.seatHand.getTile(k);
                            int num = game.seatHand.countTile(temp);
                            if (num == 2)//托管吃牌权重
                                pairCount++;
                            k += num;
                        }
                        // A discard that fills a gap between two single neighbours, with nothing
                        // two away, cancels the pair count so the test below can drop the pong.
                        if (game.seatHand.countTile(lastTile - 1) == 1 &&
                                game.seatHand.countTile(lastTile + 1) == 1 &&
                                game.seatHand.countTile(lastTile - 2) == 0
                                && game.seatHand.countTile(lastTile + 2) == 0)
                            pairCount = 0;
                        // With fewer than two pairs and under five tiles in hand, pong is replaced
                        // by chow when chow's arrow shows, or otherwise by pass (9).
                        if (pairCount < 2 && game.seatHand.size() < 5) {
                            if (buttons[3].showArrow)
                                selectedOption = 3;
                            else
                                selectedOption = 9;
                        }
                    }

                    // Each pattern below passes through enterState(9) instead of chowing. Example:
                    // with lastTile 5 held once, single 4 and 3, no 2 and no 6, the first test
                    // passes.
                    if (selectedOption == 3) {
                        if (game.seatHand.countTile(lastTile) == 1) {
                            if (game.seatHand.countTile(lastTile - 1) == 1 &&
                                    game.seatHand.countTile(lastTile - 2) == 1 &&
                                    game.seatHand.countTile(lastTile - 3) <= 0 && game.seatHand.countTile(lastTile + 1) <= 0 ||
                                    game.seatHand.countTile(lastTile - 1) > 2 ||
                                    game.seatHand.countTile(lastTile - 2) > 2) {
                                enterState(9);
                                System.out.println("托管下发送    PASS 消息--a------");
                                return;
                            }
                            if (game.seatHand.countTile(lastTile + 1) == 1 &&
                                    game.seatHand.countTile(lastTile + 2) == 1 &&
                                    game.seatHand.countTile(lastTile + 3) <= 0 && game.seatHand.countTile(lastTile - 1) <= 0 ||
                                    game.seatHand.countTile(lastTile + 1) > 2 ||
                                    game.seatHand.countTile(lastTile + 2) > 2) {
                                enterState(9);
                                System.out.println("托管下发送    PASS 消息--b------");
                                return;
                            }
                            if (game.seatHand.countTile(lastTile - 1) == 1 && game.seatHand.countTile(lastTile + 1) == 1 &&
                                    game.seatHand.countTile(lastTile - 2) <= 0 && game.seatHand.countTile(lastTile + 2) <= 0 ||
                                    game.seatHand.countTile(lastTile - 1) > 2 || game.seatHand.countTile(lastTile + 1) > 2) {
                                enterState(9);
                                System.out.println("托管下发送    PASS 消息--c------");
                                return;
                            }
                        } else if (game.seatHand.countTile(lastTile) == 0) {
                            if (game.seatHand.countTile(lastTile + 1) == 1 &&
                                    game.seatHand.countTile(lastTile + 2) == 1 &&
                                    game.seatHand.countTile(lastTile + 3) == 1 && game.seatHand.countTile(lastTile + 4) <= 0 ||
                                    game.seatHand.countTile(lastTile - 1) == 1 &&
                                            game.seatHand.countTile(lastTile - 2) == 1 &&
                                            game.seatHand.countTile(lastTile - 3) == 1 && game.seatHand.countTile(lastTile - 4) <= 0) {
                                enterState(9);
                                System.out.println("托管下发送    PASS 消息----d----");
                                return;
                            }
                            if ((game.seatHand.countTile(lastTile + 1) <= 0) &&
                                    ((game.seatHand.countTile(lastTile - 1) > 2) || (game.seatHand.countTile(lastTile - 2) > 2))) {
                                enterState(9);
                                System.out.println("托管下发送    PASS 消息----e----");
                                return;
                            }
                            if ((game.seatHand.countTile(lastTile - 1) <= 0) &&
                                    ((game.seatHand.countTile(lastTile + 1) > 2) || (game.seatHand.countTile(lastTile + 2) > 2))) {
                                enterState(9);
                                System.out.println("托管下发送    PASS 消息----f----");
                                return;
                            }
                            if ((game.seatHand.countTile(lastTile - 2) <= 0) && (game.seatHand.countTile(lastTile + 2) <= 0) &&
                                    ((game.seatHand.countTile(lastTile - 1) > 2) || (game.seatHand.countTile(lastTile + 1) > 2))) {
                                enterState(9);
                                System.out.println("托管下发送    PASS 消息----g----");
                                return;
                            }
                            if ((game.seatHand.countTile(lastTile - 1) > 2) && (game.seatHand.countTile(lastTile + 1) > 2)) {
                                enterState(9);
                                System.out.println("托管下发送    PASS 消息---h-----");
                                return;
                            }
                        }
                    }
                }
                // The chosen option is entered one tick later, at entrustMax; a choice of 8 is not
                // entered here and state 4 stays unchanged.
                if ((entrustCount == entrustMax) && (selectedOption != 8)) {
                    enterState(selectedOption);
                }
                break;
            case 5:
                System.out.println(" entrustNO=" + entrustCount);
                // The count rises before both tests, so with limit 1 and max 2 the first tick
                // picks a candidate or tile and the second sends it through finishTurn.
                entrustCount += 1;
                if (entrustCount == entrustMax) {
                    finishTurn(selectedOption);
                }
                if (entrustCount == entrustLimit) {
                    if ((selectedOption == 3) || (selectedOption == 4) || (selectedOption == 5)) {
                        int m = 0;
                        int score = 0;
                        if (selectedOption == 3) {
                            // 给每种吃法打分，选分数最高的
                            cursor = -1;
                            for (int j = 0; j < candidates.size(); j++) {
                                int k = ((Integer) candidates.elementAt(j)).intValue();
                                // Candidates lastTile - 2 and lastTile + 1 use two adjacent hand
                                // tiles and start at 900; lastTile - 1 uses a pair with a gap and
                                // starts at 1000. Example with lastTile 5 and candidate 3, no 1,
                                // 2, 5 or 6 held and at most two 3s and 4s: 900 becomes 1100
                                // because no 2 is held, and nothing else changes.
                                if ((lastTile - 2 == k) || (lastTile + 1 == k)) {
                                    score = 900;
                                    if ((game.seatHand.countTile(k - 2) == 1) && (game.seatHand.countTile(k - 1) == 1)) {
                                        if (game.seatHand.countTile(k - 3) > 0)
                                            score = 1100;
                                        else
                                            score = 700;
                                    } else if ((game.seatHand.countTile(k - 1) == 0) && (lastTile - 2 == k))
                                        score = 1100;
                                    if ((game.seatHand.countTile(k + 2) == 1) && (game.seatHand.countTile(k + 3) == 1)) {
                                        if (game.seatHand.countTile(k + 4) > 0)
                                            score += 200;
                                        else
                                            score -= 200;
                                    } else if ((game.seatHand.countTile(k + 3) == 0) && (lastTile + 1 == k))
                                        score += 200;
                                    // Any tile of the pair held three or more times costs 3000;
                                    // the highest reachable score is 1400, so the result stays
                                    // below zero and can never beat m, which starts at 0.
                                    if (game.seatHand.countTile(k) <= 2) {
                                        if (game.seatHand.countTile(k + 1) > 2)
                                            score -= 3000;
                                    } else
                                        score -= 3000;
                                } else {
                                    score = 1000;
                                    if ((game.seatHand.countTile(k - 2) == 1) && (game.seatHand.countTile(k - 1) == 1)) {
                                        if (game.seatHand.countTile(k - 3) > 0)
                                            score = 1200;
                                        else
                                            score = 800;
                                    }
                                    if ((game.seatHand.countTile(k + 4) == 1) && (game.seatHand.countTile(k + 3) == 1)) {
                                        if (game.seatHand.countTile(k + 5) > 0)
                                            score += 200;
                                        else
                                            score -= 200;
                                    }
                                    if (game.seatHand.countTile(k) <= 2) {
                                        if (game.seatHand.countTile(k + 2) > 2)
                                            score -= 3000;
                                    } else
                                        score -= 3000;
                                }
                                // Only a score above the best so far is kept, so ties keep the
                                // earlier candidate; if no chow scores above 0, cursor stays -1
                                // and the player passes.
                                if (score > m) {
                                    m = score;
                                    cursor = j;
                                }
                            }
                        }
                        if (cursor == -1) {
                            enterState(9);
                            System.out.println("托管下发送    PASS 消息---i-----");
                            return;
                        }
                        selectCandidate(cursor);
                    }
                    if (selectedOption == 8) {
                        // 给每张手牌打分，打出分数最高的
                        int index = -3000;
                        // res holds one tile value per hand position and has 14 entries, so this
                        // path expects a hand of at most 14 tiles; m ends as the hand size.
                        int[] res = new int[14];
                        int m = 0, n = 0;
                        int score = 0;
                        for (m = 0; m < game.seatHand.size(); ) {
                            res[m] = game.seatHand.getTile(m);
                            m += 1;
                        }
                        // The default target is the last position, and because of >= a later tile
                        // wins ties, so the rightmost of equally scored tiles is discarded.
                        cursor = game.seatHand.size() - 1;
                        for (n = 0; n < m; ) {
                            int k;
                            // Suit 4 tiles score 400 alone, -300 as a pair and -1000 when held
                            // three or more times.
                            if (TileUtil.suit(res[n]) == 4) {
                                score = 400;
                                k = game.seatHand.countTile(res[n]);
                                if (k == 2)
                                    score = -300;
                                if (k > 2)
                                    score = -1000;
                            } else {
                                // Numbered tiles start from their rank: 1 and 9 give 300, 2 and 8
                                // give 200, others 100, and nearby tiles then lower the score.
                                // Example: a 5 held once with one 4 and nothing else within two
                                // gives 100 - 215 = -115, while a 9 with nothing within two stays
                                // at 300.
                                switch (TileUtil.rank(res[n])) {
                                    default:
                                        score = 100;
                                        break;
                                    case 2:
                                    case 8:
                                        score = 200;
                                        break;
                                    case 1:
                                    case 9:
                                        score = 300;
                                }
                                if ((game.seatHand.countTile(res[n]) == 2) && (game.seatHand.countTile(res[n] - 1) == 1) &&
                                        (game.seatHand.countTile(res[n] + 1) == 1) && (game.seatHand.countTile(res[n] - 2) == 0) &&
                                        (game.seatHand.countTile(res[n] + 2) == 0)) {
                                    // A pair between two single neighbours, with nothing two away,
                                    // scores 1300 before the steps below, which take off 215 for
                                    // each neighbour and 700 for the pair: 1300 - 430 - 700 = 170.
                                    score = 1300;
                                }
                                if (game.seatHand.countTile(res[n] - 2) > 0) {
                                    score -= 105;
                                }
                                if (game.seatHand.countTile(res[n] + 2) > 0) {
                                    score -= 105;
                                }
                                if ((k = game.seatHand.countTile(res[n] - 1)) > 0) {
                                    if (k == 2) {
                                        score += 100;
                                    } else if (k == 3) {
                                        score += 150;
                                    }
                                    score -= 215;
                                }
                                if ((k = game.seatHand.countTile(res[n] + 1)) > 0) {
                                    if (k == 2) {
                                        score += 100;
                                    } else if (k == 3) {
                                        score += 150;
                                    }
                                    score -= 215;
                                }
                                k = game.seatHand.countTile(res[n]);
                                if (k == 2) {
                                    score -= 700;
                                    if ((game.seatHand.countTile(res[n] - 1) == 1) && (game.seatHand.countTile(res[n] - 2) == 1) && (game.seatHand.countTile(res[n] - 3) <= 0) && (game.seatHand.countTile(res[n] + 1) <= 0)) {
                                        score -= 750;
                                    }
                                    if ((game.seatHand.countTile(res[n] + 1) == 1) && (game.seatHand.countTile(res[n] + 2) == 1) && (game.seatHand.countTile(res[n] + 3) <= 0) && (game.seatHand.countTile(res[n] - 1) <= 0)) {
                                        score -= 750;
                                    }
                                }
                                if (k > 2) {
                                    score -= 1000;
                                }
                            }
                            if (score >= index) {
                                index = score;
                                cursor = n;
                            }
                            n += 1;
                        }
                        selectCandidate(cursor);
                    }
                }
                break;
            case 9:
                entrustCount += 1;
                // After entrustMax + 10 ticks, 12 with the default, the next dealer comes from
                // rules.getTurn, the round is cleared and the controller returns to state 1 with
                // phase 1.
                if (entrustCount == entrustMax + 10) {
                    game.table.dealerSeat = game.table.rules.getTurn();
                    System.out.println("托管操作--游戏结束计算庄家位置 ==本地" + game.table.dealerSeat + "位");
                    game.table.clearRound();
                    game.table.resetTurnState();
                    game.table.phase = 1;
                    setState(1);
                    entrustCount = 0;

                }
                break;
            case 8:
                entrustCount += 1;
                // The draw prompt is answered with sendCancel, the same as picking the left
                // choice.
                if (entrustCount == entrustMax) {
                    game.sendCancel();
                    setState(2);
                }
                break;
        }
        // showResultFlag is cleared when the tick count runs out, so this block runs only once per
        // setting.
        if (game.table.showResultFlag) {

            entrustTick += 1;
            // After entrustMax + 6 ticks, 8 by default, the flag is cleared and the first name of
            // all four seats is set to null.
            if (entrustTick >= entrustMax + 6) {
                game.table.showResultFlag = false;
                entrustTick = 0;
                game.table.seats[0].names[0] = null;

                game.table.seats[1].names[0] = null;
                game.table.seats[2].names[0] = null;
                game.table.seats[3].names[0] = null;

            }
        }
    }

    public final void finishTurn(int option) {
        //操作完成后，隐藏菜单列表
        entrustCount = 0;
        // State 2 is set before anything is sent, so the buttons are hidden whatever the option.
        setState(2);

        switch (option) {
            case 3: {
                //chi
                Vector meldTiles = new Vector();
                // Chow, pong, honor sets and automatic melds send the tiles collected from the
                // hand's marks, with meld types 2, 3, 11 and 13, so the marks left by
                // selectCandidate must still be in place here.
                game.seatHand.collectMarked(meldTiles);
                game.sendMeld(2, meldTiles);
                game.table.countdown.actionTimer = 0;
                break;
            }
            case 4: {
                //peng
                Vector meldTiles = new Vector();
                game.seatHand.collectMarked(meldTiles);
                game.sendMeld(3, meldTiles);
                game.table.countdown.actionTimer = 0;
                break;
            }
            case 5: {
                //gang
                Vector meldTiles = new Vector();
                int markResult = game.seatHand.collectMarked(meldTiles);
                // A collect result of 3 resets actionTimer, results 1 and 4 reset hurryCountdown, and
                // any other result sends no kong.
                if (markResult == 3) {
                    game.sendMeld(4, meldTiles);
                    game.table.countdown.actionTimer = 0;
                }
                if (markResult == 1) {
                    game.sendMeld(4, meldTiles);
                    game.table.countdown.hurryCountdown = 0;
                }
                if (markResult == 4) {
                    game.sendMeld(4, meldTiles);
                    game.table.countdown.hurryCountdown = 0;
                }
                break;
            }
            case 7:
                if (manualMode) {
                    Vector localVector = new Vector();
                    localVector.addElement(new Integer(lastTile));
                    game.sendMeld(5, localVector);
                    game.table.countdown.actionTimer = 0;
                } else {
                    game.sendKong();
                }
                break;
            case 8:
                //drop
                if (game.tingPending)
                    game.sendTing();
                game.sendDiscardTile();
                break;
            case 9:
                //放弃
                game.sendSkip();
                break;
            case 60: {
                Vector meldTiles = new Vector();
                game.seatHand.collectMarked(meldTiles);
                game.sendMeld(11, meldTiles);
                game.table.countdown.actionTimer = 0;
                break;
            }
            case 61: {
                Vector meldTiles = new Vector();
                game.seatHand.collectMarked(meldTiles);
                game.sendMeld(13, meldTiles);
                game.table.countdown.actionTimer = 0;
                break;
            }
        }
        // All option flags and candidates are cleared, so the next prepare call starts fresh;
        // slots 0 to 2 are left untouched.
        for (int i = 3; i <= 9; i++)
            enabled[i] = false;
        candidates.removeAllElements();
    }

    public final void enterState(int num) {
        // Every entry resets the autoPlay counter, so hosting waits a full count again in the next
        // state.
        entrustCount = 0;

        int n, k;
        switch (num) {
            case 1:
                setState(2);
                GameBridge.startGame();
                break;

            case 2:
                // Seeds with the low 32 bits of the clock, then rolls four values, each from 1 to
                // 6 through nextInt(6) + 1.
                RandomGen.setSeed((int) System.currentTimeMillis());
                n = RandomGen.nextInt(6) + 1;
                k = RandomGen.nextInt(6) + 1;
                int m = RandomGen.nextInt(6) + 1;
                int t = RandomGen.nextInt(6) + 1;
                SaveState packet = new SaveState();
                // Two dice are packed into one number, so n 3 and k 5 give 35; extra packs m and t
                // the same way.
                packet.progress.param = n * 10 + k;
                packet.progress.extra = m * 10 + t;
                // The extra seat is added only on the diceStage 0 path, and only when coinRoom was
                // set by the start key in state 1.
                if (game.table.diceStage == 0) {
                    packet.progress.command = 19;
                    if (game.table.coinRoom) {
                        // The start seat is derived from the dealer seat and the sum n + k.
                        int startSeat = TableUtil.mapSeat(TableUtil.unrotateSeat(
                                game.table.dealerSeat, n + k));
                        packet.progress.data.addElement(new Integer(startSeat));
                    }
                } else {
                    packet.progress.command = 21;
                }
                setState(2);
                game.table.sendPacket(packet);
                break;

            case 3:
                setState(5);
                selectedOption = num;
                rules.collectChows(game.seatHand, lastTile, candidates);
                cursor = 0;
                selectCandidate(cursor);
                // With a single candidate and no win on lastTile the chow is sent at once;
                // otherwise the player picks in state 5.
                if ((candidates.size() == 1) && (!(rules.canWin(lastTile)))) {
                    finishTurn(selectedOption);
                }
                break;
            case 4:
                setState(5);
                selectedOption = num;
                rules.collectPongs(game.seatHand, lastTile, candidates);
                rules.canWin(lastTile);

                cursor = 0;
                selectCandidate(cursor);
                if ((candidates.size() == 1) && (!(rules.canWin(lastTile)))) {
                    finishTurn(selectedOption);
                }
                break;

            case 5:
                setState(5);
                selectedOption = num;
                // When the current seat is 3, kongs are collected from the hand and the existing
                // melds; otherwise they are collected on lastTile.
                if (game.table.currentSeat == 3) {
                    rules.collectSelfKongs(game.seatHand,
                            game.melds, candidates);

                } else {
                    rules.collectKongs(game.seatHand, lastTile, candidates);
                }
                cursor = 0;
                selectCandidate(cursor);
                if ((candidates.size() == 1) && (!(rules.canWin(lastTile)))) {
                    finishTurn(selectedOption);
                }
                break;
            case 6:
                // Ting can be declared once. Skip or discard choosing is entered first, then the
                // allowed discards are collected into game.tingDiscards. Setting tingDeclared to 1 later
                // blocks chow and pong in updateOptions.
                if (!game.table.hosting) {
                    // A pending pass or discard entry runs first: enterState(9) sends a skip, and
                    // enterState(8) sets up state 5 with option 8, the mode the ting search below
                    // works in.
                    if (enabled[9]) {
                        enterState(9);
                    }
                    if (enabled[8]) {
                        enterState(8);
                    }

                    Vector localVector = new Vector();

                    game.kongTiles.removeAllElements();
                    rules.collectTingDiscards(
                            game.seatHand, game.tingDiscards);
                    enabled[6] = false;
                    game.tingPending = true;
                    game.tingDeclared = 1;
                    cursor = 0;
                    game.seatHand.unmarkAll();
                    // 从右往左选中第一张可打出的牌
                    findTile:
                    for (int i = game.seatHand.size() - 1; i >= 0; ) {
                        // Scans from the rightmost position down and marks the first tile whose
                        // value is in tingDiscards; if none matches, cursor stays 0 and nothing is
                        // marked.
                        int j = ((TileEntry) game.seatHand.items.elementAt(i)).tile;
                        for (k = 0; k < game.tingDiscards.size(); ) {
                            if (j == ((Integer) game.tingDiscards.elementAt(k)).intValue()) {
                                game.seatHand.markTile(i);
                                cursor = i;
                                break findTile;
                            }
                            k += 1;
                        }
                        i -= 1;
                    }
                }
                break;
            case 8:
                setState(5);
                selectedOption = num;
                // The last tile is preselected only in plain play; while hosting autoPlay chooses,
                // and after ting enterState(6) has already placed the cursor.
                if ((game.tingDeclared <= 0) && (!game.table.hosting)
                        && (!game.tingPending)) {
                    cursor = game.seatHand.size() - 1;
                    selectCandidate(cursor);
                }
                break;
            case 60:
                if (!game.table.hosting) {
                    setState(5);
                    rules.collectHonorSets(game.seatHand, candidates);
                    selectedOption = num;
                    cursor = 0;
                    selectCandidate(cursor);
                    // dealPending is cleared only when a single honor set exists; the set is confirmed
                    // immediately in any case.
                    if (candidates.size() == 1)
                        game.table.dealPending = false;
                    finishTurn(selectedOption);
                }
                break;
            case 7:
                // Win and pass need no candidate, so they finish immediately.
                selectedOption = num;
                finishTurn(selectedOption);
                break;
            case 9:
                selectedOption = num;
                finishTurn(num);
                break;
            case 62:
                selectedOption = num;
                cursor = 0;
                selectCandidate(cursor);
                finishTurn(selectedOption);
                break;
        }
    }
}
