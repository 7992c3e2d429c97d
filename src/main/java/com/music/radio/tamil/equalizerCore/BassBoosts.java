/*
 * Keeps a single bass boost per process, rebuilt by init for each new audio session and switched
 * or tuned through static calls that do nothing while no effect exists; the strength is always
 * saved, so a later init restores it.
 */
package com.music.radio.tamil.equalizerCore;

import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.util.Log;

import com.music.radio.tamil.equalizerUtils.Extras;

/**
 * Holds the bass boost on the player's audio session; its strength is saved as "BassBoost".
 */
public class BassBoosts {

    private static BassBoost bassBoost;

    public static void init(int audioSessionId) {
        // Releasing first leaves at most one bass boost, bound to the newest session.
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        try {
            bassBoost = new BassBoost(0, audioSessionId);
            bassBoost.setEnabled(Extras.getInstance().getEqSwitch());
            SharedPreferences prefs = Extras.getInstance().getEqPref();
            if (prefs.contains("BassBoost")) {
                bassBoost.setStrength((short) prefs.getInt("BassBoost", 0));
            }
        } catch (Exception e) {
            // Any failure leaves the field null, so the setters then only save.
            Log.e("EQUALIZER", "Unable to create BassBoost", e);
            bassBoost = null;
        }
    }

    /**
     * Saves the strength (0..1000) and applies it when the effect exists.
     */
    public static void setBassBoostStrength(short strength) {
        Extras.getInstance().getEqPref().edit().putInt("BassBoost", strength).apply();
        if (bassBoost != null) {
            bassBoost.setStrength(strength);
        }
    }

    public static void setEnabled(boolean enabled) {
        if (bassBoost != null) {
            bassBoost.setEnabled(enabled);
        }
    }
}
