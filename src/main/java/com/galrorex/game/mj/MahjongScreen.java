/*
 * Runs the game screen of a four-seat mahjong table and links the server, the player's input and
 * the drawing code through one shared MahjongTable. The constructor builds that table with the
 * given Rules and a BoardRenderer that draws it, and links the three to each other. Server
 * callbacks such as seat changes, tiles, score results, round results, departures, chat and
 * packets write into the table. Each render call advances timers, drives auto-play and draws it.
 * Touches are hit-tested against fixed rectangles in design coordinates, while keys are recorded
 * and later handled as a bitmask in dispatchKeys. A round moves from phase 1 (waiting) to phase 4
 * (results), and the results screen starts the next round in phase 1 again; resetRound and
 * onPlayerLeft set the paused flag, which blocks server packets until onReset clears it.
 */
package com.galrorex.game.mj;

import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galrorex.game.mj.analysis.Rules;
import com.galrorex.game.mj.logic.GameBridge;
import com.galrorex.game.mj.logic.TableUtil;
import com.galrorex.game.mj.render.BoardImages;
import com.galrorex.game.mj.render.BoardRenderer;
import com.galrorex.game.mj.render.MessageMenu;
import com.galrorex.game.mj.render.TableRenderer;
import com.galrorex.game.mj.render.TurnController;
import com.galrorex.game.mj.table.MahjongTable;
import com.galrorex.game.mj.table.RoundState;

import tvgame.net.DataCodec;
import tvgame.net.RecordList;
import tvgame.net.SaveState;
import tvgame.net.Slot;
import tvgame.gamebase.BitmapUtil;
import tvgame.gamebase.CanvasPainter;
import tvgame.gamebase.GameMIDletBase;

/**
 * 麻将游戏主界面。
 *
 * <p>
 * 绘制牌桌，处理触摸与按键输入，并接收服务器推送的对局事件。
 * </p>
 *
 * @see KeyPollingView
 * @see MahjongTable
 */
public final class MahjongScreen extends KeyPollingView {

    /** 确认对话框中选中的选项 */
    public static int selectedOption = 0;

    public static int pendingAction = 0;

    /** 游戏逻辑处理器，管理整个麻将状态机 */
    public MahjongTable game;

    /** 居中显示的连接状态提示 */
    private String message = "";

    /** 游戏是否暂停 */
    public boolean paused = false;

    /** 快捷短语菜单是否已打开 */
    private boolean toggled = false;

    /** 游戏类型值 */
    public static int gameType;

    /** 屏幕高度 */
    public static int screenHeight;

    /** 屏幕宽度 */
    public static int screenWidth;

    /** 牌桌渲染器（HUD） */
    private BoardRenderer hud;

    /** 各玩家的用户 ID */
    private int[] userIds = new int[6];

    /** 本机玩家在结算数据中的下标 */
    private int myIndex = 10;

    /** 所选动作有多个可选组合 */
    public static boolean multiMeld = false;

    /** 确认对话框的第一个选项 */
    int optionFirst = 0;

    /** 确认对话框的第二个选项 */
    int optionSecond = 1;

    /** 帧计数器（用于定时刷新） */
    public static int frameCounter = 0;

    /**
     * MahjongScreen 的构造函数。
     *
     * @param context  上下文
     * @param rules 游戏分析器
     */
    public MahjongScreen(Context context, Rules rules) {
        super(context);

        // 获取屏幕尺寸
        screenHeight = this.getHeight();
        screenWidth = this.getWidth();

        // 初始化布局
        BoardImages.initLayout();

        // 创建麻将游戏逻辑处理器
        this.game = new MahjongTable(this, rules);

        // Rules gets the table only after the table has been built with it, so each of the two can
        // reach the other.
        rules.setTable(game);

        // 创建牌桌渲染器
        this.hud = new BoardRenderer(this.game);

        // This is the same value 27 that ScoreUploader sends as the gametype query parameter, so
        // the two must stay in step.
        game.ruleType = 27; // 游戏类型

        // The renderer is created from the table and then stored back in it, so each holds the
        // other.
        game.boardRenderer = hud;

        // Copied into the static gameType so code without a reference to this screen can read the
        // rule type.
        gameType = this.game.ruleType;
        System.out.println("---------------GameType=" + gameType);
    }

    // ==================== KeyPollingView 实现 ====================

    /**
     * 玩家状态变化时更新对应座位的标记。
     */
    @Override
    public void onSeatStateChanged(int seatId, int type, int reason) {
        // mapSeat turns the server seat id into the local index used for seats[]; elsewhere in
        // this class 0, 1 and 2 are the left, opposite and right players and 3 is the local
        // player.
        int site = TableUtil.mapSeat(seatId);
        System.out.println("-------------------site=" + site);
        System.out.println("--------------------type=" + type);
        System.out.println("-------------------reason=" + reason);
        // The type picks the flag (1 only for type 0) and reason 3 then forces it back to 0, so
        // type 0 with reason 3 gives 0.
        if (type == 0) {
            game.seats[site].fanCount = 1;
        } else {
            game.seats[site].fanCount = 0;
        }
        if (reason == 3) {
            game.seats[site].fanCount = 0;
        }
    }

