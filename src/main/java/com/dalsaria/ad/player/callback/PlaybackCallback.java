package com.dalsaria.ad.player.callback;

/**
 * Playback state receiver of VideoView; VideoView only holds it.
 */
public interface PlaybackCallback {
}
