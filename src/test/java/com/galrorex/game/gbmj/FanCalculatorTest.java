/*
 * Checks the hand rules and fan scoring of FanCalculator for seat 3 on a MahjongTable that has no
 * screen and is built by hand. setUp gives each test fresh seats, an empty deck filled by the
 * rules, and a reset dealer count. The helpers set up a case in order: hand() replaces seat 3's
 * tiles, then discard() or draw() records the last event, and then the rules are queried.
 * assertFans compares the named fans and the total that evaluateHand reports. The last test pins
 * the sequence RandomGen produces.
 */
package com.galrorex.game.gbmj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import com.galrorex.game.mj.analysis.HandAnalyzer;
import com.galrorex.game.mj.analysis.PlayerState;
import com.galrorex.game.mj.analysis.ResultInfo;
import com.galrorex.game.mj.logic.RandomGen;
import com.galrorex.game.mj.logic.TileList;
import com.galrorex.game.mj.logic.TileUtil;
import com.galrorex.game.mj.table.MahjongTable;
import com.galrorex.game.mj.table.RoundState;

/**
 * The hand rules (HandAnalyzer) and the fan count (FanCalculator) on a table whose own seat is 3,
 * dealer 0, prevailing wind east and seat wind south. Tiles are suit * 100 + rank.
 */
public class FanCalculatorTest {
    /**
     * Under test; bound to the table in setUp, so each test's hand and last-event fields are what
     * it reads.
     */
    private FanCalculator rules;
    private MahjongTable table;

    /**
     * Runs before each test, so seats, deck and HandAnalyzer's static dealer count start fresh and
     * no test leaks state into the next.
     */
    @Before
    public void setUp() throws Exception {
        // MahjongTable's constructor builds its screen widgets, so the table is allocated bare
        // and given the fields the rules read.
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        // allocateInstance creates the object without running any constructor, so every field
        // starts null or zero until it is assigned below.
        table = (MahjongTable) ((sun.misc.Unsafe) f.get(null)).allocateInstance(MahjongTable.class);
        table.seats = new RoundState[4];
        for (int i = 0; i < 4; i++) {
            // Each RoundState is built with the table, so the seats exist before the rules read
            // seat 3's hand, melds or flags.
            table.seats[i] = new RoundState(table);
        }
        table.deck = new TileList();
        table.dealerSeat = 0;
        // A static field, so it has to be reset here; otherwise a count left by an earlier test
        // would carry into this one.
        HandAnalyzer.dealerChanges = 0;
        rules = new FanCalculator();
        rules.setTable(table);
        // setTable comes first so that fillDeck fills the deck of the table this test's rules will
        // read.
        rules.fillDeck(table.deck);
    }

    /**
     * Reuses seat 3's own TileList instead of building a new one, so draw() and the rules see
     * these tiles; insertSorted keeps it sorted whatever order the arguments come in.
     */
    private TileList hand(int... tiles) {
        TileList h = table.seats[3].seatHand;
        h.clear();
        for (int t : tiles) {
            h.insertSorted(t);
        }
        return h;
    }

    /** Seat 0 has just discarded t. */
    private void discard(int t) {
        // With currentSeat 0 and the tile at the end of seat 0's discard pile, evaluateHand and
        // canWin treat t as a discard claimed from seat 0.
        table.lastEventType = 10;
        table.lastActionType = 0;
        table.currentSeat = 0;
        table.seats[0].discardPile.addTile(t, false);
    }

    /** Seat 3 has just drawn t (appended unsorted, as the table does). */
    private void draw(int t) {
        table.lastEventType = 9;
        table.lastActionType = 0;
        table.currentSeat = 3;
        // Appending rather than inserting puts the drawn tile last, as in a 14-tile hand before
        // its discard, which the self-kong test relies on.
        table.seats[3].seatHand.addTile(t, false);
    }

    /**
     * Only the first three tile slots are set, so the meld is a triplet of tile; kind and fromSeat
     * are passed through unchanged.
     */
    private static PlayerState meld(int kind, int tile, int from) {
        PlayerState m = new PlayerState();
        m.kind = kind;
        m.tile = m.tiles[0] = m.tiles[1] = m.tiles[2] = tile;
        m.fromSeat = from;
        return m;
    }

    /**
     * Turns the raw Vector a collect* method fills into a List that assertEquals can compare with
     * list(...).
     */
    private static List<Integer> ints(Vector v) {
        List<Integer> out = new ArrayList<Integer>();
        for (Object o : v) {
            out.add((Integer) o);
        }
        return out;
    }

    private static List<Integer> list(Integer... xs) {
        List<Integer> out = new ArrayList<Integer>();
        Collections.addAll(out, xs);
        return out;
    }

