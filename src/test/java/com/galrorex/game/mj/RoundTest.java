/*
 * Plays single rounds from start to finish against the server and bots in StandIns, pressing
 * remote-control keys through Tv and checking the MahjongTable of the client under Robolectric.
 * Every test starts and stops the server and account store in start and stop. sitDown logs in,
 * enters a room and sits, and ready starts the round. Tests that need known tiles queue a deal
 * with nextDeal before ready, and then wait on table.phase and the turn controller's state. Some
 * tests also join a second client through GamePeer or read private fields and screen pixels to
 * check what is shown.
 */
package com.galrorex.game.mj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galrorex.game.mj.logic.GameBridge;
import com.galrorex.game.mj.logic.TableUtil;
import com.galrorex.game.mj.render.MessageMenu;
import com.galrorex.game.mj.table.MahjongTable;

import host.GamePeer;
import host.ScreenSurface;
import host.StandIns;
import host.Tv;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Accounts;
import standin.GameServer;
import tvgame.gamebase.GameMIDletBase;
import tvgame.net.DataCodec;

/**
 * One round of mahjong at a table of the stand-in game server: this client on seat 1, bots on the
 * other seats (seat 0 deals the first round). Where a test needs known hands, the bot dealer is
 * given the deal (hands of seats 0-3 by 13, then the wall: the dealer draws the first wall tile and
 * discards it, then seat 3 draws and discards, then this client draws).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenSurface.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class RoundTest {

    /**
     * Tile codes are suit * 100 + rank, so M + 9 is 109; the honours run from 401 to 407, and
     * deal() treats 411-418 as flowers.
     */
    static final int M = 100, P = 300, S = 200, E = 401, SOUTH = 402, W = 403, N = 404, RED = 405, GREEN = 406, WHITE = 407;
    /** No chow, pong or win can come to this hand from one tile. */
    static final int[] LOOSE = {M + 1, M + 5, M + 9, P + 1, P + 5, P + 9, S + 1, S + 5, S + 9, E, E, SOUTH, SOUTH};

    /**
     * Replaced mid-test in aStartEndedInItsTurnLeavesTheNextStartsRoundAlone, so always read this
     * field and do not keep a copy.
     */
    private Tv tv;
    /**
     * Set by sitDown, so tests may read it only after sitting.
     */
    private MahjongTable table;
    /**
     * Set by ready, since the bots' table for "player" is looked up only once the round is under
     * way.
     */
    private GameServer.Table serverTable;

    @Before
    public void start() throws Exception {
        // Servers first, then a single known account with 5000 coins, so the settlement tests can
        // expect 5000 + score * scoreRate.
        StandIns.startAll();
        Accounts.clear();
        Accounts.register("player", "secret", "玩家", "");
        Accounts.find("player").setCoins(5000);
        // The saved email and password are what the start menu's automatic login reads.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_record", Context.MODE_PRIVATE).edit()
                .putString("userEmail", "player").putString("userPwd", "secret").commit();
        tv = Tv.start();
    }

    @After
    public void stop() {
        // Stops the client before the servers so it does not go on to react to their shutdown.
        tv.controller.pause().stop().destroy();
        StandIns.stopAll();
    }

    private void sitDown() {
        sitDown(0, 1);
    }

    /** Automatic login from the start menu, room row of the room list, then seat 0 (the seat offered first) or 1 of the first table. */
    private void sitDown(int row, int seat) {
        // Three DOWNs and OK select the start menu entry that logs in automatically.
        tv.press("DOWN");
        tv.press("DOWN");
        tv.press("DOWN");
        tv.press("OK");
        // The short idle after the list appears gives the screen time to take key presses before
        // DOWN moves to the room row.
        assertTrue("room list", tv.await(() -> GameMIDletBase.roomSelectScreen.gameList.size() > 0, 10000));
        tv.idle(300);
        for (int i = 0; i < row; i++) {
            tv.press("DOWN");
        }
        tv.press("OK");
        // The assertion message calls handler state 2 "in the room".
        assertTrue("in the room", tv.await(() -> DataCodec.getInstance().handler != null
                && DataCodec.getInstance().handler.getState() == 2, 10000));
        // OK opens the first table, with seat 0 selected, and RIGHT moves the choice to seat 1.
        tv.press("OK");
        if (seat == 1) {
            tv.press("RIGHT");
        }
        // OK is pressed up to 6 times, waiting up to 1.2 s after each press, until state 4, then
        // the seat the server gave is checked.
        for (int i = 0; i < 6 && DataCodec.getInstance().handler.getState() != 4; i++) {
            tv.press("OK");
            tv.await(() -> DataCodec.getInstance().handler.getState() == 4, 1200);
        }
        assertEquals(seat, DataCodec.getInstance().handler.currentSeat);
        // Read only now because the game view and its table exist only once the client is seated.
        table = ((MJMidletBase) MJMidletBase.instance).gameView.game;
    }

    /** Ready (OK on the start button); the round runs until this client's first turn or offer. */
    private void ready() {
        // Not asserted: if state 1 never comes, OK is pressed anyway and the phase check below
        // reports the failure.
        tv.await(() -> table.turnController().state == 1, 3000);
        tv.press("OK");
        assertTrue("round started", tv.await(() -> table.phase >= 2, 5000));
        serverTable = StandIns.game.bots.tableOf("player");
    }

    private boolean awaitState(int state, long ms) {
        // Phase 3 is the round in play, which the tests wait for before any turn or key; the state
        // tells which step the turn controller is on.
        return tv.await(() -> table.phase == 3 && table.turnController().state == state, ms);
    }

    /** An offer to claim the last discard (state 4 with a choice). */
    private boolean awaitOffer(long ms) {
        // canPass separates a claim offer from state 4 with no choice in it.
        return tv.await(() -> table.phase == 3 && table.turnController().state == 4 && table.turnController().canPass(), ms);
    }


    /** The deal: seat hands (null = from the rest), the front of the wall, then the rest (flowers in its middle) if full. */
    static List<Integer> deal(int[] seat0, int[] seat1, int[] seat2, int[] seat3, int[] front, boolean full) {
        // 4 copies of the 27 suited tiles plus 401-407 make 136 tiles, and the 8 flowers bring the
        // wall to 144.
        List<Integer> rest = new ArrayList<Integer>();
        for (int copy = 0; copy < 4; copy++) {
            for (int suit = 1; suit <= 3; suit++) {
                for (int rank = 1; rank <= 9; rank++) {
                    rest.add(suit * 100 + rank);
                }
            }
            for (int h = E; h <= WHITE; h++) {
                rest.add(h);
            }
        }
        List<Integer> flowers = new ArrayList<Integer>();
        for (int f = 411; f <= 418; f++) {
            flowers.add(f);
        }
        // Removes each tile a part names once from the pool; a tile not found in rest, such as
        // flower 411, is removed from the flowers instead.
        for (int[] part : new int[][] {seat0, seat1, seat2, seat3, front}) {
            for (int t = 0; part != null && t < part.length; t++) {
                if (!rest.remove(Integer.valueOf(part[t]))) {
                    flowers.remove(Integer.valueOf(part[t]));
                }
            }
        }
        List<Integer> deal = new ArrayList<Integer>();
        for (int[] hand : new int[][] {seat0, seat1, seat2, seat3}) {
            for (int t = 0; t < 13; t++) {
                // A null hand takes 13 tiles from the end of the pool, after every named tile has
                // already been removed, so the named tiles are never dealt twice.
                deal.add(hand != null ? hand[t] : rest.remove(rest.size() - 1));
            }
        }
        for (int t : front) {
            deal.add(t);
        }
        // Without full the wall holds only front, so the round ends as soon as front runs out, as
        // in anEmptyWallIsADrawnGame.
        if (full) {
            // The flowers go halfway into the remaining wall, behind front, so they are not drawn
            // during the first turns.
            rest.addAll(rest.size() / 2, flowers);
            deal.addAll(rest);
        }
        return deal;
    }

    /**
     * Returns false so it can be chained as "await(...) || printTable()": the dump prints only
     * when the await fails, and the assertion still fails.
     */
    private boolean printTable() {
        System.err.println("table: phase " + table.phase + " state " + table.turnController().state + " cur " + table.currentSeat + " deck " + table.deck.size()
                + " hand " + table.seats[3].seatHand.size() + " melds " + table.seats[3].melds.size() + " discards " + table.seats[3].discardPile.size() + " others " + table.seats[0].seatHand.size() + "/" + table.seats[1].seatHand.size() + "/" + table.seats[2].seatHand.size() + " hosting " + table.hosting + " enabled " + Arrays.toString(table.turnController().enabled)
                + " sel " + table.turnController().selectedOption + " claims " + Arrays.toString(table.claimState.seatCounts) + " paused " + ((MJMidletBase) MJMidletBase.instance).gameView.paused);
        return false;
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field inherited from a
        // superclass is not found here.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void aRoundStartsWithDiceDealAndFlowers() {
        int[] mine = Arrays.copyOf(LOOSE, 13);
        // Holding a flower in the hand makes the round start with one replacement draw.
        mine[12] = 411;
        sitDown();
        StandIns.game.bots.nextDeal(deal(null, mine, null, null, new int[] {M + 9, RED, GREEN}, true));
        ready();
        assertTrue("dealt, flowers replaced, play opened, my turn", awaitState(5, 15000));
        assertEquals("the bot on seat 0 deals", 0, TableUtil.unmapSeat(table.dealerSeat));
        assertTrue("dice", table.dieA > 0 && table.dieB > 0 && table.dieC > 0);
        assertEquals("one flower replaced", 1, table.seats[3].flowerCount);
        assertEquals(14, table.seats[3].seatHand.size());
        for (int i = 0; i < 14; i++) {
            assertFalse(table.rules.isFlowerTile(table.seats[3].seatHand.getTile(i)));
        }
        // 53 dealt (four hands of 13 plus the dealer's first draw), 1 flower replacement and 2
        // more turns: 144 - 56 = 88 left.
        assertEquals("drawn: 53 dealt, 1 replacement, 2 turns", 144 - 53 - 1 - 2, table.deck.size());
        // The dealer (server seat 0) and server seat 3 have each discarded once before this
        // client's first turn.
        assertEquals("the dealer's and seat 3's discards", 1, table.seats[TableUtil.mapSeat(0)].discardPile.size());
        assertEquals(1, table.seats[TableUtil.mapSeat(3)].discardPile.size());
    }

    @Test
    public void aRoundThisClientDealsStarts() {
        // Seat 0 with no queued deal, so the bot server makes up the hand itself and this client
        // is the dealer.
        sitDown(0, 0);
        ready();
        assertTrue("dice, deal, my first turn", awaitState(5, 15000) || printTable());
        assertEquals("this client deals", 0, TableUtil.unmapSeat(table.dealerSeat));
        assertTrue("dice", table.dieA > 0);
        assertEquals(14, table.seats[3].seatHand.size());
    }

    @Test
    public void aStartEndedInItsTurnLeavesTheNextStartsRoundAlone() {
        // the dealer discards RED, seat 3 GREEN, this client draws 9m; after its discard the bots' WHITE, WHITE, RED, then its GREEN
        List<Integer> tiles = deal(null, LOOSE, null, null, new int[] {RED, GREEN, M + 9, WHITE, WHITE, RED, GREEN}, true);
        sitDown();
        StandIns.game.bots.nextDeal(tiles);
        ready();
        // The countdown check makes sure the ended table was stopped while its turn timer was
        // still running.
        assertTrue("my turn, its countdown running", awaitState(5, 15000) && table.countdown.hurryCountdown > 0);
        MahjongTable ended = table;
        tv.controller.pause().stop().destroy();
        tv = Tv.start();
        sitDown();
        StandIns.game.bots.nextDeal(tiles);
        ready();
        assertTrue("the next start's turn", awaitState(5, 15000));
        // the ended start's countdown, had it gone on, runs out in this turn
        int deck = table.deck.size();
        // Makes the old table's timer about to run out; if it were still hooked up, a tile would
        // be discarded or drawn for this seat and the deck size would change.
        ended.countdown.hurryCountdown = 2;
        tv.idle(3000);
        assertEquals("still my turn: nothing went out for me", deck, table.deck.size());
        tv.press("OK");
        // After this discard the three bots draw and discard, and then this client draws, so the
        // hand is back to 14 with one discard in its pile.
        assertTrue("my discard, then my next turn", tv.await(() -> table.seats[3].discardPile.size() == 1 && table.seats[3].seatHand.size() == 14, 10000) || printTable());
    }

    @Test
    public void drawDiscardAndPongWithTheKeys() {
        // The two 1m make the dealer's 1m discard a pong offer, and the other tiles give no
        // earlier offer.
        int[] mine = {M + 1, M + 1, M + 5, M + 9, P + 1, P + 5, P + 9, S + 1, S + 5, S + 9, SOUTH, W, N};
        sitDown();
        // dealer discards N, seat 3 GREEN, this client draws 9m, seat 2 discards 9p, the dealer 1m
        StandIns.game.bots.nextDeal(deal(null, mine, null, null, new int[] {N, GREEN, M + 9, P + 9, M + 1}, true));
        ready();
        assertTrue("my turn", awaitState(5, 15000));
        // LEFT moves the selection off its starting tile before the discard.
        tv.press("LEFT");
        tv.press("OK");
        assertTrue("discarded", tv.await(() -> table.seats[3].discardPile.size() == 1, 3000));
        // 14 - 1 = 13 after the discard; after the pong, 13 - 2 = 11 and one meld, and after the
        // next discard, 10.
        assertEquals(13, table.seats[3].seatHand.size());
        assertTrue("pong offered on the dealer's 1m", awaitOffer(10000));
        assertEquals(M + 1, table.turnController().lastTile);
        assertEquals("claim countdown", true, table.countdown.actionTimer > 0);
        tv.press("OK");
        assertTrue("pong won: discard", awaitState(5, 5000));
        assertEquals(1, table.seats[3].melds.size());
        assertEquals(11, table.seats[3].seatHand.size());
        tv.press("OK");
        assertTrue(tv.await(() -> table.seats[3].discardPile.size() == 2, 3000));
        assertEquals(10, table.seats[3].seatHand.size());
    }

    @Test
    public void hostingPlaysTheRoundAndTurnsOff() {
        sitDown();
        ready();
        assertTrue(tv.await(() -> table.phase == 3, 15000));
        // Key 4 toggles hosting, so the client plays this seat's turns on its own.
        tv.press("4");
        assertTrue("hosting on", table.hosting);
        assertTrue("plays my turns", tv.await(() -> table.seats[3].discardPile.size() >= 2 || table.phase == 4, 20000));
        if (table.phase == 3) {
            tv.press("4");
            assertFalse("hosting off", table.hosting);
            // my turn or an offer to claim: either waits for the keys
            if (tv.await(() -> table.phase == 3 && (table.turnController().state == 5 || table.turnController().state == 4 && table.turnController().canPass()), 20000)) {
                int state = table.turnController().state, hand = table.seats[3].seatHand.size();
                // After 1.5 s the state and hand size are the same, so nothing was played for the
                // seat.
                tv.idle(1500);
                assertEquals("waits for the keys", state, table.turnController().state);
                assertEquals(hand, table.seats[3].seatHand.size());
                // Hosting goes back on so the round can reach its end without more keys.
                tv.press("4");
            }
        }
        // playerIds set in phase 4 marks the result as received; state 9 is where the turn
        // controller stops for it.
        assertTrue("the round ends", tv.await(() -> table.phase == 4 && table.playerIds != null, 90000) || printTable());
        assertEquals(9, table.turnController().state);
        assertFalse("hosting ends with the round", table.hosting);
    }

    @Test
    public void aWinIsScoredSettledUploadedAndTheDealerPasses() throws Exception {
        // 111m, 222p and 333s as triplets, 456m, and a single 9p waiting for its pair.
        int[] mine = {M + 1, M + 1, M + 1, P + 2, P + 2, P + 2, S + 3, S + 3, S + 3, M + 4, M + 5, M + 6, P + 9};
        sitDown();
        StandIns.game.bots.nextDeal(deal(null, mine, null, null, new int[] {P + 9}, true));
        ready();
        // The dealer draws the first wall tile, 9p, and discards it, which is the winning tile for
        // this hand.
        assertTrue("win offered on the dealer's 9p", awaitOffer(15000));
        tv.press("OK");
        assertTrue("result", tv.await(() -> table.phase == 4 && table.turnController().state == 9 && table.playerIds != null, 10000));
        int score = table.seats[3].roundScore;
        assertTrue("fans scored: " + table.seats[3].history, score > 0 && table.seats[3].history.size() > 0);
        // scoresA is indexed by server seat, so this client's score is at index 1.
        assertEquals(score, table.scoresA[1]);
        // The shown coins and the account balance both become 5000 + score * scoreRate.
        assertEquals(Integer.toString(5000 + score * GameMIDletBase.scoreRate), GameMIDletBase.coins);
        assertTrue("uploaded", tv.await(() -> Accounts.find("player").getWins() == 1, 5000));
        assertEquals(5000 + score * GameMIDletBase.scoreRate, Accounts.find("player").getCoins());

        tv.press("OK");
        assertTrue(tv.await(() -> table.turnController().state == 1, 3000));
        // The dealer did not win, so the deal passes, and server seat 3 deals the next round on
        // both client and server.
        assertEquals("the dealer lost: seat 3 deals", 3, TableUtil.unmapSeat(table.dealerSeat));
        tv.press("OK");
        assertTrue("next round", tv.await(() -> table.phase == 3, 15000));
        assertEquals(3, StandIns.game.bots.dealer(serverTable));
    }

    @Test
    public void aWealthRoomRoundDrawsFromTheServerAndEndsInItsCoins() throws Exception {
        int[] mine = {M + 1, M + 1, M + 1, P + 2, P + 2, P + 2, S + 3, S + 3, S + 3, M + 4, M + 5, M + 6, P + 9};
        // Adds a coin room, reached on row 3 of the room list by sitDown(3, 1).
        StandIns.game.addRoom(4, "财富场", 1, 1, 0, null);
        sitDown(3, 1);
        // the dealer discards N, seat 3 GREEN, this client draws RED and discards it, seat 2 discards 9p
        StandIns.game.bots.nextDeal(deal(null, mine, null, null, new int[] {N, GREEN, RED, P + 9}, true));
        ready();
        assertTrue("my turn", awaitState(5, 15000));
        assertTrue("the table of a room of coins", table.coinRoom);
        // The drawn tile is appended unsorted at index 13, so the server's RED is last in the
        // hand.
        assertEquals("the tile the server deals", RED, table.seats[3].seatHand.getTile(13));
        // 144 - 53 - 2 = 89: the draw from the server is taken from the wall once, with no flower
        // replacement.
        assertEquals("taken once: 53 dealt, 2 turns", 144 - 53 - 2, table.deck.size());
        tv.press("OK");
        assertTrue("win offered on seat 2's 9p", awaitOffer(15000));
        tv.press("OK");
        assertTrue("result", tv.await(() -> table.phase == 4 && table.turnController().state == 9 && table.playerIds != null, 10000));
        int score = table.seats[3].roundScore;
        assertTrue(score > 0);
        // In a coin room the score hint shows the score followed by 金币!!.
        assertEquals(score + "金币!!", MahjongTable.scoreHint);
        assertEquals("settled", Integer.toString(5000 + score * GameMIDletBase.scoreRate), GameMIDletBase.coins);
        for (int i = 0; i < 4; i++) {
            assertFalse("the result names all four players", GameBridge.getPlayerName(i).isEmpty());
        }
    }

    @Test
    public void anEmptyWallIsADrawnGame() {
        sitDown();
        // With full false the wall is just these 5 tiles: the dealer's, seat 3's and this client's
        // draws, then seat 2's and the dealer's, after which the wall is empty.
        StandIns.game.bots.nextDeal(deal(null, LOOSE, null, null, new int[] {RED, GREEN, WHITE, RED, GREEN}, false));
        ready();
        assertTrue("my turn", awaitState(5, 15000));
        tv.press("OK");
        assertTrue("drawn game", tv.await(() -> table.phase == 4 && table.turnController().state == 9 && table.playerIds != null, 10000));
        for (int i = 0; i < 4; i++) {
            // Every one of the four seats gets a draw flag.
            assertEquals(1, table.drawFlagsA[i]);
        }
        assertTrue("uploaded", tv.await(() -> Accounts.find("player").getDraws() == 1, 5000));
        tv.press("OK");
        // In a drawn game the dealer stays on server seat 0.
        assertEquals("the dealer stays", 0, TableUtil.unmapSeat(table.dealerSeat));
    }

    @Test
    public void aPhraseShowsOverMySeat() throws Exception {
        sitDown();
        tv.press("DOWN");
        // DOWN moves to the menu bar, and RIGHT is pressed up to 6 times to reach item 3, the
        // phrase menu.
        for (int i = 0; i < 6 && table.menuRenderer.selected != 3; i++) {
            tv.press("RIGHT");
        }
        tv.press("OK");
        assertTrue("phrases", table.phraseMenu.isVisible());
        int x = (Integer) field(table.phraseMenu, "posX"), y = (Integer) field(table.phraseMenu, "posY");
        // More than 2000 of the 10000 pixels in a 100×100 square at the menu's position match its
        // background colour.
        assertTrue("the phrases' light background", pixels(tv.screen(), x, y, 100, 100, 0xC8E4B9) > 2000);
        tv.press("OK");
        Object[] bubbles = (Object[]) field(field(((MJMidletBase) MJMidletBase.instance).gameView, "hud"), "bubbles");
        // Bubble 3 belongs to this client's own seat, where the first phrase it picked should
        // appear.
        Object bubble = bubbles[3];
        assertTrue("bubble", tv.await(() -> {
            try {
                return (Boolean) field(bubble, "visible") && String.join("", (java.util.Vector<String>) field(bubble, "lines"))
                        .contains(com.galrorex.game.mj.render.MessageMenu.phrases[0]);
            } catch (Exception e) {
                return false;
            }
        }, 3000));
        // a player on seat 0 of the table (room 1, table 0) says a phrase to me alone: the highlight colour
        try (GamePeer other = new GamePeer("other")) {
            other.join(1);
            // sit returns 0 when the other player gets seat 0 of table 0.
            assertEquals(0, other.sit(0, 0, null, null));
            String text = MessageMenu.phrases[1];
            // 10 + 2 × length bytes: an 8-byte target account id, a 2-byte length, and 2 bytes for
            // each UTF-16 char.
            ByteBuffer chat = GamePeer.body(10 + 2 * text.length()).putLong(Accounts.find("player").getId()).putShort((short) text.length());
            for (char c : text.toCharArray()) {
                chat.putChar(c);
            }
            other.send(111, chat);
            // mapSeat turns server seat 0 into the bubble index this client uses for that seat.
            Object said = bubbles[TableUtil.mapSeat(0)];
            assertTrue("bubble", tv.await(() -> {
                try {
                    return (Boolean) field(said, "visible");
                } catch (Exception e) {
                    return false;
                }
            }, 3000));
            tv.idle(300);
            int bx = (Integer) field(said, "x"), by = (Integer) field(said, "y"), bw = (Integer) field(said, "textWidth");
            // For bubbles whose x is past 520 the box is measured leftward, from x - textWidth;
            // the count of pixels in the highlight colour must be above 20.
            assertTrue("highlighted", pixels(tv.screen(), bx > 520 ? bx - bw : bx, by, bw, (Integer) field(said, "boxHeight"), 0x660099) > 20);
        }
    }

    /** Pixels of the screen's rectangle within 24 of rgb in each channel. */
    static int pixels(android.graphics.Bitmap screen, int x, int y, int w, int h, int rgb) {
        int n = 0;
        // The rectangle is clamped to the bitmap, so parts off the screen are skipped and not
        // read.
        for (int i = Math.max(x, 0); i < Math.min(x + w, screen.getWidth()); i++) {
            for (int j = Math.max(y, 0); j < Math.min(y + h, screen.getHeight()); j++) {
                int p = screen.getPixel(i, j);
                // Each channel must differ by less than 24: against 0xC8E4B9, a pixel 0xD0E0B0
                // differs by 8, 4 and 9 and counts.
                if (Math.abs((p >> 16 & 255) - (rgb >> 16 & 255)) < 24 && Math.abs((p >> 8 & 255) - (rgb >> 8 & 255)) < 24
                        && Math.abs((p & 255) - (rgb & 255)) < 24) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void leavingTheTable() throws Exception {
        sitDown();
        ready();
        assertTrue(tv.await(() -> table.phase == 3, 15000));
        // a bot leaves: the escape notice
        StandIns.game.bots.leave(serverTable, 2);
        assertTrue("escape notice", tv.await(() -> table.escapeShown, 3000));
        tv.idle(300);
        assertTrue("its light panel", pixels(tv.screen(), 0, 0, 1280, 720, 0xC8E4B9) > 2000);
        // Server seat 2 is to the right of this client on seat 1, and the status text names that
        // position.
        assertEquals("右边的玩家逃走了", MahjongTable.statusText);
        // The round ends when the bot leaves, so the table goes back to phase 1.
        assertEquals(1, table.phase);
        assertTrue("the notice goes after its 3 s", tv.await(() -> !table.escapeShown, 5000));
        // leaving in a round asks first
        tv.press("OK");
        tv.press("OK");
        // Two OKs start the next round with the seat filled again.
        assertTrue("the next round", tv.await(() -> table.phase == 3, 15000) || printTable());
        tv.press("DOWN");
        // Menu item 5 asks to leave, and while a round is running it opens a confirmation first.
        for (int i = 0; i < 6 && table.menuRenderer.selected != 5; i++) {
            tv.press("RIGHT");
        }
        tv.press("OK");
        assertTrue("confirm dialog", table.quitConfirm);
        tv.press("OK");
        assertTrue("left", tv.await(() -> DataCodec.getInstance().handler.getState() == 0, 3000));
    }

    @Test
    public void aLostConnectionIsShown() throws Exception {
        sitDown();
        ready();
        assertTrue(tv.await(() -> table.phase == 3, 15000));
        StandIns.game.stop();
        // roomReady going false on the client's handler marks the lost connection.
        assertTrue("disconnected", tv.await(() -> !tvgame.net.DataCodec.getInstance().handler.roomReady, 5000));
        tv.idle(300);
        assertTrue(String.valueOf(field(((MJMidletBase) MJMidletBase.instance).gameView, "message")).contains("断线"));
        // the round ended with its last player: OK reconnects to the room's hall, not to a seat of it
        StandIns.game.start();
        tv.press("OK");
        assertTrue(tv.await(() -> DataCodec.getInstance().handler.getState() == 2, 10000));
        tv.idle(500);
        // Checked again after 500 ms, so the client is still in the hall and has not gone on to a
        // seat.
        assertEquals(2, DataCodec.getInstance().handler.getState());
    }

    @Test
    public void aWatcherOfARunningRoundGetsTheStateThisClientSends() throws Exception {
        sitDown();
        StandIns.game.bots.nextDeal(deal(null, LOOSE, null, null, new int[] {RED, GREEN, M + 9}, true));
        ready();
        assertTrue("my turn", awaitState(5, 15000));
        List<Integer> hand = new ArrayList<Integer>();
        // The hand is stored as its size followed by its tiles, and it must appear in the
        // watcher's state in exactly that shape.
        hand.add(table.seats[3].seatHand.size());
        for (int i = 0; i < table.seats[3].seatHand.size(); i++) {
            hand.add(table.seats[3].seatHand.getTile(i));
        }
        // a watcher in RoomClient's wire format: login, join the room, watch the table
        try (GamePeer watcher = new GamePeer("watcher")) {
            watcher.join(serverTable.room.id);
            // The body is 36 bytes: table index, 0, 1, and 33 zero bytes.
            watcher.send(103, GamePeer.body(36).put((byte) serverTable.index).put((byte) 0).put((byte) 1).put(new byte[33]));
            ByteBuffer state;
            do {
                // The watcher skips 208 packets until the little-endian int at offset 7 is 10825.
                state = ByteBuffer.wrap(watcher.next(208)).order(ByteOrder.LITTLE_ENDIAN);
            } while (state.getInt(7) != 10825);
            assertEquals("from this client's seat", 1, state.getInt(19));
            List<Integer> data = new ArrayList<Integer>();
            // The short at offset 35 gives how many ints follow from offset 37, read as unsigned
            // by the & 0xffff.
            for (int i = 0; i < (state.getShort(35) & 0xffff); i++) {
                data.add(state.getInt(37 + i * 4));
            }
            // indexOfSubList finds the size-then-tiles run anywhere in the data.
            assertTrue("my hand in the state", java.util.Collections.indexOfSubList(data, hand) >= 0);
        }
        // The client also restores itself from the 10825 it sent, on its packet loop: the key waits for
        // that (after the first no-op the 10824 is done and its 10825 queued, the second one follows it).
        java.util.concurrent.ExecutorService loop = (java.util.concurrent.ExecutorService) field(DataCodec.getInstance().handler, "gameLoop");
        // get() blocks until that no-op has run on the handler's gameLoop, so the key is pressed
        // only after the tasks the comment above describes.
        loop.submit(() -> { }).get();
        loop.submit(() -> { }).get();
        tv.press("OK");
        assertTrue("the round goes on", tv.await(() -> table.seats[3].discardPile.size() == 1, 3000));
    }
}
