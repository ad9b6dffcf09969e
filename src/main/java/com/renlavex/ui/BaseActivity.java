/*
 * Each screen built on this class casts the application to MyApp in onCreate and registers a
 * receiver for CloseAction. A single broadcast of that action therefore finishes every such screen
 * still alive.
 */
package com.renlavex.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ixnetix.emianbao.common.MyApp;

/**
 * Base of the app's screens: holds the application and closes when CloseAction is broadcast.
 */
public class BaseActivity extends Activity {

	public static String CloseAction = "com.renlavex.ui.CloseAction";

	protected MyApp myApp;

	private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getApplication();
		registerReceiver(closeReceiver, new IntentFilter(CloseAction));
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate; without it a destroyed screen's receiver would
		// stay registered.
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}
}
