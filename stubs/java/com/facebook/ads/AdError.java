/*
 * Stand-in for the ad SDK's AdError (stubs/): the error every load reports, since no ad is filled.
 */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
