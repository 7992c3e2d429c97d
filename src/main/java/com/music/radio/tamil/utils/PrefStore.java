/*
 * Wraps one private SharedPreferences file, named by Constants.PREFERENCES, behind a single shared
 * instance with typed get and set pairs. Each setter writes through a fresh editor and apply, and
 * each getter returns the given default when the key is absent.
 */
package com.music.radio.tamil.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore
{
    private static PrefStore instance;
    private SharedPreferences sharedPreferences;

    private  PrefStore(Context context)
    {
        sharedPreferences = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context opens the file, and later calls return that same instance
     * whatever context they pass.
     */
    public static PrefStore with(Context context)
    {
        if (instance == null)
        {
            instance = new PrefStore(context);
        }
        return instance;
    }

    public void setStringData(String key,String value)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply saves in the background, so a get right after this sees the new value even though
        // the disk write may still be pending.
        editor.apply();
    }
    public String getStringData(String key, String defaultValue)
    {
        return sharedPreferences.getString(key, defaultValue);
    }
    public void setLongData(String key,Long value)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }
    public Long getLongData(String key, Long defaultValue)
    {
        // The Long default is unboxed for getLong, so it must not be null.
        return sharedPreferences.getLong(key,defaultValue);
    }
    public void setBooleanData(String key,boolean value)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    public boolean getBooleanData(String key, boolean defaultValue)
    {
        return sharedPreferences.getBoolean(key, defaultValue);
    }
    public void setIntegerData(String key,int value)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    public int getIntegerData(String key, int defaultValue)
    {
        return sharedPreferences.getInt(key, defaultValue);
    }
}