    /**
     * 收到本房间的牌数据。
     */
    @Override
    public void onTilesReceived(int roomId, int[] tiles) {
        // Tiles for any other room are dropped; accepting them also clears the renderer's static
        // waiting flag.
        if (roomId == GameBridge.getRoomId()) {
            BoardRenderer.waiting = false;
            game.rules.setTiles(roomId, tiles);
        }
    }

    /**
     * 收到结算结果，生成结算提示文字。
     */
    @Override
    public void onScoreResult(int resultSeat, byte[][] playerIds, int[] scoresA, byte[][] coinAmounts) {
        // The arrays are stored on the table before the hint is built, so the renderer can show
        // the full result; resultSeat must be a valid index into both scoresA and coinAmounts.
        game.playerIds = playerIds;
        game.scoresA = scoresA;
        game.coinAmounts = coinAmounts;
        game.resultSeat = resultSeat;
        String text;
        // Coin rooms print the byte-encoded amount through DataCodec.toDecimalString, while other
        // rooms print the plain integer score, e.g. a score of 12 gives "12分!!".
        if (game.coinRoom) {
            String value = String.valueOf(DataCodec.toDecimalString(coinAmounts[resultSeat], true));
            text = value + "金币!!";
        } else {
            String value = String.valueOf(scoresA[resultSeat]);
            text = value + "分!!";
        }
        MahjongTable.scoreHint = text;
        // The time is cut to int in the same way that render cuts the current time, so the int
        // difference there still gives the elapsed milliseconds.
        game.gameOverTime = (int) System.currentTimeMillis();
    }

