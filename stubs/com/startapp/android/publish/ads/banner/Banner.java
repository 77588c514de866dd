// Stand-in for the ad SDK of the same name: no ad service is reachable here, so it loads and shows nothing.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.View;

public class Banner extends View {
	public Banner(Context context) {
		super(context);
	}
}
