/*
 * Plays stations the way a user does, through the landing screen's rows, mini player, full-screen
 * player and notification, and checks the session's playback states and what each screen shows.
 * tapStation opens the app from the splash screen, registers a callback that appends every
 * playback state to states, then taps a row; state() reads the controller's current state. Each
 * test builds its own Host and waits at most 20 seconds per step, and tearDown closes the Host.
 * The last test points the app at a second stub server whose only station has an unreachable
 * stream, to check the error path and a retry.
 */
package com.music.radio.tamil.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdView;
import com.music.radio.tamil.Host;
import com.music.radio.tamil.R;
import com.music.radio.tamil.database.SQLiteHelper;
import com.music.radio.tamil.ui.ActivityFullscreen;
import com.music.radio.tamil.ui.ActivityLandingScreen;
import com.music.radio.tamil.ui.ActivitySplashScreen;
import com.music.radio.tamil.ui.StartTest;
import com.music.radio.tamil.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private Host host;
    private MediaControllerCompat controller;
    /**
     * Every playback state the controller reported since tapStation, in order; only the
     * unreachable-stream test clears it.
     */
    private final List<Integer> states = new ArrayList<>();

    @After
    public void tearDown() {
        // Host.close ignores a second call, so a test that already closed its Host is not closed
        // twice.
        host.close();
    }

    @Test
    public void tapOnStationPlaysItAndMiniPlayerPausesIt() throws Exception {
        host = new Host();
        ActivityLandingScreen landing = tapStation(0);
        // The first PLAYING is sent as play starts, the second by the player once the stream is ready.
        assertTrue(host.runUntil(() -> states.stream().filter(s -> s == PlaybackStateCompat.STATE_PLAYING).count() >= 2, 20000));
        assertEquals(View.VISIBLE, landing.findViewById(R.id.sub_player).getVisibility());
        assertEquals("Kaveri FM", ((TextView) landing.findViewById(R.id.name)).getText().toString());
        // The playing row shows the indicator; once another station plays, it shows it no more.
        RecyclerView list = StartTest.stationList(landing);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_equalizer).getVisibility());
        // Tapping another row while row 0 plays moves the indicator, checked on both rows below.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(host.runUntil(() -> "Madurai Isai FM".equals(((TextView) landing.findViewById(R.id.name)).getText().toString()), 20000));
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_equalizer).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_equalizer).getVisibility());
        landing.findViewById(R.id.playTrigger).performClick();
        assertTrue(host.runUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED, 20000));
        // The system ending the service stops the player too.
        host.close();
        // Running the tasks posted during destroy lets the final STOPPED state reach the recording
        // callback before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaybackStateCompat.STATE_STOPPED, (int) states.get(states.size() - 1));
    }

    @Test
    public void fullScreenPlayerShowsControlsAndWrapsRoundTheQueue() throws Exception {
        host = new Host();
        // Row 3 is AIR Tamil; with four stations queued, skip to next wraps from index 3 to Kaveri
        // FM at index 0, and skip to previous wraps back.
        ActivityLandingScreen landing = tapStation(3);
        // The tap fills the session's queue while a loading dialog shows.
        assertTrue(host.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING && !ShadowDialog.getLatestDialog().isShowing(), 20000));
        landing.findViewById(R.id.sub_player).performClick();
        assertTrue(host.runUntil(() -> host.top(ActivityFullscreen.class) != null, 20000));
        ActivityFullscreen full = host.top(ActivityFullscreen.class);
        TextView name = full.findViewById(R.id.tv_fmName);
        assertTrue(host.runUntil(() -> "AIR Tamil".equals(name.getText().toString()), 20000));
        assertEquals("Tamil", ((TextView) full.findViewById(R.id.tv_language)).getText().toString());
        assertTrue(((ViewGroup) full.findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);
        full.findViewById(R.id.img_playPause).performClick();
        assertTrue(host.runUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED, 20000));
        full.findViewById(R.id.img_playPause).performClick();
        assertTrue(host.runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING, 20000));
        // checkWhetherFavoriteAdded returns "1" once the station is a favourite and null after it
        // is removed, so two taps on the same button toggle it on and off.
        SQLiteHelper favourites = new SQLiteHelper(host.app);
        full.findViewById(R.id.img_favourite).performClick();
        assertEquals("1", favourites.checkWhetherFavoriteAdded("AIR Tamil"));
        full.findViewById(R.id.img_favourite).performClick();
        assertNull(favourites.checkWhetherFavoriteAdded("AIR Tamil"));
        full.findViewById(R.id.img_skipToNext).performClick();
        assertTrue(host.runUntil(() -> "Kaveri FM".equals(name.getText().toString()), 20000));
        full.findViewById(R.id.img_skipToPrevious).performClick();
        assertTrue(host.runUntil(() -> "AIR Tamil".equals(name.getText().toString()), 20000));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        full.findViewById(R.id.img_back).performClick();
        // finish is synchronous, so the activity is finishing as soon as the click returns,
        // without stepping the Host.
        assertTrue(full.isFinishing());
    }

    @Test
    public void tapsPlayAtOnceWhenTheInterstitialIsDue() throws Exception {
        host = new Host();
        tapStation(0);
        ActivityLandingScreen landing = host.top(ActivityLandingScreen.class);
        View row = StartTest.stationList(landing).findViewHolderForAdapterPosition(0).itemView;
        // The ad stand-in never fills, so the tap that asks for the interstitial plays too.
        for (int tap = 2; tap <= Constants.adShowPerClick + 1; tap++) {
            row.performClick();
        }
        assertTrue(host.runUntil(() -> states.stream().filter(s -> s == PlaybackStateCompat.STATE_PLAYING).count()
                >= Constants.adShowPerClick + 1, 20000));
        // The counter is expected to have restarted when the interstitial was asked for, so only
        // the last tap is counted.
        assertEquals(1, Constants.noOfSelection);
    }

    @Test
    public void notificationShowsStationAndCloseStopsPlaybackAndService() throws Exception {
        host = new Host();
        ActivityLandingScreen landing = tapStation(1);
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        // Polls until the service has posted its notification under that id.
        assertTrue(host.runUntil(() -> shadowOf(notifications).getNotification(994) != null, 20000));
        Notification notification = shadowOf(notifications).getNotification(994);
        assertEquals("Madurai Isai FM", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        for (Notification.Action action : notification.actions) {
            if ("Close".contentEquals(action.title)) {
                // The Close action's PendingIntent is sent; a resulting start of MusicService is
                // handed to the service by step as a start command.
                action.actionIntent.send();
            }
        }
        // A stopped session also closes the landing screen.
        assertTrue(host.runUntil(landing::isFinishing, 20000));
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        // isStoppedBySelf shows the service called stopSelf and was not only destroyed by the
        // Host.
        assertTrue(shadowOf(host.service).isStoppedBySelf());
        assertNull(shadowOf(notifications).getNotification(994));
    }

    @Test
    public void unreachableStreamGivesErrorAndPlayTriesAgain() throws Exception {
        host = new Host();
        // A one-station catalogue is written at the catalogue path under a fresh temporary folder.
        File root = Files.createTempDirectory("deadstream").toFile();
        File catalogue = new File(root, "v0/b/sample-bucket.appspot.com/o/OnlineFmRadio/Tamil/tamil_fm.json");
        catalogue.getParentFile().mkdirs();
        // Nothing listens on 8779.
        Files.write(catalogue.toPath(), ("[{\"fm_name\": \"Silent FM\", \"icon_name\": \"ic_radio.png\","
                + " \"streaming_url\": \"http://127.0.0.1:8779/stream/silent.wav\"}]").getBytes());
        // A second server on another port serves that folder; serve resets the server property
        // before the splash screen loads anything, so the app fetches this catalogue instead of
        // the one on 8765.
        Host.serve(8770, root.getPath());
        ActivityLandingScreen landing = tapStation(0);
        assertTrue(host.runUntil(() -> state() == PlaybackStateCompat.STATE_ERROR, 20000));
        assertEquals("Unable to Reach Streaming server", ShadowToast.getTextOfLatestToast());
        // Play after an error loads the stream again, which fails again.
        states.clear();
        landing.findViewById(R.id.playTrigger).performClick();
        assertTrue(host.runUntil(() -> states.contains(PlaybackStateCompat.STATE_ERROR), 20000));
        // The retry first reports PLAYING as play starts, and ERROR follows once the stream fails
        // again.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, (int) states.get(0));
    }

    /** Opens the app, taps the station row at that position and records the session's states. */
    private ActivityLandingScreen tapStation(int position) throws Exception {
        // Goes through the splash screen as a user would, not straight to the landing screen.
        host.start(ActivitySplashScreen.class);
        assertTrue(host.runUntil(() -> host.top(ActivityLandingScreen.class) != null, 20000));
        ActivityLandingScreen landing = host.top(ActivityLandingScreen.class);
        RecyclerView list = StartTest.stationList(landing);
        // A row has a view holder only once the catalogue has loaded and the list laid it out.
        assertTrue(host.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 20000));
        controller = landing.getMediaControllerCompat();
        // The callback is registered before the tap, so every state the tap causes is recorded.
        controller.registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                states.add(state.getState());
            }
        });
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return landing;
    }

    private int state() {
        // Returns -1, which matches no playback state constant, while the controller has no state
        // yet.
        return controller.getPlaybackState() == null ? -1 : controller.getPlaybackState().getState();
    }
}
