/*
 * Lays out a video ad: a full-size VideoView with the same translucent countdown box and fixed
 * label as the splash image ad, at identical positions, colours and scaled text sizes. The public
 * videoView and countdownText fields let callers drive playback and write the countdown
 * themselves. Visibility changes are forwarded to an optional CountdownListener.
 */
package com.dalsaria.ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsaria.ad.listener.CountdownListener;
import com.dalsaria.ad.util.screen.LayoutParamsBuilder;
import com.dalsaria.ad.util.screen.ScreenScaler;

public class VideoAdView extends RelativeLayout {

    public VideoView videoView;
    public TextView countdownText;
    private TextView adLabel;

    private CountdownListener callback;

    /**
     * Both constructors take an AttributeSet; unlike SplashAdView there is no constructor that
     * takes only a context.
     */
    public VideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
        if (this.callback != null) {
            this.callback.onTick(visibility);
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    private void initViews(Context context) {
        this.videoView = new VideoView(context);
        addView(videoView);
        videoView.setLayoutParams(LayoutParamsBuilder.build(0, 0, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The Z-order flags must be set before the surface view is attached to a window, which is
        // why they are applied during construction.
        videoView.setZOrderOnTop(true);
        videoView.setZOrderMediaOverlay(true);
        countdownText = new TextView(context);
        addView(countdownText);
        countdownText.setLayoutParams(LayoutParamsBuilder.build(1750,80,80,80));
        countdownText.setBackgroundColor(0x33000000);
        countdownText.setTextColor(0x99ffffff);
        countdownText.setGravity(Gravity.CENTER);
        // This uses the same sp correction as the label below: the division cancels the
        // scaledDensity factor that setTextSize applies.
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
}
