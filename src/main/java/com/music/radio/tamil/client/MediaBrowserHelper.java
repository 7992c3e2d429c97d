/*
 * Keeps one connection to a media browser service for a screen's lifetime. onStart builds and
 * connects the browser. The connection callback then creates a controller from the session token,
 * hands it every stored controller callback, runs the onConnected hook and subscribes to the root,
 * whose children reach the onChildrenLoaded hook. onStop undoes these steps in reverse and drops
 * the browser and controller, but keeps the callback list, so the next onStart registers the same
 * callbacks again. Transport controls are only available between onConnected and onStop.
 */
package com.music.radio.tamil.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to a MediaBrowserServiceCompat between onStart and onStop, registers the callbacks on
 * its session's controller and subscribes to the service's root.
 */
public class MediaBrowserHelper {

    private final Context mContext;
    private final Class<? extends MediaBrowserServiceCompat> mMediaBrowserServiceClass;
    /**
     * Callbacks outlive connections; a callback added twice is kept twice.
     */
    private final List<MediaControllerCompat.Callback> mCallbackList = new ArrayList<>();

    private MediaBrowserCompat mMediaBrowser;
    private MediaControllerCompat mMediaController;

    private final MediaBrowserCompat.ConnectionCallback mConnectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    // Order matters here: callbacks are registered and primed before the subclass
                    // hook, so a subclass gets a controller whose listeners already hold the
                    // current metadata and state, and the subscription is made last.
                    mMediaController = new MediaControllerCompat(mContext, mMediaBrowser.getSessionToken());
                    for (MediaControllerCompat.Callback callback : mCallbackList) {
                        registerOnController(callback);
                    }
                    // With an Activity context the controller is also attached to that activity,
                    // so its media keys and volume control reach the session.
                    if (mContext instanceof Activity) {
                        MediaControllerCompat.setMediaController((Activity) mContext, mMediaController);
                    }
                    MediaBrowserHelper.this.onConnected(mMediaController);
                    mMediaBrowser.subscribe(mMediaBrowser.getRoot(), mSubscriptionCallback);
                }

                // Only logged; the browser stays set, so onStart does not try again until onStop
                // clears it.
                @Override
                public void onConnectionFailed() {
                    Log.e("MEDIA_BROWSER ", "onConnectionFailed()");
                }
            };

    private final MediaBrowserCompat.SubscriptionCallback mSubscriptionCallback =
            new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(@NonNull String parentId,
                                             @NonNull List<MediaBrowserCompat.MediaItem> children) {
                    MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
                }
            };

    public MediaBrowserHelper(Context context,
                              Class<? extends MediaBrowserServiceCompat> serviceClass) {
        mContext = context;
        mMediaBrowserServiceClass = serviceClass;
    }

    public void onStart() {
        // Guards against a second connect when onStart runs twice without onStop.
        if (mMediaBrowser == null) {
            mMediaBrowser = new MediaBrowserCompat(mContext,
                    new ComponentName(mContext, mMediaBrowserServiceClass),
                    mConnectionCallback, null);
            mMediaBrowser.connect();
        }
    }

    public void onStop() {
        // Unsubscribing needs a connected browser; after a failed or pending connection this step
        // is skipped, and disconnect below still runs.
        if (mMediaBrowser != null && mMediaBrowser.isConnected()) {
            mMediaBrowser.unsubscribe(mMediaBrowser.getRoot());
        }
        if (mMediaController != null) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                mMediaController.unregisterCallback(callback);
            }
            mMediaController = null;
        }
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
            mMediaBrowser = null;
        }
    }

    /**
     * Called once the controller exists and the registered callbacks are on it.
     */
    protected void onConnected(@NonNull MediaControllerCompat mediaController) {
    }

    /**
     * Called when the children of the service's root arrive.
     */
    protected void onChildrenLoaded(@NonNull String parentId,
                                    @NonNull List<MediaBrowserCompat.MediaItem> children) {
    }

    public MediaControllerCompat getMediaController() {
        return mMediaController;
    }

    /**
     * Throws IllegalStateException before onConnected and after onStop, so callers must only use
     * it while connected.
     */
    public MediaControllerCompat.TransportControls getTransportControls() {
        if (mMediaController == null) {
            Log.e("MEDIA_BROWSER ", "getTransportControls: not connected");
            throw new IllegalStateException("MediaController is null");
        }
        return mMediaController.getTransportControls();
    }

    /**
     * A null callback is ignored. Before connecting, the callback is only stored and gets
     * registered in onConnected; after connecting, it is registered and primed at once.
     */
    public void registerCallback(MediaControllerCompat.Callback callback) {
        if (callback == null) {
            return;
        }
        mCallbackList.add(callback);
        if (mMediaController != null) {
            registerOnController(callback);
        }
    }

    /**
     * Registers the callback on the controller and gives it the current metadata and state.
     */
    private void registerOnController(MediaControllerCompat.Callback callback) {
        mMediaController.registerCallback(callback);
        callback.onMetadataChanged(mMediaController.getMetadata());
        callback.onPlaybackStateChanged(mMediaController.getPlaybackState());
    }
}
