// Stand-in for the ad library's full-screen ad: it never loads, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	/**
	 * Ignores the id, whereas the real class keeps it and refuses to load without one.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	/** Keeps no listener: no ad loads, so none would be called. */
	public void setAdListener(AdListener listener) {
	}

	/** Loads nothing: the stand-in has no ads to show. */
	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
