/*
 * Drives the VideoView's player from the lifecycle of its drawing surface. When a surface is
 * created and a video URI is set, it replaces any old player with a new one, wires the five
 * listener objects the VideoView owns and starts asynchronous preparation; PreparedListener
 * continues from there. surfaceChanged records the surface size and starts playback when a start
 * is pending and the size equals the video size. surfaceDestroyed saves the position and releases
 * the player.
 */
package com.dalsaria.ad.view;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.IOException;

final class SurfaceCallback implements SurfaceHolder.Callback {

    private VideoView videoView;

    SurfaceCallback(VideoView videoView) {
        this.videoView = videoView;
    }

    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.videoView.surfaceWidth = width;
        this.videoView.surfaceHeight = height;
        // For example, a 1280x720 video on a 1280x720 surface with targetState 3 starts playing,
        // while a 1280x719 surface waits for the next size change.
        boolean wantsToPlay = (this.videoView.targetState == 3);
        boolean sizeMatches = ((this.videoView.videoWidth == width) && (this.videoView.videoHeight == height));
        if (this.videoView.mediaPlayer != null && wantsToPlay && sizeMatches) {
            if (this.videoView.seekWhenReady != 0) {
                this.videoView.seekTo(this.videoView.seekWhenReady);
            }
            this.videoView.start();
            if (this.videoView.mediaController != null) {
                this.videoView.mediaController.show();
            }
        }
    }

    public final void surfaceCreated(SurfaceHolder holder) {
        this.videoView.surfaceHolder = holder;
        if (this.videoView.videoUri != null) {
            if (this.videoView.surfaceHolder == null) {
                this.videoView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                this.videoView.setVisibility(View.VISIBLE);
            }
            else {
                // Broadcasts a pause command aimed at a music service before the video takes over
                // audio.
                Intent intent = new Intent("com.android.music.musicservicecommand");
                intent.putExtra("command", "pause");
                this.videoView.context.sendBroadcast(intent);
                // Passing false keeps targetState, so a start() requested before the surface
                // existed still plays after preparation.
                this.videoView.releasePlayer(false);
                try {
                    this.videoView.mediaPlayer = new MediaPlayer();
                    // All listeners are attached before setDataSource and prepareAsync, so no
                    // callback from preparation is missed.
                    this.videoView.mediaPlayer.setOnPreparedListener(this.videoView.preparedHandler);
                    this.videoView.mediaPlayer.setOnVideoSizeChangedListener(this.videoView.videoSizeListener);
                    // Setting -1 makes getDuration read the length again from the new player
                    // instead of returning a cached value.
                    this.videoView.duration = -1;
                    this.videoView.mediaPlayer.setOnCompletionListener(this.videoView.completionHandler);
                    this.videoView.mediaPlayer.setOnErrorListener(this.videoView.errorHandler);
                    this.videoView.mediaPlayer.setOnBufferingUpdateListener(this.videoView.bufferingHandler);
                    this.videoView.bufferPercent = 0;
                    this.videoView.mediaPlayer.setDataSource(this.videoView.context, this.videoView.videoUri);
                    this.videoView.mediaPlayer.setDisplay(this.videoView.surfaceHolder);
                    this.videoView.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    this.videoView.mediaPlayer.setScreenOnWhilePlaying(true);
                    this.videoView.mediaPlayer.prepareAsync();
                    // State 1 lies outside isInPlaybackState, so start, seekTo and position
                    // queries defer or return defaults until onPrepared sets 2.
                    this.videoView.currentState = 1;
                    this.videoView.syncState();
                    if (this.videoView.mediaPlayer != null
                            && this.videoView.mediaController != null) {
                        this.videoView.mediaController.setMediaPlayer(this.videoView);
                        View anchor = this.videoView.getParent() instanceof View ? (View)this.videoView.getParent() : this.videoView;
                        this.videoView.mediaController.setAnchorView(anchor);
                        // This is still false here because the state is 1; PreparedListener
                        // enables the controller once the player is prepared.
                        this.videoView.mediaController.setEnabled(this.videoView.isInPlaybackState());
                    }
                } catch (IOException e) {
                    Log.w(this.videoView.TAG, "Unable to open content: " + this.videoView.videoUri, e);
                    this.videoView.currentState = -1;
                    this.videoView.syncState();
                    this.videoView.targetState = -1;
                    // Routes through the same error path as player errors, which also hides the
                    // controller and notifies the held error listener.
                    this.videoView.errorHandler.onError(this.videoView.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                } catch (IllegalArgumentException e){
                    Log.w(this.videoView.TAG, "Unable to open content: " + this.videoView.videoUri, e);
                    this.videoView.currentState = -1;
                    this.videoView.syncState();
                    this.videoView.targetState = -1;
                    this.videoView.errorHandler.onError(this.videoView.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        }
    }

    public final void surfaceDestroyed(SurfaceHolder holder) {
        this.videoView.surfaceHolder = null;
        if (this.videoView.mediaController != null) {
            this.videoView.mediaController.hide();
        }
        // The position is saved before release, because afterwards mediaPlayer is null and
        // getCurrentPosition returns 0.
        this.videoView.currentPosition = videoView.getCurrentPosition();
        // Passing true also clears targetState, so a later surface does not start playback on its
        // own.
        this.videoView.releasePlayer(true);
    }
}
