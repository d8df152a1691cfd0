/*
 * Robolectric tests that start the activity on a landscape 1280 by 720 screen with the
 * ScreenSurface shadow, and check the opening menu and that a key reaches the view beneath it.
 */
package tvgame.gamebase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import host.ScreenSurface;
import host.StandIns;
import host.Tv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenSurface.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartTest {

    private Tv tv;

    @Before
    public void start() throws Exception {
        // The StandIns services start before Tv.start and are stopped only after the activity is
        // destroyed.
        StandIns.startAll();
        tv = Tv.start();
    }

    @After
    public void stop() {
        tv.controller.pause().stop().destroy();
        StandIns.stopAll();
    }

    @Test
    public void startShowsTheMenuOverTheRoomList() {
        assertTrue(GameMIDletBase.menuDialog.isShowing());
    }

    @Test
    public void aKeyReachesTheCurrentView() throws Exception {
        // The menu is dismissed first, so the key goes to the room list; screenshots before and
        // after are compared.
        GameMIDletBase.menuDialog.dismiss();
        Bitmap before = tv.screen();
        tv.press("4");
        assertFalse("the room list's help box opens", before.sameAs(tv.screen()));
    }
}
