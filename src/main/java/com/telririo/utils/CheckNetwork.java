/*
 * Reports connectivity through the ConnectivityManager of the context given at construction; no
 * active network counts as offline, and so does one that is not connected.
 */
package com.telririo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetwork {
	private Context context;

	public CheckNetwork(Context context) {
		this.context = context;
	}

	/**
	 * Whether the phone has a connected network.
	 */
	public boolean online() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
