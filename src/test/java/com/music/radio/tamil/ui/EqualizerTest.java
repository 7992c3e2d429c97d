/*
 * Plays the first station, opens the equalizer screen from the landing screen's menu, and checks
 * that the on/off switch, one band's seek bar and four rotary knobs reach the player's five audio
 * effects and are saved in the "Equalizers" preferences. It then closes the host, builds a new one
 * and plays again. It checks that the new effects start enabled with the saved values, that the
 * reopened screen shows those values, and that the switch turns every effect off. effects() and
 * effect() reach the effects by reflection, and values() joins four of them into one string so the
 * live effects and the stored preferences are compared the same way.
 */
package com.music.radio.tamil.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;


import com.music.radio.tamil.Host;
import com.music.radio.tamil.R;
import com.music.radio.tamil.customviews.EqView;
import com.music.radio.tamil.equalizerCore.BassBoosts;
import com.music.radio.tamil.equalizerCore.Equalizers;
import com.music.radio.tamil.equalizerCore.Loud;
import com.music.radio.tamil.equalizerCore.Reverb;
import com.music.radio.tamil.equalizerCore.Virtualizers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
    private Host host;

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void switchBandsAndKnobsReachThePlayersEffectsAndAreKept() throws Exception {
        host = new Host();
        SleepTimerTest.playFirstStation(host);
        // Read only once the station plays. The same call is repeated after the host is rebuilt so
        // that the array holds the new player's effects.
        AudioEffect[] effects = effects();
        SharedPreferences prefs = host.app.getSharedPreferences("Equalizers", Context.MODE_PRIVATE);
        ActivityLandingScreen landing = host.top(ActivityLandingScreen.class);

        View screen = open(landing);
        // Before the switch is touched, every effect starts disabled.
        for (AudioEffect effect : effects) {
            assertFalse(effect.getEnabled());
        }
        screen.findViewById(R.id.switch_button).performClick();
        assertTrue(prefs.getBoolean("eqswitch", false));
        for (AudioEffect effect : effects) {
            assertTrue(effect.getEnabled());
        }
        SeekBar bar = band1(screen);
        // DOWN then UP at one point, with both event times set to the same instant, acts as a tap
        // at that spot on the bar.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.getWidth() / 2f, bar.getHeight() / 4f, 0));
        }
        // The 750 matches the bar progress of 2250 checked after reopening, shifted by the range's
        // lower bound of -1500 that effects() sets: 2250 - 1500 = 750.
        assertEquals(750, Equalizers.getBandLevel((short) 1));
        assertEquals(750, prefs.getInt("level1", 0));
        // knobs and degrees are parallel arrays. Each knob is turned to its angle, clockwise from
        // 12 o'clock, using SleepTimerTest.turn.
        int[] knobs = {R.id.bassboost, R.id.virtualizerboost, R.id.loudboost, R.id.reverb};
        int[] degrees = {90, 180, 270, 180};
        for (int i = 0; i < knobs.length; i++) {
            // The reverb knob is GONE (unsized) since the first commit; touched at its corner all the same.
            SleepTimerTest.turn(screen.findViewById(knobs[i]), degrees[i]);
        }
        // The live effects and the saved keys must agree in the same order: bass, virtualizer,
        // loudness, reverb.
        assertEquals("250 500 75 3", values(effects));
        assertEquals("250 500 75 3", prefs.getInt("BassBoost", 0) + " " + prefs.getInt("VirtualBoost", 0)
                + " " + prefs.getInt("Loud", 0) + " " + prefs.getInt("PresetReverb", 0));

        landing.getOnBackPressedDispatcher().onBackPressed();
        // Back removes the equalizer fragment from the content frame. The wait lets that removal
        // finish before the host is closed.
        assertTrue(host.runUntil(() -> landing.getSupportFragmentManager().findFragmentById(android.R.id.content) == null, 20000));

        // Started again later, the app's new player gets new effects, set as saved.
        host.close();
        // Reassigning the field keeps tearDown pointed at the live host.
        host = new Host();
        SleepTimerTest.playFirstStation(host);
        effects = effects();
        for (AudioEffect effect : effects) {
            assertTrue(effect.getEnabled());
        }
        assertEquals(750, Equalizers.getBandLevel((short) 1));
        assertEquals("250 500 75 3", values(effects));

        screen = open(host.top(ActivityLandingScreen.class));
        // These are the knob positions the screen shows for the saved values 250, 500, 75 and 3,
        // checked knob by knob in the same order as knobs.
        int[] shown = {5, 10, 15, 10};
        for (int i = 0; i < knobs.length; i++) {
            assertEquals(shown[i], ((EqView) screen.findViewById(knobs[i])).getProgress());
        }
        // Opening the screen applies the saved values, not the knobs' positions.
        assertEquals("250 500 75 3", values(effects));
        // Band 1's bar shows the saved level as progress, so 750 appears as 2250.
        assertEquals(2250, band1(screen).getProgress());
        screen.findViewById(R.id.switch_button).performClick();
        assertFalse(prefs.getBoolean("eqswitch", true));
        for (AudioEffect effect : effects) {
            assertFalse(effect.getEnabled());
        }
    }

    /** The player's equalizer, bass boost, virtualizer, loudness enhancer and reverb. */
    private static AudioEffect[] effects() throws Exception {
        // The order is fixed. The cast on index 0 and the indices 1 to 4 in values() depend on it.
        AudioEffect[] effects = {effect(Equalizers.class), effect(BassBoosts.class), effect(Virtualizers.class),
                effect(Loud.class), effect(Reverb.class)};
        // Robolectric's equalizer has five bands and a 0..0 level range; give it a device's range.
        ((Equalizer) effects[0]).setParameter(new int[] {Equalizer.PARAM_LEVEL_RANGE}, new short[] {-1500, 1500});
        return effects;
    }

    /**
     * The effect an equalizerCore class holds. Robolectric keeps no list of effects on SDK 35 and the
     * classes have no getter for it, so it is read from their one static field.
     */
    private static AudioEffect effect(Class<?> holder) throws Exception {
        // Returns the first declared field whose type is AudioEffect or a subclass of it.
        // get(null) reads it as a static field, and an AssertionError naming the class is thrown
        // when no such field exists.
        for (Field field : holder.getDeclaredFields()) {
            if (AudioEffect.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return (AudioEffect) field.get(null);
            }
        }
        throw new AssertionError(holder);
    }

    private static String values(AudioEffect[] effects) {
        // The loudness gain is truncated to an int so that it prints as "75" and not as a float.
        return ((BassBoost) effects[1]).getRoundedStrength() + " " + ((Virtualizer) effects[2]).getRoundedStrength()
                + " " + (int) ((LoudnessEnhancer) effects[3]).getTargetGain() + " " + ((PresetReverb) effects[4]).getPreset();
    }

    /** initEq renumbers the bars, so band 1's bar is found beside its frequency label. */
    private static SeekBar band1(View screen) {
        // Takes the first child of the row that holds the level2 label, and treats that child as
        // the band's SeekBar.
        return (SeekBar) ((ViewGroup) screen.findViewById(R.id.level2).getParent()).getChildAt(0);
    }

    private View open(ActivityLandingScreen landing) throws Exception {
        landing.onOptionsItemSelected(LandingScreenTest.menu(landing).findItem(R.id.menu_equalizer));
        // Waits for the fragment to be in place and also for the pager to have a height, so that
        // touches from turn() and band1() land on sized views.
        assertTrue(host.runUntil(() -> landing.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof FragmentEq
                && landing.findViewById(R.id.effect_pager).getHeight() > 0, 20000));
        return landing.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }
}
