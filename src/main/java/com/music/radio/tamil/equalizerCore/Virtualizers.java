/*
 * Keeps one virtualizer for the current audio session: init releases any previous one and makes a
 * new one with the saved switch state and strength, and the static setters then change it only
 * while it exists.
 */
package com.music.radio.tamil.equalizerCore;

import android.content.SharedPreferences;
import android.media.audiofx.Virtualizer;
import android.util.Log;

import com.music.radio.tamil.equalizerUtils.Extras;

/**
 * Holds the virtualizer on the player's audio session; its strength is saved as "VirtualBoost".
 */
public class Virtualizers {

    private static Virtualizer virtualizer;

    public static void init(int audioSessionId) {
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
        try {
            virtualizer = new Virtualizer(0, audioSessionId);
            virtualizer.setEnabled(Extras.getInstance().getEqSwitch());
            SharedPreferences prefs = Extras.getInstance().getEqPref();
            // Without a saved strength, the new effect keeps its own starting strength.
            if (prefs.contains("VirtualBoost")) {
                virtualizer.setStrength((short) prefs.getInt("VirtualBoost", 0));
            }
        } catch (Exception e) {
            // On failure the field is null, so later calls only save the strength or do nothing.
            Log.e("EQUALIZER", "Unable to create Virtualizer", e);
            virtualizer = null;
        }
    }

    /**
     * Saves the strength (0..1000) and applies it when the effect exists.
     */
    public static void setVirtualizerStrength(short strength) {
        Extras.getInstance().getEqPref().edit().putInt("VirtualBoost", strength).apply();
        if (virtualizer != null) {
            virtualizer.setStrength(strength);
        }
    }

    public static void setEnabled(boolean enabled) {
        if (virtualizer != null) {
            virtualizer.setEnabled(enabled);
        }
    }
}
