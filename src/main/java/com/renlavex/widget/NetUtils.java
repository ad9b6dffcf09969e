/*
 * Delegates the network check to SystemHelper.isConnected and gives the same answer.
 */
package com.renlavex.widget;

import android.content.Context;

import com.renlavex.common.SystemHelper;

/**
 * 网络判断
 */
public class NetUtils {

	public static boolean isNet(Context context) {
		return SystemHelper.isConnected(context);
	}
}
