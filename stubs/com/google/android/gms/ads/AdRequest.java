// Stand-in for the ad SDK of the same name: no ad service is reachable here, so it loads and shows nothing.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
