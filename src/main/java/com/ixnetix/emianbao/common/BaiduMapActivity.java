/*
 * Lets the user pick a point on a Baidu map and returns its coordinates and an address to the
 * calling activity. init reads the optional address, lat and lng extras. startLocation centers the
 * map and starts a location client that reports a fix every second. The first fix after a
 * (re)start centers the map. After that, whenever the map stops moving, updateMapState makes the
 * map center the selected point and reverse-geocodes it into a list of nearby places. Tapping a
 * place copies its address into the search box, and the confirm button returns myLat, myLng and
 * the typed address with result code 2.
 */
package com.ixnetix.emianbao.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.adapter.BaiduMapAdapter;
import com.renlavex.widget.CustomClearEditText;
import com.renlavex.widget.MyProcessDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaiduMapActivity extends Activity {
	

	/**
	 * Receives fixes from mLocClient. Every fix refreshes the my-location layer, but only the
	 * first fix after isFirstLoc is set to true moves the map and loads places.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// Takes the accuracy radius from the fix, but the position from myLat/myLng, the
			// currently selected point.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100)
					.latitude(myLat)
					.longitude(myLng)
					.build();
			mBaiduMap.setMyLocationData(locData);
			// Cleared first, so the later fixes that arrive each second only refresh the marker.
			if (isFirstLoc) {
				isFirstLoc = false;
				final LatLng ll;
				
				// A literal "null" string counts as missing, just like an empty string.
				if(TextUtils.isEmpty(latString) || "null".equals(latString) || TextUtils.isEmpty(lngString) || "null".equals(lngString)){
					
					ll = new LatLng(location.getLatitude(),
					location.getLongitude());
					
				}else{
					double lat = Double.parseDouble(latString);
					double lng = Double.parseDouble(lngString);
					// Both values must be positive to be used. For example, "39.9" and "116.4" are
					// kept, while "0" or "-33.8" falls back to the device fix.
					if (lat>0 && lng>0) {
						myLat = lat;
						myLng = lng;
						ll = new LatLng(myLat,myLng);
					}else{
						ll = new LatLng(location.getLatitude(),
						location.getLongitude());
					}
				}
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
				// Loads the places for the chosen point right away, without waiting for the user
				// to pan.
				updateMapState(ll);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	MapView mMapView;
	BaiduMap mBaiduMap;
	private ListView listView;
	private MyProcessDialog progressDialog;
	/**
	 * A scratch row that is rebuilt for each place. list is the shared data behind the adapter,
	 * and row clicks read it by position.
	 */
	private Map<String, String> map;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private BaiduMapAdapter adapter;
	private TextView search_tv;
	private CustomClearEditText search_et;
	private TextView esc_tv;
	private ImageButton locationBtn;
	// UI相关
	BitmapDescriptor mCurrentMarker;

	// 定位相关
	LocationClient mLocClient;
	/**
	 * One listener instance, registered again on each new LocationClient that startLocation
	 * creates.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private LatLng mCenterLatLng;
	/**
	 * The point that confirm returns. It starts at 0.0 and is set from the intent strings, then
	 * overwritten by every updateMapState call.
	 */
	private double myLat;
	private double myLng;
	boolean isFirstLoc = true;// 是否首次定位

	private String address = "";

	/**
	 * Raw intent strings. They may be null or the text "null" and are checked before parsing.
	 */
	private String latString;
	private String lngString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidu_map);
		SDKInitializer.initialize(getApplicationContext());
		mMapView = (MapView) findViewById(R.id.bmapView);
		// Must run before startLocation, which reads latString/lngString, and before the click
		// listeners below, because it looks up search_tv and esc_tv.
		init();
		startLocation();
		listView = (ListView) findViewById(R.id.mapListView);
		progressDialog = new MyProcessDialog(BaiduMapActivity.this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only fills the search box. The returned coordinates stay at the current map
				// center.
				search_et.setText(list.get(position).get("address"));
			}
		});
		search_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				address = search_et.getText().toString();
				// Rejects empty input and the text "null", then shows a toast and stays open.
				if (address.equals("null") || address.equals("")
						|| !(address.length() > 0)) {
					Toast.makeText(BaiduMapActivity.this, "请选择或填写地址",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				// Keeps up to six decimals and drops trailing zeros, with default half-even
				// rounding. For example, 39.915 gives "39.915" and 116.40387452 gives
				// "116.403875".
				DecimalFormat df = new DecimalFormat("#.######");

				intent.putExtra("lat", df.format(myLat));
				intent.putExtra("lng", df.format(myLng));
				intent.putExtra("address", address);
				Log.d(TAG, "myLat = " + myLat + " myLng = " + myLng);
				// The caller must check for result code 2 to read these extras.
				setResult(2, intent);
				finish();
			}
		});
		esc_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		MapStatus build = new MapStatus.Builder().zoom(15).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(build));
		
	}
	
	private void init() {
		Intent intent = getIntent();
		// The extras are taken only when all three are present. Otherwise address stays "" and the
		// coordinate strings stay null.
		if (intent.getStringExtra("address") != null
				&& intent.getStringExtra("lat")!=null
				&& intent.getStringExtra("lng")!=null) {
			address = intent.getStringExtra("address");
			latString = intent.getStringExtra("lat");
			lngString = intent.getStringExtra("lng");
			
		}
		
		search_et = (CustomClearEditText) findViewById(R.id.search_et);
        search_tv = (TextView) findViewById(R.id.search_tv);
        esc_tv = (TextView) findViewById(R.id.esc_tv);
        search_et.setText(address);
		
		locationBtn = (ImageButton) findViewById(R.id.locationBtn);
		// Re-arms the first-fix branch, so the next fix recenters the map and reloads places.
		locationBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isFirstLoc = true;
				startLocation();
			}
		});
		
	}
	
	private static final String TAG = "BaiduMapActivity";

	/**
	 * 开始定位
	 */
	private void startLocation() {
		
		// If parsing fails, the values that could not be parsed keep their previous value: 0.0 at
		// first, or the last map center on a later run.
		if (latString!=null && (!latString.equals("null")) && !"".equals(latString) && lngString!=null &&(!lngString.equals("null")  )&& !"".equals(lngString)) {
			try {
				myLat = Double.parseDouble(latString);
				myLng = Double.parseDouble(lngString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		mBaiduMap = mMapView.getMap();
		MapStatus mMapStatus = new MapStatus.Builder().target(
				new LatLng(myLat, myLng)).zoom(13).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.animateMapStatus(mMapStatusUpdate);
		mBaiduMap.setMyLocationEnabled(true);

		MapStatus build = new MapStatus.Builder().zoom(15).build();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(build));
		// 查找定位
		if (mLocClient != null) {
			mLocClient.stop();
		}
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// The scan span of 1000 ms requests a new fix every second until the client is stopped.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus status) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus status) {

				// Each time a pan or zoom ends, the new map center becomes the selected point.
				updateMapState(status.target);
			}

			@Override
			public void onMapStatusChange(MapStatus status) {

			}
		});

	}

	/**
	 * 更新地图状态显示面板
	 */
	private void updateMapState(LatLng status) {
		// The dialog is dismissed in the geocoder callback, which runs asynchronously after
		// reverseGeoCode.
		progressDialog.show();
		mCenterLatLng = status;
		double lat = mCenterLatLng.latitude;
		double lng = mCenterLatLng.longitude;
		// Stored so that confirm returns exactly the point that was geocoded.
		myLat = lat;
		myLng = lng;
		ReverseGeoCodeOption option = new ReverseGeoCodeOption();
		option.location(new LatLng(lat, lng));

		// A new GeoCoder is created for each call. Its result arrives later in the listener below.
		GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

					@Override
					public void onGetReverseGeoCodeResult(
							ReverseGeoCodeResult result) {

						if (result != null && !"".equals(result)) {
							// Replaces the previous places. Each row has the "name" and "address"
							// keys, and the row click reads "address".
							list.clear();
							List<PoiInfo> poiList = result.getPoiList();
							if (poiList!=null) {
								for (int i = 0; i < poiList.size(); i++) {
									PoiInfo poiInfo = result.getPoiList().get(i);
									map = new HashMap<String, String>();
									map.put("name", poiInfo.name);
									map.put("address", poiInfo.address);
									list.add(map);
									adapter = new BaiduMapAdapter(BaiduMapActivity.this, list);
									listView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
									progressDialog.dismiss();
								}
							}
						}
						// Also dismisses the dialog when the result is null or has no places, so
						// it does not stay on screen.
						progressDialog.dismiss();
					}

					@Override
					public void onGetGeoCodeResult(GeoCodeResult result) {

					}
				});
		geoCoder.reverseGeoCode(option);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// After this, the null check in onReceiveLocation drops any fix that arrives late.
		mMapView = null;
		super.onDestroy();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates, so back and other keys keep their default behavior.
		return super.onKeyDown(keyCode, event);
	}
}
