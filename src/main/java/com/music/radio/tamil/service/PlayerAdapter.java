package com.music.radio.tamil.service;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;

/**
 * The player MusicService drives; implementations report state changes to a
 * {@link PlaybackInfoListener}.
 */
public abstract class PlayerAdapter {

    protected final Context mContext;

    public PlayerAdapter(Context context) {
        // Only the application context is kept, so the adapter does not hold a service or activity
        // past its life.
        mContext = context.getApplicationContext();
    }

    public abstract void playFromMedia(MediaMetadataCompat metadata);

    /**
     * Returns the media last passed to playFromMedia, or null before the first call.
     */
    public abstract MediaMetadataCompat getCurrentMedia();

    public abstract void pause();

    /**
     * Stops playback and releases the player.
     */
    public abstract void stop();

    public abstract void seekTo(long position);
}
