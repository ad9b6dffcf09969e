/*
 * Shows a paged list of the user's system messages fetched from a server, with pull-to-refresh,
 * load-more at the end of the list and a tap-to-retry view. initData is the single fetch path:
 * onRefresh resets currentPage to 1, onLoadMore raises it after a one-second delay, and each
 * response either replaces (page 1) or extends the shared mLists that VehicleAdapter draws. The
 * isLoading and isRefreshing flags keep the two gestures from overlapping and tell the callback
 * which spinner to stop. As rows are drawn their message ids are recorded by position, and when
 * the screen stops SignMsg sends those ids to be marked as read.
 */
package com.ixnetix.emianbao.user;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.adapter.AbstractSpinerAdapter;
import com.ixnetix.emianbao.common.MyApp;
import com.ixnetix.emianbao.modle.SysMessage;
import com.google.gson.Gson;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.MyListView;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;
import com.renlavex.widget.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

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

public class SysMessageActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, MyListView.LoadDataListener {

	private static final String TAG = "SysMessageActivity";
	/**
	 * Holds the most recently created screen; it is set at the end of onCreate, after the views
	 * are bound.
	 */
	public static SysMessageActivity instance;
	private VehicleAdapter adapter;
	private MyProcessDialog dialog;

	@ViewInject(R.id.common_listview)
	MyListView mLst;
	@ViewInject(R.id.common_swiperefresh)
	SwipeRefreshLayout mSrl;
	@ViewInject(R.id.common_click_retry_tv)
	TextView mTxtClickRetry;
	@ViewInject(R.id.common_no_data_layout)
	LinearLayout mLytNoData;

	private Handler mHandler;

	/* 将从服务器获取的数据放到mLists中 */
	private List<SysMessage> mLists;
	/**
	 * Maps list position to message id. getView fills it as rows are drawn, so it holds ids only
	 * for positions that have appeared on screen.
	 */
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
	HashMap<Integer,Boolean> selectHashMap = new HashMap<Integer,Boolean>();

	private String rightStirng = "编辑";
	private boolean RightSelect = true;
	/**
	 * One-based page number sent to the server; onLoadMore raises it and onRefresh resets it to 1.
	 */
	private int currentPage = 1;
	private int pageSize = 10;

