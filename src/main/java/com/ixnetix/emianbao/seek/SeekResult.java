/*
 * Shows a paged list of sale listings found by a search. The search filters arrive as Intent
 * extras, and initData posts them, with the current sort and page, to the listing endpoint. Its
 * callback parses each row into a SeekModle, appends it to mLists and binds a new VehicleAdapter.
 * Three dropdown headers (warehouse, price, time) share one SpinePopWindow; picking an entry
 * resets the other two labels, turns the chosen label into the orderby and desc_or_asc parameters
 * and reloads from page one. Pull-to-refresh and load-more share currentPage, isLoading and
 * isRefreshing, and each refuses to start while the other runs.
 */
package com.ixnetix.emianbao.seek;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.activity.TablesActivity;
import com.ixnetix.emianbao.adapter.AbstractSpineAdapter;
import com.ixnetix.emianbao.adapter.CustemObject;
import com.ixnetix.emianbao.adapter.CustemSpinerAdapter;
import com.ixnetix.emianbao.location.SPUtils;
import com.ixnetix.emianbao.modle.SeekModle;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.MyListView;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;
import com.renlavex.widget.SpinePopWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for header clicks, popup dismissal, pull-to-refresh and the
 * list's load-more callback, so all paging state stays in its own fields.
 */
public class SeekResult extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener,
		SwipeRefreshLayout.OnRefreshListener, MyListView.LoadDataListener {
	@ViewInject(R.id.topTitle)
	MyTitleLayout topTitle;

	@ViewInject(R.id.common_listview)
	MyListView mLst;// 结果列表

	@ViewInject(R.id.common_no_data_layout)
	LinearLayout mLytNoData;// 没有数据时显示的区域

	@ViewInject(R.id.common_swiperefresh)
	SwipeRefreshLayout mSrl;// 下拉刷新

	@ViewInject(R.id.common_click_retry_tv)
	TextView mTxtClickRetry;

	@ViewInject(R.id.time_all)
	LinearLayout timeAll;

	@ViewInject(R.id.price_all)
	LinearLayout priceAll;

	@ViewInject(R.id.warehouse_all)
	LinearLayout warehouseAll;

	@ViewInject(R.id.time_iocn)
	ImageView timeIocn;

	@ViewInject(R.id.price_iocn)
	ImageView priceIocn;

	@ViewInject(R.id.warehouse_iocn)
	ImageView warehouseIocn;

	@ViewInject(R.id.time_text)
	TextView timeText;

	@ViewInject(R.id.warehouse_text)
	TextView warehouseText;

	@ViewInject(R.id.price_text)
	TextView priceText;
	
	@ViewInject(R.id.view_isgone)
	View viewisGone;
	

	/**
	 * One popup instance serves all three headers; initPopupWindowData swaps in that header's
	 * entries and selection handler before each showing.
	 */
	private SpinePopWindow mSpinerPopWindow;
	private CustemSpinerAdapter custemSpinerAdapter;
	private VehicleAdapter adapter;
	private MyProcessDialog dialog;
	private DecimalFormat df;
	/**
	 * Assigned in onCreate after accept has already started the first request, so it refers to the
	 * most recently created instance.
	 */
	public static SeekResult instance;
	/**
	 * Entries of the popup that is currently open; rebuilt from a string-array resource each time
	 * a header is tapped.
	 */
	private List<CustemObject> typeList = new ArrayList<CustemObject>();
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
	HashMap<Integer, String> hashMaps = new HashMap<Integer, String>();
	HashMap<Integer, Boolean> selectHashMap = new HashMap<Integer, Boolean>();

	/**
	 * 1-based page sent as currentPage; page 1 also means the accumulated list is discarded when
	 * the response arrives.
	 */
	private int currentPage = 1;// 页码
	private int pageSize = 10;// 一页加载数据数
	/**
	 * Set by onLoadMore before the delayed request; cleared by the response handler, and the page
	 * is stepped back if the request did not succeed.
	 */
	private boolean isLoading = false;// 正在加载的标志位
	private boolean isRefreshing = false;// 正在刷新的标志位
	private Handler mHandler;
	/**
	 * Cleared only by SignMsg.
	 */
	private List<String> msgIdList = new ArrayList<String>();
	/**
	 * Grows across load-more pages and is replaced with a new list when a page-1 response arrives.
	 */
	private List<SeekModle> mLists;

	/**
	 * Search text from the last initData call, reused by retry, refresh and load-more; it is
	 * stored only and not sent among the request parameters.
	 */
	private String et = "";
	private String mText1_tv = "";
	private String yieldTe = "";
	private String numberEd = "";
	private String forceTe = "";
	/**
	 * These defaults only last until accept copies the Intent extras over every one of these
	 * filter fields.
	 */
	private String start = "0";
	private String end = "";
	private String gradeserie = "";
	private String mavaluemin = "";
	private String mavaluemax = "";
	private String lengthmin = "";
	private String lengthmax = "";
	private String areaId = "";
	private String areaIdTo = "";
	private String areaIdThree = "";
	/**
	 * Sent as desc_or_asc, while warehouse is sent as orderby; refreshData sets both from the
	 * selected header label.
	 */
	private String time = "asc";// desc
	private String price = "";
	private String warehouse = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek_result);

		ViewUtils.inject(this);
		initView();
		// Must run after initView, because initData shows the dialog that initView creates and
		// reads the filter fields filled just above it.
		accept();
		instance = this;
	}
	private void accept(){
		Intent intent = getIntent();
		mText1_tv = intent.getStringExtra("mText1_tv");
		yieldTe = intent.getStringExtra("yieldTe");
		numberEd = intent.getStringExtra("numberEd");
		forceTe = intent.getStringExtra("forceTe");
		start = intent.getStringExtra("start");
		end = intent.getStringExtra("end");
		gradeserie = intent.getStringExtra("gradeserie");
		mavaluemin = intent.getStringExtra("mavaluemin");
		mavaluemax = intent.getStringExtra("mavaluemax");
		
		lengthmin = intent.getStringExtra("lengthmin");
		lengthmax = intent.getStringExtra("lengthmax");
		areaId = intent.getStringExtra("areaId");
		areaIdTo = intent.getStringExtra("areaIdTo");
		areaIdThree = intent.getStringExtra("areaIdThree");
		
		// Starts the first request with an empty search text and currentPage still at 1.
		initData("");
	}
	public void initView() {
		topTitle.setTitle("搜索结果");
		topTitle.setRightTextVisible(false);		
		dialog = new MyProcessDialog(this);
		mHandler = new Handler();
		mSrl.setColorSchemeResources(R.color.swiperefreshlayout_bg);
		mLst.setDividerHeight(10);
		// adapter is still unset here; each successful response creates a new VehicleAdapter and
		// sets it on the list.
		mLst.setAdapter(adapter);
		// Formats numbers with exactly two decimals, so 12.5 becomes 12.50; a value below one,
		// such as 0.5, has no leading zero and becomes .50.
		df = new DecimalFormat("#.00");
		custemSpinerAdapter = new CustemSpinerAdapter(this);
		mSpinerPopWindow = new SpinePopWindow(this);
		initOnClick();
	}

	private void initOnClick() {
		mLst.setLoadDataListener(this);
		mSrl.setOnRefreshListener(this);
		mTxtClickRetry.setOnClickListener(this);
		timeAll.setOnClickListener(this);
		warehouseAll.setOnClickListener(this);
		priceAll.setOnClickListener(this);
		mSpinerPopWindow.setOnDismissListener(this);	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.warehouse_all:
			// The last argument tells the selection handler which header opened the popup: 1
			// warehouse, 2 price, 3 time.
			initPopupWindowData(warehouseText, R.array.seek_warehouse,1);
			showSpinWindow(warehouseAll);
			// Shows the header arrow as open; onDismiss sets all three back to the down arrow.
			warehouseIocn.setImageResource(R.drawable.select_show);
			break;
		case R.id.price_all:
			initPopupWindowData(priceText, R.array.seek_price,2);
			showSpinWindow(priceAll);
			priceIocn.setImageResource(R.drawable.select_show);
			break;
		case R.id.time_all:
			initPopupWindowData(timeText, R.array.seek_time,3);
			showSpinWindow(timeAll);
			timeIocn.setImageResource(R.drawable.select_show);
			break;
		case R.id.common_click_retry_tv:
			// Repeats the last request with the saved search text, keeping the current page and
			// filters.
			initData(et);
		default:
			break;
		}
	}
	private void showSpinWindow(LinearLayout type) {
		Log.e("", "showSpinWindow");		
		mSpinerPopWindow.showAsDropDown(type);
	}
	
	/**
	 * Fills the shared popup from a string array, passes the header's current text to the adapter,
	 * and installs a handler bound to this header's TextView and filterType.
	 */
	private void initPopupWindowData(final TextView mText, int arrayid,final int filterType) {
		typeList.clear();// 要先清空
		String[] names = getResources().getStringArray(arrayid);
		for (int i = 0; i < names.length; i++) {
			CustemObject object = new CustemObject();
			object.data = names[i];
			typeList.add(object);
		}
		custemSpinerAdapter.refreshData(typeList, 0,
				mText.getText().toString());
		mSpinerPopWindow.setAdatper(custemSpinerAdapter);
		mSpinerPopWindow.setItemListener(new AbstractSpineAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				if (pos >= 0 && pos <= typeList.size()) {
					CustemObject value = typeList.get(pos);
					mText.setText(value.toString());
					// A new sort always restarts from page one, so the response replaces mLists
					// instead of appending to it.
					currentPage = 1;
					
					// Only one sort applies at a time: the other two headers go back to their
					// default labels, which refreshData reads for this header alone.
					if(filterType == 1){
						priceText.setText("全部价格");
						timeText.setText("发布时间");
					}
					if(filterType == 2){
						timeText.setText("发布时间");
						warehouseText.setText("全部仓库");
					}
					if(filterType == 3){
						priceText.setText("全部价格");
						warehouseText.setText("全部仓库");
					}
					refreshData(filterType);
				}
			}
		});
	}

	@Override
	public void onDismiss() {

		timeIocn.setImageResource(R.drawable.select_down);
		warehouseIocn.setImageResource(R.drawable.select_down);
		priceIocn.setImageResource(R.drawable.select_down);
	}
	
	/**
	 * Only the label of the header matching filterType is read. For example, choosing 价格从高到低 on
	 * the price header sends orderby 2 with desc; a default label such as 全部价格 sends both
	 * parameters empty.
	 */
	private void refreshData(int filterType){
		String warehouseRt = warehouseText.getText().toString();
		String priceRt = priceText.getText().toString();
		String timeRt = timeText.getText().toString();
		
		if(filterType == 1){
			if(warehouseRt.equals("全部仓库")){
				warehouse = "";
				time = "";
			}
			if(warehouseRt.equals("最近仓库")){
				warehouse = "1";
				time = "asc";
			}
		}
		if(filterType == 2){
			if(priceRt.equals("全部价格")){
				warehouse = "";
				time = "";
			}
			if(priceRt.equals("价格从高到低")){
				warehouse = "2";
				time = "desc";
			}
			if(priceRt.equals("价格从低到高")){
				warehouse = "2";
				time = "asc";
			}
		}
		if(filterType == 3){
			if(timeRt.equals("发布时间")){
				warehouse = "";
				time = "";
			}
			if(timeRt.equals("最新时间")){
				warehouse = "3";
				time = "desc";
			}
			if(timeRt.equals("最晚时间")){
				warehouse = "3";
				time = "asc";
			}
		}
		
		// Starts a fresh page-1 request with the new sort and an empty search text.
		initData("");
	}

	/**
	 * Posts a fixed ascending orderby 1 request to the same endpoint and fills mLists from msgid,
	 * msgcontent, msgtime and msgstatus fields. The paging, empty-view and flag handling match
	 * initData's callback.
	 */
	private void SignMsg() {

		dialog.show();

		// Reset before the request, although this method adds nothing to it.
		msgIdList.clear();// 要先清空

		String url = "http://203.0.113.10:80/emianbao/viewSell/sellList.json";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("desc_or_asc", "asc");
		params.put("orderby", "1");
		RemoteDataHandler.asyncPost(url, params, this, true,
				new RemoteDataHandler.Callback() {
					@SuppressLint("ShowToast")
					@Override
					public void dataLoaded(ResponseData data) {

						// Dismissed first so that every outcome, including a parse error swallowed
						// below, closes the progress dialog.
						SeekResult.this.dialog.dismiss();

						String json = data.getJson();
						if (json == null || json.equals("")) {
							Toast.makeText(SeekResult.this, "服务器或网络异常", Toast.LENGTH_SHORT)
									.show();
						} else {
							try {
								JSONObject obj = new JSONObject(json);
								if (obj.getString("status").equals("1")) {
									JSONArray array = obj.getJSONArray("data");

									if (currentPage <= 1) {
										mLst.setHasMore(true);
									}

									if (currentPage <= 1) {
										mLists = new ArrayList<SeekModle>();
									}

									if (array.length() != 0) {

										for (int i = 0; i < array.length(); i++) {
											String id = array.getJSONObject(i)
													.getString("msgid");
											String content = array
													.getJSONObject(i).getString(
															"msgcontent");
											long msgtime = array.getJSONObject(
													i).getLong("msgtime");
											String msgstatus = array
													.getJSONObject(i)
													.getString("msgstatus");

											SeekModle sysmsg = new SeekModle();
											sysmsg.setId(id);
											sysmsg.setContent(content);
											sysmsg.setPost(msgstatus);
											sysmsg.setTime(msgtime);

											mLists.add(sysmsg);

										}
									}

									adapter = new VehicleAdapter(
											SeekResult.this, mLists);
									mLst.setAdapter(adapter);

									if (mLists.size() == 0) {
										mLytNoData.setVisibility(View.VISIBLE);
										mSrl.setVisibility(View.GONE);
									} else {
										mSrl.setVisibility(View.VISIBLE);
										mLytNoData.setVisibility(View.GONE);
									}
									if (array.length() < pageSize) {
										mLst.setHasMore(false);
									}

									if (currentPage > 1) {
										mLst.setSelection(pageSize
												* (currentPage - 1));
										adapter.notifyDataSetChanged();
									}

									if (isLoading) {
										mLst.onLoadComplete(true);
										isLoading = false;
									}

									if (isRefreshing) {
										mSrl.setRefreshing(false);
										isRefreshing = false;

										mLst.smoothScrollToPosition(0);

									}

								} else {
									Toast.makeText(SeekResult.this, "服务器或网络异常", Toast.LENGTH_SHORT)
											.show();
								}

							} catch (Exception e) {
							}
						}
					}
				});

	}

	/**
	 * Every list load goes through here. The callback appends the parsed rows, updates the empty
	 * view and hasMore, restores the scroll position, then clears whichever of isLoading or
	 * isRefreshing was set.
	 */
	private void initData(String textEt) {
		dialog.show();
		String url = "http://203.0.113.10:80/emianbao/viewSell/sellList.json";

		// Saved so that refresh, retry and load-more can call this again with the same text.
		et = textEt;
		HashMap<String, String> params = new HashMap<String, String>();

		// The stored location's x value is sent as latitude and its y value as longitude.
		params.put("lat", SPUtils.getLoc(this).get("x"));
		params.put("lng", SPUtils.getLoc(this).get("y"));
		params.put("maxLength", lengthmax);
		params.put("minLength", lengthmin);
		params.put("maValueMax", mavaluemax);
		params.put("maValueMin", mavaluemin);
		params.put("year", mText1_tv);
		params.put("orginPlace", yieldTe);
		params.put("provinceId", areaId);
		params.put("cityId", areaIdTo);
		params.put("areaId", areaIdThree);
		params.put("no", numberEd);
		params.put("grade", gradeserie);
		params.put("strength", forceTe);
		params.put("minPrice", start);
		params.put("maxPrice", end);
		params.put("desc_or_asc", time);
		params.put("orderby", warehouse);
		// Paging parameters go as strings, for example currentPage 3 and pageSize 10.
		params.put("currentPage", currentPage + "");
		params.put("pageSize", pageSize + "");

		RemoteDataHandler.asyncPost(url, params, this, true,
				new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						String json = data.getJson();
						if (json != null && !json.equals("")) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(json);
								int status = jsonObject.getInt("status");
								String message = jsonObject.getString("message");
								if (status == 1) {

									JSONArray array = jsonObject
											.getJSONArray("data");

									// A page-1 response re-enables load-more and starts a new
									// list; later pages keep both.
									if (currentPage <= 1) {
										mLst.setHasMore(true);
									}

									if (currentPage <= 1) {
										mLists = new ArrayList<SeekModle>();
									}

									if (array.length() != 0) {

										for (int i = 0; i < array.length(); i++) {

											String bundlenum = array
													.getJSONObject(i)
													.getString("bundlenum");

											String bundlebatchnum = array
													.getJSONObject(i)
													.getString("bundlebatchnum");

											String distance = array
													.getJSONObject(i).getString(
															"distance");

											long screatetime = array
													.getJSONObject(i).getLong(
															"screatetime");

											String mainavglength = array
													.getJSONObject(i).getString(
															"bundlelength");
											String mainweight = array
													.getJSONObject(i).getString(
															"mainweight");
											String mainstartingprice = array
													.getJSONObject(i).getString(
															"mainstartingprice");
											String sellstatus = array
													.getJSONObject(i).getString(
															"sellstatus");

											String maindepotname = array
													.getJSONObject(i).getString(
															"maindepotname");

											String sellid = array
													.getJSONObject(i).getString(
															"mainid");

											String mainavggrade = array
													.getJSONObject(i).getString(
															"bundlegrade");

											SeekModle sysmsg = new SeekModle();
											sysmsg.setCourseTitle(bundlebatchnum);// 批号
											sysmsg.setId(sellid);
											// org.json's getString turns a JSON null into the text
											// "null", so that text marks an absent field and the
											// model value is left unset.
											if (!mainavggrade.equals("null")) {
												sysmsg.setDesc(mainavggrade);// 等级
											}
											sysmsg.setContent(maindepotname);// 仓库名称
											sysmsg.setType(sellstatus);
											sysmsg.setTime(screatetime);// 时间
											if (!mainavglength.equals("null")) {
												// Length, weight and price are parsed as doubles and
												// stored as two-decimal strings, for example 3
												// becomes 3.00.
												sysmsg.setlength(df.format(Double.valueOf(mainavglength).doubleValue()));// 长度
											}
											if (!mainweight.equals("null")) {
												sysmsg.setWeight(df.format(Double.valueOf(mainweight).doubleValue()));// 质量
											}
											if (!mainstartingprice
													.equals("null")) {
												sysmsg.setPrice(df.format(Double.valueOf(mainstartingprice).doubleValue()));// 价格
											}
											sysmsg.setPost(distance);// 距离
											sysmsg.setBundlenum(bundlenum);

											mLists.add(sysmsg);
										}
									}

									// A new adapter is made over the whole accumulated list on
									// every response, which resets the list's scroll position; the
									// setSelection call below restores it for later pages.
									adapter = new VehicleAdapter(
											SeekResult.this, mLists);
									mLst.setAdapter(adapter);

									if (mLists.size() == 0) {
										mLytNoData.setVisibility(View.VISIBLE);
										mSrl.setVisibility(View.GONE);
									} else {
										mSrl.setVisibility(View.VISIBLE);
										mLytNoData.setVisibility(View.GONE);
									}
									// A short page ends paging: with pageSize 10, a response of 7
									// rows stops further load-more calls.
									if (array.length() < pageSize) {
										mLst.setHasMore(false);
									}

									if (currentPage > 1) {
										// Jumps to the first row of the page just loaded; for page
										// 3 that is position 10 * 2 = 20.
										mLst.setSelection(pageSize
												* (currentPage - 1));
										adapter.notifyDataSetChanged();
									}

									// The success path clears both flags here, so the block after
									// the try runs its cleanup only when the JSON was empty, the
									// status was not 1, or parsing threw before this point.
									if (isLoading) {
										mLst.onLoadComplete(true);
										isLoading = false;
									}

									if (isRefreshing) {
										mSrl.setRefreshing(false);
										isRefreshing = false;
										// 下拉刷新时将竖直移动方向回到顶部
										mLst.smoothScrollToPosition(0);
									}

								} else {
									// On a non-1 status the server's message is shown, and the
									// flag cleanup below rolls back a load-more page.
									Toast.makeText(SeekResult.this, message, Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						dialog.dismiss();
						// 请求失败: 停止刷新和加载, 下次加载更多仍请求这一页
						if (isLoading) {
							// Steps back the page that onLoadMore advanced, so the next load-more
							// asks for the same page again.
							currentPage = currentPage - 1;
							mLst.onLoadComplete(true);
							isLoading = false;
						}
						if (isRefreshing) {
							mSrl.setRefreshing(false);
							isRefreshing = false;
						}
					}
				});
	}

	/**
	 * 下拉刷新监听onRefresh(下拉刷新)
	 */
	@Override
	public void onRefresh() {
		// A pending load-more wins: the refresh spinner is stopped at once and the page is left
		// unchanged.
		if (isLoading) {
			mSrl.setRefreshing(false);
		} else {
			isRefreshing = true;

			// Page 1 makes the response replace mLists, and the refresh branch scrolls the list
			// back to the top.
			currentPage = 1;

			initData(et);
		}
	}

	/**
	 * 列表上拉加载更多onLoadMore
	 */
	@Override
	public void onLoadMore() {
		// Ignored while a load or refresh is running, so currentPage is advanced only once per
		// request.
		if (isLoading || isRefreshing) {
			return;
		} else {
			isLoading = true;
			// The page is advanced after a one-second delay, inside the Runnable; isLoading is
			// already set, so new load-more calls are ignored during the wait.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					currentPage = currentPage + 1;
					initData(et);
				}
			}, 1000);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any delayed load-more Runnable that is still waiting, so it cannot start a request
		// after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);// 关闭后不再加载更多
	}

	/**
	 * Inner class so that a row click can call the activity's startActivity. It reads the list it
	 * was given and does not copy it.
	 */
	public class VehicleAdapter extends BaseAdapter {
		private Context context;
		private List<SeekModle> list;
		private SimpleDateFormat sdf;

		public VehicleAdapter(Context context, List<SeekModle> mLists) {
			this.context = context;
			this.list = mLists;
			// Dates are shown as year-month-day in the device locale.
			sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder = null;
			// Reuses recycled rows; the ViewHolder is stored as the view tag so the inner views
			// are injected only once per row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_auction, parent, false);
				vHolder = new ViewHolder(convertView);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			final SeekModle Obj = list.get(position);

			String bundlenum = Obj.getBundlenum();
			// Every field below shows an empty string when the value is null or the text "null",
			// so a recycled row never keeps the previous item's text.
			if (bundlenum != null && !"null".equals(bundlenum)) {

				vHolder.au_mark.setText(bundlenum);
			} else {

				vHolder.au_mark.setText("");
			}
			String content = Obj.getContent();
			if (content != null && !"null".equals(content)) {

				vHolder.au_site.setText("仓库名称：" + content);
			} else {
				vHolder.au_site.setText("");
			}
			// 长度
			String length = Obj.getLength();
			if (length != null && !"null".equals(length)) {

				vHolder.au_length.setText("长度：" + length);
			} else {
				vHolder.au_length.setText("");
			}

			// 质量
			String weight = Obj.getweight();
			if (weight != null && !"null".equals(weight)) {

				vHolder.au_l.setText("质量：" + weight);
			} else {
				vHolder.au_l.setText("");
			}

			// 钱
			String price = Obj.getPrice();
			if (price != null && !"null".equals(price)) {

				vHolder.au_money.setText(price + "元");
			} else {
				vHolder.au_money.setText("");
			}

			String ost = Obj.getPost();

			if (ost != null && !"null".equals(ost)) {
				// Distance is parsed as a whole number and divided with integer division, for
				// example "2500" shows as 2km; a decimal string would make parseInt throw.
				int km = Integer.parseInt(ost);
				km = km / 1000;
				vHolder.au_distance.setText(km + "km");
			} else {
				vHolder.au_distance.setText("");
			}

			// 品质
			String desc = Obj.getDesc();
			if (desc != null && !"null".equals(desc)) {

				vHolder.au_quality.setText("品质：" + desc);
			} else {
				vHolder.au_quality.setText("");
			}

			// 状态
			String type = Obj.getType();
			if (type != null && !"null".equals(type)) {

				// Status "0" is shown as 库存; any other non-null value is shown as 待拍.
				if (type.equals("0")) {
					vHolder.au_state.setText("库存");

				} else {

					vHolder.au_state.setText("待拍");
				}
			} else {
				vHolder.au_state.setText("");
			}

			// The stored time is treated as epoch milliseconds; an item with no time shows the
			// date of epoch zero.
			vHolder.au_time.setText(sdf.format(new Date(Obj.getTime())));

			// The listener is replaced every time the row is bound, so it always captures the item
			// now shown in this row.
			vHolder.linear_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String id = Obj.getId();
					String bundlenum = Obj.getBundlenum();
					// The id must be a decimal integer string, because it is sent to
					// TablesActivity as an int extra named mainId.
					startActivity(new Intent(context, TablesActivity.class)
					.putExtra("mainId", Integer.parseInt(id))
					.putExtra("bundlenum", bundlenum));
				}
			});

			return convertView;
		}

		class ViewHolder {

			@ViewInject(R.id.au_mark_h)
			TextView au_mark;

			@ViewInject(R.id.au_time_t)
			TextView au_time;

			@ViewInject(R.id.au_length_c)
			TextView au_length;

			@ViewInject(R.id.au_quality_z)
			TextView au_quality;

			@ViewInject(R.id.au_quality_l)
			TextView au_l;

			@ViewInject(R.id.au_site_d)
			TextView au_site;

			@ViewInject(R.id.au_money_q)
			TextView au_money;

			@ViewInject(R.id.au_distance_j)
			TextView au_distance;

			@ViewInject(R.id.au_state_z)
			TextView au_state;

			@ViewInject(R.id.linear_item)
			LinearLayout linear_item;

			public ViewHolder(View convertView) {
				// Binds the annotated fields from this row's view rather than from the activity.
				ViewUtils.inject(this, convertView);
			}

		}
	}
}
