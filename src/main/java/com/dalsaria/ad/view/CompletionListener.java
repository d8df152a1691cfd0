/*
 * Handles the end of playback for a VideoView by moving its state past playing, hiding any
 * attached controller and forwarding the event to the completion listener the VideoView holds.
 */
package com.dalsaria.ad.view;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

    private VideoView videoView;

    CompletionListener(VideoView videoView) {
        this.videoView = videoView;
    }

    public final void onCompletion(MediaPlayer player) {
        // The states end as currentState 6 and targetState 5, and isInPlaybackState excludes
        // neither, so position queries still reach the player after completion.
        this.videoView.currentState = 5;
        this.videoView.syncState();
        this.videoView.targetState = 5;
        this.videoView.currentState = 6;
        if (this.videoView.mediaController != null) {
            this.videoView.mediaController.hide();
        }
        if (this.videoView.completionListener != null) {
            this.videoView.completionListener.onCompletion(this.videoView.mediaPlayer);
        }
    }
}