	/**
	 * True from the moment a load-more is accepted until its response arrives, including the
	 * one-second wait before the request is sent.
	 */
	private boolean isLoading = false;
	private boolean isRefreshing = false;
	private AbstractSpinerAdapter.ViewHolder vHolder = null;
	private boolean isOrion = false;
	private List<String> msgIdList = new ArrayList<String>();
	@ViewInject(R.id.view_isgone)
	View viewisGone;
	@ViewInject(R.id.topTitle)
	MyTitleLayout topTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_messe);
		// Binds the @ViewInject fields; initView uses them, so this must run first.
		ViewUtils.inject(this);

		initView();

		instance = this;

	}

	public void initView() {
		topTitle.setTitle("消息");
		topTitle.setRightTextVisible(false);
		myApp = (MyApp) getApplication();

		dialog = new MyProcessDialog(this);
		mHandler = new Handler();

		mSrl.setColorSchemeResources(R.color.swiperefreshlayout_bg);
		mLst.setDividerHeight(4);

		mLists = new ArrayList<SysMessage>();
		// The adapter keeps the same list object, so later changes to mLists only need
		// notifyDataSetChanged.
		adapter = new VehicleAdapter(SysMessageActivity.this, mLists);
		mLst.setAdapter(adapter);

		mLst.setLoadDataListener(SysMessageActivity.this);
		mSrl.setOnRefreshListener(SysMessageActivity.this);
		mTxtClickRetry.setOnClickListener(SysMessageActivity.this);

		// The first page is requested as soon as the views are ready.
		initData();
	}

	/**
	 * 将已显示的消息标记为已读
	 */

	private void SignMsg() {
		// Cleared first so ids collected by an earlier call are not sent twice.
		msgIdList.clear();
		Gson msgGson = new Gson();
		int conut = adapter.getCount();
		// Walks every adapter position and keeps only the ids that getView recorded; for example,
		// with 25 messages of which rows 0 to 11 were drawn, 12 ids are sent.
		for (int i = 0; i < conut; i++) {
			if(hashMap.get(i)!=null&&!hashMap.get(i).equals("")){
				msgIdList.add(hashMap.get(i));
			}

		}
		// Gson turns the id list into a JSON array string such as ["a","b"], which travels as the
		// single msgid parameter.
		String msgId = msgGson.toJson(msgIdList);

		String token = myApp.getUserTicket();

		String url = "http://203.0.113.10:80/emianbao/sysmsg/auth/markAsRead.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("msgid", msgId);
		RemoteDataHandler.asyncPost(url, params, SysMessageActivity.this,
				true, new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						String json = data.getJson();
						if (json != null && !json.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								String status = jsonObject.getString("status");
								// A status of "1" notifies EventBus subscribers tagged
								// loadUserInfo; any other status or a parse error posts nothing.
								if (status.equals("1")) {
									EventBus.getDefault().post(1, "loadUserInfo");

								}

							} catch (Exception e) {
							}
						}

					}

				});
	}

	/**
	 *
	 * 获取数据
	 */
	private void initData() {
		// Shown for every request, including refresh and load-more; the callback dismisses it
		// before reading the response.
		dialog.show();
		String token = myApp.getUserTicket();
		String url = "http://203.0.113.10:80/emianbao/sysmsg/auth/usermsg.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("currentPage", currentPage + "");
		params.put("pageSize", pageSize + "");

		RemoteDataHandler.asyncTokenPost(url, SysMessageActivity.this, true, params, new RemoteDataHandler.Callback() {

			@Override
			public void dataLoaded(ResponseData data) {
				dialog.dismiss();
				String json = data.getJson();
				if (json != null && !json.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						int status = jsonObject.getInt("status");
						String message = jsonObject.getString("message");
						if (status == 1) {
							JSONObject dataObject = jsonObject
									.getJSONObject("data");
							JSONArray array = dataObject
									.getJSONArray("msglst");
							// Page 1 means a fresh load, so the has-more flag is turned back on
							// and the old rows are dropped before the new ones are appended.
							if (currentPage <= 1) {
								mLst.setHasMore(true);
							}

							if (currentPage <= 1) {
								mLists.clear();
							}
							if (array.length() != 0) {

								for (int i = 0; i < array.length(); i++) {

								String msgid = array.getJSONObject(i)
										.getString("msgid");
								String msgcontent = array.getJSONObject(i)
										.getString("msgcontent");
								long msgtime = array.getJSONObject(i)
										.getLong("msgtime");
								String msgstatus = array.getJSONObject(i)
										.getString("msgstatus");

								SysMessage sysmsg = new SysMessage();
								sysmsg.setId(msgid);
								sysmsg.setContent(msgcontent);
								sysmsg.setPost(msgstatus);
								sysmsg.setTime(msgtime);
								mLists.add(sysmsg);
							}
							}
							adapter.notifyDataSetChanged();

							// If the list is still empty after merging, the no-data layout
							// replaces the list area.
							if(mLists.size()==0){
								mLytNoData.setVisibility(View.VISIBLE);
								mSrl.setVisibility(View.GONE);
							}else{
								mSrl.setVisibility(View.VISIBLE);
								mLytNoData.setVisibility(View.GONE);
							}

							// A short page ends paging: with pageSize 10, a page of 7 items tells
							// the list there is nothing more to load.
							if (array.length() < pageSize) {

								mLst.setHasMore(false);
							}
							// Scrolls to the first row of the page just added. For page 3 with
							// pageSize 10 that is position 10 * 2 = 20, since pages 1 and 2 filled
							// rows 0 to 19.
							if (currentPage > 1) {
								mLst.setSelection(pageSize
										* (currentPage - 1));
								adapter.notifyDataSetChanged();
							}

							// Clearing the flags on this path leaves them false, so the block
							// after the try acts only when this success path was not reached.
							if (isLoading) {
								mLst.onLoadComplete(true);
								isLoading = false;
							}
							if (isRefreshing) {
								mSrl.setRefreshing(false);
								isRefreshing = false;
								// After a refresh the list returns to its top.
								mLst.smoothScrollToPosition(0);
							}

							Log.d(TAG, "mLists.size = " + mLists.size());

						} else {
							Toast.makeText(SysMessageActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A request that failed stops the spinners, and the next load-more asks for the
				// same page again.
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

	/**
	 * 重新加载
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_click_retry_tv:
			// Retries with whatever page currentPage holds.
			initData();
			break;
		default:
			break;
		}
	}

	/**
	 *
	 * 下拉刷新数据
	 */
	@Override
	public void onRefresh() {

		// A refresh that starts during a load-more is refused and its spinner stopped at once;
		// otherwise it restarts from page 1.
		if (isLoading) {
			mSrl.setRefreshing(false);
		} else {
			isRefreshing = true;
			currentPage = 1;
			initData();
		}

	}

	/**
	 * 上拉加载数据
	 */

	@Override
	public void onLoadMore() {
		// Ignored while either request is running. isLoading is set before the delay, so repeated
		// triggers during the wait are ignored too.
		if (isLoading || isRefreshing) {
		} else {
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

	/**
	 * 
	 * 适配器
	 * 
	 */
	public class VehicleAdapter extends BaseAdapter {

		private Context context;
		private List<SysMessage> list;
		private SimpleDateFormat sdf;

		public VehicleAdapter(Context context, List<SysMessage> mLists) {
			this.context = context;
			list = mLists;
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder vHolder;
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_sysmsg, parent, false);
				vHolder.msgTime = (TextView) convertView
						.findViewById(R.id.sys_msg_time);
				vHolder.msgContext = (TextView) convertView
						.findViewById(R.id.sys_msg_context);
				vHolder.linearItem = (LinearLayout) convertView
						.findViewById(R.id.linear_item);
				vHolder.msgSign = (ImageView) convertView
						.findViewById(R.id.sys_msg_sign);

				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			SysMessage Obj = list.get(position);
			String content = Obj.getContent();
			// Both a null content and the literal text "null" display as blank.
			vHolder.msgContext.setText(content != null && !"null".equals(content) ? content : "");

			// A msgstatus of "0" shows the sign icon; any other value hides it.
			if (Obj.getPost().equals("0")) {
				vHolder.msgSign.setVisibility(View.VISIBLE);

			} else {
				vHolder.msgSign.setVisibility(View.GONE);

			}

			// Recorded on every draw, so SignMsg can tell which messages reached the screen.
			hashMap.put(position, Obj.getId());

			// msgtime is read as milliseconds since the epoch and shown as a day in the device
			// locale.
			vHolder.msgTime.setText(sdf.format(new Date(Obj.getTime())));

			vHolder.linearItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});



			return convertView;
		}

		class ViewHolder {
			TextView textView;
			RoundImageView vehicle;
			TextView msgTime;
			TextView msgContext;
			LinearLayout linearItem;
			ImageView msgSign;
			ImageView orion_select;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Runs on every stop and sends the ids of all rows drawn so far.
		SignMsg();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load-more still waiting for its delay is dropped with the screen.
		mHandler.removeCallbacksAndMessages(null);
	}

}
