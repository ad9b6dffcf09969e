/*
 * Settings screen that loads the push switch from the PushAgent preferences and shows the
 * installed version name. It hides the change-password and logout rows when MyApp holds no user
 * ticket. Logout and cache clearing each open a CallDialog and run their action from the listener
 * passed to setNegativeButtonListener. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy, so a "finishThis" post closes it while it exists.
 */
package com.ixnetix.emianbao.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.common.Constants;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.CallDialog;
import com.renlavex.widget.MyTitleLayout;

import java.io.File;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SetSystemActivity extends BaseActivity {
	MyTitleLayout topTitle;
	/**
	 * Mirrors the stored pushagent flag; initView loads it and each tap flips it together with the
	 * preference.
	 */
	private boolean SWITCH_FLG = true;
	ImageView imgSwitch;
	RelativeLayout rlMessageSwitch , rlAbout ,rlDesc, rlClear ,rlExit, rlPass;
	private PackageManager manager;
	/**
	 * True between onPause and the next onResume.
	 */
	boolean isPaused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_system);
		// Registered before initView, so finishThis can be delivered until onDestroy unregisters
		// it.
		EventBus.getDefault().register(this);
		initView();
	}

	private void initView() {
		topTitle = (MyTitleLayout) findViewById(R.id.topTitle);
		topTitle.setTitle("系统设置");
		topTitle.setRightTextVisible(false);

		rlExit = (RelativeLayout) findViewById(R.id.rlExit);
		rlExit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final CallDialog dialog = new CallDialog(SetSystemActivity.this, "");
				dialog.setTitle(R.string.dialog_exit);
				dialog.setOkText("确定");
				dialog.setNegativeButtonListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						myApp.logout();
						dialog.dismissDialog();
						finish();
					}
				});
				dialog.showDialog();
			}
		});

		// 显示版本号
		TextView versionCodeText = (TextView) findViewById(R.id.activity_about_versionCode);
		PackageInfo info = null;
		manager = this.getPackageManager();
		try {
			// Looks up this app's own package; on NameNotFoundException, info stays null.
			info = manager.getPackageInfo("com.ixnetix.emianbao", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		versionCodeText.setText("e棉宝" + "  " + "V " + info.versionName);

		rlAbout = (RelativeLayout) findViewById(R.id.rlAbout);
		rlAbout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SetSystemActivity.this,AboutActivity.class);
				startActivity(intent);
			}

		});
		rlDesc=(RelativeLayout) findViewById(R.id.rlDesc);
		rlDesc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// No update check is made; this toast shows on every tap.
				Toast.makeText(SetSystemActivity.this, "当前已经是最新版本了", Toast.LENGTH_SHORT).show();
			}

		});
		rlPass = (RelativeLayout) findViewById(R.id.rlPass);
		rlPass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SetSystemActivity.this,ForgetPassActivity.class);
				intent.putExtra("type", "1");//提醒此页面是修改密码传过去的
				startActivity(intent);
			}

		});
		rlClear = (RelativeLayout) findViewById(R.id.rlClear);
		//判断tanken是否就可以判断没有没有登陆
		String taken=myApp.getUserTicket();
		// A null or empty ticket counts as logged out, and only the password and exit rows are
		// hidden.
		if(taken==null||taken.equals("")){
			rlPass.setVisibility(View.GONE);
			rlExit.setVisibility(View.GONE);
		}
		rlClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final CallDialog dialog = new CallDialog(SetSystemActivity.this, "");
				dialog.setTitle("是否确定清除缓存?");
				dialog.setOkText("确定");
				dialog.setNegativeButtonListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletes only the direct entries of the cache directory. File.delete
						// fails on a non-empty subdirectory, so nested content stays, and the
						// toast shows whether or not any deletion worked.
						File file = new File(Constants.ENVIROMENT_DIR_CACHE);
						if (file.exists() && file.isDirectory()) {
							File[] files = file.listFiles();
							for (int i = 0; i < files.length; i++) {
								files[i].delete();
							}
						}
						Toast.makeText(SetSystemActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show();
						dialog.dismissDialog();
					}
				});
				dialog.showDialog();		
			}
		});
			//消息推送开关
		rlMessageSwitch = (RelativeLayout) findViewById(R.id.rlMessageSwitch);
		imgSwitch = (ImageView) findViewById(R.id.imgSwitch);
		SharedPreferences prefs = getSharedPreferences("PushAgent", Context.MODE_PRIVATE);
		// Push defaults to on when the pushagent key has never been written.
		boolean push = prefs.getBoolean("pushagent", true);
		SWITCH_FLG = push;
		if (push) {
			imgSwitch.setImageResource(R.drawable.btn_open);
		} else {
			imgSwitch.setImageResource(R.drawable.btn_close);
		}
		rlMessageSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the flag, swaps the icon and commits the new value synchronously
				// under the key read in initView.
				if (SWITCH_FLG) {
					imgSwitch.setImageResource(R.drawable.btn_close);
					SWITCH_FLG = false;
					SharedPreferences pref = getSharedPreferences("PushAgent", Context.MODE_PRIVATE);
					pref.edit().putBoolean("pushagent", SWITCH_FLG).commit();
				} else {
					imgSwitch.setImageResource(R.drawable.btn_open);
					SWITCH_FLG = true;
					SharedPreferences pref = getSharedPreferences("PushAgent", Context.MODE_PRIVATE);
					pref.edit().putBoolean("pushagent", SWITCH_FLG).commit();
				}
			}
		});

	}

	/**
	 * Both helpers go through getPackageInfo, which returns null when the lookup throws.
	 */
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;

		try {
			PackageManager pm = context.getPackageManager();
			// GET_CONFIGURATIONS asks for configuration data besides the version fields; any
			// exception is printed and null is returned.
			pi = pm.getPackageInfo("com.ixnetix.emianbao",
					PackageManager.GET_CONFIGURATIONS);

			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Every destroy posts value 1 under tag "operation", as RegActivity does.
		EventBus.getDefault().post(1,"operation");
	}

	/**
	 * Any EventBus post tagged "finishThis" with an int closes this screen, and the int's value is
	 * ignored.
	 */
	@Subscriber(tag = "finishThis")
	public void finishThis(int i){
		finish();
	}
}
