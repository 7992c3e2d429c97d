/*
 * Holds app-wide preference keys, image size limits and mutable static state that screens read and
 * write directly.
 */
package com.music.radio.tamil.utils;

public class Constants
{
    /**
     * Each page sets this when it becomes visible, and FragmentStation sets STATIONS 500 ms after
     * its page is shown.
     */
    public static CurrentScreen currentScreen =  CurrentScreen.NONE;
    public static PlayingScreen playingScreen =  PlayingScreen.NONE;
    public static final int MAX_ART_HEIGHT = 480;
    public static final int MAX_ART_WIDTH = 800;
    public static final int MAX_ART_HEIGHT_ICON = 150;
    public static final int MAX_ART_WIDTH_ICON = 150;
    public static int adShowPerClick = 7;
    public static int noOfSelection = 0;

    public static final String PREFERENCES = "radio_prefernces";
    public static final String SLEEP_TIME = "sleepTime";
    /**
     * Keys for the saved column count of each list page, read through PrefStore, where stations
     * fall back to SPAN_COUNT_THREE.
     */
    public static final String SPAN_COUNT_STATIONS = "span_count_stations";
    public static final String SPAN_COUNT_FAVOURITES = "span_count_favourites";
    public static final String SPAN_COUNT_NEWS = "span_count_news";
    public static final int SPAN_COUNT_ONE = 1;
    public static final int SPAN_COUNT_THREE = 3;

    public static boolean isExitPressed = false;

    public enum CurrentScreen
    {
        NONE,
        FAVOURITES,
        STATIONS,
        TAGS,
        NEWS
    }
    public enum PlayingScreen
    {
        NONE,
        FAVOURITES,
        STATIONS,
        TAGS,
        NEWS
    }
}
