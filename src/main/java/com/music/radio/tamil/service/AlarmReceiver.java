/*
 * Fires when the sleep alarm set by MusicService goes off and sends that service a STOP action,
 * which clears the stored sleep time and stops playback.
 */
package com.music.radio.tamil.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("STOP ", "onReceive");

        Intent i = new Intent(context,
               MusicService.class);
        // MusicService matches actions with equalsIgnoreCase, so this must spell STOP.
        i.setAction("STOP");
        context.startService(i);

    }

}
