package tvgame.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tvgame.hall.R;

import host.GamePeer;
import host.ScreenSurface;
import host.StandIns;
import host.Tv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;
import standin.GameServer;
import tvgame.net.DataCodec;
import tvgame.net.RoomClient;

/** The table hall (HallView) of a room, driven with the remote against the game stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenSurface.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class HallTest {

    private Tv tv;
    private HallView hall;
    /**
     * The account id the server's seat users are compared with.
     */
    private int me;
    /**
     * Count of rooms this test added, giving ids 4, 5, ... in order.
     */
    private int rooms;
    private final List<GamePeer> others = new ArrayList<>();

    @Before
    public void start() throws Exception {
        Accounts.clear();
        StandIns.startAll();
        // A player ready alone is not joined by bots, unless a test wants a running round.
        StandIns.game.bots.enabled = false;
        me = Accounts.register("hall", "pw", "me", "");
        Accounts.find(me).setCoins(10000);
        // These statics outlive a test; a previous test's names mode or unfinished seat or leave
        // request must not carry over.
        GameMIDletBase.showNames = false;
        GameMIDletBase.seatPending = false;
        GameMIDletBase.leavePending = false;
        tv = Tv.start();
        // The content view's first child holds the screens, and the hall is the second of them;
        // the lookup depends on that index.
        ViewGroup screens = (ViewGroup) ((ViewGroup) tv.activity.findViewById(android.R.id.content)).getChildAt(0);
        hall = (HallView) screens.getChildAt(1);
    }

    @After
    public void stop() {
        for (GamePeer o : others) {
            o.close();
        }
        tv.controller.pause().stop().destroy();
        StandIns.stopAll();
    }

    @Test
    public void enteringARoomDrawsItsTablesAndTheCursorMovesAndPages() throws Exception {
        GameServer.Room room = room(0, 0);
        // A ready player at table 0 seat 0 and a locked table 2 give the screen a ready seat, a
        // plain taken seat and a lock to tell apart; sit returns 0 when the server agrees.
        GamePeer ready = other(room);
        assertEquals(0, ready.sit(0, 0, null, null));
        ready.send(107, new byte[0]);
        GamePeer locker = other(room);
        assertEquals(0, locker.sit(2, 0, null, "1234"));
        enter(3);
        assertEquals(room.name, GameMIDletBase.hallTitle);
        assertEquals(RoomClient.tableCount, client().containers.size());
        // Table 4 stays empty and open, so it is the reference: the wait ends when table 0's seat
        // and table 2's lock both differ from it.
        Bitmap s = awaitScreen(b -> !same(seat(b, 0, 0), seat(b, 4, 0)) && !same(lock(b, 2), lock(b, 4)));
        assertFalse("a seated player is drawn", same(seat(s, 2, 0), seat(s, 4, 0)));
        assertFalse("the ready mark differs from a plain seat", same(seat(s, 0, 0), seat(s, 2, 0)));
        assertTrue("no lock on an open table", same(lock(s, 0), lock(s, 4)));

        // RIGHT moves the cursor from table 0 to 1; DOWN then gives 6 and pages to offset 5, which
        // implies rows of five.
        tv.press("RIGHT");
        assertEquals(1, hall.cursor);
        // The number region is cut before paging, so the wait below sees the first shown table's
        // number change.
        Bitmap number = digit(tv.screen());
        tv.press("DOWN");  // the next page: its table numbers are drawn
        assertEquals(5, hall.scrollOffset);
        assertEquals(6, hall.cursor);
        awaitScreen(b -> !same(number, digit(b)));
        // Table 8 is on the current page; 80 and 100 past its corner land inside it.
        touch(hall.tableLeft(8) + 80, hall.tableTop(8) + 100);
        assertEquals("a tap on a table moves the cursor there", 8, hall.cursor);
    }

    @Test
    public void okOnAFreeSeatSitsDownAtThatTableAndBackLeavesTableThenRoom() throws Exception {
        GameServer.Room room = room(0, 0);
        enter(3);
        // The first OK enters table 0's seats, RIGHT picks seat 1, the second OK sits there.
        tv.press("OK");
        tv.press("RIGHT");
        tv.press("OK");
        assertTrue(tv.await(() -> GameMIDletBase.gameView.getVisibility() == View.VISIBLE, 5000));
        assertEquals(me, room.tables[0].seats[1].user.getId());
        // The sit gives state 4 and currentSeat 1; the hall is state 2, and leaving the room gives
        // 0.
        assertEquals(4, client().getState());
        assertEquals(1, client().currentSeat);

        // The first BACK leaves the table, and the server frees seat 1.
        tv.press("BACK");
        assertTrue("leaving the table shows the hall", tv.await(() -> hall.getVisibility() == View.VISIBLE, 5000));
        assertTrue(tv.await(() -> room.tables[0].seats[1] == null, 5000));
        leaveRoom();
        assertEquals(0, client().getState());
        assertTrue(tv.await(() -> room.occupancy() == 0, 5000));
    }

    @Test
    public void aTakenSeatOfARunningTableIsWatchedWithItsPasswordExceptInANoWatchRoom() throws Exception {
        GameServer.Room room = room(0, 0);
        GameServer.Room noWatch = room(0, 9);
        // The room's running table is locked with 1234; the no-watch room's table is open.
        runningTable(room, "1234");
        runningTable(noWatch, null);
        enter(3);
        // OK, OK on taken seat 0 of the running table asks to watch, and its lock opens the
        // password box.
        tv.press("OK");
        tv.press("OK");
        assertTrue("a locked table asks for its password", base().inputBox.isActive());
        // These keys close the box without a password, as asserted next.
        tv.press("DOWN");
        tv.press("LEFT");
        tv.press("OK");
        assertFalse("cancelled", base().inputBox.isActive());
        // As in aLockedTableAsksForItsPasswordAndAWrongOneIsRefused, 1.1 s pass before the box is
        // opened again.
        tv.idle(1100);
        tv.press("OK");
        assertTrue("asked again", base().inputBox.isActive());
        type("1234");
        // The accepted password gives state 3 and the game view: watching.
        assertTrue(tv.await(() -> client().getState() == 3, 5000));
        assertTrue(tv.await(() -> GameMIDletBase.gameView.getVisibility() == View.VISIBLE, 5000));

        tv.press("BACK");
        assertTrue(tv.await(() -> hall.getVisibility() == View.VISIBLE, 5000));
        leaveRoom();
        // DOWN and OK enter the next room row, the no-watch room.
        tv.press("DOWN");
        tv.press("OK");
        assertTrue(tv.await(() -> hall.getVisibility() == View.VISIBLE && client().getState() == 2, 5000));
        tv.idle(500);
        // There the same OK, OK is refused with a toast and the state stays 2.
        tv.press("OK");
        tv.press("OK");
        tv.idle(300);
        assertTrue(ShadowToast.showedToast("该游戏不允许旁观哦！"));
        assertEquals(2, client().getState());
    }

    @Test
    public void aLockedTableAsksForItsPasswordAndAWrongOneIsRefused() throws Exception {
        GameServer.Room room = room(0, 0);
        assertEquals(0, other(room).sit(0, 0, null, "1234"));
        enter(3);
        tv.press("OK");
        tv.press("RIGHT");
        tv.press("OK");
        assertTrue("the password box opens", base().inputBox.isActive());
        type("9999");
        // The server refuses 9999 with code 794, no seat is taken, and seatPending is cleared so
        // the next try can be sent.
        assertTrue(tv.await(() -> "操作未成功，代码：794".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(room.tables[0].seats[1]);
        assertFalse(GameMIDletBase.seatPending);

        tv.idle(1100);
        tv.press("OK");
        assertTrue(base().inputBox.isActive());
        type("1234");
        assertTrue(tv.await(() -> room.tables[0].seats[1] != null, 5000));
        assertEquals(me, room.tables[0].seats[1].user.getId());
        // The client keeps the MD5 of the typed digits, compared with GamePeer.md5 of the same
        // text.
        assertTrue(Arrays.equals(GamePeer.md5("1234"), client().seatPassword));
    }

    @Test
    public void aTouchedSeatOfALockedTableIsTheSeatItsPasswordTakes() throws Exception {
        GameServer.Room room = room(0, 0);
        assertEquals(0, other(room).sit(0, 2, null, "1234"));
        enter(3);
        tv.press("OK");
        tv.press("RIGHT");  // the keys choose seat 1, a touch then seat 0
        // 18 pixels past seat 0's corner hits the middle of its 36-pixel square; the touch
        // replaces the seat the keys picked.
        touch(hall.seatLeft(0, 0) + 18, hall.seatTop(0, 0) + 18);
        assertTrue("the password box opens", base().inputBox.isActive());
        type("1234");
        assertTrue(tv.await(() -> room.tables[0].seats[0] != null, 5000));
        assertEquals(me, room.tables[0].seats[0].user.getId());
        assertNull(room.tables[0].seats[1]);
    }

    @Test
    public void aTablePasswordLocksTheTableWeSitAt() throws Exception {
        GameServer.Room room = room(0, 0);
        enter(3);
        // Key 3 opens the box for our own table password; typing 5678 and confirming sets
        // passwordSet before we sit.
        tv.press("3");
        type("5678");
        assertTrue(client().passwordSet);
        tv.press("OK");
        tv.press("OK");
        assertTrue(tv.await(() -> room.tables[0].seats[0] != null, 5000));
        GamePeer other = other(room);
        // The server then refuses the other player without the password and seats it with 5678.
        assertEquals(GameServer.DENY_PASSWORD, other.sit(0, 1, null, null));
        assertEquals(0, other.sit(0, 1, "5678", null));
    }

    @Test
    public void goToTableNumberAndAutoSeat() throws Exception {
        GameServer.Room room = room(0, 0);
        assertEquals(0, other(room).sit(13, 0, null, null));
        enter(3);
        // Key 7 opens go-to-table: table 8 is index 7, on the page starting at 5.
        tv.press("7");
        assertTrue(base().inputBox.isActive());
        type("8");
        assertEquals(7, hall.cursor);
        assertEquals(5, hall.scrollOffset);
        tv.press("7");
        type("10");  // 0 is typed in the box, not taken for Back
        assertEquals(9, hall.cursor);
        // Table 10 gives index 9 and the state stays 2: going to a table does not sit.
        assertEquals(2, client().getState());

        // Key 9 auto-seats at a table with a player: table 13, seat 1, beside the peer at seat 0.
        tv.press("9");
        assertTrue("auto-seat joins the table that has a player",
                tv.await(() -> room.tables[13].seats[1] != null, 5000));
        assertEquals(me, room.tables[13].seats[1].user.getId());
        assertTrue(tv.await(() -> GameMIDletBase.gameView.getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void aShortLastRowIsPagedOnRowsByGoToTableAndAutoSeat() throws Exception {
        // GameConfig's layout is static, so it is saved here and restored in finally for the other
        // tests.
        int[] layout = { GameConfig.columns, GameConfig.rows, GameConfig.pageSize };
        // Three columns of two rows: the last row of the 20 tables holds two.
        GameConfig.columns = 3;
        GameConfig.rows = 2;
        GameConfig.pageSize = 6;
        try {
            GameServer.Room room = room(0, 0);
            assertEquals(0, other(room).sit(19, 0, null, null));
            enter(3);
            tv.press("7");
            // Table 19 is index 18. The page starts on a row, 15 (rows begin at 0, 3, ..., 18),
            // not 18, and 15 + 6 = 21 is cut to the 20 tables.
            type("19");
            assertEquals(18, hall.cursor);
            assertEquals("the last page starts on a row", 15, hall.scrollOffset);
            assertEquals(20, hall.visibleEnd);

            // Going back to table 1 pages away; auto-seat then finds the player at index 19 and
            // pages back to the same 15 and 20.
            tv.press("7");
            type("1");
            tv.press("9");
            assertTrue(tv.await(() -> room.tables[19].seats[1] != null, 5000));
            assertEquals(15, hall.scrollOffset);
            assertEquals("no table past the last", 20, hall.visibleEnd);
        } finally {
            GameConfig.columns = layout[0];
            GameConfig.rows = layout[1];
            GameConfig.pageSize = layout[2];
        }
    }

    @Test
    public void quickJoinInAQuickMatchRoomAndATakenSeatIsRefused() throws Exception {
        // Both rooms have mode 5; the first gets a running table at 0, the second is entered
        // later.
        GameServer.Room running = room(5, 0);
        GameServer.Room quick = room(5, 0);
        runningTable(running, null);
        enter(3);
        // In this room OK, OK on a taken seat of the running table is refused with a toast, not
        // watched, and the state stays 2.
        tv.press("OK");
        tv.press("OK");
        assertTrue(tv.await(() -> "该座位现在不能坐下".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(2, client().getState());
        assertFalse(GameMIDletBase.seatPending);
        // The peer runningTable seated can't change tables while its game runs.
        assertEquals("no seat change in a game", GameServer.DENY_PLAYING, others.get(0).sit(1, 0, null, null));

        leaveRoom();
        // A peer waits at quick table 6, seat 2; key 2's quick join must seat us beside it at seat
        // 0.
        assertEquals(0, other(quick).sit(6, 2, null, null));
        tv.press("DOWN");
        tv.press("OK");
        assertTrue(tv.await(() -> hall.getVisibility() == View.VISIBLE && client().getState() == 2, 5000));
        tv.press("2");
        assertTrue("quick join sits by the waiting player", tv.await(() -> quick.tables[6].seats[0] != null, 5000));
        assertEquals(me, quick.tables[6].seats[0].user.getId());
        assertTrue(tv.await(() -> GameMIDletBase.gameView.getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void namesTheInfoPopupAndTheHallMenu() throws Exception {
        GameServer.Room room = room(0, 0);
        assertEquals(0, other(room).sit(1, 0, null, null));
        enter(3);
        Bitmap before = tv.screen();
        // Key 1 shows names: table 1's name strip changes, while empty table 3's stays as it was.
        tv.press("1");
        Bitmap names = awaitScreen(b -> !same(name(before, 1), name(b, 1)));
        assertTrue("no name on an empty seat", same(name(before, 3), name(names, 3)));

        // RIGHT then OK opens the info popup for table 1, detected in the top strip that panel()
        // cuts.
        tv.press("RIGHT");
        Bitmap cursor = tv.screen();
        tv.press("OK");
        // On a one-row page the popup opens above the seat.
        awaitScreen(b -> !same(panel(cursor, 1), panel(b, 1)));

        tv.press("MENU");
        assertTrue(hall.dialog.isShowing());
        // Two DOWNs and OK choose the cancelling button; then MENU, DOWN, OK choose the first
        // button, the auto-seat.
        tv.press("DOWN");  // the first button takes the focus
        tv.press("DOWN");
        tv.press("OK");
        assertFalse(hall.dialog.isShowing());
        assertEquals("已经取消", ShadowToast.getTextOfLatestToast());
        tv.press("MENU");
        tv.press("DOWN");
        tv.press("OK");
        assertTrue("the menu's auto-seat", tv.await(() -> room.tables[1].seats[1] != null, 5000));
        assertEquals(me, room.tables[1].seats[1].user.getId());
    }

    @Test
    public void anotherPlayersArrivalReadyAndDepartureReachTheHall() throws Exception {
        GameServer.Room room = room(0, 0);
        enter(3);
        GamePeer other = other(room);
        assertEquals(0, other.sit(2, 3, null, null));
        // Seat 3 of empty table 4 is the reference: the arrival must differ from it, and the ready
        // mark from both it and the seated picture; after close the seat matches the empty one
        // again.
        Bitmap seated = seat(awaitScreen(b -> !same(seat(b, 4, 3), seat(b, 2, 3))), 2, 3);
        other.send(107, new byte[0]);
        awaitScreen(b -> !same(seat(b, 4, 3), seat(b, 2, 3)) && !same(seated, seat(b, 2, 3)));
        other.close();
        awaitScreen(b -> same(seat(b, 4, 3), seat(b, 2, 3)));
    }

    // ------------------------------------------------------------------------------------------

    private GameMIDletBase base() {
        return tv.activity;
    }

    private RoomClient client() {
        // The RoomClient is the handler the DataCodec singleton holds.
        return DataCodec.getInstance().handler;
    }

    /** A room added to the stand-in after its three own: the first is row 3 of the room list. */
    private GameServer.Room room(int mode, int gameType) {
        // Names are "桌" plus the id; mode and gameType are passed through, with no room password.
        int id = 4 + rooms++;
        return StandIns.game.addRoom(id, "桌" + id, 0, mode, gameType, null);
    }

    /** Logs in through the start menu's login dialog and enters room row of the room list. */
    private void enter(int row) {
        // The login goes by performClick without moving the focus; only the room choice uses the
        // remote.
        GameMIDletBase.menuDialog.findViewById(R.id.menu_login).performClick();
        tv.idle(100);
        AccountsTest.type(base().loginDialog, R.id.login_user_name, "hall");
        AccountsTest.type(base().loginDialog, R.id.login_password, "pw");
        base().loginDialog.findViewById(R.id.login_ok).performClick();
        // The one game of the list (message 10006) opens at once.
        assertTrue("room list", tv.await(() -> GameMIDletBase.serverList.inRoomList, 10000));
        // Each DOWN moves one row down from the first room row.
        for (int i = 0; i < row; i++) {
            tv.press("DOWN");
        }
        tv.press("OK");
        // State 2 with the hall visible marks the room as entered.
        assertTrue("the hall", tv.await(() -> hall.getVisibility() == View.VISIBLE && client().getState() == 2, 10000));
        tv.idle(400);
    }

    /** Back in the hall: the first press may only hide the info popup, then the room is left for the room list. */
    private void leaveRoom() {
        tv.press("BACK");
        if (hall.getVisibility() == View.VISIBLE) {
            tv.press("BACK");
        }
        assertTrue("Back leaves the room for the room list",
                tv.await(() -> GameMIDletBase.serverList.getVisibility() == View.VISIBLE, 5000));
    }

    /** Types digits into the open number box and confirms it. */
    private void type(String digits) {
        // Each character is pressed as a key, so only digits work: keyCode throws on any other
        // character.
        for (char c : digits.toCharArray()) {
            tv.press(String.valueOf(c));
        }
        tv.press("OK");
    }

    private void touch(int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, then 200 ms are idled for the hall to act on it.
        hall.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        tv.idle(200);
    }

    /** Another player ready at table 0 of room (locked with a password): the stand-in's bots take the other seats and the round runs. */
    private void runningTable(GameServer.Room room, String lock) throws Exception {
        // Bots stay on for the rest of the test once enabled, filling the table so the round
        // starts.
        StandIns.game.bots.enabled = true;
        GamePeer o = other(room);
        assertEquals(0, o.sit(0, 0, null, lock));
        o.send(107, new byte[0]);
        assertTrue(tv.await(() -> room.tables[0].playing, 5000));
    }

    private Bitmap awaitScreen(Predicate<Bitmap> shown) throws Exception {
        Bitmap[] last = new Bitmap[1];
        // A screen is taken on each try and the last one kept, so the caller gets the very picture
        // that passed. screen()'s checked exception is rethrown unchecked because BooleanSupplier
        // can't throw.
        assertTrue("the screen shows it", tv.await(() -> {
            try {
                last[0] = tv.screen();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return shown.test(last[0]);
        }, 5000));
        return last[0];
    }

    private Bitmap seat(Bitmap s, int table, int seat) {
        // A 36 by 36 square at the seat's corner, the seat picture the tests compare between
        // tables.
        return Bitmap.createBitmap(s, hall.seatLeft(table, seat), hall.seatTop(table, seat), 36, 36);
    }

    private Bitmap lock(Bitmap s, int table) {
        // The 30 by 30 region, 20 and 13 pixels into the table, where a lock is drawn.
        return Bitmap.createBitmap(s, hall.tableLeft(table) + 20, hall.tableTop(table) + 13, 30, 30);
    }

    private Bitmap name(Bitmap s, int table) {
        // A 50 by 14 strip 39 pixels below seat 0, where its player's name is drawn.
        return Bitmap.createBitmap(s, hall.seatLeft(table, 0), hall.seatTop(table, 0) + 39, 50, 14);
    }

    private Bitmap panel(Bitmap s, int table) {
        // The top 40 rows from seat 0's left edge, as wide as the popup, where the popup shows on
        // a one-row page.
        return Bitmap.createBitmap(s, hall.seatLeft(table, 0), 0, HallView.panelWidth, 40);
    }

    private Bitmap digit(Bitmap s) {
        // The 30 by 20 region at the first table slot where its number is drawn.
        return Bitmap.createBitmap(s, hall.tableLeft(0) + 144, hall.tableTop(0) + 149, 30, 20);
    }

    private static boolean same(Bitmap a, Bitmap b) {
        // sameAs compares size, configuration and every pixel.
        return a.sameAs(b);
    }

    private GamePeer other(GameServer.Room room) throws Exception {
        // Peers are named p0, p1, ... by their order in others and join the room at once.
        GamePeer o = new GamePeer("p" + others.size());
        others.add(o);
        o.join(room.id);
        return o;
    }
}
