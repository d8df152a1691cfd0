package host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * One session of the program on the host: started by Start.main, not by the test run.
 * Reads remote-control key names from standard input, one a line; "shot FILE" writes a PNG of the screen; "start"
 * starts the program again once it has finished; "quit" ends. As the TV box does, it gives the network the access
 * point named by the property host.apn, runs each activity the program starts and hands its result back, and
 * prints the address of each web page the program loads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { ScreenSurface.class, HostSession.Page.class }, qualifiers = "w1280dp-h720dp-land-mdpi")
public class HostSession {

    /** The activity the program started, while it runs, and the start that asked for it. */
    private ActivityController<? extends Activity> started;
    private ShadowActivity.IntentForResult request;

    @Test
    public void run() throws Exception {
        if (!Boolean.getBoolean("host.session")) {
            return;
        }
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line.trim());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        String apn = System.getProperty("host.apn");
        if (apn != null) {
            ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(network.getActiveNetworkInfo()).setExtraInfo(apn);
        }
        Tv tv = Tv.start();
        System.out.println("host: started; keys UP DOWN LEFT RIGHT OK BACK MENU 0-9, 'shot FILE', 'wait MS', 'start', 'quit'");
        String toast = null;
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                if (tv != null) {
                    tv.idle(50);
                }
            } else if (line.isEmpty()) {
                continue;
            } else if (line.equals("quit")) {
                break;
            } else if (line.equals("start") && tv == null) {
                tv = Tv.start();
                System.out.println("host: started");
            } else if (line.startsWith("wait ") && tv == null) {
                Thread.sleep(Long.parseLong(line.substring(5).trim()));
            } else if (tv == null) {
                System.out.println("host: the program is not running; 'start' starts it");
            } else if (line.startsWith("shot ")) {
                File file = new File(line.substring(5).trim());
                tv.shot(file);
                System.out.println("host: wrote " + file);
            } else if (line.startsWith("wait ")) {
                tv.idle(Long.parseLong(line.substring(5).trim()));
            } else {
                try {
                    tv.press(line);
                } catch (IllegalArgumentException e) {
                    System.out.println("host: " + e.getMessage());
                }
            }
            tv = tv == null ? null : host(tv);
            String latest = ShadowToast.getTextOfLatestToast();
            if (latest != null && !latest.equals(toast)) {
                toast = latest;
                System.out.println("toast: " + toast);
            }
        }
        if (tv != null) {
            tv.controller.pause().stop().destroy();
        }
    }

    /**
     * The box's part after each step: starts the activity the program started, lets it run, and once it has
     * finished hands its result to the program's activity; ends the program's activity once that has finished.
     * Returns null then.
     */
    private Tv host(Tv tv) throws Exception {
        if (started == null && (request = shadowOf(tv.activity).getNextStartedActivityForResult()) != null) {
            ComponentName component = request.intent.getComponent();
            if (component == null) {
                System.out.println("host: no activity here for " + request.intent);
                return tv;
            }
            tv.controller.pause();
            started = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), request.intent).setup();
        }
        if (started != null && started.get().isFinishing()) {
            ShadowActivity done = shadowOf(started.get());
            started.pause().stop().destroy();
            started = null;
            if (request.requestCode >= 0) {
                shadowOf(tv.activity).receiveResult(request.intent, done.getResultCode(), done.getResultIntent());
            }
            tv.controller.resume();
        }
        if (tv.activity.isFinishing()) {
            tv.controller.pause().stop().destroy();
            System.out.println("host: the program has finished; 'start' starts it again");
            return null;
        }
        return tv;
    }

    /** A WebView on the host: it draws no page, so the address of each page it loads is printed. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url) {
            super.loadUrl(url);
            System.out.println("host: page " + url);
        }
    }
}
