package com.dalsaria.ad.util.screen;

import android.widget.RelativeLayout;

/**
 * RelativeLayout params for a box given on the 1920x1080 design grid: left/top margins and size are
 * scaled to the screen. A negative width or height (MATCH_PARENT -1, WRAP_CONTENT -2) is kept as is.
 */
public final class LayoutParamsBuilder {

    public static RelativeLayout.LayoutParams build(int x, int y, int width, int height) {
        int w = width < 0 ? width : Math.round(width * ScreenScaler.scaleX());
        int h = height < 0 ? height : Math.round(height * ScreenScaler.scaleY());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.leftMargin = Math.round(x * ScreenScaler.scaleX());
        params.topMargin = Math.round(y * ScreenScaler.scaleY());
        return params;
    }
}
