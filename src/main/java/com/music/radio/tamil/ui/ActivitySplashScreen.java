/*
 * Shows a splash screen in two custom asset fonts while a MediaBrowserHelper bound to MusicService
 * is started, and opens the landing screen once that helper has loaded its children.
 * navigateToNextScreen polls the isOnConnected flag every second through the shared handler, and
 * only MediaBrowserConnection.onChildrenLoaded sets that flag. The lifecycle callbacks pass start
 * and stop on to the helper, and onDestroy drops any pending poll.
 */
package com.music.radio.tamil.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;
import com.music.radio.tamil.R;
import com.music.radio.tamil.client.MediaBrowserHelper;
import com.music.radio.tamil.service.MusicService;

import java.util.List;

public class ActivitySplashScreen extends AppCompatActivity implements AudienceNetworkAds.InitListener {
    private MediaBrowserHelper mMediaBrowserHelper;
    /**
     * When this is non-null at connection time, its SearchManager.QUERY string is played through
     * the transport controls and the bundle is then cleared, so one search is played at most once.
     */
    private Bundle mVoiceSearchParams;
    private boolean isAdClicked = false;
    /**
     * Set when the browser delivers children; the splash polling leaves only after it turns true.
     */
    private boolean isOnConnected = false;
    /**
     * Created with the activity on the main thread, so the delayed polls it posts run there too.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "aller_display.ttf");
        Typeface typeface_bold = Typeface.createFromAsset(this.getAssets(), "aller_bd.ttf");
        TextView tv_quotes = findViewById(R.id.tv_quotes);
        TextView tv_subquotes = findViewById(R.id.tv_subquotes);
        tv_quotes.setTypeface(typeface);
        tv_subquotes.setTypeface(typeface_bold);

        // Built here because onStart, which runs after onCreate, calls into the helper.
        mMediaBrowserHelper = new MediaBrowserConnection(this);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());

        // The first check runs before onStart has begun the connection, so it normally schedules
        // the one-second retry.
        navigateToNextScreen();
    }

    /**
     * Checks the flag on the UI thread. When it is true this opens the landing screen; otherwise
     * it reposts itself after 1000 ms, so polling goes on until the flag is set or onDestroy
     * removes the posts.
     */
    private void navigateToNextScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOnConnected) {
                    Intent i = new Intent(ActivitySplashScreen.this, ActivityLandingScreen.class);
                    startActivity(i);
                    // Finishing keeps the back button from returning to the splash.
                    finish();
                } else
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navigateToNextScreen();
                        }
                    }, 1000);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        mMediaBrowserHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMediaBrowserHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the polling, so a splash screen that was left is not kept alive.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling is restarted here only when isAdClicked is true.
        if (isAdClicked)
            navigateToNextScreen();
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult initResult) {
        // Only logs the Audience Network initialization message.
        Log.d("FBAudienceNetwork", initResult.getMessage());
    }

    /**
     * Registered on the helper in onCreate; none of its overrides adds behaviour of its own.
     */
    private class MediaBrowserListener extends MediaControllerCompat.Callback {

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
        }
    }

    private class MediaBrowserConnection extends MediaBrowserHelper {
        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(@NonNull MediaControllerCompat mediaController) {
            super.onConnected(mediaController);
            Log.e("META_DATA ", "onConnected()");
            // A pending voice search is handed to the session's playFromSearch, with the full
            // bundle passed as extras.
            if (mVoiceSearchParams != null) {
                String query = mVoiceSearchParams.getString(SearchManager.QUERY);
                MediaControllerCompat.getMediaController(ActivitySplashScreen.this).getTransportControls().playFromSearch(query, mVoiceSearchParams);
                //clear voice search parameters
                mVoiceSearchParams = null;
            }
        }

        @Override
        protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            isOnConnected = true;
        }
    }
}
