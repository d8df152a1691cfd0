package tvgame.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tvgame.hall.R;

import host.ScreenSurface;
import host.StandIns;
import host.Tv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.Accounts;

/** Log in, register and the automatic login, from the start menu against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenSurface.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class AccountsTest {

    /**
     * The upper bound, 10 s, on each wait for the program's network replies.
     */
    static final long WAIT = 10000;

    private Tv tv;
    private int aliceId;

    @Before
    public void start() throws Exception {
        StandIns.startAll();
        Accounts.clear();
        aliceId = Accounts.register("alice", "pw1", "Alice", "alice@example.com");
        // Statics outlive a test in one JVM, so the values the waits compare against are reset
        // first.
        GameMIDletBase.userId = "0";
        GameMIDletBase.nickname = "";
        tv = Tv.start();
    }

    @After
    public void stop() throws Exception {
        tv.controller.pause().stop().destroy();
        StandIns.stopAll();
    }

    /** Focuses the button with this id in the dialog and presses OK on the remote. */
    static void click(Tv tv, Dialog dialog, int id) throws Exception {
        View button = dialog.findViewById(id);
        // requestFocus fails while the window is in touch mode; after one DOWN the button must
        // take the focus or the test fails here.
        if (!button.requestFocus()) {
            tv.press("DOWN"); // a window in touch mode leaves it on the first remote key
            assertTrue(button.requestFocus());
        }
        // OK goes through Tv.press to the focused button, as from the remote, not through
        // performClick.
        tv.press("OK");
    }

    /** Types into the dialog's field as the on-screen keyboard would. */
    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private GameMIDletBase midlet() {
        return tv.activity;
    }

    private SharedPreferences prefs() {
        // The program's store of the account, holding keys such as userEmail, userOid and the
        // sealed password.
        return tv.activity.getSharedPreferences("user_record", 0);
    }

    /** Login succeeded (50000): the user is known and the lobby's game list comes from the game server. */
    private void assertInLobbyAs(String nick, int id) {
        // userId is a string, so the expected id is compared as decimal text.
        assertTrue(tv.await(() -> String.valueOf(id).equals(GameMIDletBase.userId), WAIT));
        assertEquals(nick, GameMIDletBase.nickname);
        assertTrue("the lobby lists its games", tv.await(() -> GameMIDletBase.serverList.gameList.size() > 0, WAIT));
    }

    @Test
    public void loginWithNameAndPasswordGoesToTheLobby() throws Exception {
        click(tv, GameMIDletBase.menuDialog, R.id.menu_login);
        Dialog login = midlet().loginDialog;
        assertTrue(login.isShowing());
        type(login, R.id.login_user_name, "alice");
        type(login, R.id.login_password, "pw1");
        click(tv, login, R.id.login_ok);

        assertFalse(login.isShowing());
        assertInLobbyAs("Alice", aliceId);
        // containsValue checks that the clear password sits under no key at all, not only under
        // userPwd.
        assertEquals(String.valueOf(aliceId), prefs().getString("userOid", null));
        assertEquals("alice", prefs().getString("userEmail", null));
        assertFalse("the password is not kept in clear", prefs().getAll().containsValue("pw1"));

        // The next start's automatic login takes the saved account, and saves it again.
        tv.controller.pause().stop().destroy();
        // userId is static; without the reset the new activity would keep the previous login's
        // value and assertInLobbyAs would pass at once.
        GameMIDletBase.userId = "0";
        tv = Tv.start();
        click(tv, GameMIDletBase.menuDialog, R.id.menu_auto);
        assertTrue(tv.toastShown("恭喜你，登录成功！"));
        assertInLobbyAs("Alice", aliceId);
        assertFalse(prefs().getAll().containsValue("pw1"));
    }

    @Test
    public void loginErrors() throws Exception {
        click(tv, GameMIDletBase.menuDialog, R.id.menu_login);
        Dialog login = midlet().loginDialog;
        // BACK closes the login dialog and brings the menu back.
        tv.press("BACK");
        assertFalse(login.isShowing());
        assertTrue("Back returns to the menu", GameMIDletBase.menuDialog.isShowing());

        click(tv, GameMIDletBase.menuDialog, R.id.menu_login);
        type(login, R.id.login_user_name, "alice");
        // Only the name is typed, so the empty password gives the empty-field toast and the dialog
        // stays.
        click(tv, login, R.id.login_ok);
        assertTrue(tv.toastShown("用户名或密码不能为空！"));
        assertTrue(login.isShowing());

        type(login, R.id.login_user_name, "nobody");
        type(login, R.id.login_password, "pw1");
        click(tv, login, R.id.login_ok);
        assertTrue(tv.toastShown("用户名不存在，请重试"));
        // An unknown name leaves userId at "0" and saves no userOid.
        assertEquals("0", GameMIDletBase.userId);
        assertEquals(null, prefs().getString("userOid", null));

        // The dialog closes while the request runs and comes back with the typed name kept; the
        // password field still holds pw1, so changing the name alone logs in.
        assertTrue("the login shows again to retry", tv.await(login::isShowing, WAIT));
        assertEquals("nobody", ((EditText) login.findViewById(R.id.login_user_name)).getText().toString());
        type(login, R.id.login_user_name, "alice");
        click(tv, login, R.id.login_ok);
        assertInLobbyAs("Alice", aliceId);
    }

    @Test
    public void registerThenLogIn() throws Exception {
        click(tv, GameMIDletBase.menuDialog, R.id.menu_register);
        Dialog register = midlet().registerDialog;
        assertTrue(register.isShowing());
        type(register, R.id.register_email, "bob@example.com");
        type(register, R.id.register_user_name, "bob");
        type(register, R.id.register_password, "pw2");
        type(register, R.id.register_password_confirm, "pw2");
        click(tv, register, R.id.register_ok);

        assertTrue(tv.toastShown("恭喜，自动注册成功"));
        assertTrue(tv.await(() -> !register.isShowing(), WAIT));
        Accounts.Account bob = Accounts.find("bob");
        assertTrue(bob.checkPassword("pw2"));
        assertEquals("bob@example.com", bob.getEmail());
        assertInLobbyAs(bob.getNick(), bob.getId());
    }

    @Test
    public void registerErrors() throws Exception {
        Dialog register = midlet().registerDialog;
        click(tv, GameMIDletBase.menuDialog, R.id.menu_register);
        // Cancel shows its own toast and returns to the menu, as BACK does below.
        click(tv, register, R.id.register_cancel);
        assertTrue(tv.toastShown("取消成功"));
        assertFalse(register.isShowing());
        assertTrue("cancel returns to the menu", GameMIDletBase.menuDialog.isShowing());

        click(tv, GameMIDletBase.menuDialog, R.id.menu_register);
        tv.press("BACK");
        assertFalse(register.isShowing());
        assertTrue("Back returns to the menu", GameMIDletBase.menuDialog.isShowing());

        click(tv, GameMIDletBase.menuDialog, R.id.menu_register);
        type(register, R.id.register_user_name, "alice");
        type(register, R.id.register_password, "pw2");
        // The confirm field is empty, which gives the empty-field toast.
        click(tv, register, R.id.register_ok);
        assertTrue(tv.toastShown("用户名或昵称或密码不能为空！"));

        // A confirm of pw3 against pw2 gives the mismatch toast before any request.
        type(register, R.id.register_password_confirm, "pw3");
        click(tv, register, R.id.register_ok);
        assertTrue(tv.toastShown("两次密码不一样哦！"));

        type(register, R.id.register_password_confirm, "pw2");
        click(tv, register, R.id.register_ok);
        assertTrue("a taken name gives the server's errorInfo", tv.toastShown("此用户名已存在，请换一个用户名"));
        assertTrue(register.isShowing());
        assertEquals(1, Accounts.all().size());

        // The server doesn't answer: the waiting notice goes and the failure shows, the form stays.
        StandIns.accounts.drop = "check_reg_addnick_email_channel.php";
        type(register, R.id.register_user_name, "bob");
        click(tv, register, R.id.register_ok);
        assertTrue(tv.toastShown("未知错误，注册失败，请退出后重试"));
        // The waiting notice is the last toast shown with LENGTH_LONG; get() fails the test if
        // there is none.
        Toast waiting = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .filter(t -> t.getDuration() == Toast.LENGTH_LONG).reduce((a, b) -> b).get();
        assertTrue("the waiting notice goes", shadowOf(waiting).isCancelled());
        assertTrue(register.isShowing());
    }

    @Test
    public void automaticLoginRegistersAnUnknownDevice() throws Exception {
        click(tv, GameMIDletBase.menuDialog, R.id.menu_auto);

        assertTrue(tv.toastShown("用户名不存在，正在注册"));
        assertTrue(tv.toastShown("恭喜，自动注册成功"));
        assertTrue(tv.toastShown("恭喜你，登录成功！"));
        // The device's account is looked up by defaultName, and its name is what gets saved as
        // userEmail.
        Accounts.Account device = Accounts.find(midlet().defaultName);
        assertInLobbyAs(device.getNick(), device.getId());
        assertEquals(device.getUserName(), prefs().getString("userEmail", null));
    }

    @Test
    public void automaticLoginTellsAFailedRegistration() throws Exception {
        // The automatic registration calls check_reg_addnick_channel.php, not the form's email
        // script; dropping it gives the failure toast and no login.
        StandIns.accounts.drop = "check_reg_addnick_channel.php";
        click(tv, GameMIDletBase.menuDialog, R.id.menu_auto);

        assertTrue(tv.toastShown("用户名不存在，正在注册"));
        assertTrue(tv.toastShown("未知错误，注册失败，请退出后重试"));
        assertEquals("0", GameMIDletBase.userId);
    }
}
