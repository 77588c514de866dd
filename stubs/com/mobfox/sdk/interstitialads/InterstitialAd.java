// Stand-in for the ad SDK of the same name: no ad service is reachable here, so it loads and shows nothing.
package com.mobfox.sdk.interstitialads;

import android.content.Context;

public class InterstitialAd {
	private InterstitialAdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void setInventoryHash(String hash) {
	}

	// With no ad service to load from, every load fails.
	public void load() {
		if (listener != null)
			listener.onInterstitialFailed(this, new Exception("no ad service"));
	}

	public void show() {
	}
}
