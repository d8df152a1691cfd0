package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One session of the program on the host: started by Start.main, not by the test run.
 * Reads remote-control key names from standard input, one a line; "shot FILE" writes a PNG of the screen; "quit" ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenSurface.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class HostSession {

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

        Tv tv = Tv.start();
        System.out.println("host: started; keys UP DOWN LEFT RIGHT OK BACK MENU 0-9, 'shot FILE', 'wait MS', 'quit'");
        String toast = null;
        while (true) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                tv.idle(50);
            } else if (line.isEmpty()) {
                continue;
            } else if (line.equals("quit")) {
                break;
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
            String latest = ShadowToast.getTextOfLatestToast();
            if (latest != null && !latest.equals(toast)) {
                toast = latest;
                System.out.println("toast: " + toast);
            }
        }
        tv.controller.pause().stop().destroy();
    }
}
