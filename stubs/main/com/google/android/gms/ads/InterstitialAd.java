/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd of Google Mobile Ads (play-services-ads).
 * Ad services are not rebuilt here: no ad is requested, none loads and none is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad; this stand-in never loads or shows one. */
public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /** No ad service: nothing is requested, so the listener is never told of a loaded ad. */
    public void loadAd(AdRequest request) {
    }

    /** Nothing has loaded, so nothing is shown. */
    public void show() {
    }
}
