package tvgame.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tvgame.gamebase.AccountsTest.WAIT;
import static tvgame.gamebase.AccountsTest.click;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;

import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;
import com.tvgame.hall.R;

import host.ScreenSurface;
import host.StandIns;
import host.Tv;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import standin.Accounts;

/** After the login: wealth, notice and clock; the coin dialog and the pay stand-in; the info centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenSurface.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class AccountsLobbyTest {

    private Tv tv;
    private Accounts.Account alice;
    /**
     * The lobby's room screen, read after login from GameMIDletBase.serverList; the tests read its
     * flags, menu labels and dialogs.
     */
    private RoomSelectScreen rooms;

    @Before
    public void start() throws Exception {
        StandIns.startAll();
        Accounts.clear();
        alice = Accounts.find(Accounts.register("alice", "pw1", "Alice", "alice@example.com"));
        // 2500 is the base of every figure checked below: 3500 after the 1000 gift, 12500 after a
        // paid 10000 pack.
        alice.setCoins(2500);
        // The auto-login reads these two keys; logoutForgetsTheAccountAndCloses expects them gone.
        prefs().edit().putString("userEmail", "alice").putString("userPwd", "pw1").commit();
        GameMIDletBase.userId = "0";
        // Starting coins at "0" makes the waits for "2500" prove that the server's figure arrived.
        GameMIDletBase.coins = "0";
        GameMIDletBase.noticeMessage = "";
        DalsaRiaPayActivity.setPaid(false);
        tv = Tv.start();
        // The automatic login with the saved account, then the lobby opens the only game's rooms.
        click(tv, GameMIDletBase.menuDialog, R.id.menu_auto);
        rooms = GameMIDletBase.serverList;
        assertTrue(tv.await(() -> rooms.inRoomList, WAIT));
    }

    @After
    public void stop() throws Exception {
        tv.controller.pause().stop().destroy();
        StandIns.stopAll();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_record", 0);
    }

    /** Up from the first room wraps to the last menu row: "信息中心"; once more: "获取金币". */
    private Dialog openRow(int ups) throws Exception {
        for (int i = 0; i < ups; i++) {
            tv.press("UP");
        }
        tv.press("OK");
        // Any count but 1 gives the coin dialog; with 0, OK falls on the row the focus kept from
        // the last open.
        return ups == 1 ? rooms.infoDialog : rooms.coinDialog;
    }

    @Test
    public void afterLoginWealthNoticeAndClock() throws Exception {
        assertEquals(String.valueOf(alice.getId()), GameMIDletBase.userId);
        assertEquals("Alice", GameMIDletBase.nickname);
        assertTrue("wealth reaches coins", tv.await(() -> "2500".equals(GameMIDletBase.coins), WAIT));
        assertTrue("the daily notice is shown", tv.toastShown("Alice，您好！您现有2500金币。今日的赠送金币还未领取。"));
        // The label may lag the minute turning, so the current or previous minute is accepted: at
        // 10:01:00 both "10:01" and "10:00" pass.
        assertTrue("the clock runs", tv.await(() -> rooms.menuLabels != null, WAIT));
        long now = System.currentTimeMillis();
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        String shown = rooms.menuLabels[rooms.menuIndex];
        assertTrue(shown, shown.equals(hm.format(new Date(now))) || shown.equals(hm.format(new Date(now - 60000))));
    }

    @Test
    public void dailyGift() throws Exception {
        assertTrue(tv.await(() -> "2500".equals(GameMIDletBase.coins), WAIT));
        // Two UPs from the first room wrap past the info row to the coin row.
        Dialog coin = openRow(2);
        assertTrue(coin.isShowing());
        click(tv, coin, R.id.coin_start);

        assertFalse(coin.isShowing());
        // 2500 plus the gift of 1000 gives 3500.
        assertTrue(tv.toastShown("今日赠送您1000金币，现有3500金币"));
        assertEquals("3500", GameMIDletBase.coins);
    }

    @Test
    public void coinPacksGoThroughThePayStandIn() throws Exception {
        assertTrue(tv.await(() -> "2500".equals(GameMIDletBase.coins), WAIT));
        ShadowActivity hall = shadowOf((Activity) tv.activity);
        int[] buttons = { R.id.coin_charge_1000, R.id.coin_charge_2000, R.id.coin_charge_5000, R.id.coin_charge_10000 };
        int[] amounts = { 1000, 2000, 5000, 10000 };
        Intent pay = null;
        // Only the first open needs UPs. The PID extra runs 348, 349, 350, 351 with the pack
        // index, and chargeAmount holds the pack last chosen.
        for (int i = 0; i < buttons.length; i++) {
            Dialog coin = openRow(i == 0 ? 2 : 0);
            click(tv, coin, buttons[i]);
            assertFalse(coin.isShowing());
            // Each click must start one activity, or .intent fails on the null this returns.
            pay = hall.getNextStartedActivityForResult().intent;
            assertEquals(DalsaRiaPayActivity.class.getName(), pay.getComponent().getClassName());
            assertEquals(String.valueOf(348 + i), pay.getStringExtra("PID"));
            assertEquals(amounts[i], GameMIDletBase.chargeAmount);
        }

        // pay is the last intent, the 10000 pack: unpaid it changes nothing, paid it gives 2500 +
        // 10000 = 12500.
        answer(pay);
        assertTrue(tv.toastShown("充值未完成"));
        assertEquals("unpaid leaves the coins", "2500", GameMIDletBase.coins);

        DalsaRiaPayActivity.setPaid(true);
        answer(pay);
        assertEquals("12500", GameMIDletBase.coins);
        assertTrue("the server is told", tv.await(() -> alice.getCoins() == 12500, WAIT));
    }

    /** Runs the pay stand-in on the intent and hands its answer back as the system would. */
    private void answer(Intent pay) {
        Activity payActivity = Robolectric.buildActivity(DalsaRiaPayActivity.class, pay).setup().get();
        ShadowActivity shadow = shadowOf(payActivity);
        assertTrue(payActivity.isFinishing());
        shadowOf((Activity) tv.activity).receiveResult(pay, shadow.getResultCode(), shadow.getResultIntent());
        tv.idle(100);
    }

    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void infoCentreMoreInfoRestartAndExit() throws Exception {
        // Both pages carry this query: the user's id as oid and gemetype=27, spelled as the
        // program sends it.
        String query = "?oid=" + alice.getId() + "&gemetype=27";
        Dialog info = openRow(1);
        assertTrue(info.isShowing());
        // The shadow only records the URL, so the page is fetched directly to check that it holds
        // alice's address.
        String page = shadowOf((WebView) info.findViewById(R.id.info_web)).getLastLoadedUrl();
        assertEquals(GameMIDletBase.serverUrl + "/gameapi/myinfo.php" + query, page);
        assertTrue(fetch(page).contains("alice@example.com"));

        click(tv, info, R.id.info_restart);
        assertFalse(info.isShowing());
        assertFalse("back to the game list", rooms.inRoomList);

        // OK reopens the game's rooms, where MENU opens the more-info dialog.
        tv.press("OK");
        tv.press("MENU");
        Dialog more = rooms.moreDialog;
        assertTrue(more.isShowing());
        assertEquals(GameMIDletBase.serverUrl + "/gameapi/moreinfo.php" + query,
                shadowOf((WebView) more.findViewById(R.id.more_web)).getLastLoadedUrl());
        click(tv, more, R.id.more_cancel);
        assertFalse(more.isShowing());

        info = openRow(1);
        click(tv, info, R.id.info_exit);
        assertTrue(tv.activity.isFinishing());
    }

    @Test
    public void logoutForgetsTheAccountAndCloses() throws Exception {
        Dialog info = openRow(1);
        click(tv, info, R.id.info_logout);

        // Logout removes every saved key of the account, including the password SavedPassword
        // seals, yet the account stays on the server.
        assertNull(prefs().getString("userEmail", null));
        assertNull(prefs().getString("userPwd", null));
        assertNull(prefs().getString(SavedPassword.SEALED, null));
        assertNull(prefs().getString("userOid", null));
        assertFalse(info.isShowing());
        assertTrue(tv.activity.isFinishing());
        assertNotNull(Accounts.find("alice"));
    }
}
