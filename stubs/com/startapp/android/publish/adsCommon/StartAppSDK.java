// Stand-in for the ad SDK of the same name: no ad service is reachable here, so it loads and shows nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
	public static void init(Context context, String appId, boolean returnAds) {
	}
}
