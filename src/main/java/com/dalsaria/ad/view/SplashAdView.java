/*
 * Builds a full-screen image ad layout in code: a stretched image, a translucent countdown box and
 * a small fixed label, each placed with LayoutParamsBuilder and sized with ScreenScaler. Callers
 * set the picture through the public adImage, push the remaining seconds with setCountdown and
 * toggle the label with setLabelHidden. release drops the child references. Visibility changes of
 * this view are forwarded to an optional CountdownListener.
 */
package com.dalsaria.ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaria.ad.listener.CountdownListener;
import com.dalsaria.ad.util.screen.LayoutParamsBuilder;
import com.dalsaria.ad.util.screen.ScreenScaler;

public class SplashAdView extends RelativeLayout {

    /**
     * This field is public so callers can load the ad picture directly; it becomes null after
     * release.
     */
    public ImageView adImage;
    private TextView countdownText;
    private TextView adLabel;

    private CountdownListener callback;

    public SplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SplashAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public SplashAdView(Context context){
        super(context);
        initViews(context);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onVisibilityChanged(View changedView, int visibility) {
        // Passes the new visibility value to the listener's onTick before the default handling;
        // nothing is sent when no callback is set.
        if (this.callback != null) {
            this.callback.onTick(visibility);
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    private void initViews(Context context) {
        adImage = new ImageView(context);
        // FIT_XY stretches the picture to the view bounds without keeping its aspect ratio; the
        // opaque black background shows until an image is set.
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        adImage.setBackgroundColor(0xff000000);
        addView(adImage);
        adImage.setLayoutParams(LayoutParamsBuilder.build(0, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        countdownText = new TextView(context);
        addView(countdownText);
        countdownText.setLayoutParams(LayoutParamsBuilder.build(1750,80,80,80));
        // These are ARGB colours: black at low alpha behind semi-transparent white text.
        countdownText.setBackgroundColor(0x33000000);
        countdownText.setTextColor(0x99ffffff);
        countdownText.setGravity(Gravity.CENTER);
        // setTextSize takes sp, so dividing by scaledDensity makes the rendered pixel size equal
        // the value ScreenScaler returns.
        countdownText.setTextSize(ScreenScaler.scaleSize(38) / getResources().getDisplayMetrics().scaledDensity);

        adLabel = new TextView(context);
        addView(adLabel);
        adLabel.setLayoutParams(LayoutParamsBuilder.build(1860,1050,54,22));
        adLabel.setBackgroundColor(0xffb5bcc2);
        adLabel.setTextColor(0xfffcfdfd);
        adLabel.setGravity(Gravity.CENTER);
        adLabel.setText("广告");
        adLabel.setTextSize(ScreenScaler.scaleSize(16) / getResources().getDisplayMetrics().scaledDensity);

        setFocusable(true);
        requestFocus();
    }

    /**
     * This only drops the references and leaves the views attached. setLabelHidden reads adLabel
     * without a null check, so it must not be called afterwards.
     */
    public final void release(){
        adImage = null;
        countdownText = null;
        adLabel = null;
    }

    public final void setCountdown(int second) {
        // The null check makes calls after release do nothing.
        if (countdownText != null) {
            countdownText.setText(second + "");
        }
    }

    public final void setCallback(CountdownListener callback) {
        this.callback = callback;
    }

    public final void setLabelHidden(boolean hidden){
        if (hidden) {
            adLabel.setVisibility(View.GONE);
        } else {
            adLabel.setVisibility(View.VISIBLE);
        }
    }
}
