// Stand-in for the ad SDK of the same name: no ad service is reachable here, so it loads and shows nothing.
package com.appbrain;

import android.content.Context;

public class AppBrain {
	public static class Ads {
		public boolean showInterstitial(Context context) {
			return false;
		}
	}

	public static void init(Context context) {
	}

	public static Ads getAds() {
		return new Ads();
	}
}