    /**
     * 每帧绘制游戏画面。
     *
     * @param painter 画笔
     */
    @Override
    protected synchronized void render(CanvasPainter painter) {

        // 定时刷新
        frameCounter++;
        // Every 1800 frames the screen is refreshed and recorded keys are dropped, then the static
        // counter restarts at 0.
        if (frameCounter >= 1800) {
            refreshScreen();
            clearKeys();

            frameCounter = 0;

        }
        // While hosting is on, auto-play runs once per drawn frame, so automatic moves follow the
        // frame rate and stop as soon as gameEnded is set.
        if (game.hosting && !game.gameEnded) {
            game.localSeat().helper.autoPlay();
        }

        // After the game ends, hosting, cancel hosting and quick phrases are disabled on every
        // frame; the touch handlers for those entries also return early when gameEnded is set.
        if (game.gameEnded) {
            game.menuRenderer.setEnabled(0, false);
            game.menuRenderer.setEnabled(1, false);
            game.menuRenderer.setEnabled(3, false);
        }

        // An exception while drawing is printed and ends only this frame, and the next render call
        // draws again.
        try {
            // 绘制整个游戏画面
            hud.draw(painter);

            // message is set by onConnectionLost, onReconnectFailed and the reconnect key, and it
            // is drawn only while the bridge is not ready.
            if (!GameBridge.isReady()) {
                // 居中显示
                int x = (1280 - painter.measureTextWidth(message)) >> 1;
                // Centres on a 1280×720 design area by halving the free space with a shift, e.g.
                // text 400 wide gives x = 440.
                int y = (720 - painter.measureChineseCharWidth()) >> 1;
                painter.drawText(message, x, y);
            }

            // The banner is still drawn on the frame that clears gameOver; it disappears from the
            // next frame once 2000 ms have passed since gameOverTime.
            if (game.gameOver) {
                if ((int) System.currentTimeMillis() - game.gameOverTime >= 2000) {
                    game.gameOver = false;
                }
                // The outline is one pixel larger than the filled box inside it, which leaves a
                // visible border.
                painter.setColorRgb(255, 200, 111);
                painter.drawRect(250, 200, 160, 30);
                painter.setColorRgb(138, 77, 18);
                painter.fillRect(251, 201, 159, 29);
                painter.setColorRgb(255, 255, 255);
                painter.drawText(game.endMessage, 260, 205);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("drawScreen函数出错：");
        }
    }

    /**
     * 处理触摸按下事件。
     *
     * @return 始终为 true
     */
    @Override
    public boolean handleTouch(int type, float x, float y) {
        // Only ACTION_DOWN is acted on; moves and releases are consumed with no effect.
        if (type != MotionEvent.ACTION_DOWN) {
            return true;
        }

        int dx = (int) x;
        int dy = (int) y;

        // The hit box uses half the width of the start icon image and its full height.
        int w = BoardImages.startIcon.getWidth() / 2;
        int h = BoardImages.startIcon.getHeight();
        // The start button works only in phase 1 with the info panel closed; GameMIDletBase.coins
        // must hold a decimal integer for the parse.
        if (game.phase == 1 && !game.infoShown) {
            if (inRect(dx, dy, 577, 553, w, h)) {
                if (Integer.parseInt(GameMIDletBase.coins) >= GameMIDletBase.minCoins) {
                    game.localSeat().helper.enterState(1);
                    return true;
                }
                // With too few coins the player is told, lowCoins is set and the room is left;
                // there is no return here, so the later hit tests still run for this touch.
                BitmapUtil.showToast(
                        gameMidlet, "你的金币不够在本房间进行游戏啦，请回大厅签到获得金币或者充值哦！");
                GameMIDletBase.lowCoins = true;
                DataCodec.getInstance().handler.leaveRoom();
            }
        }

        w = BoardImages.castIcon.getWidth() / 2;
        h = BoardImages.castIcon.getHeight();
        // The cast button is hit-tested only while the local helper is in state 3.
        if (game.localSeat().helper.state == 3 && !game.infoShown) // 玩家信息显示时忽略点击事件
        {
            if (inRect(dx, dy, 554, 553, w, h)) {
                game.localSeat().helper.enterState(2);
                return true;
            }
        }

        // In helper state 4 the action buttons sit in one row from x 762, each a sixth of the
        // buttonBackground width; buttons 3 to 7 fill slots 0 to 4, so with w = 100 action 5
        // starts at x 962.
        if (game.localSeat().helper.state == 4) {
            w = BoardImages.buttonBackground.getWidth() / 6;
            h = BoardImages.buttonBackground.getHeight();
            for (int k = 3; k <= 7; k++) {
                if (game.localSeat().helper.enabled[k]) {
                    if (inRect(dx, dy, 762 + (k - 3) * w, 433, w, h)) {

                        game.localSeat().helper.enterState(k);

                        // multiMeld is set when the chosen action has more than one candidate and
                        // is not cleared anywhere in this class.
                        if (game.turnController().candidates.size() > 1) {
                            multiMeld = true;
                        }
                        return true;
                    }
                }
            }

            // Action 9 takes the sixth slot, right after action 7.
            if (game.localSeat().helper.enabled[9]) {
                if (inRect(dx, dy, 762 + 5 * w, 433, w, h)) {
                    game.localSeat().helper.enterState(9);
                    return true;
                }
            }
        }

        // Tapping a hand tile discards it only on the local player's turn (seat 3), with
        // selectedOption 8 and the info panel closed.
        if (game.currentSeat == 3 && game.turnController().selectedOption == 8 && !game.infoShown) {
            // 点击手牌出牌
            int gangNum = game.localSeat().melds.size();
            int handSize = game.localSeat().seatHand.size();
            int cardGap = 46;
            // Each hand tile is 46 wide, each meld takes three tiles, and a 20 px gap follows the
            // melds; with 2 melds, 8 tiles and designWidth 1280, rowWidth = 368 + 276 + 20 = 664
            // and the first hand tile starts at 308 + 276 + 20 = 604.
            int rowWidth = handSize * cardGap + gangNum * cardGap * 3;
            if (gangNum != 0) {
                rowWidth += 20;
            }
            int leftOffset = (designWidth - rowWidth) / 2 + gangNum * 3 * cardGap + (gangNum != 0 ? 20 : 0);
            // The tile row is 70 high and ends 105 above the bottom of the design area.
            int fy = designHeight - 105 - 70;
            for (int k = 0; k < handSize; k++) {
                if (inRect(dx, dy, leftOffset, fy, cardGap, 70)) {
                    // While hosting, a tile tap is consumed without discarding so it cannot
                    // interfere with auto-play.
                    if (game.hosting) {
                        return true;
                    }
                    // After a ting is pending, only tiles whose value is in tingDiscards can be
                    // played, and a tap on any other tile is consumed with no effect.
                    if (game.seats[3].tingPending) {
                        // 只能打出允许的牌
                        for (int m = 0; m < game.localSeat().tingDiscards.size(); m++) {
                            if (game.seats[3].seatHand.getTile(k) == ((Integer) game.localSeat().tingDiscards.elementAt(m)).intValue()) {
                                game.turnController().cursor = k;
                                game.turnController().selectCandidate(k);
                                // The discard runs in order: set the cursor, select the candidate,
                                // finish the turn with option 8, then set option 10 so further
                                // taps no longer discard.
                                game.turnController().finishTurn(game.turnController().selectedOption);
                                game.turnController().selectedOption = 10;

                                return true;
                            }
                        }
                        return true;
                    }
                    game.turnController().cursor = k;
                    game.turnController().selectCandidate(k);
                    game.turnController().finishTurn(game.turnController().selectedOption);
                    game.turnController().selectedOption = 10;
                    break;
                }
                leftOffset += cardGap;

                // When handSize % 3 == 2 the last tile is drawn 20 px apart, so for 14 tiles the
                // offset grows by 20 after index 12 and tile 13 is tested 20 px further right.
                if (k == handSize - 2 && handSize % 3 == 2) {
                    leftOffset += 20;
                }
            }
        }

        // The bottom bar has six buttons, 109×61 at y 633, starting at x 290 in the order hosting,
        // cancel hosting, info, phrases, help and exit; a tap at x 520 falls in 508–617 and
        // selects index 2.
        int menuX = 290;
        int menuW = 109;
        int menuH = 61;
        RoundState seat = game.localSeat();
        for (int k = 0; k < 6; k++) {
            if (inRect(dx, dy, menuX, 633, menuW, menuH)) {
                switch (k) {
                    case 0:
                        // 托管
                        if (seat.table.gameEnded || seat.table.phase != 3) {
                            // Hosting can only be switched on in phase 3 of a game that has not
                            // ended; otherwise the tap is consumed.
                            return true;
                        }

                        seat.table.hosting = true;
                        seat.table.turnController().entrustCount = 0;

                        seat.table.menuRenderer.setEnabled(0, false);
                        seat.table.menuRenderer.setEnabled(1, true);

                        seat.table.menuRenderer.selected = 1;
                        seat.table.menuRenderer.focused = true;
                        seat.table.menuRenderer.enabled[1] = true;

                        // 通知服务器托管状态
                        SaveState p = new SaveState();
                        // Command 8888 with parameter 59 carries the hosting flag in extra, 1 for
                        // on and 0 for off, the same packet the 0x400 key sends.
                        p.progress.command = 8888;
                        p.progress.param = 59;

                        p.progress.extra = 1;

                        seat.table.sendPacket(p);

                        // The status message is sent only while the local seat has not declared
                        // ting.
                        if (seat.tingDeclared == 0) {
                            DataCodec.getInstance().handler.sendStatus(0, 5);
                        }

                        return true;
                    case 1:
                        // 取消托管
                        if (seat.table.gameEnded) {
                            return true;
                        }

                        // Cancel works in any phase until the game ends and restores menu entry 0
                        // as the selected, enabled one.
                        seat.table.hosting = false;
                        seat.table.turnController().entrustCount = 0;

                        seat.table.menuRenderer.setEnabled(1, false);
                        seat.table.menuRenderer.setEnabled(0, true);

                        seat.table.menuRenderer.selected = 0;
                        seat.table.menuRenderer.focused = true;
                        seat.table.menuRenderer.enabled[0] = true;

                        // 通知服务器托管状态
                        SaveState q = new SaveState();
                        q.progress.command = 8888;
                        q.progress.param = 59;

                        q.progress.extra = 0;
                        seat.table.sendPacket(q);
                        if (seat.tingDeclared == 0) {
                            DataCodec.getInstance().handler.sendStatus(1, 4);
                        }
                        return true;
                    case 2:
                        // 玩家信息
                        if (DataCodec.getInstance().handler.getMode() == 5) {
                            // In handler mode 5 the info button does nothing.
                            return true;
                        }
                        // Info and help are exclusive: opening info closes help and starts a
                        // 10-tick info timer.
                        seat.table.infoShown = !seat.table.infoShown;
                        if (seat.table.infoShown) {
                            seat.table.countdown.infoTimer = 10;

                            if (seat.table.helpShown) {
                                seat.table.helpShown = false;
                            }

                        }

                        if (seat.table.gameEnded) {
                            return true;
                        }

                        // After the toggle, the turn state saved in the menu row is restored,
                        // unless the game has ended.
                        game.turnController().setState(
                                seat.table.menuRenderer.getLastIndex());
                        return true;
                    case 3:
                        // 快捷短语按钮
                        if (seat.table.gameEnded) {
                            return true;
                        }

                        // 快捷短语菜单已打开时关闭，否则打开
                        if (toggled) {
                            // toggled tracks the menu this screen opened; the key path closes the
                            // phrase menu directly and does not clear toggled.
                            seat.table.phraseMenu.setVisible(false);

                            toggled = false;
                        } else {
                            seat.table.phraseMenu.setVisible(true);

                            toggled = true;
                        }

                        return true;
                    case 4:
                        // 帮助
                        seat.table.helpShown = !seat.table.helpShown;
                        // Opening help starts a 15-tick timer and closes the info panel if it is
                        // open.
                        if (seat.table.helpShown) {
                            seat.table.countdown.helpTimer = 15;
                            if (seat.table.infoShown) {

                                seat.table.infoShown = false;// 关闭玩家信息

                                return true;
                            }
                        }

                        return true;
                    case 5:
                        // 退出
                        // 不在第二、三阶段，或对局已结束时直接退出
                        if (seat.table.phase != 2 && seat.table.phase != 3 || seat.table.gameEnded) {
                            // Outside phases 2 and 3, or after the game ends, exit leaves the
                            // table at once; during play it only raises the quit dialog, which the
                            // taps below then handle.
                            seat.table.phraseMenu.setVisible(false);
                            GameBridge.resetTable();

                            return true;
                        }

                        // 对局进行中：弹出退出确认
                        seat.table.quitConfirm = true;

                        return true;
                }
            }
            menuX += 109;
        }

        // The next-round button exists only on the phase 4 results screen, placed relative to the
        // renderer's table centre and discard row.
        if (game.phase == 4) {
            if (inRect(dx, dy, TableRenderer.tableCenterX + 233, TableRenderer.discardTopY + 403, 135, 45)) {
                // 开始新一局
                game.dealerSeat = game.rules.getTurn();

                // The same reset runs on the confirm key in dispatchKeys, and that path also calls
                // setState(1); the result arrays are set to null so old results are not shown.
                game.clearRound();
                game.resetTurnState();

                game.phase = 1;
                game.seats[0].names[0] = null;
                game.seats[1].names[0] = null;
                game.seats[2].names[0] = null;
                game.seats[3].names[0] = null;

                game.scoresA = null;
                game.winFlagsA = null;
                game.loseFlagsA = null;
                game.drawFlagsA = null;
                game.coinAmounts = null;
                game.playerIds = null;

                return true;
            }
        }

        // While the quit dialog is open it takes every tap: the left box leaves the room, the
        // right box closes the dialog.
        if (game.quitConfirm) {
            int sw = 80;
            int sh = 40;
            if (inRect(dx, dy, 561, 367, sw, sh)) {
                // 确认
                DataCodec.getInstance().handler.leaveRoom();

                return true;
            }

            if (inRect(dx, dy, 666, 367, sw, sh)) {
                // 取消
                game.quitConfirm = false;
            }

            return true;
        }

        // The escape notice has one OK box; it also resets the turn state so play resumes from the
        // new round.
        if (game.escapeShown) {
            int sw = 80;
            int sh = 40;
            if (inRect(dx, dy, 614, 367, sw, sh)) {
                // 确认
                game.escapeShown = false;
                game.resetTurnState();
                return true;
            }
        }

        return true;
    }

    /**
     * 记录按下的按键。
     *
     * @param keyCode 按键代码
     * @param e       键事件信息（此处未使用）
     * @return 始终为 true（键总是被消费的）
     */
    @Override
    public boolean handleKey(int keyCode, KeyEvent e) {
        // Keys are only recorded here; the parent later passes them as a bitmask to dispatchKeys.
        recordKey(keyCode);
        return true;
    }

    /**
     * 根据按键位掩码更新游戏状态。
     *
     * @param keys 要处理的按键位掩码
     */
    @Override
    protected void dispatchKeys(int keys) {
        // Branches are tried in a fixed order and only the first match runs: disconnected, quit
        // dialog, then for non-back keys the deal prompt, info panel, phrase menu, hosting key,
        // gang notice, escape notice, results and finally the menu and helper; a back key goes to
        // resetTable.
        System.out.println("inputinputinput");

        try {

            // While disconnected, confirm reconnects and back exits; any other key falls through
            // to the normal handling.
            if (!GameBridge.isReady()) {
                if ((keys & 0x10) != 0) {
                    // 确认键：重新连接
                    message = "正在重新连接服务器，请稍候...";
                    GameBridge.reconnect();
                    return;
                }
                if ((keys & 0x40) != 0 || (0x10000 & keys) != 0) {
                    // 返回键：退出游戏
                    MJMidletBase.instance.exitGame();
                    return;
                }
            }

            if (game.quitConfirm) {

                // 退出确认窗口

                if ((keys & 4) != 0) {
                    // Keys 4 and 8 each flip quitChoice between 0 (leave) and 1 (stay), so a mask
                    // holding both leaves it unchanged.
                    game.quitChoice = 1 - game.quitChoice;
                }
                if ((keys & 8) != 0) {
                    game.quitChoice = 1 - game.quitChoice;
                }
                if ((keys & 0x10) != 0) {
                    if (game.quitChoice == 0) {

                        game.phraseMenu.setVisible(false);

                        DataCodec.getInstance().handler.leaveRoom();
                    } else {
                        game.quitConfirm = false;
                    }
                }
            } else if ((keys & 0x40) == 0 && (0x10000 & keys) == 0) {

                // Only confirm with optionFirst enters turn state 60, but either answer clears
                // dealPending.
                if (game.dealPending) {
                    if ((keys & 0x10) != 0) {
                        if (selectedOption == optionFirst) {
                            game.turnController().enterState(60);

                            game.dealPending = false;
                        } else {
                            game.dealPending = false;
                        }
                    } else if ((keys & 4) != 0) {
                        System.out.println("inputinputinput11111");
                        // Keys 4 and 8 both toggle between optionFirst (0) and optionSecond (1),
                        // e.g. 0 → 1 → 0 on repeated presses.
                        if (selectedOption > 0) {
                            selectedOption = optionFirst;
                        } else {
                            selectedOption = optionSecond;
                        }
                    } else if ((keys & 8) != 0) {
                        System.out.println("inputinputinput222");
                        if (selectedOption == 0) {
                            selectedOption = optionSecond;
                        } else {
                            selectedOption = optionFirst;
                        }
                    }
                } else if (game.infoShown) {
                    System.out.println("inputinputinput333333");

                    // minTile cycles through 0–3 with wrap-around: key 1 from 0 gives 3, key 2
                    // from 3 gives 0.
                    if ((keys & 1) != 0) {
                        --TurnController.minTile;
                        if (TurnController.minTile < 0) {
                            TurnController.minTile = 3;
                        }
                    }

                    if ((keys & 2) != 0) {
                        ++TurnController.minTile;
                        if (TurnController.minTile > 3) {
                            TurnController.minTile = 0;
                        }
                    }

                    if ((keys & 0x10) != 0) {
                        game.infoShown = false;
                    }
                } else if (game.phraseMenu.isVisible()) {
                    // handleKeys returns -1 until a phrase is chosen; choosing the last entry only
                    // closes the menu, and any other entry sends an eight-byte header plus the
                    // coloured user name and phrase.
                    int phrase = game.phraseMenu.handleKeys(keys);
                    if (phrase != -1) {
                        game.phraseMenu.setVisible(false);

                        // 通过服务器发送所选快捷短语
                        if (phrase != MessageMenu.phrases.length - 1) {
                            GameBridge.sendData(new byte[8],
                                    "{color:FFFFFF}" + "["
                                            + DataCodec.getInstance().userName
                                            + "]{/color}说:"
                                            + MessageMenu.phrases[phrase]);
                        }
                    }
                } else if ((keys & 0x400) != 0) {
                    // 对局进行中切换托管，否则忽略
                    if (!game.gameEnded && game.phase == 3) {
                        // The key toggles hosting in either direction, and menu entries 0 and 1
                        // are set to mirror the new value.
                        game.hosting = (!game.hosting);
                        game.turnController().entrustCount = 0;

                        game.menuRenderer.setEnabled(0, !game.hosting);
                        game.menuRenderer.setEnabled(1, game.hosting);

                        // 通知服务器托管状态
                        SaveState p = new SaveState();
                        p.progress.command = 8888;
                        p.progress.param = 59;

                        p.progress.extra = game.hosting ? 1 : 0;

                        game.sendPacket(p);

                        if (game.seats[3].tingDeclared == 0) {
                            if (game.hosting) {
                                DataCodec.getInstance().handler.sendStatus(0, 5);
                            } else {
                                DataCodec.getInstance().handler.sendStatus(1, 4);
                            }
                        }
                    }
                } else if (game.hasGang && (keys & 0x10) != 0) {
                    game.hasGang = false;
                } else if (game.escapeShown && (keys & 0x10) != 0) {
                    game.escapeShown = false;
                } else if (game.phase == 4 && (keys & 0x10) != 0) {
                    // 开始新一局
                    game.dealerSeat = game.rules.getTurn();

                    game.clearRound();
                    game.resetTurnState();

                    game.phase = 1;
                    game.seats[0].names[0] = null;
                    game.seats[1].names[0] = null;
                    game.seats[2].names[0] = null;
                    game.seats[3].names[0] = null;

                    game.scoresA = null;
                    game.winFlagsA = null;
                    game.loseFlagsA = null;
                    game.drawFlagsA = null;
                    game.coinAmounts = null;
                    game.playerIds = null;

                    game.turnController().setState(1);
                } else {
                    // Key 2 opens the menu (turn state 6) and stores the previous state in the
                    // menu row; a mask holding both 2 and 1 opens it and then closes it again in
                    // the block below.
                    if ((keys & 2) != 0) {
                        System.out.println("inputinputinput4444444444444444");
                        // 将当前状态保存在菜单数据中并打开菜单
                        if (game.turnController().state == 6) {
                            System.out
                                    .println("inputinputinput44444444444444441111111111111111");
                            // 菜单已打开，忽略
                            return;
                        }
                        int savedState = game.turnController().state;
                        game.turnController().setState(6);

                        game.menuRenderer.setLastIndex(savedState);
                        game.menuRenderer.setFocused(true);
                    }

                    // Key 1 closes the menu only while in state 6 and gives the saved state back
                    // to the local helper.
                    if ((keys & 1) != 0
                            && game.turnController().state == 6) {
                        // 关闭菜单并恢复保存的状态
                        int savedState = game.menuRenderer.getLastIndex();
                        game.menuRenderer.setFocused(false);

                        game.localSeat().helper.setState(savedState);
                    }

                    // The helper receives every key mask that reaches this branch, after the menu
                    // handling.
                    game.localSeat().helper.onKeyState(keys);
                }
            } else {
                // 返回键：关闭菜单并离开牌桌
                game.phraseMenu.setVisible(false);
                // A back key outside the quit dialog closes the phrase menu and the info panel and
                // leaves the table.
                game.infoShown = false;
                GameBridge.resetTable();
            }
        } catch (Exception e) {
            // An exception is printed and the rest of this key set is dropped.
            e.printStackTrace();
        }

    }

    @Override
    public void onViewShown() {
    }

    @Override
    public void updateGame() {
    }

    /**
     * 将状态代码交给牌桌渲染器显示。
     */
    @Override
    public void onStatus(int status) {
        hud.showStatus(status);
    }

    /**
     * 重置本局，回到准备阶段。
     */
    public void resetRound() {
        // dealerSeat is taken from rules.getTurn after the round is cleared; paused is set, so
        // onEvent drops packets until onReset starts the round and clears it.
        game.dealerSeat = -1;
        game.dealerSeat = game.rules.getTurn();
        game.clearRound();
        // When the phase was not 1 the turn state is reset here and again below; from phase 1 it
        // is reset once.
        if (game.phase != 1) {
            game.resetTurnState();
        }
        game.phase = 1;
        paused = true;
        game.resetTurnState();
        game.phase = 1;
        game.seats[0].names[0] = null;
        game.seats[1].names[0] = null;
        game.seats[2].names[0] = null;
        game.seats[3].names[0] = null;
    }

    /**
     * 有玩家离开牌桌。
     *
     * @param leftSeat 离开玩家的座位号
     */
    @Override
    public void onPlayerLeft(int leftSeat) {
        int i = 0;
        // Only seats 0–2 lose their names, because seat 3 is the local player, who is still
        // present.
        game.leftSeat = leftSeat;
        game.seats[0].names[0] = null;
        game.seats[1].names[0] = null;
        game.seats[2].names[0] = null;
        game.turnController().entrustCount = 0;
        BoardRenderer.waiting = false;
        game.dealerSeat = -1;
        game.dealerSeat = game.rules.getTurn();
        game.clearRound();
        // The escape notice appears only if a round had begun; the text depends on the mapped
        // seat, and seat 3 gets none.
        if (game.phase != 1) {
            // 对局中途有人离开时提示
            game.escapeShown = true;
            game.gameOverTime = (int) System.currentTimeMillis();
            if (TableUtil.mapSeat(game.leftSeat) == 0) {
                MahjongTable.statusText = "左边的玩家逃走了";
            } else if (TableUtil.mapSeat(game.leftSeat) == 1) {
                MahjongTable.statusText = "你的对家逃走了";
            } else if (TableUtil.mapSeat(game.leftSeat) == 2) {
                MahjongTable.statusText = "右边的玩家逃走了";
            }
        }
        game.phase = 1;
        paused = true;
        // Server slots 0–3 are checked, and if the one mapped to the local seat is not active and
        // is ready, the method returns without resetting the turn state.
        RecordList players = DataCodec.getInstance().handler.currentContainer();
        for (; i < 4; i++) {
            Slot slot = players.findById(i);
            if (slot != null && !slot.isActive() && TableUtil.mapSeat(slot.subId) == 3 && slot.ready) {
                return;
            }
        }
        game.resetTurnState();
    }

    /**
     * 清空牌桌显示。
     */
    public void clearTable() {
        // Timers and seat names are cleared without changing the phase or the paused flag.
        game.countdown.resetTimers();
        game.dealerSeat = -1;
        game.seats[0].names[0] = null;
        game.seats[1].names[0] = null;
        game.seats[2].names[0] = null;
        game.seats[3].names[0] = null;
    }

    @Override
    public void onHardwareEvent() {
    }

    /**
     * 重连失败时显示提示。
     */
    @Override
    public void onReconnectFailed() {
        // Shown by render while the bridge is not ready; confirm then retries through
        // dispatchKeys.
        message = "重连失败，按OK重新连接服务器，按0键返回!";
    }

    /**
     * 恢复对局。
     */
    @Override
    public void onReset() {
        // Pairs with resetRound and onPlayerLeft: this starts the round and lets onEvent pass
        // packets again.
        game.startRound();
        paused = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * 断线时显示提示。
     */
    @Override
    public void onConnectionLost() {
        message = "你已断线，请检查网络，按OK重新连接服务器，按0退出游戏!";
    }

    @Override
    public void onIdleEvent() {
    }

    /**
     * 弹出退出确认。
     */
    @Override
    public void onLayout() {
        // Only raises the quit dialog, which the touch and key handlers then take over.
        game.quitConfirm = true;
    }

    /**
     * 重置本局。
     */
    @Override
    public void onLoad() {
        resetRound();
    }

    @Override
    public void onRoomEvent() {
    }

    /**
     * 显示玩家的聊天气泡。
     */
    @Override
    public void onChat(Slot sender, Slot receiver, String message) {
        // The bubble belongs to the sender's mapped seat; the flag is false only when there is no
        // receiver.
        int m = TableUtil.mapSeat(sender.subId);

        if (receiver == null) {
            hud.bubbles[m].setText(message, false);
        } else if (m == 3) {
            hud.bubbles[m].setText(message, true);
        } else {
            hud.bubbles[m].setText(message, true);
        }
    }

    /**
     * 处理服务器事件；暂停时忽略。
     */
    @Override
    public synchronized void onEvent(SaveState progress) {
        // Synchronized like render, so a packet is never applied while a frame of this screen is
        // being drawn.
        if (!paused) {
            game.onPacket(progress);
        }
    }

    /**
     * 对局结束：保存结算数据，上传积分并更新金币。
     */
    @Override
    public void onRoundResult(byte[][] playerIds, int[] score, int[] winFlags, int[] loseFlags, int[] drawFlags,
                          byte[][] coinAmounts) {
        // Results are stored even after the game has ended, so the results screen always has the
        // newest data.
        game.playerIds = playerIds;
        game.scoresA = score;
        game.winFlagsA = winFlags;
        game.loseFlagsA = loseFlags;
        game.drawFlagsA = drawFlags;
        game.coinAmounts = coinAmounts;

        // The score upload and coin update run only while gameEnded is false.
        if (!game.gameEnded) {

            // myIndex starts as the current seat and is replaced by the entry whose ID matches the
            // local user; playerIds needs six entries for the prints below, and userIds has room
            // for six.
            myIndex = GameBridge.getCurrentSeat();
            for (int i = 0; i < playerIds.length; i++) {
                userIds[i] = BitmapUtil.bytesToInt(playerIds[i]);

                if (userIds[i] == Integer.parseInt(GameMIDletBase.userId)) {
                    myIndex = i;
                }
            }
            // Points are score × scoreRate; the upload runs on its own thread and this method does
            // not wait for it.
            String points = Integer.toString(score[myIndex] * GameMIDletBase.scoreRate);
            ScoreUploader p = new ScoreUploader(this,
                    GameMIDletBase.userId, points);
            p.start();

            System.out
                    .println("cy8888888888888--------------oid----------------------"
                            + BitmapUtil.bytesToInt(playerIds[0]));
            System.out
                    .println("cy8888888888888--------------oid----------------------"
                            + BitmapUtil.bytesToInt(playerIds[1]));
            System.out
                    .println("cy8888888888888--------------oid----------------------"
                            + BitmapUtil.bytesToInt(playerIds[2]));

            System.out
                    .println("cy8888888888888--------------oid----------------------"
                            + BitmapUtil.bytesToInt(playerIds[3]));

            System.out
                    .println("cy8888888888888--------------oid----------------------"
                            + BitmapUtil.bytesToInt(playerIds[4]));

            System.out
                    .println("cy8888888888888--------------oid----------------------"
                            + BitmapUtil.bytesToInt(playerIds[5]));
            System.out.println("cy8888888888888更新积分-----------------------------------="
                    + score[0]);
            System.out.println("cy8888888888888更新积分-----------------------------------="
                    + score[1]);
            System.out.println("cy8888888888888更新积分-----------------------------------="
                    + score[2]);

            System.out.println("cy8888888888888更新积分-----------------------------------="
                    + score[3]);
            // 更新游戏中剩余的金币
            int coinsLeft = Integer.parseInt(GameMIDletBase.coins) + score[myIndex]
                    * GameMIDletBase.scoreRate;
            // Coins are clamped at zero, e.g. coins "25", score -3 and rate 10 give -5, stored as
            // "0".
            if (coinsLeft < 0) {
                GameMIDletBase.coins = "0";
            } else {
                GameMIDletBase.coins = Integer.toString(coinsLeft);
            }
        }

        // Results move the table to phase 4, switch hosting off and restore menu entry 0.
        game.phase = 4;
        game.hosting = false;
        game.turnController().entrustCount = 0;
        game.menuRenderer.setEnabled(1, false);
        game.menuRenderer.setEnabled(0, true);
        // The menu row closes first: while it holds focus, setState only stores the state in it.
        game.menuRenderer.setFocused(false);
        game.turnController().setState(9);

        // The sound uses the score at the bridge's current seat, not myIndex; a score of zero or
        // less plays the lose sound.
        if (score[GameBridge.getCurrentSeat()] > 0) {
            MahjongTable.playSound("MaJiang/sound/win.mp3");
        } else {
            MahjongTable.playSound("MaJiang/sound/lose.mp3");
        }

        // Every seat's flag is reset, so the next round starts with none set.
        for (int i = 0; i < 4; i++) {
            game.seats[i].fanCount = 0;
        }
    }
}
