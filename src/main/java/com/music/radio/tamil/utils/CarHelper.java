package com.music.radio.tamil.utils;

import android.os.Bundle;

/**
 * Media session extras read by Android Auto.
 */
public class CarHelper {
    /**
     * These keys are read by car clients as exact strings, so they must not change.
     */
    private static final String SLOT_RESERVATION_QUEUE =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_QUEUE";
    private static final String SLOT_RESERVATION_SKIP_TO_NEXT =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT";
    private static final String SLOT_RESERVATION_SKIP_TO_PREV =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS";

    /**
     * Asks car clients to keep the queue, next and previous slots free even while those actions
     * are unavailable; a false flag removes the extra.
     */
    public static void setSlotReservationFlags(Bundle extras, boolean reservePlayingQueueSlot,
                                               boolean reserveSkipToNextSlot,
                                               boolean reserveSkipToPrevSlot) {
        setFlag(extras, SLOT_RESERVATION_QUEUE, reservePlayingQueueSlot);
        setFlag(extras, SLOT_RESERVATION_SKIP_TO_NEXT, reserveSkipToNextSlot);
        setFlag(extras, SLOT_RESERVATION_SKIP_TO_PREV, reserveSkipToPrevSlot);
    }

    /**
     * False removes the key instead of storing false, so a reused bundle drops an earlier true and
     * holds only the reserved slots.
     */
    private static void setFlag(Bundle extras, String key, boolean value) {
        if (value) {
            extras.putBoolean(key, true);
        } else {
            extras.remove(key);
        }
    }
}
