/*
 * Shows a paged, pull-to-refresh list of sale lots and lets the user search them by number.
 * initDataState posts the page number, page size, search number and the stored location to the
 * sell-list service, then parses the JSON reply into StateModle rows. It rebuilds the
 * VehicleAdapter on every reply and switches between the list and the empty layout. The refresh,
 * load-more and retry handlers and the "initDataState" EventBus subscriber all work through
 * currentPage, et and the isLoading/isRefreshing flags. Tapping a row opens TablesActivity for
 * that lot.
 */
package com.ixnetix.emianbao.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.activity.TablesActivity;
import com.ixnetix.emianbao.location.SPUtils;
import com.ixnetix.emianbao.modle.StateModle;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.widget.MyListView;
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
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 拍卖状态 fragment
 */
@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class AuctionState extends Fragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, MyListView.LoadDataListener {

	// Set in onAttach and used by onCreateView to inflate the layout, so onAttach must run before
	// onCreateView.
	private Context context;
	@ViewInject(R.id.common_no_data_layout)
	LinearLayout mLytNoData;

	@ViewInject(R.id.common_listview)
	MyListView mLst;
	@ViewInject(R.id.common_swiperefresh)
	SwipeRefreshLayout mSrl;
	@ViewInject(R.id.common_click_retry_tv)
	TextView mTxtClickRetry;
	@ViewInject(R.id.view_isgone)
	View viewisGone;
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
	HashMap<Integer, String> hashMaps = new HashMap<Integer, String>();
	HashMap<Integer, Boolean> selectHashMap = new HashMap<Integer, Boolean>();
	private View view;
	private List<StateModle> mLists;
	private static final String TAG = "AuctionState";
	// The page is 1-based, and pages 1 and below count as a fresh load that replaces mLists;
	// pageSize is also the threshold for deciding there are no more pages.
	private int currentPage = 1;
	private int pageSize = 10;
	// These flags keep refresh and load-more from overlapping, and they tell the response callback
	// which spinner to stop.
	private boolean isLoading = false;
	private boolean isRefreshing = false;
	private VehicleAdapter adapter;
	// Holds the last search number so that retry, refresh and load-more repeat the same query.
	private String et = "";
	private Handler mHandler;
	// Set to pattern "#.00", so every number keeps two decimals and values below 1 lose the
	// leading zero: 12.5 becomes "12.50" and 0.5 becomes ".50".
	private DecimalFormat df;
	// Assigned in onCreateView so the fragment is reachable statically.
	public static AuctionState instance;

	@Deprecated
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = LayoutInflater.from(context).inflate(
				R.layout.activity_auction_state, null);
		ViewUtils.inject(this, view);
		// Registration lets searchState receive "initDataState" events; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		initView();
		instance = this;
		return view;
	}

	// 初始化数据
	public void initView() {
		mHandler = new Handler();
		mSrl.setColorSchemeResources(R.color.swiperefreshlayout_bg);
		mLst.setDividerHeight(10);
		mLst.setAdapter(adapter);
		mLst.setLoadDataListener(AuctionState.this);
		mSrl.setOnRefreshListener(AuctionState.this);
		mTxtClickRetry.setOnClickListener(this);
		initDataState("");
		df=new DecimalFormat("#.00");
	}

	// 编号搜索从第一页开始
	@Subscriber(tag = "initDataState")
	private void searchState(String et1) {
		// A new search number always restarts at the first page, so the callback rebuilds the list
		// rather than appending.
		currentPage = 1;
		initDataState(et1);
	}

	// 网络请求数据 编号搜索
	private void initDataState(String et1) {
		// Stored before the request so that later refresh, retry and load-more reuse this query.
		et = et1;
		String url = "http://203.0.113.10:80/emianbao/viewSell/sellList.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("currentPage", currentPage + "");
		params.put("pageSize", pageSize + "");
		params.put("desc_or_asc", "asc");
		params.put("no", et);
		params.put("orderby", "3");
		// Latitude and longitude come from the keys "x" and "y" of the saved location; the server
		// returns each row's distance relative to this point.
		params.put("lat", SPUtils.getLoc(getActivity()).get("x"));
		params.put("lng", SPUtils.getLoc(getActivity()).get("y"));

		RemoteDataHandler.asyncPost(url, params, getActivity(), true,
				new RemoteDataHandler.Callback() {
					public void dataLoaded(ResponseData data) {
						String json = data.getJson();
						if (json != null && !json.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								int status = jsonObject.getInt("status");
								String message = jsonObject
										.getString("message");
								if (status == 1) {
									JSONArray array = jsonObject
											.getJSONArray("data");

									// On the first page, hasMore is re-enabled and mLists is
									// replaced; on later pages the parsed rows are appended to the
									// existing list.
									if (currentPage <= 1) {
										mLst.setHasMore(true);
									}

									if (currentPage <= 1) {
										mLists = new ArrayList<StateModle>();
									}

									if (array.length() != 0) {
										for (int i = 0; i < array.length(); i++) {
											String bundlenum = array
													.getJSONObject(i)
													.getString("bundlenum");
											String bundlebatchnum = array
													.getJSONObject(i)
													.getString(
															"bundlebatchnum");
											String distance = array
													.getJSONObject(i)
													.getString("distance");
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

											StateModle sysmsg = new StateModle();
											sysmsg.setCourseTitle(bundlebatchnum);
											sysmsg.setId(sellid);
											// The grade, length, weight and price fields are
											// stored only when they are not the text "null", which
											// is how a JSON null arrives through getString;
											// otherwise the model field keeps its default.
											if(!mainavggrade.equals("null")){
												sysmsg.setDesc(mainavggrade);
											}
											sysmsg.setContent(maindepotname);
											sysmsg.setType(sellstatus);
											sysmsg.setTime(screatetime);
											if(!mainavglength.equals("null")){
												// Length, weight and price are parsed to double and
												// reformatted with df, so the server value "3" is
												// shown as "3.00".
												sysmsg.setlength(df.format(Double.valueOf(mainavglength)));
											}
											if(!mainweight.equals("null")){
												sysmsg.setWeight(df.format(Double.valueOf(mainweight)));
											}
											if(!mainstartingprice.equals("null")){
												sysmsg.setPrice(df.format(Double.valueOf(mainstartingprice)));
											}
											sysmsg.setPost(distance);
											sysmsg.setBundlenum(bundlenum);
											mLists.add(sysmsg);
										}
									}

									// A new adapter over the same mLists is created for every
									// reply and set on the list.
									adapter = new VehicleAdapter(getActivity(),
											mLists);
									mLst.setAdapter(adapter);

									// 如果没有数据，则显示“没有数据”页面
									if (mLists.size() == 0) {
										mLytNoData.setVisibility(View.VISIBLE);
										mSrl.setVisibility(View.GONE);
									} else {
										mSrl.setVisibility(View.VISIBLE);
										mLytNoData.setVisibility(View.GONE);
									}

									// 如果下拉刷新或者上拉加载时，返回的数据数量小于每页请求的最大数量时，则表示已没有更多的数据了
									if (array.length() < pageSize) {
										// A short page ends paging; for example, 7 rows with a
										// pageSize of 10 means there is nothing after this page.
										mLst.setHasMore(false);
									}

									// 如果加载第n页，则控制listView显示到第n页最后一条数据的位置（由于listView有上拉加载）
									if (currentPage > 1) {
										// This jumps to the first row of the newly loaded page:
										// for page 3, the position is 10 * (3 - 1) = 20.
										mLst.setSelection(pageSize
												* (currentPage - 1));
										adapter.notifyDataSetChanged();
									}
									// 停止上拉加载
									if (isLoading) {
										mLst.onLoadComplete(true);
										isLoading = false;

									}
									// 停止下拉刷新
									if (isRefreshing) {
										mSrl.setRefreshing(false);
										isRefreshing = false;
										// After a pull-to-refresh the list returns to the top,
										// because the first page has replaced all earlier rows.
										mLst.smoothScrollToPosition(0);
									}
								} else {
									Toast.makeText(getActivity(), message,
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// 请求失败: 停止刷新和加载, 下次加载更多仍请求这一页
						if (isLoading) {
							// This block is reached when isLoading is still set, meaning the reply
							// was empty, had a status other than 1, or failed to parse. Stepping
							// currentPage back makes the next load-more request the same page
							// again.
							currentPage--;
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_click_retry_tv:
			// Retry repeats the current search at the current page.
			initDataState(et);
			break;
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// A refresh during a load-more is refused and only its spinner is hidden, so the page
		// counter is never changed by both paths at once.
		if (isLoading) {
			mSrl.setRefreshing(false);
		} else {
			isRefreshing = true;
			currentPage = 1;
			initDataState(et);
		}
	}

	// 上拉加载
	@Override
	public void onLoadMore() {
		// A load-more starts only when nothing else is running. The page is incremented inside the
		// 1000 ms delayed task, so the counter changes only when the request is actually sent.
		if (!isLoading && !isRefreshing) {
			isLoading = true;
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					currentPage++;
					initDataState(et);
				}
			}, 1000);
		}
	}

	// 库存适配器
	public class VehicleAdapter extends BaseAdapter {
		/**
		 * Renders mLists rows into item_auction views and reuses each row's ViewHolder through the
		 * view tag.
		 */
		private Context context;
		private List<StateModle> list;
		private SimpleDateFormat sdf;

		// VehicleAdapter带上下文参数的构造函数
		public VehicleAdapter(Context context, List<StateModle> mLists) {
			this.context = context;
			list = mLists;
			sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		}

		/**
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// Returns 0 when there is no list yet, so the adapter can be set before the first
			// reply arrives.
			return list == null ? 0 : list.size();
		}

		/**
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * @see android.widget.Adapter#getView(int, View, ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_auction, null);
				vHolder = new ViewHolder(convertView);
				convertView.setTag(vHolder);

			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			final StateModle Obj = list.get(position);

			String bundlenum = Obj.getBundlenum();
			// Each text field is shown with its label only when it is non-null and not "null";
			// otherwise it is cleared, which matters because recycled views still hold an earlier
			// row's text.
			if (bundlenum != null && !"null".equals(bundlenum)) {
				vHolder.au_mark.setText(bundlenum);
			} else {
				bundlenum = "";
				vHolder.au_mark.setText(bundlenum);
			}

			String content = Obj.getContent();
			if (content != null && !"null".equals(content)) {
				vHolder.au_site.setText("仓库名称：" + content);
			} else {
				vHolder.au_site.setText("");
			}

			String length = Obj.getLength();
			if (length != null && !"null".equals(length)) {
				vHolder.au_length.setText("长度：" + length);
			} else {
				vHolder.au_length.setText("");
			}

			String weight = Obj.getweight();
			if (weight != null && !"null".equals(weight)) {
				vHolder.au_l.setText("质量：" + weight);
			} else {
				vHolder.au_l.setText("");
			}

			String price = Obj.getPrice();
			if (price != null && !"null".equals(price)) {
				vHolder.au_money.setText(price + "元");
			} else {
				vHolder.au_money.setText("");
			}
			
			
			String ost = Obj.getPost();
			Log.d(TAG, "距离 : " + ost);
			if (ost != null && !"null".equals(ost)) {
				
				// Distance is given in metres as an integer string and is truncated to whole km:
				// "2500" becomes 2500 / 1000 = 2, shown as "2km".
				int km = Integer.parseInt(ost)/1000;
				
				vHolder.au_distance.setText(km + "km");
			} else {
				vHolder.au_distance.setText("");
			}

			String desc = Obj.getDesc();
			if (desc != null && !"null".equals(desc)) {
				vHolder.au_quality.setText("品质：" + desc);
			} else {
				vHolder.au_quality.setText("");
			}

			String type = Obj.getType();
			if (type != null && !"null".equals(type)) {
				// Sell status "0" is labelled as stock and any other non-null value as awaiting
				// auction.
				if (type.equals("0")) {
					vHolder.au_state.setText("库存");
				} else {
					vHolder.au_state.setText("待拍");
				}
			} else {
				vHolder.au_state.setText("");
			}

			// screatetime is used as epoch milliseconds and shown as year-month-day in the device
			// locale.
			vHolder.au_time.setText(sdf.format(new Date(Obj.getTime())));

			vHolder.linear_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String id = Obj.getId();
					String bundlenum = Obj.getBundlenum();
					// mainId must be an integer string because it is parsed with Integer.parseInt
					// before being passed as an int extra.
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
			@ViewInject(R.id.au_site_d)
			TextView au_site;
			@ViewInject(R.id.au_time_t)
			TextView au_time;
			@ViewInject(R.id.au_quality_z)
			TextView au_quality;
			@ViewInject(R.id.au_quality_l)
			TextView au_l;
			@ViewInject(R.id.au_length_c)
			TextView au_length;
			@ViewInject(R.id.au_money_q)
			TextView au_money;
			@ViewInject(R.id.au_distance_j)
			TextView au_distance;
			@ViewInject(R.id.au_state_z)
			TextView au_state;
			@ViewInject(R.id.linear_item)
			LinearLayout linear_item;

			public ViewHolder(View convertView) {
				ViewUtils.inject(this, convertView);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the registration in onCreateView, so no search event reaches a
		// destroyed fragment.
		EventBus.getDefault().unregister(this);
		mHandler.removeCallbacksAndMessages(null);// 关闭后不再加载更多
	}
}
