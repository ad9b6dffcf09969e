/*
 * Fetches the bales of one bundle by the mainId extra and shows them as a table that scrolls both
 * ways. MyTableLayout moves the body, and its listener moves the batch-number column vertically
 * and the header horizontally so that both stay aligned with the body. Both adapters read the one
 * shared list, so each batch cell sits beside its own bale row. Header widths and the corner
 * cell's width are set when the "updateColumn" and "updateKunHaoW" events arrive. For this reason
 * the activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.ixnetix.emianbao.activity;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.modle.BundleModle;
import com.ixnetix.emianbao.view.ColumnLinearLayout;
import com.ixnetix.emianbao.view.MyLinearLayout;
import com.ixnetix.emianbao.view.MyTableLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.view.ViewHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.MyProcessDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 包详情: the bales of one bundle (extra mainId), as a table like TablesActivity's: the batch
 * numbers down the left, the measurements along the header.
 */
public class TablesActivity1 extends BaseActivity {

	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.container)
	MyLinearLayout container;
	@ViewInject(R.id.kunhao)
	TextView kunhao;
	@ViewInject(R.id.column)
	LinearLayout column;
	@ViewInject(R.id.row)
	ColumnLinearLayout row;
	/**
	 * Frame that drags the table body and reports its offsets.
	 */
	@ViewInject(R.id.scrolltable)
	MyTableLayout scrolltable;
	/**
	 * The parsed bales, shared by the body adapter and the batch-number adapter.
	 */
	private final List<BundleModle> list = new ArrayList<BundleModle>();
	private MyProcessDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tables1);
		ViewUtils.inject(this);
		EventBus.getDefault().register(this);
		dialog = new MyProcessDialog(this);
		String bundlenum = getIntent().getStringExtra("bundlenum");
		// With the extra "A1" the title reads "A1捆号"; without the extra it falls back to "包详情".
		title.setText(bundlenum == null ? "包详情" : bundlenum + "捆号");
		// Once the header has been laid out, the corner cell takes the height of the first header
		// cell. The listener removes itself, so this runs one time. The header must have at least
		// one child by then.
		column.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				column.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				ViewGroup.LayoutParams params = kunhao.getLayoutParams();
				params.height = column.getChildAt(0).getHeight();
				kunhao.setLayoutParams(params);
			}
		});
		scrolltable.setScrollListener(new MyTableLayout.ScrollListener() {
			@Override
			public void onScrollY(int y) {
				// The body's offsets are 0 or negative. Scrolling row by -y moves its content up
				// by the same distance, so a body at -120 gives row a scrollY of 120. The header
				// instead follows the body's x offset directly by translation.
				ViewHelper.setScrollY(row, -y);
			}

			@Override
			public void onScrollX(int x) {
				ViewHelper.setTranslationX(column, x);
			}
		});
		// A missing mainId is sent as "-1".
		initData(getIntent().getIntExtra("mainId", -1));
	}

	@OnClick({ R.id.back })
	public void click(View v) {
		finish();
	}

	private void initData(int mainId) {
		dialog.show();
		String url = "http://203.0.113.10:80/emianbao/selMain/getOne.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mainId", mainId + "");
		RemoteDataHandler.asyncPost(url, params, this, true, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				dialog.dismiss();
				String json = data.getJson();
				if (json == null || "".equals(json)) {
					return;
				}
				try {
					JSONObject jso = new JSONObject(json);
					if (jso.getInt("status") == 1) {
						// Gson converts each bale through its JSON text into a BundleModle.
						JSONArray bales = jso.getJSONObject("data").getJSONArray("bundle");
						Gson gson = new Gson();
						for (int i = 0; i < bales.length(); i++) {
							list.add(gson.fromJson(bales.getJSONObject(i).toString(), BundleModle.class));
						}
					}
					// The adapters are set whether or not the status was 1, so another status
					// shows an empty table. A JSONException thrown before this point skips setting
					// them.
					container.setAdapter(new BaleAdapter());
					row.setAdapter(new BatchAdapter());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 按表格内容的列宽调整列头宽度
	@Subscriber(tag = "updateColumn")
	public void updateColumn(SparseIntArray sparse) {
		// Header cell i takes the width of body column i. SparseIntArray.get returns 0 for an
		// index it does not hold.
		SparseIntArray widths = container.getSparse();
		for (int i = 0; i < column.getChildCount(); i++) {
			View child = column.getChildAt(i);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
			params.width = widths.get(i);
			child.setLayoutParams(params);
		}
	}

	@Subscriber(tag = "updateKunHaoW")
	public void updateKunHaoW(int width) {
		ViewGroup.LayoutParams params = kunhao.getLayoutParams();
		// The corner cell is given the same width as the batch-number column.
		params.width = row.getMinWidth();
		kunhao.setLayoutParams(params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private static String text(String value) {
		// Shows both a null value and the literal text "null" as an empty cell.
		return value == null || "null".equals(value) ? "" : value;
	}

	/** A bale's measurements, in the header's order. */
	class BaleAdapter extends BaseAdapter {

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
			ViewGroup view = (ViewGroup) LayoutInflater.from(TablesActivity1.this)
					.inflate(R.layout.child_layout1, parent, false);
			BundleModle b = list.get(position);
			// The cell order must match both the TextView children of child_layout1 and the
			// header's column order. The layout needs at least twelve TextView children.
			String[] cells = { b.getBundlegrade(), b.getBundlecount(), b.getBundlemavalue(),
					b.getBundlelength(), b.getBundlestrongth(), b.getBundlechangzheng(),
					b.getBundleweightm(), b.getBundleweightg(), b.getBundleresurgence(),
					b.getBundlehetero(), b.getBundlezagong(), b.getBundledepotname() };
			for (int i = 0; i < cells.length; i++) {
				((TextView) view.getChildAt(i)).setText(text(cells[i]));
			}
			return view;
		}
	}

	/** The batch numbers down the left. */
	class BatchAdapter extends BaleAdapter {

		/**
		 * getCount and getItem are inherited from BaleAdapter, so this column always has exactly
		 * as many rows as the body.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = (TextView) LayoutInflater.from(TablesActivity1.this)
					.inflate(R.layout.row_item, parent, false);
			view.setText(text(list.get(position).getBundlebatchnum()));
			return view;
		}
	}
}
