/*
 * Not a stand-in itself: what the two monitoring stand-ins AdmasterSdk and DeviceTagUtils share,
 * a monitoring URL sent as a plain GET on a thread of its own, a failure dropped.
 */
package standin;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpHit {

    private HttpHit() {
    }

    /** Sends url (http or https only; anything else is not sent) on a daemon thread of that name. */
    public static void send(final String url, String threadName) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException ignored) {
                    // a hit that fails is dropped
                }
            }
        }, threadName);
        thread.setDaemon(true);
        thread.start();
    }
}
