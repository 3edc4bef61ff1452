package util;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * Interstitial ads of the reader. A page turn shows the loaded one only when adCheckSeconds have
 * passed since the last was shown (or since the reader opened); exit shows it at once.
 */
public class AdManager {
	static final String interstitialUnit = "ca-app-pub-3940256099942544/1033173712";
	static final long adCheckSeconds = 120;
	static long lastAdTime = 0;
	static InterstitialAd interstitial;

	public static void initAds(Activity activity) {
		MobileAds.initialize(activity.getApplicationContext());
		// The interval starts when the reader opens, so the first page-turn ad also waits
		// adCheckSeconds.
		lastAdTime = System.currentTimeMillis() / 1000;
	}

	public static void loadInterstitial(Activity activity) {
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(interstitialUnit);
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	public static void showInterstitial(Activity activity, boolean atOnce) {
		long now = System.currentTimeMillis() / 1000;
		if (interstitial == null || !interstitial.isLoaded())
			return;
		// Both times are in whole seconds, since each is divided by 1000.
		if (!atOnce && now - lastAdTime < adCheckSeconds)
			return;
		interstitial.show();
		lastAdTime = now;
		// A new ad is requested after each show; until it loads, this method returns early.
		loadInterstitial(activity);
	}
}
