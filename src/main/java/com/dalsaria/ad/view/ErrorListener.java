/*
 * Handles media player errors for a VideoView by logging the codes, setting both states to -1 so
 * isInPlaybackState turns false, hiding any controller and passing the error to the held error
 * listener.
 */
package com.dalsaria.ad.view;

import android.media.MediaPlayer;
import android.util.Log;

final class ErrorListener implements MediaPlayer.OnErrorListener {

    private VideoView videoView;

    ErrorListener(VideoView videoView) {
        this.videoView = videoView;
    }

    public final boolean onError(MediaPlayer player, int what, int extra) {
        Log.d(this.videoView.TAG, "Error: " + what + "," + extra);
        this.videoView.currentState = -1;
        this.videoView.syncState();
        this.videoView.targetState = -1;
        if (this.videoView.mediaController != null) {
            this.videoView.mediaController.hide();
        }
        if ((this.videoView.errorListener != null) && (this.videoView.errorListener.onError(this.videoView.mediaPlayer, what, extra)));

        // Returning true tells MediaPlayer the error was handled, so it does not go on to call the
        // completion listener.
        return true;
    }
}
