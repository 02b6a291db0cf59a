/*
 * Checks connectivity through the system ConnectivityManager and the active network's NetworkInfo,
 * which is why the deprecation warning is suppressed.
 */
package com.gardevel.safekidschat;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class ConnectionDetector {

	private Context _context;

	public ConnectionDetector(Context context) {
		this._context = context;
	}

	// true when the active network is connected or connecting
	@SuppressWarnings("deprecation")
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// A network that is still connecting counts as connected, so true does not promise
			// that a request will succeed right now.
			if (info != null && info.isConnectedOrConnecting()) {
				return true;
			}
		}
		return false;
	}
}
