// Stand-in for the ad SDK of the same name: no ad service is reachable here, so it loads and shows nothing.
package com.appbrain;

import android.content.Context;
import android.view.View;

public class AppBrainBanner extends View {
	public AppBrainBanner(Context context) {
		super(context);
	}
}
