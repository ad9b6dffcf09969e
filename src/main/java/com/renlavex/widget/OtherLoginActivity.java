/*
 * Offers a single static method that shows a CallDialog with the given message as its title and
 * "重新登录" as its OK label. The negative-button handler logs out through the MyApp instance, closes
 * the dialog, shows a toast, posts 1 with the tag "operation" on the default EventBus, and starts
 * LoginActivity from MainActivity.instance. MainActivity.instance must be non-null, and the passed
 * context must be an Activity.
 */
package com.renlavex.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ixnetix.emianbao.common.MyApp;
import com.ixnetix.emianbao.ui.MainActivity;
import com.ixnetix.emianbao.user.LoginActivity;

import org.simple.eventbus.EventBus;

public   class OtherLoginActivity {

	/**
	 * This static field is reassigned on every call and read later by the click handler.
	 */
	private static MyApp myApp;


public static void OtherLogin(final Context context,String message) {

		myApp = (MyApp) MainActivity.instance.getApplication();
								final CallDialog dialogs = new CallDialog(((Activity)context), "");
								dialogs.setTitle(message);
								dialogs.setOkText("重新登录");
								
								// The logout-and-relogin steps are attached to the negative-button
								// listener, and no other listener is set here.
								dialogs.setNegativeButtonListener(new View.OnClickListener() {
									@SuppressLint("ShowToast")
									@Override
									public void onClick(View v) {
										myApp.logout();
										dialogs.dismissDialog();
										Toast.makeText(MainActivity.instance, "请登录", Toast.LENGTH_SHORT).show();
										EventBus.getDefault().post(1, "operation");
										Intent intent = new Intent(MainActivity.instance,LoginActivity.class);
										MainActivity.instance.startActivity(intent);
									}
								});
								dialogs.showDialog();
							}
}
