/*
 * Plays a video from a URI onto a SurfaceView and exposes it to a MediaController through the
 * MediaPlayerControl methods. It shares package-private fields with its helper listeners.
 * currentState records what the player has reached and targetState what callers asked for, and the
 * prepare, size, completion, error and surface callbacks compare the two to decide when to start.
 * Calls made before preparation are remembered, with start setting targetState and seekTo setting
 * seekWhenReady, and PreparedListener or SurfaceCallback applies them later.
 */
package com.dalsaria.ad.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import com.dalsaria.ad.player.callback.PlaybackCallback;

public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {

    String TAG = "VideoView";
    /**
     * It is set to -1 by errors, 0 by initView and releasePlayer, 1 after prepareAsync, 2 on
     * prepare, 3 by start, 4 by pause, and 5 then 6 on completion.
     */
    int currentState = 0;
    /**
     * Holds what callers requested: start sets 3 and pause sets 4 even before the player is ready,
     * and releasePlayer(true) and errors reset it.
     */
    int targetState = 0;

    Context context;
    Uri videoUri;
    int duration;

    // All the stuff we need for playing and showing a video
    SurfaceHolder surfaceHolder = null;
    int videoWidth;
    int videoHeight;
    int surfaceWidth;
    int surfaceHeight;
    MediaController mediaController;
    MediaPlayer mediaPlayer = null;

    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnErrorListener errorListener;

    /**
     * The position is saved when the surface is destroyed, and seekTo resets it to 0.
     */
    protected int currentPosition = 0;

    /**
     * A pending seek in milliseconds, applied once the player is prepared; 0 means no seek is
     * pending.
     */
    int seekWhenReady;
    int bufferPercent;

    boolean canPause;
    boolean canSeekBackward;
    boolean canSeekForward;

    private boolean startBlocked = false;
    private boolean pauseBlocked = false;

    private PlaybackCallback callbackHolder;

    /**
     * Each helper keeps a reference to this view and writes its fields directly.
     */
    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener(this);
    MediaPlayer.OnPreparedListener preparedHandler = new PreparedListener(this);
    MediaPlayer.OnCompletionListener completionHandler = new CompletionListener(this);
    MediaPlayer.OnErrorListener errorHandler = new ErrorListener(this);
    MediaPlayer.OnBufferingUpdateListener bufferingHandler = new BufferingListener(this);
    private SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);

    private boolean ignoreAspect;

    private void initView() {
        videoWidth = 0;
        videoHeight = 0;
        getHolder().addCallback(surfaceCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        this.currentState = 0;
        syncState();
        this.targetState = 0;
    }

    public VideoView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initView();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void toggleMediaController() {
        if (this.mediaController.isShowing()) {
            this.mediaController.hide();
            return;
        }
        this.mediaController.show();
    }

    final boolean isInPlaybackState() {
        // Returns false when there is no player and for states -1, 0 and 1, so getCurrentPosition,
        // isPlaying, start and immediate seeks wait until onPrepared sets 2.
        return (this.mediaPlayer != null) && (this.currentState != -1) && (this.currentState != 0) && (this.currentState != 1);
    }

    // Called on every state change; nothing is reported.
    final void syncState() {
    }

    /**
     * Passing false keeps targetState so a pending start survives reopening the player; nothing
     * happens when no player exists.
     */
    public final void releasePlayer(boolean clearTargetState) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
            this.currentState = 0;
            syncState();
            if (clearTargetState) {
                this.targetState = 0;
            }
        }
    }

    public boolean canPause() {
        return this.canPause;
    }

    public boolean canSeekBackward() {
        return this.canSeekBackward;
    }

    public boolean canSeekForward() {
        return this.canSeekForward;
    }

    public int getAudioSessionId() {
        return 0;
    }

    public int getBufferPercentage() {
        if (this.mediaPlayer != null) {
            return this.bufferPercent;
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return this.mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (isInPlaybackState()) {
            // Caches the first positive length, and leaving the playback state resets it to -1 so
            // a new player's length is read again.
            if (this.duration > 0) {
                return this.duration;
            }
            this.duration = this.mediaPlayer.getDuration();
            return this.duration;
        }
        this.duration = -1;
        return this.duration;
    }

    public boolean isPlaying() {
        return (isInPlaybackState()) && (this.mediaPlayer.isPlaying());
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandledKey;
        isHandledKey = (keyCode != KeyEvent.KEYCODE_BACK) &&
                (keyCode != KeyEvent.KEYCODE_VOLUME_UP) &&
                (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) &&
                (keyCode != KeyEvent.KEYCODE_MENU) &&
                (keyCode != KeyEvent.KEYCODE_CALL) &&
                (keyCode != KeyEvent.KEYCODE_ENDCALL);
        // BACK, volume, MENU and call keys skip controller handling and go straight to the default
        // handler.
        if (isInPlaybackState() && isHandledKey &&
                this.mediaController != null) {
            // Play/pause and headset-hook keys toggle playback and are consumed. STOP while
            // playing pauses and shows the controls. Any other handled key, including STOP while
            // paused, only toggles the controller and then still reaches super.
            if ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK) ||
                    (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                if (this.mediaPlayer.isPlaying()) {
                    pause();
                    this.mediaController.show();
                } else {
                    start();
                    this.mediaController.hide();
                }
                return true;
            }
            if ((keyCode == KeyEvent.KEYCODE_MEDIA_STOP) &&
                    (this.mediaPlayer.isPlaying())) {
                pause();
                this.mediaController.show();
            } else {
                toggleMediaController();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(this.videoWidth, widthMeasureSpec);
        int height = getDefaultSize(this.videoHeight, heightMeasureSpec);

        // Shrinks one side to keep the video aspect: for a 1920x1080 video in a 1000x1000 box,
        // 1920*1000 > 1000*1080, so height becomes 1000*1080/1920 = 562.
        if (!this.ignoreAspect && this.videoWidth > 0 && this.videoHeight > 0) {
            if (this.videoWidth * height > width * this.videoHeight) {
                height = width * this.videoHeight / this.videoWidth;
            } else if (this.videoWidth * height < width * this.videoHeight) {
                width = height * this.videoWidth / this.videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if ((isInPlaybackState()) &&
                (this.mediaController != null)) {
            toggleMediaController();
        }
        // Returning false leaves the gesture unconsumed, so the view gets no further events from
        // it and toggles once per touch-down.
        return false;
    }

    public boolean onTrackballEvent(MotionEvent event) {
        if ((isInPlaybackState()) &&
                (this.mediaController != null)) {
            toggleMediaController();
        }
        return false;
    }

    public void pause() {
        if ((isInPlaybackState()) &&
                (this.mediaPlayer.isPlaying())) {
            this.mediaPlayer.pause();
            this.currentState = 4;
            syncState();
        }
        // targetState is set even when nothing was playing, so a later prepare will not start
        // playback.
        this.targetState = 4;
    }

    public void seekTo(int msec) {
        // Targets under 1000 ms are raised to 1000, so seekTo(0) and seekTo(300) both land at one
        // second, and a pending seek is never 0.
        if (msec < 1000) {
            msec = 1000;
        }
        if (isInPlaybackState()) {
            this.mediaPlayer.seekTo(msec);
            this.seekWhenReady = 0;
            this.currentPosition = 0;
            return;
        }
        // Before preparation the position is stored, and PreparedListener or surfaceChanged
        // applies it later.
        this.seekWhenReady = msec;
        this.currentPosition = 0;
    }

    public void start() {
        if ((!this.startBlocked) &&
                (!this.pauseBlocked) &&
                (isInPlaybackState())) {
            this.mediaPlayer.start();
            this.currentState = 3;
            syncState();
        }
        // This is recorded even when start is deferred, so PreparedListener or surfaceChanged
        // starts the player once both it and the surface are ready.
        this.targetState = 3;
        syncState();
    }
}
