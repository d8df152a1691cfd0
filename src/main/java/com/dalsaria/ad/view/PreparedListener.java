/*
 * Runs when asynchronous preparation finishes. It marks the VideoView prepared, enables seek and
 * pause, notifies the held listener and the controller, records the video size and applies any
 * pending seek. Whether playback starts here depends on targetState and on whether the surface
 * already matches the video size. When the surface does not match yet,
 * SurfaceCallback.surfaceChanged starts playback once the resized surface arrives.
 */
package com.dalsaria.ad.view;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {

    private VideoView videoView;

    PreparedListener(VideoView videoView) {
        this.videoView = videoView;
    }

    public final void onPrepared(MediaPlayer player) {
        this.videoView.currentState = 2;
        this.videoView.syncState();
        this.videoView.canSeekForward = this.videoView.canSeekBackward = this.videoView.canPause = true;
        if (this.videoView.preparedListener != null) {
            this.videoView.preparedListener.onPrepared(this.videoView.mediaPlayer);
        }
        if (this.videoView.mediaController != null) {
            this.videoView.mediaController.setEnabled(true);
        }
        this.videoView.videoWidth = player.getVideoWidth();
        this.videoView.videoHeight = player.getVideoHeight();
        // The value is captured before seekTo, which now seeks at once and clears seekWhenReady,
        // so the check further down still sees that a seek was pending.
        int seekPosition = this.videoView.seekWhenReady;
        if (seekPosition != 0) {
            this.videoView.seekTo(seekPosition);
        }
        if ((this.videoView.videoWidth != 0) && (this.videoView.videoHeight != 0)) {
            this.videoView.getHolder().setFixedSize(this.videoView.videoWidth, this.videoView.videoHeight);
            // Return and wait for surfaceChanged to report the fixed size; it starts playback if
            // targetState is still 3 by then.
            if ((this.videoView.surfaceWidth != this.videoView.videoWidth) || (this.videoView.surfaceHeight != this.videoView.videoHeight)) {
                return;
            }
            if (this.videoView.targetState == 3) {
                this.videoView.start();
                if (this.videoView.mediaController != null) {
                    this.videoView.mediaController.show();
                }
                return;
            }
            if (!this.videoView.isPlaying()
                    && (seekPosition != 0 || this.videoView.getCurrentPosition() > 0)
                    && this.videoView.mediaController != null) {
                // A timeout of 0 keeps the controller shown until hide is called, so a paused
                // video that has moved past its start keeps its controls visible.
                this.videoView.mediaController.show(0);
            }
            return;
        }
        // A zero width or height, as with audio-only content, skips surface sizing and starts
        // directly.
        if (this.videoView.targetState == 3) {
            this.videoView.start();
        }
    }
}
