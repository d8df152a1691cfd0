package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import com.galrorex.game.gbmj.GameClientActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The TV box around the program: starts GameClientActivity, presses remote keys, shows the screen. */
public final class Tv {

    public final ActivityController<GameClientActivity> controller;
    public final GameClientActivity activity;

    private Tv(ActivityController<GameClientActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Launches the activity as the TV's launcher does and lets it settle. */
    public static Tv start() {
        return start(500);
    }

    /** The same, letting it settle only about ms, for a test that must see what the start shows first. */
    public static Tv start(long ms) {
        // The program's sounds are assets the shadow player can't read: they play silently, as media it knows.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The box's key store, which Robolectric lacks: the program seals the saved password with its key.
        DeviceKeyStore.install();
        Tv tv = new Tv(Robolectric.buildActivity(GameClientActivity.class).setup());
        tv.idle(ms);
        return tv;
    }

    /** Lets the program run for about ms milliseconds: its threads in real time, the UI thread's queue on the same clock. */
    public void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** Runs until the condition holds or ms pass; returns whether it held. */
    public boolean await(java.util.function.BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(50);
        }
        return true;
    }

    /** Whether a toast with this text shows within 10 s. */
    public boolean toastShown(String text) {
        return await(() -> ShadowToast.showedToast(text), 10000);
    }

    /**
     * Presses and releases a remote key by name: UP, DOWN, LEFT, RIGHT, OK, BACK, MENU or a digit.
     * As on a device, the key goes to the top window through its view root, which moves the focus
     * with the D-pad; that window has the focus.
     */
    public void press(String name) {
        int code = keyCode(name);
        List<View> roots = roots();
        View top = null;
        for (View root : roots) {
            if (root.getVisibility() == View.VISIBLE && root.getViewRootImpl() != null) {
                top = root;
            }
        }
        for (View root : roots) {
            if (root.getViewRootImpl() != null && root.hasWindowFocus() != (root == top)) {
                root.getViewRootImpl().windowFocusChanged(root == top);
            }
        }
        ShadowLooper.idleMainLooper();
        long now = SystemClock.uptimeMillis();
        top.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD));
        top.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD));
        idle(100);
    }

    /** The windows on the screen, bottom first. */
    @SuppressWarnings("unchecked")
    static List<View> roots() {
        try {
            Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<View>((List<View>) views.get(WindowManagerGlobal.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int keyCode(String name) {
        switch (name.toUpperCase()) {
            case "UP": return KeyEvent.KEYCODE_DPAD_UP;
            case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "OK": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "BACK": return KeyEvent.KEYCODE_BACK;
            case "MENU": return KeyEvent.KEYCODE_MENU;
            default:
                if (name.length() == 1 && Character.isDigit(name.charAt(0))) {
                    return KeyEvent.KEYCODE_0 + (name.charAt(0) - '0');
                }
                throw new IllegalArgumentException("no such remote key: " + name);
        }
    }

    /** What the screen shows: the game surface's last frame, the activity's views over it, then each dialog's window. */
    public Bitmap screen() throws Exception {
        ShadowLooper.idleMainLooper();
        Bitmap screen = Bitmap.createBitmap(ScreenSurface.WIDTH, ScreenSurface.HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(0xFF000000);
        View decor = activity.getWindow().getDecorView();
        SurfaceView surface = find(decor, SurfaceView.class);
        if (surface != null) {
            Bitmap frame = ((ScreenSurface) Shadow.extract(surface)).frame();
            if (frame != null) {
                canvas.drawBitmap(frame, 0, 0, null);
            }
        }
        for (View root : roots()) {
            if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0) {
                continue;
            }
            canvas.save();
            if (root == decor) {
                // The window's background lies under the surface on a device: only the views above it are drawn.
                Drawable background = root.getBackground();
                root.setBackground(null);
                root.draw(canvas);
                root.setBackground(background);
            } else {
                canvas.translate((ScreenSurface.WIDTH - root.getWidth()) / 2f, (ScreenSurface.HEIGHT - root.getHeight()) / 2f);
                root.draw(canvas);
            }
            canvas.restore();
        }
        return screen;
    }

    public void shot(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
