/*
 * Wraps one process-wide equalizer for the current audio session behind static calls; init
 * replaces it and restores saved settings, the getters read from it, and the setters change it
 * only while it exists. Saving band levels is a separate call, so setBandLevel alone changes the
 * sound without persisting it, and savePrefs persists without applying.
 */
package com.music.radio.tamil.equalizerCore;

import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.util.Log;

import com.music.radio.tamil.equalizerUtils.Extras;

/**
 * Holds the equalizer on the player's audio session. Before init the getters answer -1 or null.
 */
public class Equalizers {

    private static Equalizer equalizer;

    /**
     * Replaces the equalizer with one on the given session, then applies the saved preset
     * position, or the saved "level" band values when the custom entry is chosen.
     */
    public static void init(int audioSessionId) {
        // The previous instance is released before the new one is made, so only the latest session
        // carries the effect.
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        try {
            equalizer = new Equalizer(0, audioSessionId);
            equalizer.setEnabled(Extras.getInstance().getEqSwitch());
            int pos = Extras.getInstance().getPresetPos();
            // Positions below the preset count select a built-in preset; anything at or past it is
            // taken as the custom entry, e.g. with 5 presets, position 5 restores the saved
            // levels.
            if (pos < equalizer.getNumberOfPresets()) {
                equalizer.usePreset((short) pos);
            } else {
                SharedPreferences prefs = Extras.getInstance().getEqPref();
                for (short i = 0; i < equalizer.getNumberOfBands(); i++) {
                    // Bands with no saved level keep whatever the new equalizer starts with.
                    if (prefs.contains("level" + i)) {
                        equalizer.setBandLevel(i, (short) prefs.getInt("level" + i, 0));
                    }
                }
            }
        } catch (Exception e) {
            // On failure the field is null again, so the getters answer -1 or null just as before
            // init.
            Log.e("EQUALIZER", "Unable to create Equalizer", e);
            equalizer = null;
        }
    }

    public static short getNumberOfBands() {
        return equalizer == null ? -1 : equalizer.getNumberOfBands();
    }

    public static short[] getBandLevelRange() {
        return equalizer == null ? null : equalizer.getBandLevelRange();
    }

    public static short getPresetNo() {
        return equalizer == null ? -1 : equalizer.getNumberOfPresets();
    }

    public static String getPresetNames(short preset) {
        return equalizer == null ? null : equalizer.getPresetName(preset);
    }

    public static void usePreset(short preset) {
        if (equalizer != null) {
            equalizer.usePreset(preset);
        }
    }

    public static short getBandLevel(short band) {
        return equalizer == null ? -1 : equalizer.getBandLevel(band);
    }

    public static int getCenterFreq(short band) {
        return equalizer == null ? -1 : equalizer.getCenterFreq(band);
    }

    public static void setBandLevel(short band, short level) {
        if (equalizer != null) {
            equalizer.setBandLevel(band, level);
        }
    }

    public static void savePrefs(short band, short level) {
        Extras.getInstance().getEqPref().edit().putInt("level" + band, level).apply();
    }

    public static void setEnabled(boolean enabled) {
        if (equalizer != null) {
            equalizer.setEnabled(enabled);
        }
    }
}