    /** Scores seat 3 winning with tile (-1 = self-drawn); checks the total and the fans. */
    private void assertFans(int tile, int total, String... fans) {
        Vector got = new Vector();
        // evaluateHand returns the total (0 when the tile does not win), and that is checked
        // before the fan names.
        assertEquals(total, rules.evaluateHand(3, tile, got, new Vector()));
        List<String> names = new ArrayList<String>();
        for (Object o : got) {
            names.add(((ResultInfo) o).message + " " + ((ResultInfo) o).code);
        }
        List<String> want = new ArrayList<String>();
        Collections.addAll(want, fans);
        Collections.sort(names);
        Collections.sort(want);
        assertEquals(want, names);
    }

    /**
     * Runs 101-103, 204-206 and 307-309, the pair 305-305, and the partial run 302-303, so the
     * hand waits on 301 or 304.
     */
    private static final int[] READY = {101, 102, 103, 204, 205, 206, 307, 308, 309, 302, 303, 305, 305};

    @Test
    public void readyHandWinsOnlyOnItsWaits() {
        hand(READY);
        discard(306);
        List<Integer> waits = new ArrayList<Integer>();
        // Tries every tile in TileUtil.ALL_TILES order, so the expected list is in that order as
        // well.
        for (int t : TileUtil.ALL_TILES) {
            if (rules.canWin(t)) {
                waits.add(t);
            }
        }
        assertEquals(list(301, 304), waits);
        // 306 does not complete 302-303, so evaluateHand scores it as 0, which means no win.
        assertEquals(0, rules.evaluateHand(3, 306, new Vector(), new Vector()));
    }

    @Test
    public void tingNeedsOneDiscardToBeReady() {
        // READY plus 401: discarding 401 leaves a 13-tile hand that is ready, so 401 is the only
        // ting discard.
        hand(101, 102, 103, 204, 205, 206, 307, 308, 309, 302, 303, 305, 305, 401);
        assertTrue(rules.canTing(table.seats[3].seatHand));
        Vector out = new Vector();
        assertTrue(rules.collectTingDiscards(table.seats[3].seatHand, out));
        assertEquals(list(401), ints(out));

        // Two loose honours and a single 305: the test asserts that no one discard leaves a ready
        // hand.
        hand(101, 102, 103, 204, 205, 206, 307, 308, 309, 302, 303, 305, 401, 402);
        assertFalse(rules.canTing(table.seats[3].seatHand));
        assertFalse(rules.collectTingDiscards(table.seats[3].seatHand, out));
        // Winning draws in two suits (105, 305) still list the discard once per held copy.
        hand(101, 102, 103, 201, 202, 203, 301, 302, 303, 105, 105, 305, 305, 401);
        assertTrue(rules.collectTingDiscards(table.seats[3].seatHand, out));
        assertEquals(list(401), ints(out));
    }

    @Test
    public void claimsOnADiscard() {
        // Pairs of tiles near each other in suit 1, three 107s, 203-204, two 306s and single
        // honours: enough to test chow, pong and kong separately.
        TileList h = hand(101, 102, 104, 105, 107, 107, 107, 203, 204, 306, 306, 401, 402);
        Vector out = new Vector();
        // 103 makes three chows: 101-102-103, 102-103-104 and 103-104-105. Each is listed by the
        // lower of its two hand tiles, giving 101, 102 and 104.
        assertTrue(rules.collectChows(h, 103, out));
        assertEquals(list(101, 102, 104), ints(out));
        // out is refilled and not appended to: 202 can only make 202-203-204, so the list is just
        // 203.
        rules.collectChows(h, 202, out);
        assertEquals(list(203), ints(out));
        // 205 makes 203-204-205; 204-205-206 needs a 206, which is not in the hand, so only 203 is
        // listed.
        rules.collectChows(h, 205, out);
        assertEquals(list(203), ints(out));
        assertFalse(rules.canChow(h, 401));
        // 306 has no 304, 305, 307 or 308 in the hand to build a run with.
        assertFalse(rules.canChow(h, 306));

        // Pongs need two matching tiles in the hand: 306 and 107 have them, the single 401 and the
        // missing 103 do not.
        assertTrue(rules.collectPongs(h, 306, out));
        assertEquals(list(306), ints(out));
        assertTrue(rules.canPong(h, 107));
        assertFalse(rules.canPong(h, 401));
        assertFalse(rules.canPong(h, 103));

        // A kong on a discard needs three copies in the hand, so 107 qualifies and the pair of
        // 306s does not.
        assertTrue(rules.collectKongs(h, 107, out));
        assertEquals(list(107), ints(out));
        assertFalse(rules.canKong(h, 306));
        assertFalse(rules.canKong(h, 401));
    }

