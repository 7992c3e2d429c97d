/*
 * Checks MusicService as a car head unit sees it: with car mode on, a MediaBrowserCompat connects,
 * reads the root and its content-style extras, and lists four playable stations. It then opens the
 * landing screen, checks the session queue holds each station once, and sends a voice search that
 * must end with the matching station named and playing. Every wait is bounded at 20 seconds, and
 * tearDown destroys the landing screen, disconnects the browser and closes the Host in that order.
 */
package com.music.radio.tamil.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.music.radio.tamil.Host;
import com.music.radio.tamil.R;
import com.music.radio.tamil.service.MusicService;
import com.music.radio.tamil.ui.ActivityLandingScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaBrowserTest {
    private Host host;
    private MediaBrowserCompat car;
    private ActivityController<ActivityLandingScreen> landing;

    /**
     * car and host are set at the start of the test, so this assumes the test got at least that
     * far.
     */
    @After
    public void tearDown() {
        if (landing != null) {
            landing.pause().stop().destroy();
        }
        car.disconnect();
        host.close();
    }

    @Test
    public void carBrowsesStationsAndVoiceSearchPlaysTheMatch() throws Exception {
        // Car mode is turned on before the Host exists, so MusicService is created already in car
        // mode.
        RuntimeEnvironment.getApplication().getSystemService(UiModeManager.class).enableCarMode(0);
        host = new Host();
        car = new MediaBrowserCompat(host.app, new ComponentName(host.app, MusicService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        car.connect();
        // connect only starts binding; the connection completes as runUntil steps the main looper.
        assertTrue(host.runUntil(car::isConnected, 20000));
        assertEquals("root", car.getRoot());
        Bundle extras = car.getExtras();
        assertTrue(extras.getBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED"));
        assertEquals(1, extras.getInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"));
        assertEquals(2, extras.getInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"));
        List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        car.subscribe(car.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> items) {
                children.addAll(items);
            }
        });
        // Children arrive through the subscription callback on the main looper, so the test waits
        // for all four rather than reading them at once.
        assertTrue(host.runUntil(() -> children.size() == 4, 20000));
        assertEquals("Kaveri FM", children.get(0).getDescription().getTitle().toString());
        assertTrue(children.get(0).isPlayable());

        // In car mode the queue is filled from the catalogue, so a voice search finds a station
        // without one being tapped first. The search runs on the landing screen's next connection.
        landing = Robolectric.buildActivity(ActivityLandingScreen.class).setup();
        // The landing screen is built directly with Robolectric here, not through host.start, so
        // host.top does not see it and tearDown destroys it itself.
        assertTrue(host.runUntil(() -> landing.get().isChildredLoaded(), 20000));
        // The landing screen loading the children again leaves each station queued once.
        assertEquals(4, landing.get().getMediaControllerCompat().getQueue().size());
        // The search intent is delivered while the screen is resumed, and the pause, stop, restart
        // and resume cycle follows it.
        landing.newIntent(new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra(SearchManager.QUERY, "Kovai"));
        landing.pause().stop();
        landing.restart().resume();
        TextView name = landing.get().findViewById(R.id.name);
        // A query of Kovai must pick Kovai Ragam FM, and the PLAYING check after it shows the
        // search started playback rather than only selecting the station.
        assertTrue(host.runUntil(() -> "Kovai Ragam FM".equals(name.getText().toString()), 20000));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, landing.get().getMediaControllerCompat().getPlaybackState().getState());
    }
}
