package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the stand-ins in stubs/ on this machine (unless another start runs them already), then one HostSession
 * of the program; the first argument names the network's access point (cmwap, uniwap, ...).
 */
public final class Start {
    public static void main(String[] args) throws Exception {
        System.setProperty("host.session", "true");
        if (args.length > 0) {
            System.setProperty("host.apn", args[0]);
        }
        if (StandIns.running()) {
            System.out.println("host: the stand-ins run already on this machine; this start uses them");
        } else {
            StandIns.startAll();
            StandIns.ads.loadAd(java.nio.file.Paths.get("stubs/ad/splash.properties"));
            // The start's rooms beside the three plain ones (README); the tests add the rooms they need.
            StandIns.game.addRoom(4, "密码场", 0, 0, 0, "2468");
            StandIns.game.addRoom(5, "财富场", 1, 1, 0, null);
            StandIns.game.addRoom(6, "快速场", 1, 5, 0, null);
            StandIns.game.addRoom(7, "禁止旁观", 0, 0, 9, null);
        }
        Result result = JUnitCore.runClasses(HostSession.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        StandIns.stopAll();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
