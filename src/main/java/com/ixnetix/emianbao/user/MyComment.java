/*
 * Shows the signed-in user's own comments as a paged list with pull-to-refresh, load-more and a
 * per-row delete button. initData posts the token, currentPage and pageSize, parses the "data"
 * array into CommentModle rows and rebinds a fresh VehicleAdapter over the shared mLists.
 * onRefresh resets currentPage to 1, and onLoadMore bumps it after a one-second delay. The flags
 * isLoading and isRefreshing keep the two from overlapping and tell the callback which spinner to
 * stop. A successful delete posts an EventBus event and reloads page 1.
 */
package com.ixnetix.emianbao.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.adapter.AbstractSpinerAdapter;
import com.ixnetix.emianbao.common.MyApp;
import com.ixnetix.emianbao.modle.CommentModle;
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

/**
 * Acts as its own click, swipe-refresh and list load-more listener, so every request starts from
 * callbacks on this activity.
 */
@SuppressLint("MyComment")
public class MyComment extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, MyListView.LoadDataListener {
	@ViewInject(R.id.topTitle)
	MyTitleLayout topTitle;
	@ViewInject(R.id.common_listview)
	MyListView mLst;
	@ViewInject(R.id.common_swiperefresh)
	SwipeRefreshLayout mSrl;
	@ViewInject(R.id.common_no_data_layout)
	LinearLayout mLytNoData;
	@ViewInject(R.id.common_click_retry_tv)
	TextView mTxtClickRetry;
	@ViewInject(R.id.view_isgone)
	View viewisGone;
	private VehicleAdapter adapter;// 数据适配器

