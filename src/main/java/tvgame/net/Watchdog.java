/*
 * Guards an HttpTransport thread. Every five seconds it counts a tick, every sixth tick adds a
 * stall, and once stalls exceed 2 it starts a fresh thread running the target, which makes the old
 * one quit. HttpTransport calls reset around each request, so a request left unanswered for about
 * 95 seconds triggers the restart. It ends when cancelled, interrupted or once the owner's thread
 * is cleared, and unregisters itself only while it is still the owner's watchdog.
 */
package tvgame.net;

final class Watchdog extends Thread {
    private boolean alive;
    private int ticks;
    private int stalls;
    private HttpTransport target;
    final HttpTransport owner;
    public Watchdog(HttpTransport owner, HttpTransport client) {
        super();
		this.alive = true;
	    this.ticks = 0;
	    this.stalls = 0;
	    this.owner = owner;
	    this.target = client;
    }
    public final void cancel() {
        this.alive = false;
        // Also ends a watchdog whose run() has not begun yet, which sets alive again: its sleep
        // throws at once.
        this.interrupt();
    }
    public final void reset() {
        this.stalls = 0;
        this.ticks = 0;
    }
    public final void run() {
        this.alive = true;
        while (this.alive) {
            try {
                Thread.sleep(5000);
            }
            catch (Exception ex) {
                if (this.equals(owner.watchdog)) {
                    owner.watchdog = null;
                }
                return;
            }
            if (!this.alive) {
                if (this.equals(owner.watchdog)) {
                    owner.watchdog = null;
                }
                return;
            }
            if (owner.thread == null) {
                if (this.equals(this.owner.watchdog)) {
                    this.owner.watchdog = null;
                }
                return;
            }
            // restart the transport thread when it has stalled for too long
            if (this.stalls > 2) {
                if (owner.thread == null) {
                    if (this.equals(owner.watchdog)) {
                        owner.watchdog = null;
                    }
                    return;
                }
                // Replacing the owner's thread changes the name that run compares, so the stalled
                // thread returns at its next check.
                owner.thread = null;
                owner.thread = new Thread(this.target);
                owner.thread.start();
                this.stalls = 0;
            }
            ++this.ticks;
            if (this.ticks > 5) {
                this.ticks = 0;
                ++this.stalls;
            }
        }
    }
}
