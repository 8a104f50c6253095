/*
 * Stand-in for com.google.android.gms.ads.AdRequest of Google Mobile Ads (play-services-ads).
 * Ad services are not rebuilt here: a request carries nothing.
 */
package com.google.android.gms.ads;

/** An ad request, built with AdRequest.Builder. */
public final class AdRequest {

    private AdRequest() {
    }

    /** Builds an AdRequest. */
    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
