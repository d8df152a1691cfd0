package com.dalsaria.ad.util.screen;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales sizes given on a 1920x1080 design grid to the device's screen.
 */
public final class ScreenScaler {

    static final float DESIGN_WIDTH = 1920f;
    static final float DESIGN_HEIGHT = 1080f;

    /**
     * Horizontal scale; text sizes use it too.
     */
    public static float scaleSize(int size) {
        return size * scaleX();
    }

    static float scaleX() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH;
    }

    static float scaleY() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels) / DESIGN_HEIGHT;
    }
}
