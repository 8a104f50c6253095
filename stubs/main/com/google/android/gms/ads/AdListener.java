/*
 * Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads (play-services-ads).
 * Ad services are not rebuilt here: no ad ever loads, so it is never called.
 */
package com.google.android.gms.ads;

/** Callbacks of an ad's life. */
public abstract class AdListener {

    /** Called when an ad has loaded. */
    public void onAdLoaded() {
    }
}
