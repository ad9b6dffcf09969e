/*
 * Shows a paged, filterable list of messages fetched by HTTP POST, with pull-to-refresh, load-more
 * at the list bottom, expandable rows, and a no-network banner driven by EventBus. Each path
 * (first load, refresh, load-more, filter change, retry) changes currentPage, type or the loading
 * flags and then calls initData, whose callback fills the shared mLists and hands it to
 * MessageAdapter. Page 1 replaces the list and later pages append to it. isLoading and
 * isRefreshing keep load-more and refresh from overlapping. lastPosition and the adapter's isMb
 * decide which single row is expanded.
 */
package com.ixnetix.emianbao.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.modle.IssueModle;
import com.renlavex.common.SystemHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.widget.CallDialog;
import com.renlavex.widget.CustomPopupWindow;
import com.renlavex.widget.CustomPopupWindow.OnPopupWindowItemClickListener;
import com.renlavex.widget.MyListView;
import com.renlavex.widget.MyListView.LoadDataListener;
import com.renlavex.widget.MyProcessDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Acts as its own listener for three things: clicks on the retry view, load-more requests from
 * MyListView, and swipe refresh from SwipeRefreshLayout.
 */
@SuppressLint("InflateParams")
public class MessageFragment extends Fragment implements OnClickListener,
		LoadDataListener, OnRefreshListener {
	@ViewInject(R.id.common_listview)
	MyListView mLst;

	@ViewInject(R.id.common_swiperefresh)
	SwipeRefreshLayout mSrl;

	@ViewInject(R.id.common_no_data_layout)
	LinearLayout mLytNoData;

	/**
	 * Despite its name, this is the retry text view, and onClick reloads the current page when it
	 * is tapped.
	 */
	@ViewInject(R.id.common_click_retry_tv)
	private View view;

	private MessageAdapter adapter;
	private Activity context;

	/**
	 * One-based page number. Page 1 clears mLists before adding rows, and any higher page appends
	 * to them.
	 */
	private int currentPage = 1;
	/**
	 * A response holding fewer rows than this ends paging.
	 */
	private int pageSize = 10;
	/**
	 * Set by onLoadMore and cleared in the request callback. Both flags are checked before a new
	 * load-more or refresh may start.
	 */
	private boolean isLoading = false;
	private boolean isRefreshing = false;
	private List<IssueModle> mLists;
	private Handler mHandler;
	/**
	 * Position of the row whose expansion state isMb describes. -1 means no row, so every row
	 * starts collapsed.
	 */
	private int lastPosition = -1;
	private SimpleDateFormat sdf;
	private MyProcessDialog dialog;
	/**
	 * Sent as mesType. The popup sets "" for all messages, "1" or "2" for the two filtered kinds.
	 */
	private String type = "";
	private List<Map<String, Object>> popList;
	private Map<String, Object> popMap;
	private OnPopupWindowItemClickListener listener;
	private CustomPopupWindow pop;

	@ViewInject(R.id.rlayoutTitle)
	RelativeLayout rlayoutTitle;
	@ViewInject(R.id.right)
	ImageView right;

	@ViewInject(R.id.rlNoNet)
	RelativeLayout rlNoNet; // 没有网络的提示

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every inflate, dialog and adapter call uses this activity, so it must be set here before
		// onCreateView runs.
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = LayoutInflater.from(context).inflate(
				R.layout.fragment_message, container, false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fills the @ViewInject fields from the inflated layout, which must happen before initView
		// touches right and before this.view gets its listener.
		ViewUtils.inject(this, view);
		// Enables the @Subscriber method below. onDestroy undoes this.
		EventBus.getDefault().register(this);
		// Creates the adapter and mLists, so it must come before setAdapter, or the list would get
		// a null adapter.
		initView();
		mSrl.setColorSchemeResources(R.color.swiperefreshlayout_bg);
		mHandler = new Handler();

		mLst.setDividerHeight(20);
		mLst.setAdapter(adapter);
		mLst.setLoadDataListener(this);
		mSrl.setOnRefreshListener(this);
		this.view.setOnClickListener(this);
		dialog = new MyProcessDialog(context);
		// First request: page 1 with an empty type, which asks for all messages.
		initData();

	}

	private void initView() {
		// The popup menu is rebuilt each time the icon is tapped and then shown at once.
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InitMenu();
				pop.showPopupWindow();
			}
		});

		mLists = new ArrayList<IssueModle>();
		adapter = new MessageAdapter();

		// Pattern for the delivery date in year, month, day form, used by getView.
		sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());

	}

	private void initData() {
		String url = "http://203.0.113.10:80/emianbao/MesMessage/getMessageList.json";

		// All values are sent as strings, so an int becomes its decimal text, for example page 2
		// becomes "2".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("currentPage", currentPage + "");
		params.put("pageSize", pageSize + "");
		params.put("mesType", "" + type);

		RemoteDataHandler.asyncPost(url, params, context, true,
				new RemoteDataHandler.Callback() {

					// Set for each row: a row whose delivery time is the text "null" gets 0,
					// which shows no date.
					private long mesdeliverytme;

					@Override
					public void dataLoaded(ResponseData data) {
							// Dismissed on every response, including those where only a refresh or
							// load-more triggered the request.
							dialog.dismiss();
						String json = data.getJson();
						if (json != null && !json.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								// Only status "1" updates the list. Any other answer leaves the list
								// as it was and only clears the loading and refreshing flags.
								String status = jsonObject.getString("status");
								if (status.equals("1")) {
									JSONArray array = jsonObject
											.getJSONArray("data");
									int len = array.length();
									// A fresh page 1 also turns load-more back on, so a refresh
									// after reaching the end can page again.
									if (currentPage == 1) {
										mLists.clear();
										mLst.setHasMore(true);
									}
									// For example, 7 rows with a page size of 10 turn load-more
									// off. Exactly 10 rows keep it on, and the next page may then
									// come back empty.
									if (len < pageSize) {
										mLst.setHasMore(false);
									}
									

									if (len != 0) {

										for (int i = 0; i < len; i++) {

											// getString throws JSONException when a key is
											// missing, which ends the loop and skips the rest of
											// this branch. The catch only logs, and the flags are
											// then cleared by the block after it.
											String id = array.getJSONObject(i)
													.getString("messageid");

											String mesdepotname = array
													.getJSONObject(i).getString(
															"mesdepotname");

											String factoryname = array
													.getJSONObject(i).getString(
															"factoryname");

											String mesphonenum = array
													.getJSONObject(i).getString(
															"mesphonenum");

											String mescantacts = array
													.getJSONObject(i).getString(
															"mescantacts");

											String mesroute = array
													.getJSONObject(i).getString(
															"mesroute");

											String mesdistance = array
													.getJSONObject(i).getString(
															"mesdistance");

											String messhipmentsnum = array
													.getJSONObject(i).getString(
															"messhipmentsnum");

											String mesdesc = array
													.getJSONObject(i).getString(
															"mesdesc");

											String mestype = array
													.getJSONObject(i).getString(
															"mestype");

											// Reset for every row because the field is shared
											// across the loop.
											mesdeliverytme = 0;
											if (!array.getJSONObject(i)
													.getString("mesdeliverytme")
													.equals("null")) {
												mesdeliverytme = array
														.getJSONObject(i)
														.getLong("mesdeliverytme");
											}

											// JSON keys are stored under different setter names:
											// the phone number goes to setPost, the contact to
											// setPrice, the factory to setExpertName, the shipment
											// count to setWeight, and the distance to setlength.
											// getView reads them back with the matching getters.
											IssueModle sysmsg = new IssueModle();

											sysmsg.setId(id);

											sysmsg.setContent(mesdesc);

											sysmsg.setlength(mesdistance);

											sysmsg.setTime(mesdeliverytme);

											sysmsg.setName(mesdepotname);

											sysmsg.setRoute(mesroute);

											sysmsg.setExpertName(factoryname);

											sysmsg.setWeight(messhipmentsnum);

											sysmsg.setPost(mesphonenum);

											sysmsg.setPrice(mescantacts);

											sysmsg.setType(mestype);

											mLists.add(sysmsg);
										}

									}

									// An empty result hides the refresh layout and shows the
									// no-data layout instead.
									if (mLists.size() == 0) {
										mLytNoData.setVisibility(View.VISIBLE);
										mSrl.setVisibility(View.GONE);
									} else {
										mSrl.setVisibility(View.VISIBLE);
										mLytNoData.setVisibility(View.GONE);
									}

									// Passes the same list object, so later changes to mLists are
									// what the adapter shows once it is notified.
									adapter.loadData(context, mLists);

									// Clearing the flags here on success keeps the block further
									// down from decrementing currentPage.
									if (isLoading) {
										mLst.onLoadComplete(true);
										isLoading = false;
									}

									if (isRefreshing) {
										mSrl.setRefreshing(false);
										isRefreshing = false;
									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// A request that failed stops the spinners, and the next load-more asks
						// for the same page again.
						if (isLoading) {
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

	private void InitMenu() {
		// Menu positions 0, 1 and 2 map to type "", "1" and "2" in the listener below.
		popList = new ArrayList<Map<String, Object>>();
		popMap = new HashMap<String, Object>();
		popMap.put("text", "  全部信息");
		popList.add(popMap);

		popMap = new HashMap<String, Object>();
		popMap.put("text", "纺织厂信息");
		popList.add(popMap);

		popMap = new HashMap<String, Object>();
		popMap.put("text", "  物流信息");
		popList.add(popMap);

		listener = new OnPopupWindowItemClickListener() {
			@Override
			public void onPopupWindowItemClick(int position) {
				// A new filter restarts at page 1 and collapses any expanded row before reloading.
				dialog.show();
				currentPage=1;
				lastPosition=-1;
				if (position == 0) {
					type = "";
					initData();
				}
				if (position == 1) {
					type = "1";
					initData();
				}
				if (position == 2) {
					type = "2";
					initData();
				}
			}
		};
		// The popup is anchored to the title bar.
		pop = new CustomPopupWindow(context, popList, rlayoutTitle, listener);
	}

	@Override
	public void onLoadMore() {
		// Nothing happens while a refresh or another load-more is running. isLoading is set at
		// once, and the page only advances after the one-second delay.
		if (!isRefreshing && !isLoading) {
			isLoading = true;

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					currentPage++;
					initData();
				}
			}, 1000);
		}
	
	}
		

	@Override
	public void onRefresh() {
		// A pull during load-more is dropped by stopping the spinner. Otherwise the list reloads
		// from page 1.
		if (isLoading) {
			mSrl.setRefreshing(false);
		} else {
			isRefreshing = true;
			currentPage = 1;
			initData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_click_retry_tv:
			// Reloads with the current page and type unchanged.
			initData();
			break;

		default:
			break;
		}
	}

	public class MessageAdapter extends BaseAdapter {
		private List<IssueModle> list;
		Context context;
		/**
		 * Starts true, so the first tap on any row expands it.
		 */
		private boolean isMb = true;

		public void loadData(Context context, List<IssueModle> mLists) {
			this.list = mLists;
			this.context = context;
			notifyDataSetChanged();
		}

		public MessageAdapter() {

		}

		@Override
		public int getCount() {

			// list stays null until the first successful response calls loadData.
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder vHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_issueto, parent, false);
				vHolder = new ViewHolder(convertView);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			// The extra top view is shown only for the first row. Recycled views are reset for
			// every other position.
			if (position == 0) {
				vHolder.visibility.setVisibility(View.VISIBLE);
			} else {
				vHolder.visibility.setVisibility(View.GONE);
			}

			IssueModle Obj = list.get(position);

			// Type "1" rows show the full layout with start, count and distance. Every other type
			// hides those parts and shows the route in the time field.
			if (Obj.getType().equals("1")) {
				String mcontent = Obj.getContent();

				// The server sends the text "null" for missing values, and these are shown as
				// blank or as the bare label.
				if (!mcontent.equals("null")) {
					vHolder.referralText.setText("备注信息：" + mcontent);
				} else {
					vHolder.referralText.setText("备注信息：");
				}
				vHolder.start.setVisibility(View.VISIBLE);
				vHolder.titleImv.setVisibility(View.VISIBLE);
				vHolder.logsAll.setVisibility(View.VISIBLE);
				vHolder.distanceAll.setVisibility(View.VISIBLE);

				String mStart = Obj.getName();

				vHolder.start.setText(mStart.equals("null") ? "" : mStart);

				String mEnd = Obj.getExpertName();

				vHolder.end.setText(mEnd.equals("null") ? "" : mEnd);

				String mCount = Obj.getweight();

				vHolder.count.setText(mCount.equals("null") ? "" : mCount + "吨");

				String mLength = Obj.getLength();
				// The distance arrives in meters and is shown in kilometers with two decimals. For
				// example, "2500" gives 2.5 and displays "2.50km", while "500" gives ".50km"
				// because the pattern has no required integer digit. Non-integer text makes
				// Integer.parseInt throw NumberFormatException.
				DecimalFormat df = new DecimalFormat("###############.00");
				if (!mLength.equals("null")) {
					String format = df.format((Integer.parseInt(mLength)+ 0.0f)/1000f);

					vHolder.distance.setText(format + "km");
				} else {
					vHolder.distance.setText("");
				}

				String mPost = Obj.getPost();

				vHolder.phone.setText(mPost.equals("null") ? "" : mPost);

				String mPrice = Obj.getPrice();

				vHolder.linkman.setText(mPrice.equals("null") ? "" : mPrice);

				// The stored time is in epoch milliseconds. A message without one has 0 and shows
				// no date.
				vHolder.time.setText(Obj.getTime() == 0 ? "" : "发货于"
						+ sdf.format(new Date(Obj.getTime())));

			} else {
				String mcontent = Obj.getContent();

				if (!mcontent.equals("null")) {
					vHolder.referralText.setText("简        介：" + mcontent);
				} else {
					vHolder.referralText.setText("简        介：");
				}
				vHolder.start.setVisibility(View.GONE);
				vHolder.titleImv.setVisibility(View.GONE);
				vHolder.logsAll.setVisibility(View.GONE);
				vHolder.distanceAll.setVisibility(View.GONE);
				String mEnd = Obj.getExpertName();

				vHolder.end.setText(mEnd.equals("null") ? "" : mEnd);

				String mRoute = Obj.getRoute();

				vHolder.time.setText(mRoute.equals("null") ? "" : "优势线路：" + mRoute);

				String mPrice = Obj.getPrice();

				vHolder.linkman.setText(mPrice.equals("null") ? "" : mPrice);

				String mPost = Obj.getPost();

				vHolder.phone.setText(mPost.equals("null") ? "" : mPost);
			}

			// The listener is set again on every bind because rows are recycled, so it must
			// capture this position's message.
			vHolder.lin_phone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String mPost = Obj.getPost();
					// The cast relies on the adapter's context being the activity passed in
					// through loadData.
					CallDialog dialog = new CallDialog((Activity) context,
							(mPost == null || "null".equals(mPost)) ? "" : mPost);
					dialog.showDialog();
				}
			});

			final LinearLayout isHide = vHolder.isHide;
			final ImageView boult = vHolder.boult;
			final View l_view = vHolder.l_view;

			vHolder.linear_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tracing it: with lastPosition at -1, tapping row 3 gives true (expanded).
					// Tapping row 3 again gives !true, which is false (collapsed). Tapping row 5
					// next gives true again, and row 3 is then drawn collapsed.
					isMb = lastPosition != position || !isMb;
					lastPosition = position;
					notifyDataSetChanged();
				}
			});

			// A tap on a row expands it, and a second tap on the same row collapses it. isMb
			// tells whether the row at lastPosition is expanded.
			if (position == lastPosition) {

				if (isMb) {
					l_view.setVisibility(View.GONE);
					isHide.setVisibility(View.VISIBLE);
					boult.setImageResource(R.drawable.select_show);
				} else {
					l_view.setVisibility(View.VISIBLE);
					isHide.setVisibility(View.GONE);
					boult.setImageResource(R.drawable.pull_down);
				}

			} else {
				// Every row except lastPosition is forced collapsed, so at most one row is
				// expanded and recycled views lose any stale state.
				l_view.setVisibility(View.VISIBLE);
				isHide.setVisibility(View.GONE);
				boult.setImageResource(R.drawable.pull_down);
			}
			return convertView;
		}

		private class ViewHolder {
			@ViewInject(R.id.logs_view)
			View l_view;

			@ViewInject(R.id.logs_start)
			TextView start;

			@ViewInject(R.id.logs_end)
			TextView end;

			@ViewInject(R.id.isHide)
			LinearLayout isHide;

			@ViewInject(R.id.logs_referral)
			TextView referral;

			@ViewInject(R.id.logs_boult)
			ImageView boult;

			@ViewInject(R.id.logs_phone)
			TextView phone;

			@ViewInject(R.id.logs_linkman)
			TextView linkman;

			@ViewInject(R.id.logs_time)
			TextView time;

			@ViewInject(R.id.compile)
			LinearLayout compile;

			@ViewInject(R.id.delete)
			LinearLayout delete;

			@ViewInject(R.id.logs_count)
			TextView count;

			@ViewInject(R.id.logs_distance)
			TextView distance;

			@ViewInject(R.id.linear_item)
			LinearLayout linear_item;

			@ViewInject(R.id.visibility)
			View visibility;

			@ViewInject(R.id.referral_text)
			TextView referralText;

			@ViewInject(R.id.lin_phone)
			LinearLayout lin_phone;

			@ViewInject(R.id.title_imv)
			ImageView titleImv;

			@ViewInject(R.id.logs_all)
			LinearLayout logsAll;

			@ViewInject(R.id.distance_all)
			LinearLayout distanceAll;

			public ViewHolder(View view) {
				// Fills the fields above from the row layout by their @ViewInject ids.
				ViewUtils.inject(this, view);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onViewCreated.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 判断是否有网络,没有网络，就显示
	 */
	@Subscriber(tag = "MessageFragment")
	private void checkNetWork(int type){

		// Runs when an event tagged "MessageFragment" with an int payload is posted. The payload
		// is not read, and the banner depends only on the current connection state.
		boolean connected = SystemHelper.isConnected(context);
		if (!connected) {
			rlNoNet.setVisibility(View.VISIBLE);
			rlNoNet.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					// Above API level 10 the wireless-settings action is used. Older versions open
					// the settings activity by its component name.
					if (Build.VERSION.SDK_INT > 10) {
						intent = new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					} else {
						intent = new Intent();
						ComponentName component = new ComponentName(
								"com.android.settings",
								"com.android.settings.WirelessSettings");
						intent.setComponent(component);
						intent.setAction("android.intent.action.VIEW");
					}
					context.startActivity(intent);
				}
			});
		} else {
			rlNoNet.setVisibility(View.GONE);
			// Once connected, the banner is hidden and its click handler removed.
			rlNoNet.setOnClickListener(null);
		}
	}
}
