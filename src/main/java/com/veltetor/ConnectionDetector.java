/*
 * Reports whether the device has a usable network by asking the ConnectivityManager of the Context
 * given at construction about its active network.
 */
package com.veltetor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {
	private final Context _context;

	public ConnectionDetector(Context context) {
		this._context = context;
	}

	/**
	 * True when the ConnectivityManager's active network is connected or connecting.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and the null check turns
		// that case into false.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}
}
