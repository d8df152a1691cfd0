/*
 * Drives the activity from the start menu's auto-login to the room list and into rooms, using key
 * presses and touches through Tv against the StandIns game server, then checks the GameMIDletBase,
 * DataCodec and GameSession state that results. Each test starts a fresh activity with one
 * registered account holding 1500 coins, whose name and password sit in the user_record
 * preferences. The helpers build on each other: login() presses auto-login and waits for the list
 * and coins, inHall() waits until a room is entered, and leaveRoom() goes back to the list. Tests
 * of bad server input stop the StandIns game server and put their own socket or fake HTTP gateway
 * on its port.
 */
package tvgame.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.tvgame.hall.R;

import host.GamePeer;
import host.ScreenSurface;
import host.StandIns;
import host.Tv;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.function.BiFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;
import tvgame.gamebase.GameMIDletBase;
import tvgame.gamebase.PasswordInput;
import tvgame.gamebase.RoomSelectScreen;

/** The lobby: game-server login (socket and HTTP gateway), the room list, refresh, action 2, entering rooms. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenSurface.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class LobbyTest {

    /**
     * Timeout for each tv.await here, read in the same milliseconds as the seed test's arithmetic
     * on System.currentTimeMillis, so ten seconds.
     */
    static final long WAIT = 10000;

    private Tv tv;
    private int userId;

    @Before
    public void start() throws Exception {
        // The account is created after the StandIns services start and before Tv.start; its 1500
        // coins are the value login() waits to see in GameMIDletBase.coins.
        StandIns.startAll();
        Accounts.clear();
        userId = Accounts.register("lobby", "pw1", "Lobby", "");
        Accounts.find(userId).setCoins(1500);
        // These fields are static, so they are reset before each start: lastBackTime 0 gives
        // roomListKeys' double BACK no earlier press, and coins "0" keeps login() from seeing 1500
        // before it is fetched.
        GameMIDletBase.lastBackTime = 0;
        GameMIDletBase.coins = "0";
        DataCodec.ready = false;
        tv = Tv.start();
        // The saved account goes through the started activity's preferences, before any test
        // presses the auto-login button.
        SharedPreferences.Editor prefs = tv.activity.getSharedPreferences("user_record", 0).edit();
        prefs.putString("userEmail", "lobby").putString("userPwd", "pw1").commit();
    }

    @After
    public void stop() {
        tv.controller.pause().stop().destroy();
        StandIns.stopAll();
    }

    private static RoomSelectScreen rooms() {
        return GameMIDletBase.serverList;
    }

    private GameSession client() {
        return GameMIDletBase.getInstance().getClient();
    }

    /**
     * Each test reads the first game; touchesBeforeTheGameListAndOnGameRows appends further
     * references to this same Server.
     */
    private Server game() {
        return (Server) rooms().gameList.elementAt(0);
    }

    /** Moves the focus in the dialog with the key until the button with this id has it, then presses OK. */
    private void choose(Dialog dialog, String key, int id) throws Exception {
        // Presses at most six times, pressing again while nothing has focus; if the button is
        // still not reached, the assertion fails instead of pressing OK on the wrong button.
        for (int i = 0; i < 6 && (dialog.getCurrentFocus() == null || dialog.getCurrentFocus().getId() != id); i++) {
            tv.press(key);
        }
        assertEquals(id, dialog.getCurrentFocus().getId());
        tv.press("OK");
    }

    /** The start menu's automatic login with the saved account. */
    private void pressAutoLogin() throws Exception {
        choose(GameMIDletBase.menuDialog, "DOWN", R.id.menu_auto);
    }

    /** Logs in and waits for the room list of the only game, with the coins fetched. */
    private void login() throws Exception {
        pressAutoLogin();
        // Waiting for the coins as well means later coin checks, such as the 2000-coin room, see
        // the account's 1500 rather than the "0" set in setup.
        assertTrue("the lobby lists the game's rooms", tv.await(() -> rooms().inRoomList && "1500".equals(GameMIDletBase.coins), WAIT));
    }

    private void press(String key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            tv.press(key);
        }
    }

    private boolean inHall() {
        // A room counts as entered when the session's handler is in state 2 and the room list is
        // hidden; the seed test later checks that this state stays 2.
        return tv.await(() -> DataCodec.getInstance().handler.getState() == 2 && rooms().getVisibility() == View.GONE, WAIT);
    }

    /** Back in the table hall leaves the room: the room list shows again and the next room may be entered. */
    private void leaveRoom() throws Exception {
        tv.press("BACK");
        // Both the list's visibility and the session's inRoom flag are awaited, so the next entry
        // does not begin while the client still counts itself in a room.
        assertTrue(tv.await(() -> rooms().getVisibility() == View.VISIBLE && !client().inRoom, WAIT));
    }

    @Test
    public void socketLoginListsTheGameAndItsRooms() throws Exception {
        login();
        // 3 is the socket login's network type; the gateway test expects 2 for the same login.
        assertEquals(3, DataCodec.networkType);
        assertTrue(client().connection instanceof SocketClient);
        // The room list holds the session's own vector of servers, not an equal copy, so a change
        // to one is seen through the other.
        assertSame(client().servers, rooms().gameList);
        assertEquals("麻将", game().name);
        assertEquals(3, game().players.size());
        assertEquals("普通场", ((Player) game().players.elementAt(1)).name);
        assertEquals(StandIns.GAME_PORT, game().port);
        assertEquals("Lobby", DataCodec.userName);
        assertEquals(View.VISIBLE, rooms().getVisibility());
    }

    /** A CMWAP access point: the login goes through the HTTP gateway. */
    private void onWap() {
        // A connected mobile network with CMWAP as its extra info becomes the active network; it
        // is set before the login so the session picks HttpTransport.
        NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(wap).setExtraInfo("CMWAP");
        shadowOf((ConnectivityManager) tv.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wap);
    }

    @Test
    public void httpGatewayLoginOnAWapAccessPoint() throws Exception {
        onWap();
        login();
        assertEquals(2, DataCodec.networkType);
        assertTrue(client().connection instanceof HttpTransport);
        assertEquals(3, game().players.size());
        assertEquals("新手场", ((Player) game().players.elementAt(0)).name);
    }

    @Test
    public void refreshCountsAndActionTwo() throws Exception {
        login();
        // Room index 1 starts with score 0; a second peer joining it should raise the score to 1
        // only once the lobby refreshes.
        Player room = (Player) game().players.elementAt(1);
        assertEquals(0, room.score);
        try (GamePeer other = new GamePeer("other")) {
            other.join(room.id);
            // Info centre (the last row), its restart button back to the game list, then OK refreshes the counts.
            press("DOWN", 4);
            tv.press("OK");
            // Restart leaves the room list, so inRoomList is false, and the next OK reopens it,
            // which is what fetches the new count.
            choose(ShadowDialog.getLatestDialog(), "RIGHT", R.id.info_restart);
            assertFalse(rooms().inRoomList);
            tv.press("OK");
            assertTrue("reply 8 brings the new count", tv.await(() -> room.score == 1, WAIT));
            assertTrue(rooms().inRoomList);
            assertTrue("the lobby connection is closed after reply 24", tv.await(() -> client().connection.idle && !client().connection.connected, WAIT));

            // Key 6: action 2 (21/22); the stand-in answers 3 for a user it does not know.
            Accounts.clear();
            tv.press("6");
            assertTrue(tv.toastShown("服务器拒绝了请求，代码：515"));
        }
    }

    @Test
    public void enterRoomsByKeysTouchAndAutoEnter() throws Exception {
        login();
        press("DOWN", 1);
        tv.press("OK");
        // Room index 1 needs 2000 coins and the account has 1500, so entry is refused and the
        // handler stays in state 0.
        assertTrue("room 1 needs 2000 coins", tv.toastShown("对不起，你的金币不足2000，不能进入该房间。请点击获得金币来签到获得到金币或者充值"));
        assertEquals(0, DataCodec.getInstance().handler.getState());

        press("UP", 1);
        tv.press("OK");
        assertTrue(inHall());
        // Entering room index 0 records its id as currentPlayerId and its minimum of 1000 coins in
        // GameMIDletBase.minCoins.
        assertEquals(((Player) game().players.elementAt(0)).id, DataCodec.getInstance().handler.currentPlayerId);
        assertEquals(1000, GameMIDletBase.minCoins);
        leaveRoom();

        // Key 9 enters a room with no selection made; only the fact that some room is entered is
        // checked.
        tv.press("9");
        assertTrue("auto-enter picks a room", inHall());
        leaveRoom();

        long now = SystemClock.uptimeMillis();
        // The touch at (300, 200) falls on the first row, room index 0, whose name is checked at
        // the end.
        rooms().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
        assertTrue("a touch on the first row enters it", inHall());
        assertEquals("新手场", GameMIDletBase.roomName);
    }

    @Test
    public void aPasswordRoomTakesThePasswordFromTheInputBox() throws Exception {
        // A fourth room with password 2468 follows the game's three, so three DOWN presses select
        // it; split("") then gives "2", "4", "6" and "8", one key each.
        StandIns.game.addRoom(9, "密码场", 0, 0, 0, "2468");
        login();
        press("DOWN", 3);
        tv.press("OK");
        assertTrue("the room asks for its password", tv.await(LobbyTest::ipInputActive, WAIT));
        for (String digit : "2468".split("")) {
            tv.press(digit);
        }
        tv.press("OK");
        assertTrue(inHall());
        assertEquals(9, DataCodec.getInstance().handler.currentPlayerId);
    }

    /** Whether the room list's input box (GameMIDletBase.roomPasswordInput, not public) is open. */
    private static boolean ipInputActive() {
        try {
            // Reads the non-public field by reflection; getDeclaredField looks only in
            // GameMIDletBase itself, and a reflection failure becomes an AssertionError that fails
            // the test.
            Field field = GameMIDletBase.class.getDeclaredField("roomPasswordInput");
            field.setAccessible(true);
            return ((PasswordInput) field.get(GameMIDletBase.getInstance())).isActive();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void roomListKeys() throws Exception {
        // Rooms 4 to 8 join the game's three, giving the eight counted below; RIGHT jumping to
        // index 5 shows that a page holds five rooms, so the second page has indices 5 to 7.
        for (int id = 4; id <= 8; id++) {
            StandIns.game.addRoom(id, "房间" + id, 0, 0, 0, null);
        }
        login();
        assertEquals(8, game().players.size());
        // Screenshots stand for the drawing: RIGHT must change the picture and LEFT must restore
        // the first one exactly.
        Bitmap first = tv.screen();
        tv.press("RIGHT");
        assertEquals("the second page", 5, rooms().selectedRoom);
        assertFalse(first.sameAs(tv.screen()));
        tv.press("LEFT");
        assertEquals(0, rooms().selectedRoom);
        assertTrue(first.sameAs(tv.screen()));

        // Key 4 toggles the help box, so the second press gives back the first screenshot.
        tv.press("4");
        assertFalse("the help box", first.sameAs(tv.screen()));
        tv.press("4");
        assertTrue(first.sameAs(tv.screen()));

        tv.press("MENU");
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        WebView page = more.findViewById(R.id.more_web);
        // The More dialog's web page must be loaded with the logged-in account's id as oid.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/gameapi/moreinfo.php?oid=" + userId));
        choose(more, "DOWN", R.id.more_cancel);
        assertFalse(more.isShowing());

        // Of two BACK presses, the first only shows the exit toast and the second finishes the
        // activity; this depends on lastBackTime being reset in setup.
        tv.press("BACK");
        assertTrue(tv.toastShown("再按一次退出程序..."));
        assertFalse(tv.activity.isFinishing());
        tv.press("BACK");
        assertTrue(tv.activity.isFinishing());
    }

    @Test
    public void touchesBeforeTheGameListAndOnGameRows() throws Exception {
        for (int id = 4; id <= 8; id++) {
            StandIns.game.addRoom(id, "房间" + id, 0, 0, 0, null);
        }
        // A touch before login must not open a room list, since no game list has arrived yet.
        touch(300, 200);  // before the login brings the game list
        assertFalse(rooms().inRoomList);
        login();
        tv.press("RIGHT");
        assertEquals("the second page", 5, rooms().selectedRoom);

        // A list of three games (the stand-in's one game, three times), and back to it.
        rooms().gameList.addElement(game());
        rooms().gameList.addElement(game());
        rooms().refreshList();
        // The touch at (1100, 660) leaves the room list for the game list.
        touch(1100, 660);
        assertFalse(rooms().inRoomList);
        // With rows taken to start at y 166 and be 94 tall, 166 + 2 * 94 + 20 = 374 lands 20
        // pixels into the third row, index 2.
        touch(300, 166 + 2 * 94 + 20);
        assertTrue("the third game's row opens it", rooms().inRoomList);
        assertEquals(2, rooms().selectedGame);
        assertEquals(0, rooms().selectedRoom);
        // Opening a game resets selectedRoom to 0, so RIGHT again lands on index 5.
        tv.press("RIGHT");
        assertEquals("its rooms open at their first page", 5, rooms().selectedRoom);
    }

    private void touch(int x, int y) {
        long now = SystemClock.uptimeMillis();
        rooms().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Gives the touch 100 of idle time to be handled before the caller's assertions.
        tv.idle(100);
    }

    /** A game server that refuses the login after a packet of unknown command, a cut-short reply 2 and a reply 22 without entries: each is read to its own end. */
    @Test
    public void refusedLoginAfterUnknownAndMalformedPackets() throws Exception {
        // The StandIns game server is stopped so that this test's own socket can take GAME_PORT.
        StandIns.game.stop();
        try (ServerSocket server = listen(StandIns.GAME_PORT)) {
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    OutputStream out = s.getOutputStream();
                    // One packet is sent before reading one packet from the client; the four after
                    // it go out in a single write, so they arrive back to back.
                    out.write(GamePeer.packet(553, new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 0, 0}));
                    GamePeer.read(new DataInputStream(s.getInputStream()));
                    byte[] unknown = GamePeer.packet(999, new byte[] {2, 0, 0, 0, 3, 0, 8, 9});
                    byte[] cut = GamePeer.packet(2, new byte[] {0, 1, 0, 1, 2});
                    byte[] reply22 = GamePeer.packet(22, GamePeer.body(40).put(8, (byte) 3).array());
                    byte[] refused = GamePeer.packet(3, new byte[] {7});
                    ByteBuffer all = ByteBuffer.allocate(unknown.length + cut.length + reply22.length + refused.length);
                    out.write(all.put(unknown).put(cut).put(reply22).put(refused).array());
                    // Blocks until the client sends or closes, which keeps the socket open while
                    // the packets are read; any exception is left for the assertions to expose.
                    s.getInputStream().read();
                } catch (Exception e) {
                    // the test fails on its own assertion
                }
            });
            peer.start();
            pressAutoLogin();
            assertTrue(tv.toastShown("服务器拒绝了请求，代码：7"));
            // showedToast checks toasts already shown, without waiting, which holds because the
            // awaited code 7 toast came from the last packet.
            assertTrue("reply 22's result 3, its entries not read from the next packet", ShadowToast.showedToast("服务器拒绝了请求，代码：515"));
            assertFalse("the unknown packet's body is not read as a packet", ShadowToast.showedToast("服务器拒绝了请求，代码：9"));
            // The refused login leaves the game list empty and the room list closed.
            assertFalse(rooms().inRoomList);
            assertEquals(0, rooms().gameList.size());
        }
    }

    /** A session stopped before its server's seed came (the program ended): its 20 s wait for the seed ends with it, and the next start's room stays entered. */
    @Test
    public void aSessionStoppedBeforeItsSeedLeavesTheNextStartsRoomAlone() throws Exception {
        StandIns.game.stop();
        long stopped;
        try (ServerSocket server = listen(StandIns.GAME_PORT)) {
            // A one-element array lets the accept thread hand the socket to the test thread;
            // nothing is ever written to it, so no seed arrives.
            Socket[] silent = new Socket[1];
            new Thread(() -> {
                try {
                    silent[0] = server.accept();
                } catch (Exception e) {
                    // the test fails on its own assertion
                }
            }).start();
            pressAutoLogin();
            assertTrue("the session connects", tv.await(() -> silent[0] != null, WAIT));
            // The first activity is destroyed while its session waits for the seed, and the stop
            // time starts the 20 s wait that the end of the test runs past.
            tv.controller.pause().stop().destroy();
            stopped = System.currentTimeMillis();
            silent[0].close();
        }
        // The game server is restarted on the freed port for the second Tv.
        StandIns.game.start();
        tv = Tv.start();
        login();
        tv.press("OK");
        assertTrue(inHall());
        // Idles until 23 s after the first stop, 3 s past the old session's 20 s seed wait; if 5 s
        // have already passed it idles 18000, and Math.max stops a negative wait.
        tv.idle(Math.max(0, stopped + 23000 - System.currentTimeMillis()));
        assertEquals(2, DataCodec.getInstance().handler.getState());
    }

    /** A gateway that answers every request after the session's first with status 500: the fourth failure is reported (code 1). */
    @Test
    public void httpGatewayFailuresAreReported() throws Exception {
        onWap();
        StandIns.game.stop();
        try (ServerSocket server = listen(StandIns.GAME_PORT)) {
            // Each request after the first gets status 500; the toast with code 1 is expected
            // after the fourth such failure.
            gateway(server, (n, body) -> null);
            pressAutoLogin();
            assertTrue(tv.toastShown("服务器拒绝了请求，代码：1"));
        }
    }

    /** A gateway reply of another request's counter is dropped whole: the seed and the refusal of the next replies come through. */
    @Test
    public void httpGatewayReplyOfAnotherCounterIsDropped() throws Exception {
        onWap();
        StandIns.game.stop();
        try (ServerSocket server = listen(StandIns.GAME_PORT)) {
            gateway(server, (n, body) -> {
                // The request's counter is the little-endian 16-bit value in body bytes 7 and 8;
                // bytes 0x34 and 0x12 give 0x1234.
                int counter = body[7] & 255 | (body[8] & 255) << 8;
                // The second request gets the 553 packet the socket test also sends first; later
                // requests whose bytes 13 and 14 are 1 and 0 get the refusal with code 7, and all
                // others an empty 804 packet.
                byte[] packet = n == 2 ? GamePeer.packet(553, new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 0, 0})
                        : body.length > 14 && body[13] == 1 && body[14] == 0 ? GamePeer.packet(3, new byte[] {7}) : GamePeer.packet(804, new byte[0]);
                // The reply carries session 5 as an int, then the counter as a short, then the
                // packet, hence 6 + packet length; for n 1 the counter is one less, so that reply
                // matches another request and must be dropped.
                return GamePeer.body(6 + packet.length).putInt(5).putShort((short) (n == 1 ? counter - 1 : counter)).put(packet).array();
            });
            pressAutoLogin();
            assertTrue(tv.toastShown("服务器拒绝了请求，代码：7"));
        }
    }

    /** Decimal keys up to 2^64 - 1 in both byte orders, and the copies of a seat keep its keys. */
    @Test
    public void largeKeysAndSeatCopies() {
        // 17938746563533242678 and 18446744073709551615 exceed Long.MAX_VALUE and so are parsed
        // unsigned; parseKeyString(key, true) must match GamePeer.body's byte order, and false
        // must match ByteBuffer's default big-endian order.
        for (String key : new String[] {"12345678901", "17179869184000000000", "17938746563533242678", "18446744073709551615"}) {
            long value = Long.parseUnsignedLong(key);
            assertArrayEquals(key, GamePeer.body(8).putLong(value).array(), DataCodec.parseKeyString(key, true));
            assertArrayEquals(key, ByteBuffer.allocate(8).putLong(value).array(), DataCodec.parseKeyString(key, false));
        }
        // Each key array gets a different first byte, so a mix-up between keyA, keyB and keyC
        // shows; both the copy constructor and copyFrom must carry all three.
        Slot seat = new Slot();
        seat.keyA[0] = 1;
        seat.keyB[0] = 2;
        seat.keyC[0] = 3;
        Slot copy = new Slot(seat);
        Slot updated = new Slot();
        updated.copyFrom(seat);
        for (Slot s : new Slot[] {copy, updated}) {
            assertArrayEquals(seat.keyA, s.keyA);
            assertArrayEquals(seat.keyB, s.keyB);
            assertArrayEquals(seat.keyC, s.keyC);
        }
    }

    /** A fake HTTP gateway on the socket: the first request gets session 5, each later one reply(n, body) (null: status 500). */
    static void gateway(ServerSocket server, BiFunction<Integer, byte[], byte[]> reply) {
        Thread t = new Thread(() -> {
            try {
                // n counts accepted connections, one request each, since every response is sent
                // with Connection: close.
                for (int n = 0; ; n++) {
                    try (Socket s = server.accept()) {
                        DataInputStream in = new DataInputStream(s.getInputStream());
                        int length = 0;
                        // Header lines are read up to the blank line; substring(15) skips the 15
                        // characters of "content-length:", so "Content-Length: 42" gives 42, and
                        // with no such header the body is empty.
                        for (String line; !(line = in.readLine()).isEmpty(); ) {
                            if (line.toLowerCase().startsWith("content-length:")) {
                                length = Integer.parseInt(line.substring(15).trim());
                            }
                        }
                        byte[] body = new byte[length];
                        in.readFully(body);
                        // The first request always gets the six-byte answer that starts with
                        // session 5; a null from reply becomes status 500 with an empty body.
                        byte[] answer = n == 0 ? new byte[] {5, 0, 0, 0, 100, 0} : reply.apply(n, body);
                        OutputStream out = s.getOutputStream();
                        out.write(("HTTP/1.1 " + (answer == null ? "500 Error" : "200 OK") + "\r\nContent-Length: "
                                + (answer == null ? 0 : answer.length) + "\r\nConnection: close\r\n\r\n").getBytes());
                        out.write(answer == null ? new byte[0] : answer);
                    }
                }
            } catch (Exception e) {
                // the server socket is closed
            }
        });
        // Being a daemon, the endless accept loop never keeps the JVM running; it ends when the
        // test closes the ServerSocket and accept throws.
        t.setDaemon(true);
        t.start();
    }

    /** A listening socket on the port, once the stopped stand-in has let go of it. */
    static ServerSocket listen(int port) throws Exception {
        return StandIns.whenPortIsFree(() -> new ServerSocket(port));
    }
}
