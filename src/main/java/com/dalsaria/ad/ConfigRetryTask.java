package com.dalsaria.ad;

/**
 * Asks for the config again with the next attempt number, so the fallback after two failures is
 * reached.
 */
final class ConfigRetryTask implements Runnable {
    private final ConfigCallback callback;
    private final int reqCount;

    ConfigRetryTask(ConfigCallback callback, int reqCount) {
        this.callback = callback;
        this.reqCount = reqCount;
    }

    @Override
    public final void run() {
        callback.manager.requestConfig(reqCount + 1);
    }
}
