/*
 * Stores each buffering percentage the media player reports into the shared VideoView, where
 * getBufferPercentage reads it while a player exists.
 */
package com.dalsaria.ad.view;

import android.media.MediaPlayer;

final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {

    private VideoView videoView;

    BufferingListener(VideoView videoView) {
        this.videoView = videoView;
    }

    public final void onBufferingUpdate(MediaPlayer player, int percent) {
        this.videoView.bufferPercent = percent;
    }
}
