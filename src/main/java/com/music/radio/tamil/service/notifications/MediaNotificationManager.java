/*
 * Creates the notification channel once, then builds, on each call, a media-style notification
 * from the given metadata, playback state and session token. The state only decides whether the
 * middle button pauses or plays; the title, subtitle and artwork come from the metadata's
 * description. The caller posts the result itself, for example through getNotificationManager.
 */
package com.music.radio.tamil.service.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.music.radio.tamil.R;
import com.music.radio.tamil.service.MusicService;
import com.music.radio.tamil.service.contentcatalogs.MusicLibrary;
import com.music.radio.tamil.ui.ActivityLandingScreen;

/**
 * Builds the playback notification: previous, play or pause, next and close, with the session
 * token so the system shows it as a media notification.
 */
public class MediaNotificationManager {

    private static final String CHANNEL_ID = "com.music.radio.tamil.channel";
    /**
     * Both pending intents share this request code; one targets the service and one an activity,
     * so they do not replace each other.
     */
    private static final int REQUEST_CODE = 501;

    private final MusicService mService;
    private final NotificationManager mNotificationManager;

    public MediaNotificationManager(MusicService service) {
        mService = service;
        mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; the null check skips creating one that is already
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            // Low importance shows the notification without sound.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Radio playback",
                    NotificationManager.IMPORTANCE_LOW);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    /**
     * Metadata and state must not be null; both are read at once.
     */
    public Notification getNotification(MediaMetadataCompat metadata, PlaybackStateCompat state,
                                        MediaSessionCompat.Token token) {
        boolean isPlaying = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        MediaDescriptionCompat description = metadata.getDescription();

        // Close sends EXIT, which cancels the sleep timer and stops playback and the service.
        PendingIntent exitIntent = PendingIntent.getService(mService, REQUEST_CODE,
                new Intent(mService, MusicService.class).setAction("EXIT"),
                PendingIntent.FLAG_CANCEL_CURRENT);
        // Single-top brings back the landing screen if it is already on top, instead of stacking a
        // new one; cancel-current drops any earlier matching pending intent before this one is
        // made.
        PendingIntent contentIntent = PendingIntent.getActivity(mService, REQUEST_CODE,
                new Intent(mService, ActivityLandingScreen.class)
                        .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Indexes 0, 1 and 2 in the compact view are the first three actions in the order added:
        // previous, play or pause, and next. Close, added fourth, shows only in the expanded view.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mService, CHANNEL_ID)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(token)
                        .setShowActionsInCompactView(0, 1, 2))
                .setSmallIcon(R.drawable.ic_play)
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(MusicLibrary.getAlbumBitmap(mService, description.getMediaId()))
                .setContentIntent(contentIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(new NotificationCompat.Action(R.drawable.ic_skip_previous, "Previous",
                        MediaButtonReceiver.buildMediaButtonPendingIntent(mService,
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)));
        // Playing offers Pause; every other state, such as paused, stopped or error, offers Play.
        if (isPlaying) {
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_pause, "Pause",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(mService,
                            PlaybackStateCompat.ACTION_PAUSE)));
        } else {
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_play, "Play",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(mService,
                            PlaybackStateCompat.ACTION_PLAY)));
        }
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_skip_next, "Next",
                MediaButtonReceiver.buildMediaButtonPendingIntent(mService,
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT)))
                .addAction(new NotificationCompat.Action(R.drawable.ic_close, "Close", exitIntent));
        return builder.build();
    }
}
