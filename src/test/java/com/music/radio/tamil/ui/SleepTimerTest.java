/*
 * Plays the first station, opens the fullscreen player, and uses the sleep dialog's dial to set 30
 * minutes. It checks the stored time in milliseconds and an RTC_WAKEUP alarm due that far from the
 * click. Reopening the dialog shows the kept value. Reset cancels the alarm and stores 0. A second
 * timer is set, and its PendingIntent is fired directly instead of waiting for the clock; playback
 * must then stop and the stored time return to 0. EqualizerTest also uses playFirstStation and
 * turn.
 */
package com.music.radio.tamil.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.tamil.Croller.Croller;
import com.music.radio.tamil.Host;
import com.music.radio.tamil.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {
    private Host host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void dialSetsResetsAndFiresTheSleepTimer() throws Exception {
        host = new Host();
        MediaControllerCompat session = playFirstStation(host);
        host.top(ActivityLandingScreen.class).findViewById(R.id.sub_player).performClick();
        assertTrue(host.runUntil(() -> host.top(ActivityFullscreen.class) != null, 20000));
        ActivityFullscreen player = host.top(ActivityFullscreen.class);
        SharedPreferences prefs = host.app.getSharedPreferences("radio_prefernces", Context.MODE_PRIVATE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));

        Dialog dialog = openDialog(player);
        Croller dial = dialog.findViewById(R.id.croller);
        turn(dial, 90);
        // A quarter turn of the dial draws "30 minutes".
        assertTrue(drawnText(dial).contains("30 minutes"));
        // before and after bracket the click, so the alarm must be due between before and after
        // plus 30 × 60000 = 1,800,000 ms.
        long before = System.currentTimeMillis();
        dialog.findViewById(R.id.but_setSleepTime).performClick();
        long after = System.currentTimeMillis();
        assertTrue(host.runUntil(() -> alarms.peekNextScheduledAlarm() != null, 20000));
        assertEquals(30 * 60000, prefs.getInt("sleepTime", -1));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 30 * 60000 && alarm.triggerAtTime <= after + 30 * 60000);

        dialog = openDialog(player);
        // The reopened dialog shows the kept time in minutes, and its dial starts at the same
        // value.
        assertEquals("30", ((TextView) dialog.findViewById(R.id.tv_sleepValue)).getText().toString());
        assertEquals(30, ((Croller) dialog.findViewById(R.id.croller)).getProgress());
        dialog.findViewById(R.id.but_reset).performClick();
        // Reset removes the scheduled alarm and stores 0 as the sleep time.
        assertTrue(host.runUntil(() -> alarms.getScheduledAlarms().isEmpty(), 20000));
        assertEquals(0, prefs.getInt("sleepTime", -1));

        dialog = openDialog(player);
        dial = dialog.findViewById(R.id.croller);
        assertEquals(0, dial.getProgress());
        // A half turn sets a non-zero time. Its exact value is not checked because only the firing
        // matters here.
        turn(dial, 180);
        dialog.findViewById(R.id.but_setSleepTime).performClick();
        assertTrue(host.runUntil(() -> alarms.peekNextScheduledAlarm() != null, 20000));
        // Sending the alarm's operation at once acts as the alarm going off, without advancing the
        // clock.
        alarms.peekNextScheduledAlarm().operation.send();
        assertTrue(host.runUntil(() -> session.getPlaybackState().getState() == PlaybackStateCompat.STATE_STOPPED, 20000));
        // Once the timer has fired, the stored time is cleared back to 0.
        assertEquals(0, prefs.getInt("sleepTime", -1));
    }

    /** Starts the app from the splash screen and taps the first station until it plays. */
    static MediaControllerCompat playFirstStation(Host host) throws Exception {
        RecyclerView list = StartTest.stationList(LandingScreenTest.open(host));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Connects through the session token of the host's service to observe the real playback
        // state.
        MediaControllerCompat session = new MediaControllerCompat(host.app, host.service.getSessionToken());
        // The state is null-checked because the session may have no playback state until the
        // player first sets one.
        assertTrue(host.runUntil(() -> session.getPlaybackState() != null
                && session.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING, 20000));
        return session;
    }

    private Dialog openDialog(ActivityFullscreen player) throws Exception {
        // The current dialog is remembered so that the wait below accepts only a newly shown one.
        Dialog previous = ShadowDialog.getLatestDialog();
        player.findViewById(R.id.img_sleep).performClick();
        // A width above 0 means the dial has been laid out, so turn() computes a real centre.
        assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().findViewById(R.id.croller).getWidth() > 0, 20000));
        return ShadowDialog.getLatestDialog();
    }

    /** Drags a finger to the given angle, clockwise from 12 o'clock, around the view's centre. */
    static void turn(View view, double degrees) {
        // The point lies 40 px from the centre. Screen y grows downward, so 0° gives (cx, cy -
        // 40), 90° gives (cx + 40, cy) and 180° gives (cx, cy + 40).
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f, r = 40;
        float x = cx + r * (float) Math.sin(Math.toRadians(degrees));
        float y = cy - r * (float) Math.cos(Math.toRadians(degrees));
        long t = SystemClock.uptimeMillis();
        // DOWN, MOVE and UP all land on the same point, so the view sees a press and a drag ending
        // at that angle.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        }
    }

    /** The text the view draws. */
    private static String drawnText(View view) {
        StringBuilder text = new StringBuilder();
        // The Canvas subclass only appends the strings passed to drawText(String, float, float,
        // Paint). Text drawn through other drawText overloads is not collected.
        view.draw(new Canvas() {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                text.append(s);
            }
        });
        return text.toString();
    }
}