    @Test
    public void selfKongFromFourInHandOrAnAddedPong() {
        hand(101, 102, 104, 105, 107, 107, 107, 107, 203, 204, 306, 401, 402, 206);
        // A three-tile meld of 206 with one more 206 in the hand is the added-pong case; the four
        // 107s in the hand are the concealed case.
        table.seats[3].melds.addElement(meld(2, 206, 0));
        Vector out = new Vector();
        assertTrue(rules.canSelfKong(table.seats[3].seatHand, table.seats[3].melds));
        assertTrue(rules.collectSelfKongs(table.seats[3].seatHand, table.seats[3].melds, out));
        assertEquals(list(107, 206), ints(out));

        // The fourth copy drawn last (unsorted) is still offered once.
        hand(101, 102, 103, 107, 107, 107, 204, 205, 206, 302, 303, 304, 405);
        draw(107);
        // An empty melds Vector, so only the four 107s in the hand can be offered.
        rules.collectSelfKongs(table.seats[3].seatHand, new Vector(), out);
        assertEquals(list(107), ints(out));
    }

    @Test
    public void kongAfterTingIsJudgedOnTheHand() {
        // Ready on 401/405 with or without the three 101s: the kong keeps the ting.
        TileList h = hand(101, 101, 101, 202, 203, 204, 305, 306, 307, 401, 401, 405, 405);
        // Once the ting is declared, canKong has to agree with canKongAfterTing: a kong is allowed
        // only if the hand left over is still ready.
        table.seats[3].tingDeclared = 1;
        assertTrue(rules.canKongAfterTing(h, 101));
        assertTrue(rules.canKong(h, 101));
        // Ready on 203 only with the 101s split into pair and runs: the kong breaks the ting.
        h = hand(101, 101, 101, 102, 102, 103, 103, 104, 108, 108, 108, 202, 204);
        // Taking the three 101s out would destroy the only shape that waits on 203, so the kong is
        // refused under ting.
        assertFalse(rules.canKong(h, 101));
        table.seats[3].tingDeclared = 0;
        // With no ting declared, three 101s in the hand are enough for a kong.
        assertTrue(rules.canKong(h, 101));
    }

    @Test
    public void honourSets() {
        TileList h = hand(401, 402, 403, 405, 406, 407, 101, 102, 103, 104, 105, 106, 107);
        Vector out = new Vector();
        assertTrue(rules.canHonorSet(h));
        assertTrue(rules.collectHonorSets(h, out));
        // Holds 401-402-403 and 405-406-407, and each set is listed by its lowest tile.
        assertEquals(list(401, 405), ints(out));
        // Two tiles each from 401-403 and 405-407, with no complete set of three.
        h = hand(401, 402, 405, 406, 101, 102, 103, 104, 105, 106, 107, 108, 109);
        assertFalse(rules.canHonorSet(h));
    }

    @Test
    public void plainWinsOnADiscardAndSelfDrawn() {
        hand(READY);
        discard(304);
        // 13 = 8 + 2 + 2 + 1; the runs 101-103, 204-206 and 307-309 make the 花龙.
        assertFans(304, 13, "花龙 8", "门前清 2", "平和 2", "无字 1");

        // Cleared so that seat 0's earlier discard does not remain as the last discard before the
        // self-drawn case.
        table.seats[0].discardPile.clear();
        hand(READY);
        draw(304);
        // -1 asks about a self-drawn win on the tile draw() just appended.
        assertTrue(rules.canWin(-1));
        // 不求人 holds 自摸 and 门前清.
        assertFans(-1, 15, "花龙 8", "不求人 4", "平和 2", "无字 1");
    }

    @Test
    public void flowersAddTheirCount() {
        hand(READY);
        discard(304);
        // A total of 13 for the hand plus 3 flowers gives 16, and the flowers appear as their own
        // fan entry with the count as its value.
        table.seats[3].flowerCount = 3;
        table.seats[3].fanCount = 1;
        assertFans(304, 16, "花龙 8", "门前清 2", "平和 2", "无字 1", "花牌 3");
    }

    @Test
    public void specialForms() {
        hand(101, 101, 105, 105, 203, 203, 207, 207, 302, 302, 309, 309, 401);
        discard(401);
        // Six pairs and a single 401 in hand; the discarded 401 completes the seventh pair.
        assertFans(401, 24, "七对 24");

        hand(101, 109, 201, 209, 301, 309, 401, 402, 403, 404, 405, 406, 407);
        discard(407);
        // One of each terminal and each honour 401-407, with 407 paired by the discard.
        assertFans(407, 88, "十三幺 88");

        hand(101, 101, 101, 102, 103, 104, 105, 106, 107, 108, 109, 109, 109);
        draw(105);
        // 1112345678999 in one suit with a self-drawn 105.
        assertFans(-1, 88, "九莲宝灯 88");
    }