	/**
	 * Replaced by a new list when page 1 loads and appended to for later pages, so it holds every
	 * page fetched since the last reset.
	 */
	private List<CommentModle> mLists;// 数据源
	private Handler mHandler;
	private MyProcessDialog dialog;
	/**
	 * Set in onCreate after the views are bound, giving static access to the running screen.
	 */
	public static MyComment instance;
	/**
	 * Read by SignMsg as row position to message id; entries with a null or empty value are
	 * skipped there.
	 */
	HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
	/**
	 * Filled by getView with row position to comment id each time a row is drawn.
	 */
	HashMap<Integer, String> hashMaps = new HashMap<Integer, String>();
	HashMap<Integer, Boolean> selectHashMap = new HashMap<Integer, Boolean>();
	@SuppressWarnings("unused")
	private String rightStirng = "编辑";
	private boolean RightSelect = true;
	private String token;// 用户TOKEN
	/**
	 * Starts at 1; onLoadMore raises it, and refresh or a successful delete sets it back to 1.
	 */
	private int currentPage = 1;// 当前第几页
	private int pageSize = 10;// 每页数量
	/**
	 * Guards load-more so only one next-page request is pending, and tells the callback to stop
	 * the footer loader.
	 */
	private boolean isLoading = false;// 记录是否正在加载
	private boolean isRefreshing = false;// 刷新
	private AbstractSpinerAdapter.ViewHolder vHolder = null;
	private boolean isOrion = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_messe);
		// Must run before initView, because the @ViewInject fields stay null until the layout
		// views are injected.
		ViewUtils.inject(this);
		initView();
		instance = this;
	}

	/** 初始化View */
	public void initView() {
		topTitle.setTitle("我的评论");
		topTitle.setRightTextVisible(false);
		myApp = (MyApp) getApplication();
		dialog = new MyProcessDialog(this);
		mHandler = new Handler();
		mSrl.setColorSchemeResources(R.color.swiperefreshlayout_bg);
		mLst.setDividerHeight(10);
		mLst.setAdapter(adapter);
		mLst.setLoadDataListener(this);
		mSrl.setOnRefreshListener(this);

		mTxtClickRetry.setOnClickListener(this);
		
		// Loads page 1 as soon as the views and listeners are ready.
		initData();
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
	protected void onDestroy() {
		super.onDestroy();
		// Drops a load-more runnable still waiting in its one-second delay, so initData is not
		// called after the screen closes.
		mHandler.removeCallbacksAndMessages(null);// 关闭后不再加载更多
	}

	private List<String> msgIdList = new ArrayList<String>();

	/**
	 * Builds a JSON array string from the ids in hashMap for rows 0 to adapter.getCount()-1 and
	 * posts it as "msgid". The reply is parsed like initData's, but from data.msglst, using msgid,
	 * msgcontent, msgtime and msgstatus, with msgstatus stored through setPost.
	 */
	private void SignMsg() {
		dialog.show();
		msgIdList.clear();
		Gson msgGson = new Gson();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (hashMap.get(i) != null && !hashMap.get(i).equals("")) {
				msgIdList.add(hashMap.get(i));
			}
		}
		String msgId = msgGson.toJson(msgIdList);
		token = myApp.getUserTicket();
		String url = "";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("msgid", msgId);
		RemoteDataHandler.asyncPost(url, params, this, true,
				new RemoteDataHandler.Callback() {
					@SuppressLint("ShowToast")
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.dismiss();
						String json = data.getJson();
						if (null != json && !json.equals("")) {

							try {
								JSONObject obj = new JSONObject(json);
								String error = obj.getString("status");
								// Status arrives here as a string and is compared with "1", while
								// initData reads it as an int.
								if (error.equals("1")) {
									JSONObject dataObject = obj
											.getJSONObject("data");
									JSONArray array = dataObject
											.getJSONArray("msglst");
									// 第一页重新开启加载更多
									if (currentPage <= 1) {
										mLst.setHasMore(true);
									}
									// 判断是第几页,如果不是第一页,则不重新创建数据List
									if (currentPage <= 1) {
										mLists = new ArrayList<CommentModle>();
									}
									if (dataObject.getJSONArray("msglst")
											.length() != 0) {
										array = dataObject
												.getJSONArray("msglst");
										for (int i = 0; i < array.length(); i++) {
											String id = array.getJSONObject(i)
													.getString("msgid");
											String content = array
													.getJSONObject(i)
													.getString("msgcontent");
											long msgtime = array
													.getJSONObject(i)
													.getLong("msgtime");
											String msgstatus = array
													.getJSONObject(i)
													.getString("msgstatus");
											CommentModle sysmsg = new CommentModle();
											sysmsg.setId(id);
											sysmsg.setContent(content);
											sysmsg.setPost(msgstatus);
											sysmsg.setTime(msgtime);
											mLists.add(sysmsg);
										}

									} 
									adapter = new VehicleAdapter(
											MyComment.this, mLists);
									mLst.setAdapter(adapter);

									// 检查载入完毕后是否有数据,没数据的话,显示没有数据的提示,有数据的话,隐藏提示
									if (mLists.size() == 0) {
										mLytNoData.setVisibility(View.VISIBLE);
										mSrl.setVisibility(View.GONE);
									} else {
										mSrl.setVisibility(View.VISIBLE);
										mLytNoData.setVisibility(View.GONE);
									}

									// 判断是否还有数据加载,没有的话,显示已经全部载入的文字提示
									if (array.length() < pageSize) {
										mLst.setHasMore(false);
									}
									// 如果不是第一页,设置跳转到刚刚载入的那一个列表的
									if (currentPage > 1) {
										mLst.setSelection(pageSize
												* (currentPage - 1));
										/* 如果是添加在后面要刷新页面 */
										adapter.notifyDataSetChanged();
									}
									if (isLoading) {
										mLst.onLoadComplete(true); // 加载完毕
										isLoading = false;
									}
									if (isRefreshing) {
										mSrl.setRefreshing(false);
										isRefreshing = false;
										mLst.smoothScrollToPosition(0);
									}
								} else {
									Toast.makeText(MyComment.this, "服务器或网络异常", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
							}
						} else {
							Toast.makeText(MyComment.this, "服务器或网络异常", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/** 获取用户的评论列表 */
	private void initData() {
		// The reply must hold an int "status" and a "message". Only status 1 fills the list; any
		// other status shows the message as a toast.
		dialog.show();
		String token = myApp.getUserTicket();
		String url = "http://203.0.113.10:80/emianbao/decomment/auth/usercomment.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// Paging values go to the server as strings, for example currentPage "2" and pageSize "10"
		// asks for rows 11 to 20.
		params.put("currentPage", currentPage + "");
		params.put("pageSize", pageSize + "");
		RemoteDataHandler.asyncTokenPost(url, MyComment.this, true, params,
				new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						dialog.dismiss();
						String json = data.getJson();

						if (null != json && !json.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								int status = jsonObject.getInt("status");
								String message = jsonObject
										.getString("message");
								if (status == 1) {
									JSONArray array = jsonObject
											.getJSONArray("data");
									// 第一页重新开启加载更多
									if (currentPage <= 1) {
										mLst.setHasMore(true);
									}
									// 判断是第几页,如果不是第一页,则不重新创建数据List
									if (currentPage <= 1) {
										// Later pages keep the old list, so their rows are
										// appended after those already shown.
										mLists = new ArrayList<CommentModle>();
									}
									if (array.length() != 0) {

										for (int i = 0; i < array.length(); i++) {
											String id = array.getJSONObject(i)
													.getString("commentid");
											String content = array
													.getJSONObject(i).getString(
															"commentcontent");
											long commenttime = array
													.getJSONObject(i).getLong(
															"commenttime");
											String depotname = array
													.getJSONObject(i).getString("depotname");
											
											CommentModle comment = new CommentModle();
											// depotname is stored as the course title, and the
											// adapter shows it in the "money" text view.
											comment.setCourseTitle(depotname);
											comment.setId(id);
											comment.setContent(content);
											comment.setTime(commenttime);
											mLists.add(comment);
										}
									}
									// A new adapter is built over the same mLists every time, so
									// appended rows appear without copying.
									adapter = new VehicleAdapter(
											MyComment.this, mLists);
									mLst.setAdapter(adapter);

									// 检查载入完毕后是否有数据,没数据的话,显示没有数据的提示,有数据的话,隐藏提示
									if (mLists.size() == 0) {
										mLytNoData.setVisibility(View.VISIBLE);
										mSrl.setVisibility(View.GONE);
									} else {
										mSrl.setVisibility(View.VISIBLE);
										mLytNoData.setVisibility(View.GONE);
									}

									// 判断是否还有数据加载,没有的话,显示已经全部载入的文字提示
									if (array.length() < pageSize) {
										mLst.setHasMore(false);
									}
									// 如果不是第一页,设置跳转到刚刚载入的那一个列表的
									if (currentPage > 1) {
										// Puts the first new row at the top. For page 3 with
										// pageSize 10 that is position 20.
										mLst.setSelection(pageSize
												* (currentPage - 1));
										/* 如果是添加在后面要刷新页面 */
										adapter.notifyDataSetChanged();
									}
									// Each flag is cleared here on success, so the block below
									// only acts when this path did not run.
									if (isLoading) {
										mLst.onLoadComplete(true); // 加载完毕
										isLoading = false;
									}
									if (isRefreshing) {
										mSrl.setRefreshing(false);
										isRefreshing = false;
										mLst.smoothScrollToPosition(0);
									}
								} else {
									Toast.makeText(MyComment.this, message, Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// 请求失败: 停止刷新和加载, 下次加载更多仍请求这一页
						if (isLoading) {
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retry reloads whatever page currentPage holds, which is page 1 unless a load-more is in
		// progress.
		case R.id.common_click_retry_tv:
			initData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {// 刷新
		// A pull during a pending load-more is dropped by hiding the spinner, so the two requests
		// never run together.
		if (isLoading) {
			mSrl.setRefreshing(false);
		} else {
			isRefreshing = true;
			currentPage = 1;
			initData();
		}
	}

	@Override
	public void onLoadMore() {// 加载更多
		// Ignores load-more while another load or a refresh is in flight, so currentPage rises
		// once per request.
		if (!isLoading && !isRefreshing) {
			isLoading = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The page is raised inside the delayed runnable, so a load-more cancelled by
					// onDestroy never changes currentPage.
					currentPage = currentPage + 1;
					initData();
				}
			}, 1000);
		}
	}

	/**
	 * Binds CommentModle rows to item_comment views and owns the delete request for a row.
	 */
	public class VehicleAdapter extends BaseAdapter {
		private Context context;
		private SimpleDateFormat sdf;
		private List<CommentModle> list;

		public VehicleAdapter(Context context, List<CommentModle> mLists) {
			super();
			this.context = context;
			this.list = mLists;
			// Dates use the device locale and only day precision.
			sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the adapter can be set before any data arrives.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, since the comment ids are strings.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vHolder;
			// Inflates and caches the child views only for new rows. Recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_comment, null);
				vHolder.msgTime = (TextView) convertView
						.findViewById(R.id.sys_msg_time);
				vHolder.msgContext = (TextView) convertView
						.findViewById(R.id.sys_msg_context);
				vHolder.money = (TextView) convertView
						.findViewById(R.id.money);
				vHolder.linearItem = (LinearLayout) convertView
						.findViewById(R.id.linear_item);
				vHolder.msgSign = (ImageView) convertView
						.findViewById(R.id.sys_msg_sign);
				vHolder.pinglun = (Button) convertView
						.findViewById(R.id.pinglun);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			final CommentModle Obj= list.get(position);
			String content = Obj.getContent();
			// org.json turns a JSON null into the text "null" through getString, so that text is
			// shown as an empty field.
			vHolder.msgContext.setText(content != null && !content.equals("null") ? content : "");
			String title = Obj.getCourseTitle();
			vHolder.money.setText(title != null && !title.equals("null") ? title : "");

			hashMaps.put(position, Obj.getId());

			// commenttime is treated as epoch milliseconds.
			vHolder.msgTime.setText(sdf.format(new Date(Obj.getTime())));

			// The listeners are set again on each bind and capture this position's Obj, so a
			// recycled view deletes the comment it now shows.
			vHolder.pinglun.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					attention(Obj.getId());

				}

			});

			vHolder.linearItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				
				}
			});

			return convertView;
		}

		/** 删除评论 */
		private void attention(String commentId) {
			// Reads the token again at send time and posts it with the comment id.
			token = myApp.getUserTicket();
			String url = "http://203.0.113.10:80/emianbao/decomment/auth/delcomment.json";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("commentid", commentId);
			params.put("token", token);
			RemoteDataHandler.asyncPost(url, params, MyComment.this, false,
					new RemoteDataHandler.Callback() {
					

						@Override
						public void dataLoaded(ResponseData data) {
							dialog.dismiss();
							String json = data.getJson();
							System.out.println("----json----" + json);
							if (null != json && !json.equals("")) {
								try {
									JSONObject obj = new JSONObject(json);
									String status = obj.getString("status");
									if (status.equals("1")) {
										// Posts the int 1 under the tag "updateDataOn" so other
										// screens subscribed to that tag can react to the
										// deletion.
										EventBus.getDefault()
												.post(1, "updateDataOn");
										Toast.makeText(MyComment.this, "删除成功", Toast.LENGTH_SHORT)
												.show();
										// Reloads from page 1 so the deleted row disappears and
										// paging starts over.
										currentPage = 1;
										initData();
									} else {
										Toast.makeText(MyComment.this,
												"删除失败，稍后再试", Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
								}
							} else {
								Toast.makeText(MyComment.this, "删除失败，稍后再试", Toast.LENGTH_SHORT)
										.show();
							}
						}
					});
		}

		/**
		 * Caches child views looked up once per inflated row. getView fills only msgTime,
		 * msgContext, money, msgSign, linearItem and pinglun.
		 */
		class ViewHolder {
			TextView msgTime;// 时间
			TextView msgContext;// 发送的内容
			TextView money;
			ImageView msgSign;
			LinearLayout linearItem;
			Button pinglun;
			RoundImageView vehicle;
			TextView textView;
			ImageView orion_select;
		}
	}

}
