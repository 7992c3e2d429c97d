/*
 * Keeps one preset reverb for the current audio session: init releases the old one and creates a
 * new one with the saved switch state and preset, and the static setters then act on it only while
 * it exists.
 */
package com.music.radio.tamil.equalizerCore;

import android.content.SharedPreferences;
import android.media.audiofx.PresetReverb;
import android.util.Log;

import com.music.radio.tamil.equalizerUtils.Extras;

/**
 * Holds the preset reverb on the player's audio session; its preset is saved as "PresetReverb".
 */
public class Reverb {

    private static PresetReverb presetReverb;

    public static void init(int audioSessionId) {
        if (presetReverb != null) {
            presetReverb.release();
            presetReverb = null;
        }
        try {
            presetReverb = new PresetReverb(0, audioSessionId);
            presetReverb.setEnabled(Extras.getInstance().getEqSwitch());
            SharedPreferences prefs = Extras.getInstance().getEqPref();
            if (prefs.contains("PresetReverb")) {
                // The preset is stored as an int and cast back to short for the effect.
                presetReverb.setPreset((short) prefs.getInt("PresetReverb", 0));
            }
        } catch (Exception e) {
            // On failure the field is null, so setPresetReverbStrength only saves and setEnabled
            // does nothing.
            Log.e("EQUALIZER", "Unable to create PresetReverb", e);
            presetReverb = null;
        }
    }

    /**
     * Saves the preset (0..6) and applies it when the effect exists.
     */
    public static void setPresetReverbStrength(short strength) {
        Extras.getInstance().getEqPref().edit().putInt("PresetReverb", strength).apply();
        if (presetReverb != null) {
            presetReverb.setPreset(strength);
        }
    }

    public static void setEnabled(boolean enabled) {
        if (presetReverb != null) {
            presetReverb.setEnabled(enabled);
        }
    }
}
