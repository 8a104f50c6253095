/*
 * Stand-in for com.google.android.gms.ads.AdView of Google Mobile Ads (play-services-ads).
 * Ad services are not rebuilt here: the view requests nothing and stays empty, so it measures
 * to nothing, as the real banner does before an ad has loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Banner ad view placed in layouts; this stand-in never shows an ad. */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad service: nothing is requested and the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
