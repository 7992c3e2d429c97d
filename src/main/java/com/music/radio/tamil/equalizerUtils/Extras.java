/*
 * Lazily created singleton that reads and writes equalizer and UI settings in SharedPreferences
 * owned by ApplicationClass. The equalizer on/off switch lives in the separate equalizer
 * preferences, while the preset position and selected tab live in the general ones. Writes use
 * apply, so they are committed in the background without blocking the caller.
 */
package com.music.radio.tamil.equalizerUtils;

import android.content.SharedPreferences;

import com.music.radio.tamil.ApplicationClass;

public class Extras {
    private static Extras ourInstance;

    /**
     * Must run before getInstance, which returns null until then; later calls return the same
     * instance.
     */
    public static Extras init(){
        if (ourInstance==null){
            ourInstance=new Extras();
        }
        return ourInstance;
    }

    public static Extras getInstance() {
        return ourInstance;
    }

    public SharedPreferences getmPreferences(){
        return ApplicationClass.getmPreferences();
    }

    public void putString(String key, String value){
        SharedPreferences.Editor editor = ApplicationClass.getmPreferences().edit();
        editor.putString(key,value);
        editor.apply();
    }

    public void eqSwitch(Boolean status){
        SharedPreferences.Editor editor = getEqPref().edit();
        editor.putBoolean("eqswitch",status);
        editor.apply();
    }

    public void savePresetPos(int pos){
        SharedPreferences.Editor editor = ApplicationClass.getmPreferences().edit();
        editor.putInt("spinner_position",pos);
        editor.apply();
    }
    /**
     * Defaults to preset position 0 when nothing has been saved.
     */
    public int getPresetPos(){
        return ApplicationClass.getmPreferences().getInt("spinner_position",0);
    }

    public boolean getEqSwitch(){
        // The equalizer counts as off until eqSwitch has been called.
        return getEqPref().getBoolean("eqswitch",false);
    }

    public SharedPreferences getEqPref(){
        return ApplicationClass.getEqPref();
    }

    public String getTabIndex(){
        // The tab index is stored as a string, for example setTabIndex(2) saves "2", and it reads
        // back as "0" before any save.
        return ApplicationClass.getmPreferences().getString("tab_selection","0");
    }

    public void setTabIndex(int index){
        SharedPreferences.Editor editor = ApplicationClass.getmPreferences().edit();
        editor.putString("tab_selection",String.valueOf(index));
        editor.apply();
    }
}
