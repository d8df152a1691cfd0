package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** Starts the stand-ins in stubs/ on this machine, then one HostSession of the program. */
public final class Start {
    public static void main(String[] args) throws Exception {
        System.setProperty("host.session", "true");
        StandIns.startAll();
        StandIns.ads.loadAd(java.nio.file.Paths.get("stubs/ad/splash.properties"));
        Result result = JUnitCore.runClasses(HostSession.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        StandIns.stopAll();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
