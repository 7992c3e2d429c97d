package com.music.radio.tamil.service;

import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Subclasses must handle state changes; completion is optional and does nothing by default.
 */
public abstract class PlaybackInfoListener {

    public abstract void onPlaybackStateChange(PlaybackStateCompat state);

    /**
     * Called when playback of the current item has finished.
     */
    public void onPlaybackCompleted() { }
}
