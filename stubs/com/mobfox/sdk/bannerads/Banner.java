// Stand-in for the ad SDK of the same name: no ad service is reachable here, so it loads and shows nothing.
package com.mobfox.sdk.bannerads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {
	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInventoryHash(String hash) {
	}

	public void setRefresh(int seconds) {
	}

	public void load() {
	}
}
