/*
 * Shows a Baidu map centred at zoom 15 on the point given by the string extras "weidu" (latitude)
 * and "jingdu" (longitude), under the "address" text. The MapView receives the activity's resume,
 * pause and destroy calls.
 */
package com.ixnetix.emianbao.common;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.ixnetix.emianbao.R;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.MyTitleLayout;

/**
 * 仓库位置: the map centred on the depot's point (extras weidu, jingdu) under its address.
 */
public class BaiDuMap extends BaseActivity {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baidumap);
		MyTitleLayout topTitle = (MyTitleLayout) findViewById(R.id.topTitle);
		topTitle.setTitle("仓库位置");
		topTitle.setRightTextVisible(false);
		((TextView) findViewById(R.id.mapAddress)).setText(getIntent().getStringExtra("address"));
		mapView = (MapView) findViewById(R.id.bmapView);
		// parseDouble throws NullPointerException for a missing extra and NumberFormatException
		// for text that is not a number. Both are RuntimeExceptions, so in either case the map
		// keeps its default view.
		try {
			LatLng point = new LatLng(Double.parseDouble(getIntent().getStringExtra("weidu")),
					Double.parseDouble(getIntent().getStringExtra("jingdu")));
			mapView.getMap().setMapStatus(MapStatusUpdateFactory
					.newMapStatus(new MapStatus.Builder().target(point).zoom(15).build()));
		} catch (RuntimeException e) {
			// a depot without coordinates: the map stays where it is
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must get the activity's lifecycle calls to resume and pause its drawing.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map is destroyed before the activity's own teardown.
		mapView.onDestroy();
		super.onDestroy();
	}
}
