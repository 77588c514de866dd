// Stand-in for the ad SDK of the same name: no ad service is reachable here, so it loads and shows nothing.
package com.mobfox.sdk.interstitialads;

public interface InterstitialAdListener {
	void onInterstitialLoaded(InterstitialAd ad);

	void onInterstitialFailed(InterstitialAd ad, Exception e);

	void onInterstitialClosed(InterstitialAd ad);

	void onInterstitialFinished();

	void onInterstitialClicked(InterstitialAd ad);

	void onInterstitialShown(InterstitialAd ad);
}
