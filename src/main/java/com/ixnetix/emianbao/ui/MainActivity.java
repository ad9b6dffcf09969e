/*
 * Hosts five tab pages in a non-swiping pager. Tapping a tab highlights it, switches the page and,
 * for four of the tabs, posts the tab index on EventBus tagged with that fragment's name. It
 * registers with EventBus in onCreate and unregisters in onDestroy. It also starts a Baidu
 * location client that stores each fix through SPUtils. An intent extra "message" of 2, a reused
 * activity given "MyIssueMsg", or an "initVie" event all open the warehouse tab. Pressing back
 * twice within 1.5 seconds exits. When builder is set, onRestart waits for the network before
 * rebuilding the views.
 */
package com.ixnetix.emianbao.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.common.MyApp;
import com.ixnetix.emianbao.fragment.AuctionFragment;
import com.ixnetix.emianbao.fragment.HomeFragment;
import com.ixnetix.emianbao.fragment.MessageFragment;
import com.ixnetix.emianbao.fragment.MyFragment;
import com.ixnetix.emianbao.fragment.WarehouseFragment;
import com.ixnetix.emianbao.location.SPUtils;
import com.renlavex.ui.BaseFragment;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.NetUtils;
import com.renlavex.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainActivity extends BaseFragment implements View.OnClickListener {
	private PagerAdapter pagerAdapter = null;
	private List<Fragment> list = new ArrayList<Fragment>();
	public static boolean isForeground = false;
	int lastIndex = 0;
	/**
	 * Position of the selected tab, from 0 (home) to 4 (wode), matching the order pages are added
	 * to list.
	 */
	int index = 0;
	NoScrollViewPager mContainer;

	/**
	 * previousTab is the tab currently highlighted; every switch deselects it before replacing it.
	 */
	LinearLayout home, auction, warehouse, message, wode, previousTab;

	MyProcessDialog dialog;

	private boolean isNetFlag;

	public static MainActivity instance;

	public static MainActivity mContent;

	boolean connected = false;

	public LocationClient mLocationClient;

	public MyLocationListenner myListener;

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	long firstime = 0;

	private AlertDialog.Builder builder;

	public static LinearLayout linla;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 注册事件
		EventBus.getDefault().register(this);
		dialog = new MyProcessDialog(this);
		isNetFlag = NetUtils.isNet(this);
		instance = this;
		UpView();
		// Must run here, because onDestroy unregisters from and stops mLocationClient, which
		// GetLoc creates.
		GetLoc();
	}

	private void UpView() {
		setUpView();
		ActivityManager actm = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Stores a snapshot of running processes in MyApp.atlist; it is taken again whenever
		// UpView runs from onRestart.
		MyApp.atlist = actm.getRunningAppProcesses();
	}

	private void setUpView() {
		myApp = (MyApp) getApplication();
		mContainer = (NoScrollViewPager) findViewById(R.id.FramePager);
		home = (LinearLayout) findViewById(R.id.home);
		auction = (LinearLayout) findViewById(R.id.auction);
		warehouse = (LinearLayout) findViewById(R.id.warehouse);
		message = (LinearLayout) findViewById(R.id.message);
		wode = (LinearLayout) findViewById(R.id.wode);
		linla = (LinearLayout) findViewById(R.id.linla);


		home.setOnClickListener(this);
		auction.setOnClickListener(this);
		warehouse.setOnClickListener(this);
		message.setOnClickListener(this);
		wode.setOnClickListener(this);

		// Home starts highlighted to match page 0 selected below.
		previousTab = home;
		home.setSelected(true);
		index = 0;
		mContent = this;

		list.add(new HomeFragment());
		list.add(new AuctionFragment());
		list.add(new WarehouseFragment());
		list.add(new MessageFragment());
		// The list order fixes the page positions that onClick, onNewIntent and initVie use.
		list.add(new MyFragment());

		pagerAdapter = new PagerAdapter(getSupportFragmentManager());
		mContainer.setAdapter(pagerAdapter);
		// A limit of 5 covers every other page, so all five fragments stay alive while switching
		// tabs.
		mContainer.setOffscreenPageLimit(5);
		int intExtra = getIntent().getIntExtra("message", 0);
		// Only the value 2 is acted on; index and lastIndex then become 2 and the warehouse page
		// opens.
		if (intExtra == 2) {
			index = getIntent().getIntExtra("message", 0);
			lastIndex = index;
			setIndex(index);
		} else {
			setIndex(0);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String extra = intent.getStringExtra("MyIssueMsg");
		// Runs when an existing instance receives a new intent, and moves both the highlight and
		// the page to warehouse.
		if ("MyIssueMsg".equals(extra)) {
			previousTab.setSelected(false);
			previousTab = warehouse;
			warehouse.setSelected(true);
			index = 2;
			setIndex(index);
		}
	}

	/**
	 * 设置viewpager的当前页数
	 * 
	 * @param index 需要设置的页面的下标
	 */
	public void setIndex(int index) {
		mContainer.setCurrentItem(index);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondtime = System.currentTimeMillis();
			// First press at time t shows the toast and stores t; a second press before t+1500 ms
			// finishes; a later press shows the toast again.
			if (secondtime - firstime > 1500) {
				Toast.makeText(this, "再次点击退出程序", Toast.LENGTH_SHORT).show();
				firstime = System.currentTimeMillis();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (builder != null) {
			dialog.show();
			// Checks the network every 100 ms for up to 49 rounds, about 4.9 s. It stops early
			// once online after round 10, so it always waits at least 11 rounds, about 1.1 s.
			AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {

				@Override
				protected String doInBackground(Void... params) {
					int i;
					for (i = 1; i < 50; i++) {

						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						publishProgress(i);
						isNetFlag = NetUtils.isNet(MainActivity.this);
						if (isNetFlag && i > 10) {
							break;
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// 完成加载后的操作

					if (isNetFlag) {
						// When online, it rebuilds the views and closes the wait dialog; otherwise
						// it shows the dialog from builder.
						UpView();
						dialog.dismiss();
					} else
						builder.create().show();
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					super.onProgressUpdate(values);
					int p = values[0];
					int max = 1;
					int index = p % max;
				}
			};

			task.execute();
		}
	}

	/**
	 * Options are applied before start so that the first request already uses them.
	 */
	public void GetLoc() {
		mLocationClient = new LocationClient(getApplicationContext());
		myListener = new MyLocationListenner();
		mLocationClient.registerLocationListener(myListener);
		setLocationOption();
		mLocationClient.start();
	}

	/**
	 * 百度地图定位结果回调
	 */
	public class MyLocationListenner implements BDLocationListener {

		public void onReceiveLocation(BDLocation location) {

			// Saves each fix's latitude and longitude, in the bd09ll coordinates set in
			// setLocationOption.
			SPUtils.saveLoc(MainActivity.this, location.getLatitude(),
					location.getLongitude());

		}
	}

	/**
	 * 设置地图定位参数
	 */
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll"); // 设置坐标类型

		// 设置发起定位请求的间隔时间为10000ms
		option.setScanSpan(10 * 1000);
		// 返回的定位结果包含地址信息
		option.setAddrType("all");
		// 禁用缓存
		option.disableCache(true);
		option.setPriority(LocationClientOption.GpsFirst);
		mLocationClient.setLocOption(option);
	}

	@Override
	public void onClick(View v) {
		// Tabs home through message post their index under the matching fragment tag, but wode
		// posts nothing. An unknown id leaves index unchanged, so setIndex reselects the current
		// page.
		switch (v.getId()) {
		case R.id.home:
			previousTab.setSelected(false);
			previousTab = home;
			previousTab.setSelected(true);
			index = 0;
			EventBus.getDefault().post(0, "HomeFragment");
			break;
		case R.id.auction:
			previousTab.setSelected(false);
			previousTab = auction;
			previousTab.setSelected(true);
			index = 1;
			EventBus.getDefault().post(1, "AuctionFragment");
			break;
		case R.id.warehouse:
			previousTab.setSelected(false);
			previousTab = warehouse;
			previousTab.setSelected(true);
			index = 2;
			EventBus.getDefault().post(2, "WarehouseFragment");
			break;
		case R.id.message:
			previousTab.setSelected(false);
			previousTab = message;
			previousTab.setSelected(true);
			index = 3;
			EventBus.getDefault().post(3, "MessageFragment");
			break;
		case R.id.wode:
			previousTab.setSelected(false);
			previousTab = wode;
			previousTab.setSelected(true);
			index = 4;
			break;
		}
		setIndex(index);
	}

	/**
	 * Invoked by an EventBus post tagged "initVie"; the int payload is ignored, and it does the
	 * same as tapping the warehouse tab.
	 */
	@Subscriber(tag = "initVie")
	private void initVie(int iG) {
		previousTab.setSelected(false);
		previousTab = warehouse;
		previousTab.setSelected(true);
		index = 2;
		EventBus.getDefault().post(2, "WarehouseFragment");
		setIndex(index);
	}
}
