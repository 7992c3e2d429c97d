/*
 * Runs a media browser service built around one MediaSessionCompat that lists the station catalog
 * and plays stations from a queue. onCreate builds the session, notification manager, player
 * adapter and car flag. MediaSessionCallback moves mQueueIndex over mPlaylist and hands prepared
 * metadata to the player. Player state comes back through MediaPlayerListener, which updates the
 * session and the foreground notification. onStartCommand runs the sleep-timer actions, and the
 * alarm returns through AlarmReceiver as STOP.
 */
package com.music.radio.tamil.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.music.radio.tamil.service.contentcatalogs.MusicLibrary;
import com.music.radio.tamil.service.notifications.MediaNotificationManager;
import com.music.radio.tamil.service.players.MusicPlayerAdapter;
import com.music.radio.tamil.utils.CarHelper;
import com.music.radio.tamil.utils.Constants;
import com.music.radio.tamil.utils.PrefStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicService extends MediaBrowserServiceCompat {
    /**
     * onGetRoot asks clients to show browsable items as a list (1) and playable items as a grid
     * (2).
     */
    public static final int CONTENT_STYLE_LIST_ITEM_HINT_VALUE = 1;
    public static final int CONTENT_STYLE_GRID_ITEM_HINT_VALUE = 2;
    private boolean isPlaying = false;
    /**
     * Set in onCreate from the UI mode and later by the car status receiver; onLoadChildren fills
     * mPlaylist only while it is true.
     */
    private boolean mIsConnectedToCar;

    /**
     * Queue shared with the session; isReadyToPlay requires it to be non-empty, so outside car
     * mode it stays empty unless onAddQueueItem adds to it.
     */
    private final List<MediaSessionCompat.QueueItem> mPlaylist = new ArrayList<>();
    private BroadcastReceiver mCarConnectionReceiver;
    private PlayerAdapter mPlayback;
    private MediaNotificationManager mMediaNotificationManager;
    /**
     * Ensures startForegroundService runs once per playing period; it is cleared again only when
     * playback stops.
     */
    private boolean mServiceInStartedState;
    private MediaSessionCallback mCallback;
    private MediaSessionCompat mSession;
    /**
     * -1 means no current item, and onPrepare refuses to prepare while it is negative.
     */
    private int mQueueIndex = -1;
    private PrefStore prefStore;
    /**
     * Broadcast to AlarmReceiver; SET_ALARM schedules it, and RESET_ALARM and EXIT cancel it,
     * which works because each use names the same receiver and request code 0.
     */
    private PendingIntent pendingIntent = null;
    private AlarmManager manager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        prefStore = PrefStore.with(this);
        pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
        manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // Start a new MediaSession
        mSession = new MediaSessionCompat(this, "MusicService");
        mCallback = new MediaSessionCallback();
        mSession.setCallback(mCallback);
        // These flags let the session receive media buttons, transport controls and the queue add
        // and remove commands.
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        // Publishing the token lets browser clients connect to this session.
        setSessionToken(mSession.getSessionToken());

        Bundle bundle = new Bundle();
        // The bundle that CarHelper fills is attached to the session as extras for controllers to
        // read.
        CarHelper.setSlotReservationFlags(bundle, true, true, true);
        mSession.setExtras(bundle);

        mMediaNotificationManager = new MediaNotificationManager(this);

        // Register a Broadcast Receiver to track Android Auto connection
        registerCarConnectionReceiver();

        // Player Adapters
        mPlayback = new MusicPlayerAdapter(this, new MediaPlayerListener());
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // In car UI mode the flag is already set here, so the first onLoadChildren builds the
        // queue before any car status broadcast arrives.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
            Log.e("MODE ", "Running in CAR mode");
            Constants.currentScreen = Constants.CurrentScreen.STATIONS;
            Constants.playingScreen = Constants.PlayingScreen.STATIONS;
            mIsConnectedToCar=true;
        } else {
            mIsConnectedToCar=false;
            Log.e("MODE ", "Running on a non-CAR mode");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // Wall-clock milliseconds for RTC_WAKEUP; 0 when the extra is missing, which AlarmManager
        // treats as a time in the past.
        long stopTime = intent.getLongExtra("TIME", 0);
        // TextUtils.isEmpty is true for null, so the null check below always passes once this
        // guard is past.
        if (TextUtils.isEmpty(action)) {
            return START_NOT_STICKY;
        }

        if (action != null) {
            // STOP is what AlarmReceiver sends: the stored sleep time is cleared and playback
            // stops.
            if (action.equalsIgnoreCase("STOP")) {
                prefStore.setIntegerData(Constants.SLEEP_TIME, 0);
                mCallback.onStop();
            } else if (action.equalsIgnoreCase("SET_ALARM")) {
                // Setting an alarm with the same PendingIntent replaces any earlier sleep alarm
                // rather than adding a second one.
                manager.set(AlarmManager.RTC_WAKEUP, stopTime, pendingIntent);
            } else if (action.equalsIgnoreCase("RESET_ALARM")) {
                if (manager != null)
                    manager.cancel(pendingIntent);
                prefStore.setIntegerData(Constants.SLEEP_TIME, 0);
            } else if (action.equalsIgnoreCase("EXIT")) {
                if (manager != null)
                    manager.cancel(pendingIntent);
                prefStore.setIntegerData(Constants.SLEEP_TIME, 0);
                mCallback.onStop();
            }
        }

        return START_NOT_STICKY; // Means we started the service, but don't want it to
        // restart in case it's killed.
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        Bundle extras = new Bundle();
        extras.putBoolean(
                "android.media.browse.CONTENT_STYLE_SUPPORTED", true);
        extras.putInt(
                "android.media.browse.CONTENT_STYLE_BROWSABLE_HINT",
                CONTENT_STYLE_LIST_ITEM_HINT_VALUE);
        extras.putInt(
                "android.media.browse.CONTENT_STYLE_PLAYABLE_HINT",
                CONTENT_STYLE_GRID_ITEM_HINT_VALUE);

        return new BrowserRoot(MusicLibrary.getRoot(), extras);
    }

    @Override
    public void onLoadChildren(final String parentMediaId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The catalog loads asynchronously, so the result is detached here and sent from the
        // callback; the success flag is not checked and both branches send the items.
        result.detach();
        MusicLibrary.getMediaItems(this, new MusicLibrary.Callbacks() {
            @Override
            public void onMusicCatalogReady(boolean success) {
                Log.e("META_DATA ", "onMusicCatalogReady()");
                if (mIsConnectedToCar) {
                    Log.e("META_DATA ", "mIsConnectedToCar = true");
                    // The queue is rebuilt, so a client that loads the children again doesn't
                    // add every station a second time.
                    mPlaylist.clear();
                    for (MediaBrowserCompat.MediaItem item : MusicLibrary.getMediaItems()) {
                        MediaDescriptionCompat description = item.getDescription();
                        // Each queue id is the hash code of the item's description.
                        mPlaylist.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
                    }
                    // A current index survives the rebuild; with none yet, the first station
                    // becomes current.
                    mQueueIndex = (mQueueIndex == -1) ? 0 : mQueueIndex;
                    mSession.setQueue(mPlaylist);
                    result.sendResult(MusicLibrary.getMediaItems());
                } else {
                    // The queue is left untouched here, so outside car mode onPlay returns early
                    // until items are added.
                    Log.e("META_DATA ", "mIsConnectedToCar = false " + MusicLibrary.getMediaItems().size());
                    result.sendResult(MusicLibrary.getMediaItems());
                }
            }
        });
    }

    private void registerCarConnectionReceiver() {
        IntentFilter filter = new IntentFilter("com.google.android.gms.car.media.STATUS");
        mCarConnectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String connectionEvent = intent.getStringExtra("media_connection_status");
                // Only media_connected sets the flag; any other status, or a missing extra, clears
                // it, and either way the screen is reset to STATIONS.
                mIsConnectedToCar = "media_connected".equals(connectionEvent);
                Constants.currentScreen = Constants.CurrentScreen.STATIONS;
                Log.e("CAR ", "connected");
            }
        };
        // Registered in onCreate and unregistered in onDestroy; the two must stay paired because
        // unregistering a receiver that was never registered throws.
        registerReceiver(mCarConnectionReceiver, filter);
    }

    private void unregisterCarConnectionReceiver() {
        unregisterReceiver(mCarConnectionReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterCarConnectionReceiver();
        // The player is stopped before the session is released.
        mPlayback.stop();
        mSession.release();
    }

    /**
     * Receives player state changes, reports them to the session and moves the service into or out
     * of the foreground to match.
     */
    public class MediaPlayerListener extends PlaybackInfoListener {

        private final ServiceManager mServiceManager;

        MediaPlayerListener() {
            mServiceManager = new ServiceManager();
        }

        @Override
        public void onPlaybackStateChange(PlaybackStateCompat state) {
            // Report the state to the MediaSession.
            mSession.setPlaybackState(state);
            // Manage the started state of this service.
            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING:
                    isPlaying = true;
                    // Playing puts the service in the foreground with a current notification.
                    mServiceManager.moveServiceToStartedState(state);
                    break;
                // Pause and error both leave the foreground but keep the notification so the user
                // can resume.
                case PlaybackStateCompat.STATE_PAUSED:
                    isPlaying = false;

                    mServiceManager.updateNotificationForPause(state);
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    isPlaying = false;
                    // Stopped removes the notification and ends the started state.
                    mServiceManager.moveServiceOutOfStartedState(state);
                    break;
                case PlaybackStateCompat.STATE_ERROR:
                    isPlaying = false;

                    mServiceManager.updateNotificationForPause(state);
                    break;
            }
        }

        class ServiceManager {

            private void moveServiceToStartedState(PlaybackStateCompat state) {
                Notification notification = mMediaNotificationManager.getNotification(
                        mPlayback.getCurrentMedia(), state, getSessionToken());

                // The first play starts the service so it outlives unbinding clients; the flag
                // stops repeated start calls across pause and play, and startForeground must
                // follow such a start promptly.
                if (!mServiceInStartedState) {
                    ContextCompat.startForegroundService(
                            MusicService.this,
                            new Intent(MusicService.this, MusicService.class));
                    mServiceInStartedState = true;
                }

                // Id 994 is shared with updateNotificationForPause, so the paused notification
                // replaces the playing one.
                startForeground(994, notification);
            }

            private void updateNotificationForPause(PlaybackStateCompat state) {
                // stopForeground(false) keeps the notification on screen, and it is then reposted
                // with the paused state.
                stopForeground(false);
                Notification notification = mMediaNotificationManager.getNotification(
                        mPlayback.getCurrentMedia(), state, getSessionToken());
                mMediaNotificationManager.getNotificationManager()
                        .notify(994, notification);
            }

            private void moveServiceOutOfStartedState(PlaybackStateCompat state) {
                // stopForeground(true) removes the notification; after stopSelf the service lives
                // on only while clients are bound.
                stopForeground(true);
                stopSelf();
                mServiceInStartedState = false;
            }
        }
    }

    public class MediaSessionCallback extends MediaSessionCompat.Callback {
        /**
         * Metadata for the item at mQueueIndex; null means onPlay must prepare first, which is why
         * the skip and search methods clear it.
         */
        private MediaMetadataCompat mPreparedMedia;

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);
            // Any custom action, whatever its name, empties the queue; the index becomes at least
            // 0 even though nothing is left, and onPlay returns early until items return.
            mPlaylist.clear();
            mQueueIndex = (mQueueIndex == -1) ? 0 : mQueueIndex;
            mSession.setQueue(mPlaylist);

        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            Log.e("META_DATA ", "onPlayFromSearch() " + query);
            int counter = 0;
            // Takes the first title that contains the query, case-sensitively: for titles "Alpha
            // FM" and "Beta FM", the query "Beta" gives index 1 but "beta" matches nothing, and
            // the current index then replays.
            for (MediaSessionCompat.QueueItem item : mPlaylist) {
                if (item.getDescription().getTitle().toString().contains(query)) {
                    mQueueIndex = counter;
                    break;
                }
                counter++;
            }
            // Clearing this forces onPlay to prepare the newly chosen index.
            mPreparedMedia = null;
            onPlay();
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            Log.e("META_DATA ", "onAddQueueItem()");
            // Appends at the end; when the queue was empty the index becomes 0, so the new item is
            // current.
            mPlaylist.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            mQueueIndex = (mQueueIndex == -1) ? 0 : mQueueIndex;
            mSession.setQueue(mPlaylist);
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            Log.e("META_DATA ", "onRemoveQueueItem()");
            // QueueItem has no equals, so the item is found by its media id.
            for (Iterator<MediaSessionCompat.QueueItem> it = mPlaylist.iterator(); it.hasNext(); ) {
                // Every item with the given media id is removed, not just the first.
                if (TextUtils.equals(it.next().getDescription().getMediaId(), description.getMediaId())) {
                    it.remove();
                }
            }
            // Removing the last remaining item sets the index to -1, so onPrepare then does
            // nothing.
            mQueueIndex = mPlaylist.isEmpty() ? -1 : mQueueIndex;
            mSession.setQueue(mPlaylist);
        }

        @Override
        public void onPrepare() {
            Log.e("META_DATA ", "onPrepare()");
            if (mQueueIndex < 0 || mPlaylist.isEmpty()) {
                // Nothing to play.
                return;
            }

            // The queue holds only descriptions, so full metadata is looked up in the catalog by
            // media id.
            final String mediaId = mPlaylist.get(mQueueIndex).getDescription().getMediaId();
            mPreparedMedia = MusicLibrary.getMetadataWhenPlaying(MusicService.this, mediaId);
            mSession.setMetadata(mPreparedMedia);

            // The session becomes active on its first prepare; onStop deactivates it again.
            if (!mSession.isActive()) {
                mSession.setActive(true);
            }
        }

        @Override
        public void onPlay() {
            Log.e("META_DATA ", "onPlay()");
            // Only checks that the queue is non-empty, not the index.
            if (!isReadyToPlay()) {
                // Nothing to play.
                return;
            }

            // Prepared media is kept, so play after pause resumes the same item without another
            // lookup.
            if (mPreparedMedia == null) {
                onPrepare();
            }

            mPlayback.playFromMedia(mPreparedMedia);
        }

        @Override
        public void onPause() {
            Log.e("META_DATA ", "onPause()");
            mPlayback.pause();
        }

        @Override
        public void onStop() {
            Log.e("META_DATA ", "onStop()");
            mPlayback.stop();
            // Deactivating here lets the next prepare or onPlayFromMediaId reactivate the session.
            mSession.setActive(false);
        }

        @Override
        public void onSkipToNext() {
            Log.e("META_DATA ", "onSkipToNext()");
            mQueueIndex++;
            // Wrap around to the first item when past the end of the queue.
            if (mQueueIndex < 0 || mQueueIndex >= mPlaylist.size()) {
                mQueueIndex = 0;
            }
            mPreparedMedia = null;
            onPlay();
        }

        @Override
        public void onSkipToPrevious() {
            Log.e("META_DATA ", "onSkipToPrevious()");
            // Wraps to the end: with 3 items, index 0 becomes 2; an empty queue gives -1, but
            // onPlay returns early then.
            mQueueIndex = mQueueIndex > 0 ? mQueueIndex - 1 : mPlaylist.size() - 1;
            mPreparedMedia = null;
            onPlay();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            // The queue index comes from the "position" extra, and getInt gives 0 when it is
            // absent.
            int radioID = extras.getInt("position");
            Log.e("META_DATA ", "onPlayFromMediaId() " + radioID);

            mQueueIndex = radioID;
            // Metadata comes from the media id argument, not from the queue, so this plays even
            // when mPlaylist is empty.
            mPreparedMedia = MusicLibrary.getMetadataWhenPlaying(MusicService.this, mediaId);
            mSession.setMetadata(mPreparedMedia);

            if (!mSession.isActive()) {
                mSession.setActive(true);
            }

            // Plays directly, bypassing isReadyToPlay and onPrepare.
            mPlayback.playFromMedia(mPreparedMedia);
        }

        @Override
        public void onSeekTo(long position) {
            mPlayback.seekTo(position);
        }

        /**
         * Only checks that the queue is non-empty; a -1 index still passes.
         */
        private boolean isReadyToPlay() {
            return !mPlaylist.isEmpty();
        }
    }

}
