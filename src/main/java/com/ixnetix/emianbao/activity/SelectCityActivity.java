/*
 * Loads the area tree of the search conditions from the server and shows it as one flat list, with
 * each area indented under the area that holds it. Tapping a row posts that area's id on the
 * WarehouseFragment.TAG_EVENTBUS tag and closes the screen. addAreas fills names and ids in the
 * same step and in the same depth-first order, so row n of the list and ids.get(n) always describe
 * the same area.
 */
package com.ixnetix.emianbao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.fragment.WarehouseFragment;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 选择地区: the areas of the search conditions, each under the one that holds it; the one chosen
 * is handed to the warehouse list ("refreshData") and the screen closes.
 */
public class SelectCityActivity extends BaseActivity {

	/**
	 * The row texts behind the adapter, which holds this same list object. It always has the same
	 * length and order as ids.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<String> ids = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private MyProcessDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcity);
		MyTitleLayout topTitle = (MyTitleLayout) findViewById(R.id.topTitle);
		topTitle.setTitle("选择地区");
		topTitle.setRightTextVisible(false);
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position can index ids directly because each row was appended to names and
				// ids together.
				EventBus.getDefault().post(ids.get(position), WarehouseFragment.TAG_EVENTBUS);
				finish();
			}
		});
		// The dialog is shown before the request is sent. The callback dismisses it first, so it
		// closes on every answer, including an empty one or one with another status.
		dialog = new MyProcessDialog(this);
		dialog.show();
		String url = "http://203.0.113.10:80/emianbao/que/condiction.json";
		RemoteDataHandler.asyncPost(url, new HashMap<String, String>(), this, true,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.dismiss();
						String json = data.getJson();
						// An empty answer leaves the list empty.
						if (json == null || "".equals(json)) {
							return;
						}
						try {
							JSONObject obj = new JSONObject(json);
							// Only status 1 fills the list. notifyDataSetChanged is needed because
							// the adapter reads the names list, which changed in place.
							if (obj.getInt("status") == 1) {
								addAreas(obj.getJSONObject("data").getJSONArray("areaTree"), "");
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Walks the tree depth-first: each area is added, then its children directly below it with the
	 * indent grown by one step. For example, a province with two cities gives the rows province,
	 * indented city, indented city. A missing "children" key ends that branch, because
	 * optJSONArray returns null. A missing areaName or areaId throws JSONException to the caller,
	 * and the rows added before it stay in both lists.
	 */
	private void addAreas(JSONArray areas, String indent) throws JSONException {
		for (int i = 0; i < areas.length(); i++) {
			JSONObject area = areas.getJSONObject(i);
			names.add(indent + area.getString("areaName"));
			ids.add(area.getString("areaId"));
			JSONArray children = area.optJSONArray("children");
			if (children != null) {
				addAreas(children, indent + "　　");
			}
		}
	}
}
