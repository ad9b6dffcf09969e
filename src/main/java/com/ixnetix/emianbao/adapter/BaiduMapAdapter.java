/*
 * Shows a list of places, one row per map that holds "name" and "address" keys. The adapter keeps
 * the caller's list by reference, so the caller can change it and then call notifyDataSetChanged.
 */
package com.ixnetix.emianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnetix.emianbao.R;

import java.util.List;
import java.util.Map;

/**
 * The places near the map's centre: name and address of each.
 */
public class BaiduMapAdapter extends BaseAdapter {

	private final Context context;
	private final List<Map<String, String>> list;

	public BaiduMapAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and a new one is inflated only when none is offered.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_baidumap_listview, parent, false);
		}
		// A map without one of these keys yields null for that text.
		Map<String, String> place = list.get(position);
		((TextView) convertView.findViewById(R.id.mapName)).setText(place.get("name"));
		((TextView) convertView.findViewById(R.id.mapAddress)).setText(place.get("address"));
		return convertView;
	}
}