    @Test
    public void eachGroupingStartsWithEveryFanEnabled() {
        // Also seven pairs: the special forms' exclusions must not cost 不求人 and 单钓将 here.
        hand(101, 101, 102, 102, 103, 103, 105, 107, 107, 108, 108, 109, 109);
        draw(105);
        // 69 = 64 + 4 + 1.
        assertFans(-1, 69, "一色双龙会 64", "不求人 4", "单钓将 1");
        // The triplets grouping (一色三节高) comes first and must not cost the runs 一色三同顺.
        hand(101, 101, 102, 102, 102, 103, 103, 103, 107, 108, 109, 109, 109);
        discard(101);
        // 57 = 24 + 24 + 4 + 2 + 2 + 1, with runs 101-103 three times, 107-109, and the pair 109.
        assertFans(101, 57, "清一色 24", "一色三同顺 24", "全带幺 4", "门前清 2", "平和 2", "老少副 1");
        // 一色四同顺 holds 一色三同顺, which no grouping adds to it.
        hand(107, 107, 107, 107, 108, 108, 108, 108, 109, 109, 109, 205, 205);
        discard(109);
        // 54 = 48 + 2 + 2 + 1 + 1: the four 107-109 runs score 一色四同顺 and no 一色三同顺.
        assertFans(109, 54, "一色四同顺 48", "门前清 2", "平和 2", "缺一门 1", "无字 1");
    }

    @Test
    public void everyTerminalOrHonourTripletCounts() {
        // Concealed triplets of 101, 209, 303 and 404 with a single 405 paired by the discard.
        hand(101, 101, 101, 209, 209, 209, 303, 303, 303, 404, 404, 404, 405);
        discard(405);
        // 74 = 64 + 6 + 1×3 + 1: the 101, 209 and 404 triplets each get their own 幺九刻, and the 303
        // triplet gets none.
        assertFans(405, 74, "四暗刻 64", "五门齐 6", "幺九刻 1", "幺九刻 1", "幺九刻 1", "单钓将 1");
    }

    @Test
    public void fourStepsMustKeepOneStep() {
        // Run tops 3,4,7,9 mix steps of 1 and 2: no 一色四步高, and without a 4-5-6 run no 清龙.
        hand(101, 102, 103, 102, 103, 104, 105, 106, 107, 107, 108, 405, 405);
        discard(109);
        // 10 = 6 + 2 + 1 + 1, and neither 一色四步高 nor 清龙 is in the list.
        assertFans(109, 10, "混一色 6", "门前清 2", "老少副 1", "连六 1");
        hand(101, 102, 103, 104, 105, 106, 107, 108, 109, 202, 203, 405, 405);
        discard(204);
        // 19 = 16 + 2 + 1: the runs 101-103, 104-106 and 107-109 make 清龙, and 202-203 takes 204.
        assertFans(204, 19, "清龙 16", "门前清 2", "缺一门 1");
        // Tops 3,5,7,9 (step 2) still score it.
        hand(101, 102, 103, 103, 104, 105, 105, 106, 107, 107, 108, 405, 405);
        discard(109);
        // The check is only ≥ 32, so other fans may add to the total.
        assertTrue(rules.evaluateHand(3, 109, new Vector(), new Vector()) >= 32);
    }

    @Test
    public void knittedFormsNeedTheirShape() {
        // 147 in suit 1, 258 in suit 2 and 369 in suit 3 form the knitted dragon; the 401 pair and
        // 304-305 waiting on 303 complete it.
        hand(101, 104, 107, 202, 205, 208, 303, 306, 309, 401, 401, 304, 305);
        discard(303);
        assertFans(303, 12, "组合龙 12");
        // 305-305-303 or three honours are no run.
        hand(101, 104, 107, 202, 205, 208, 303, 306, 309, 401, 401, 305, 305);
        assertFalse(rules.canWin(303));
        hand(101, 104, 107, 202, 205, 208, 303, 306, 309, 401, 401, 404, 405);
        assertFalse(rules.canWin(403));

        // Five honours and eight knitted tiles once 309 is added, with no two tiles the same.
        hand(401, 402, 403, 405, 407, 101, 104, 107, 202, 205, 208, 303, 306);
        discard(309);
        // Scores as 12 alone, with the knitted shape not counted again as 组合龙.
        assertFans(309, 12, "全不靠 12");
        // 全不靠 takes no pair, the highest tile's included.
        hand(401, 402, 403, 404, 405, 406, 407, 101, 104, 202, 205, 303, 306);
        assertFalse(rules.canWin(407));
    }

    @Test
    public void randomGenIsParkMiller() {
        // With seed 1 the first value is the multiplier itself, 48271.
        RandomGen.setSeed(1);
        assertEquals(48271, RandomGen.next());
        // i runs from 2 to 9999, which is 9998 calls (values 2 to 9999), so the assertion below
        // checks value 10000.
        for (int i = 2; i < 10000; i++) {
            RandomGen.next();
        }
        assertEquals(399268537, RandomGen.next());
    }
}
