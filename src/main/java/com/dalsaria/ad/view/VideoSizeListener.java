/*
 * Keeps the VideoView's stored video size current when the player reports a change, and pins the
 * surface buffer to that size so a later surfaceChanged can match it.
 */
package com.dalsaria.ad.view;

import android.media.MediaPlayer;

final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

    private VideoView videoView;

    VideoSizeListener(VideoView videoView) {
        this.videoView = videoView;
    }

    public final void onVideoSizeChanged(MediaPlayer player, int width, int height) {
        this.videoView.videoWidth = player.getVideoWidth();
        this.videoView.videoHeight = player.getVideoHeight();
        // A zero width or height, as before the size is known, leaves the surface size unchanged.
        if ((this.videoView.videoWidth != 0) && (this.videoView.videoHeight != 0)) {
            this.videoView.getHolder().setFixedSize(this.videoView.videoWidth, this.videoView.videoHeight);
        }
    }
}
