/*
 * Shows one record, fetched from the server by the mainId passed in the launching Intent, as a
 * scrolling table with a fixed header row (column), a fixed label column (row) and a corner cell
 * (kunhao). onCreate injects views, registers with EventBus and calls init, which reads the
 * extras, starts the request and wires layout and scroll listeners. The async callback fills list
 * with SellMain rows and list1 with their labels, then attaches MyAdapter to the body and
 * RowAdapter to the label column. Both adapters index into both lists, so the two lists must stay
 * the same length and in the same order. EventBus events tagged updateColumn and updateKunHaoW
 * resize the header cells and the corner cell, and tapping a row opens TablesActivity1.
 */
package com.ixnetix.emianbao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.modle.SellMain;
import com.ixnetix.emianbao.view.ColumnLinearLayout;
import com.ixnetix.emianbao.view.MyLinearLayout;
import com.ixnetix.emianbao.view.MyTableLayout;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.MyProcessDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.view.ViewHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class TablesActivity extends BaseActivity {

	private static final String TAG = "TablesActivity";
	
	@ViewInject(R.id.title)//标题
	TextView title;
	@ViewInject(R.id.container)
	MyLinearLayout container;
	@ViewInject(R.id.kunhao)//捆号
	TextView kunhao;
	@ViewInject(R.id.column)
	LinearLayout column;
	@ViewInject(R.id.row)
	ColumnLinearLayout row;
	@ViewInject(R.id.scrolltable)
	MyTableLayout scrolltable;
	private MyAdapter adapter;
	private RowAdapter rowAdapter;
	/**
	 * Each successful response adds one entry here and one to list1 at the same index, which
	 * RowAdapter relies on.
	 */
	private List<SellMain> list;//存放从服务器得到的包号等信息
	private List<String> list1;//存放包卷号的list1集合
	private String bundlenum;//用户点击包卷名时传过来的包卷名
	private int mainId;//用户点击包卷名时传过来的包卷名的主键id
	private MyProcessDialog dialog;//进度加载对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tables);
		ViewUtils.inject(this);
		// Registration must come before any updateColumn or updateKunHaoW event is posted;
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);
		init();
		
	}

	private void init() {
		dialog = new MyProcessDialog(this);
		//获取包卷名和主键id
		Intent intent = getIntent();
		bundlenum = intent.getStringExtra("bundlenum");
		// If the extra is missing, mainId is -1, and that value is still sent as the request
		// parameter.
		mainId = intent.getIntExtra("mainId", -1);
		//设置包卷名
		title.setText(bundlenum+"捆号");
		//存放服务器返回的包卷号等表格列信息
		list = new ArrayList<>() ;
		//存放服务器返回的包卷号信息
		list1 = new ArrayList<>();
		//获取服务器的包卷号等信息
		initData();
		// Waits for the first layout pass so the header cells have a measured height, then gives
		// kunhao the height of the first header cell.
		column.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Removed at once so the height is copied only once, not on every later
						// layout pass.
						column.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						// Needs column to have at least one child by the time it is laid out.
						int height = column.getChildAt(0).getHeight();
						ViewGroup.LayoutParams params = kunhao.getLayoutParams();
						params.height = height;
						kunhao.setLayoutParams(params);

					}
				});

		// Keeps the fixed parts in step with the body: vertical movement scrolls row by -y, and
		// horizontal movement shifts column by translationX.
		scrolltable.setScrollListener(new MyTableLayout.ScrollListener() {

			@Override
			public void onScrollY(int y) {

				ViewHelper.setScrollY(row, -y);
			}

			@Override
			public void onScrollX(int x) {
				ViewHelper.setTranslationX(column, x);
			}
		});
	}
	
	@OnClick({ R.id.back })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back://返回键
			finish();
			break;
		}
	}
	/**
	 * 从服务器获取包卷信息
	 */
	private void initData() {
		
		// Shown before the request; dataLoaded dismisses it on the early return and in the finally
		// block.
		dialog.show();
		String url = "http://203.0.113.10:80/emianbao/selMain/getOne.json";
		HashMap<String, String> params = new HashMap<>();
		params.put("mainId", mainId + "");

		RemoteDataHandler.asyncPost(url, params, this, true,
				new RemoteDataHandler.Callback() {
					// These are callback fields, not locals, so a value the server sends as "null"
					// keeps its default of 0 or 0.0.
					private int mainannual;//年份
					private double mainavggrade;//平均等级
					private double mainavglength;//平均长度
					private double mainstartingprice;//起拍价
					private double mainweight;//重量

					@Override
					public void dataLoaded(ResponseData data) {
						String json = data.getJson();
						// An empty body or a literal "null" string ends here without setting any
						// adapter, so the table stays empty.
						if (json == null || "".equals(json) ||"null".equals(json)) {
							Log.d(TAG, "json = " + json);
							dialog.dismiss();
							return;
						}
						
						try {
							JSONObject jso = new JSONObject(json);
							int status2 = jso.getInt("status");
							// Any other status adds no rows, but the adapters below are still
							// created and attached with whatever the lists hold.
							if (status2 == 1) {
								
								JSONObject jsonObject = jso.getJSONObject("data");
								JSONObject jsonObject2 = jsonObject.getJSONObject("selmain");
								int mainid = jsonObject2.getInt("mainid");//包卷id
								// This local shadows the activity's bundlenum; list1 gets the
								// server's value, while the title and RowAdapter use the one from
								// the Intent.
								String bundlenum = jsonObject2.getString("bundlenum");
								// org.json returns the text "null" for a JSON null, so each
								// optional number is read only when a real value is present.
								if (!jsonObject2.getString("mainannual").equals("null")) {
									
									mainannual = jsonObject2.getInt("mainannual");
								}
								if (!jsonObject2.getString("mainavggrade").equals("null")) {
									
									mainavggrade = jsonObject2.getDouble("mainavggrade");
								}
								if (!jsonObject2.getString("mainavglength").equals("null")) {
									
									mainavglength = jsonObject2.getDouble("mainavglength");
								}
								if (!jsonObject2.getString("mainweight").equals("null")) {
									
									mainweight = jsonObject2.getDouble("mainweight");
								}
								String depotid = jsonObject2.getString("depotid");
								if (!jsonObject2.getString("mainstartingprice").equals("null")) {
									
									mainstartingprice = jsonObject2.getDouble("mainstartingprice");
								}
								String maindepotname = jsonObject2.getString("maindepotname");
								// Read without a null check, so a missing or null createtime
								// throws JSONException and no row is added.
								long createtime = jsonObject2.getLong("createtime");
								
								SellMain sell = new SellMain(mainid,bundlenum, mainannual, mainavggrade, mainavglength, mainweight, depotid, mainstartingprice, maindepotname, createtime);
								list.add(sell);
								list1.add(bundlenum);
							}
							
							// 为表格设置adapter
							adapter = new MyAdapter();
							rowAdapter = new RowAdapter();
							container.setAdapter(adapter);
							row.setAdapter(rowAdapter);
							
							
						} catch (JSONException e) {
							// A parse failure leaves the lists as they were and may skip attaching
							// the adapters; the dialog is still dismissed.
							e.printStackTrace();
						}finally {
							dialog.dismiss();
						}
						

						
					}
				});
	}
	//按表格内容的列宽调整列头宽度
	@Subscriber(tag="updateColumn")
	public void updateColumn(SparseIntArray sparse){
		// Only the event's size is used; the widths come from container. For a size of 6, header
		// children 0 to 5 get container widths at keys 0 to 5, and a missing key gives 0.
		SparseIntArray sparse2 = container.getSparse();
		int size = sparse.size();
		for (int i = 0; i < size; i++) {
			
			View child = column.getChildAt(i);
			// Indices past the last header child are skipped.
			if (child != null) {
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
				params.width = sparse2.get(i);
				child.setLayoutParams(params);
			}
		}
	}
	@Subscriber(tag="updateKunHaoW")
	public void updateKunHaoW(int width){

		// The corner cell takes the label column's minimum width so it lines up with the labels
		// below it.
		int maxWidth = row.getMinWidth();
		ViewGroup.LayoutParams params = kunhao.getLayoutParams();
		params.width = maxWidth;
		kunhao.setLayoutParams(params);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	//主的Adapter
	class MyAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row, and convertView is not reused.
			ViewGroup view = (ViewGroup) LayoutInflater.from(TablesActivity.this).inflate(
					R.layout.child_layout, parent, false);
			TextView tv1 = (TextView) view.findViewById(R.id.tv1);
			TextView tv2 = (TextView) view.findViewById(R.id.tv2);
			TextView tv3 = (TextView) view.findViewById(R.id.tv3);
			TextView tv4 = (TextView) view.findViewById(R.id.tv4);
			TextView tv5 = (TextView) view.findViewById(R.id.tv5);
			TextView tv6 = (TextView) view.findViewById(R.id.tv6);
			// Shows up to two decimals with no grouping or trailing zeros: 80.0 becomes "80" and
			// 3.5 becomes "3.5".
			DecimalFormat df = new DecimalFormat("###############.##");
			
			// Positions beyond list get blank cells and no click listener.
			if (position<=list.size()-1) {//填充数据

				SellMain sellMain = list.get(position);
				tv1.setText(sellMain.getMainannual()+"");
				// A 0.0 value shows as blank, so a value the server sent as null and a real zero
				// look the same; the int year in tv1 is not blanked and shows "0".
				tv2.setText((0.0==sellMain.getMainavggrade())?"":df.format(sellMain.getMainavggrade()+0.0)+"");
				tv3.setText((0.0==sellMain.getMainavglength())?"":df.format(sellMain.getMainavglength()+0.0)+"");
				tv4.setText((0.0==sellMain.getMainweight())?"":df.format(sellMain.getMainweight()+0.0)+"");
				tv5.setText(sellMain.getMaindepotname());
				tv6.setText((0.0==sellMain.getMainstartingprice())?"":df.format(sellMain.getMainstartingprice()+0.0)+"");
				//设置行号
				view.setTag(position);
				view.setOnClickListener(this);
				
				
			}else {
				
				tv1.setText("");
				tv2.setText("");
				tv3.setText("");
				tv4.setText("");
				tv5.setText("");
				tv6.setText("");
			}
			return view;
		}

		@Override
		public void onClick(View v) {
			int p = (Integer) v.getTag() ;
			// The bounds check keeps a stale tag from indexing past the end of list.
			if(p<list.size()){
				
				SellMain sellMain = list.get(p);
				int mainid = sellMain.getMainid();
				Log.d(TAG, "mainid = "+mainid);
				// Only mainId is passed here, while the label column's click also passes
				// bundlenum.
				startActivity(new Intent(TablesActivity.this,TablesActivity1.class).putExtra("mainId", mainid));
				
			}
		}

	}
	/**
	 * 行号的行追加
	 *
	 */
	class RowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list1.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new TextView is inflated per call and convertView is ignored.
			final TextView view = (TextView) LayoutInflater.from(TablesActivity.this)
					.inflate(R.layout.row_item, parent, false);
			if (position<=list1.size()-1) {//填充数据
				

				view.setText(list1.get(position));
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Takes the SellMain at the same position as the label, so this depends on
						// list and list1 being aligned.
						SellMain sellMain = list.get(position);
						int mainid = sellMain.getMainid();
						// Passes the Intent's bundlenum, not the label shown on this row.
						startActivity(new Intent(TablesActivity.this,TablesActivity1.class).putExtra("mainId", mainid).putExtra("bundlenum", bundlenum));
					}
				});
				}else {
				
				view.setText("");
			}
			return view;
		}

	}
}
