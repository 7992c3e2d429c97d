/*
 * Stand-in for the ad SDK's AdSize (stubs/): only the banner height the app asks for.
 */
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
