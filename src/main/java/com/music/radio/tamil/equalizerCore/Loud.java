/*
 * Keeps one loudness enhancer for the current audio session, rebuilt by init and tuned through
 * static setters that always save the gain and apply it only when the effect exists.
 */
package com.music.radio.tamil.equalizerCore;

import android.content.SharedPreferences;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.util.Log;

import com.music.radio.tamil.equalizerUtils.Extras;

/**
 * Holds the loudness enhancer (KitKat or later) on the player's audio session; its gain in
 * millibels is saved as "Loud".
 */
public class Loud {

    private static LoudnessEnhancer loudnessEnhancer;

    public static void init(int audioSessionId) {
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
        // The old effect is released even on older systems, where the field then stays null and
        // only the saved gain changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        try {
            loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
            loudnessEnhancer.setEnabled(Extras.getInstance().getEqSwitch());
            SharedPreferences prefs = Extras.getInstance().getEqPref();
            if (prefs.contains("Loud")) {
                // The gain is an int, so it goes to the effect without a short cast.
                loudnessEnhancer.setTargetGain(prefs.getInt("Loud", 0));
            }
        } catch (Exception e) {
            // Any failure leaves no effect, so the setters only save.
            Log.e("EQUALIZER", "Unable to create LoudnessEnhancer", e);
            loudnessEnhancer = null;
        }
    }

    /**
     * Saves the gain and applies it when the effect exists.
     */
    public static void setLoudnessEnhancerGain(int gain) {
        Extras.getInstance().getEqPref().edit().putInt("Loud", gain).apply();
        if (loudnessEnhancer != null) {
            loudnessEnhancer.setTargetGain(gain);
        }
    }

    public static void setEnabled(boolean enabled) {
        if (loudnessEnhancer != null) {
            loudnessEnhancer.setEnabled(enabled);
        }
    }
}
