/*
 * Sets up process-wide state when the app starts: it installs MultiDex, initialises the Audience
 * Network ads SDK, builds a player user-agent string, calls Extras.init() and opens two
 * SharedPreferences stores held in static fields. Other code reads those stores through the static
 * getters and asks this object for ExoPlayer data-source factories. The getters and the factory
 * builders rely on onCreate having run first.
 */
package com.music.radio.tamil;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDex;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.music.radio.tamil.equalizerUtils.Extras;

public class ApplicationClass extends Application {

    private Context mContext;
    /**
     * Static so any class can reach it without the Application instance; it stays null until
     * onCreate assigns it.
     */
    private static SharedPreferences mPreferences;
    /**
     * Separate "Equalizers" store, opened in private mode in onCreate.
     */
    private static SharedPreferences eqPref;
    protected String userAgent;

    public static SharedPreferences getmPreferences() {
        return mPreferences;
    }

    public static SharedPreferences getEqPref() {
        return eqPref;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Done in attachBaseContext so the extra dex files are loaded before onCreate runs any
        // code from them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AudienceNetworkAds.initialize(this);

        // Fixed here so every HTTP data source built by buildHttpDataSourceFactory sends the same
        // agent.
        userAgent = Util.getUserAgent(this, "TamilRadio");
        mContext = getApplicationContext();
        Extras.init();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        eqPref = mContext.getSharedPreferences("Equalizers", MODE_PRIVATE);
    }

    /**
     * Returns a {@link DataSource.Factory}.
     */
    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The HTTP factory made below is passed in as the network fallback, and both share the one
        // bandwidth meter.
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Returns a {@link HttpDataSource.Factory}.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

}
