package com.ralbeza.mxaudioplayer.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads the banner of a screen and the full-screen interstitial ad.
 */
public class AdMobUtil {

	public static void loadBanner(AdView adView) {
		adView.loadAd(new AdRequest.Builder().build());
	}

	/** Requests an interstitial for the ad unit and shows it once it has loaded. */
	public static void loadInterestial(Context context, String adUnitId) {
		final InterstitialAd interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(adUnitId);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitialAd.show();
			}
		});
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}
}
