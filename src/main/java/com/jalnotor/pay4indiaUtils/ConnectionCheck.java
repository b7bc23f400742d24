/*
 * Reports whether the device has an active network that is connected, by asking the
 * ConnectivityManager system service through the stored context.
 */
package com.jalnotor.pay4indiaUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionCheck {
	Context context;

	public ConnectionCheck(Context context) {
		this.context = context;
	}

	// true when the device has a connected network
	public boolean checkConnection() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager or no active network yields false instead of an exception.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
