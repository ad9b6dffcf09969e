/*
 * Reports whether the device's active network is connected, asking the system's
 * ConnectivityManager each time it is called.
 */
package com.renlavex.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 系统状态
 */
public class SystemHelper {

	/** Whether the device has a connected network. */
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the manager gives null, which counts as not connected.
		return info != null && info.isConnected();
	}
}
