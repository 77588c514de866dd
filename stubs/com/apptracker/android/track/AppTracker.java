// Stand-in for the ad SDK of the same name: no ad service is reachable here, so it loads and shows nothing.
package com.apptracker.android.track;

import android.content.Context;

public class AppTracker {
	public static void startSession(Context context, String apiKey) {
	}

	public static void loadModule(Context context, String placement) {
	}
}
