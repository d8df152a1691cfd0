package com.dalsaria.ad.splash;

public abstract class AdViewBase {
    /**
     * the flag set true when showing presenter
     */
    public boolean shown;

    /**
     * flag set whether the presenter still running,
     * <pre>set <code>true</code> when the first ad image is loaded</pre>
     * <pre>set <code>false</code> when the countdown ends</pre>
     */
    public boolean running;

    public AdViewBase() {}

    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    public AdViewBase(byte unused) {}
}
