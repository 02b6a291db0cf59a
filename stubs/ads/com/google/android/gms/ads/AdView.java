// Stand-in for the ad library's banner view: a plain, empty View that never loads an ad and
// never calls its listener. The real ad service is not part of this project.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends View, unlike the real AdView, which is a ViewGroup that holds the ad.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Loads nothing: the stand-in has no ads to show. */
	public void loadAd(AdRequest request) {
	}

	/** Keeps no listener: no ad loads, so none would be called. */
	public void setAdListener(AdListener listener) {
	}
}
