/*
 * Shows the user's published logistics messages as a paged list, loaded from the server with
 * pull-to-refresh and load-more, where each row expands to show details and offers edit and
 * delete. onCreate injects the views, registers with EventBus and calls initView, which loads page
 * 1 through initData. Each successful response rebuilds a VehicleAdapter over mLists. currentPage,
 * isLoading and isRefreshing are shared by onRefresh, onLoadMore and the response callback, so
 * they must change together. lastPosition, isMb and expandMode decide which row is shown expanded
 * after a redraw or a reload.
 */
package com.ixnetix.emianbao.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.common.MyApp;
import com.ixnetix.emianbao.modle.IssueModle;
import com.google.gson.Gson;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.utils.CommonUtils;
import com.renlavex.widget.MyListView;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;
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
 * 我发布的物流信息列表
 */
@SuppressLint("UseSparseArrays")
public class MyIssueMsg extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
		MyListView.LoadDataListener {
	@ViewInject(R.id.topTitle)
	MyTitleLayout topTitle;
	@ViewInject(R.id.view_isgone)
	View viewisGone;
	@ViewInject(R.id.common_listview)
	MyListView mLst;
	@ViewInject(R.id.common_click_retry_tv)
	TextView mTxtClickRetry;
	@ViewInject(R.id.common_swiperefresh)
	SwipeRefreshLayout mSrl;
	@ViewInject(R.id.common_no_data_layout)
	LinearLayout mLytNoData;
	
	private MyProcessDialog dialog;
	/**
	 * Rows gathered across pages: a response for page 1 replaces the list, and a response for a
	 * later page appends to it.
	 */
	private List<IssueModle> mLists;
	public static MyIssueMsg instance;
	/**
	 * Null until the first successful list response; every successful response builds a new
	 * VehicleAdapter over mLists and attaches it.
	 */
	private VehicleAdapter adapter;
	
	private Handler mHandler;
	/**
	 * 1-based page sent as currentPage. onLoadMore increments it, refresh, delete and reloadData
	 * reset it to 1, and a failed load-more steps it back.
	 */
	private int currentPage = 1;
	/**
	 * Rows asked for per page. A shorter page turns load-more off, and (currentPage - 1) *
	 * pageSize is the first row of a newly loaded page.
	 */
	private int pageSize = 10;
	/**
	 * onLoadMore starts only when neither flag is set, onRefresh is refused while isLoading is
	 * set, and the response callback clears whichever flag is set.
	 */
	private boolean isLoading = false;
	private boolean isRefreshing = false;
	/**
	 * Buffer of ids sent by SignMsg, cleared at the start of each call.
	 */
	private List<String> msgIdList=new ArrayList<String>();
	
	/**
	 * Adapter position of the last clicked row, -1 before any click; it survives reloads because
	 * it lives in the activity, not the adapter.
	 */
	private int lastPosition = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_messe);
		ViewUtils.inject(this);
		// Lets reloadData receive events tagged "initData"; onDestroy unregisters.
		EventBus.getDefault().register(this);
		initView();
		instance = this;
	}
	/***
	 * 初始化控件
	 */
	public void initView() {
		topTitle.setTitle("我的物流信息");
		topTitle.setRightText("发布");
		topTitle.setRightTextVisible(true);
		topTitle.setRightTextListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The value 1 is posted under tag "initVie" for a subscriber elsewhere; finish()
				// only schedules the close, so the post still runs.
				finish();
				EventBus.getDefault().post(1, "initVie");
			}
		});
		
		// The application object supplies the user ticket sent as token by the list and mark
		// requests.
		myApp = (MyApp) getApplication();
		dialog = new MyProcessDialog(this);
		mHandler = new Handler();
		mSrl.setColorSchemeResources(R.color.swiperefreshlayout_bg);
		mLst.setDividerHeight(20);
		// adapter is still null at this point; the first successful response attaches a real one.
		mLst.setAdapter(adapter);
		mLst.setLoadDataListener(this);
		mSrl.setOnRefreshListener(this);
		mTxtClickRetry.setOnClickListener(this);
		
		
		// Loads page 1 with mode 0, so no row is forced open.
		initData(0);
	}
	/**
	 * 标记消息
	 */
	private void SignMsg() {
		dialog.show();
		msgIdList.clear();
		Gson msgGson=new Gson();
		// Only non-empty entries are sent, e.g. entries {0:"a", 2:""} over three rows give ["a"].
		for(int i=0;i<adapter.getCount();i++){
			if(hashMap.get(i)!=null&&!hashMap.get(i).equals("")){
				msgIdList.add(hashMap.get(i));
			}
		}
		
		 String msgId=msgGson.toJson(msgIdList);
		String token = myApp.getUserTicket();
		String url="";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("msgid",msgId);
		RemoteDataHandler.asyncPost(url, params, this, true,
				new RemoteDataHandler.Callback() {
					@SuppressLint("ShowToast")
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.dismiss();
						String json = data.getJson();
						if (json != null && !json.equals("")) {
							try {
								JSONObject obj = new JSONObject(json);
								String status = obj.getString("status");
								if (status.equals("1")) {
									
									JSONObject dataObject=obj.getJSONObject("data");
									JSONArray array=dataObject.getJSONArray("msglst");
									// A response for page 1 turns load-more back on and starts a
									// fresh list before rows are added.
									if (currentPage <= 1) {
										mLst.setHasMore(true);
									}
									if(currentPage<=1){
										mLists = new ArrayList<IssueModle>();
									}
									if(dataObject.getJSONArray("msglst").length()!=0){
										array=dataObject.getJSONArray("msglst");
										for (int i = 0; i < array.length(); i++) {
											String id=array.getJSONObject(i).getString("msgid");
											String content=array.getJSONObject(i).getString("msgcontent");
											long msgtime=array.getJSONObject(i).getLong("msgtime");
											String msgstatus=array.getJSONObject(i).getString("msgstatus");
											IssueModle sysmsg=new IssueModle();
											sysmsg.setId(id);
											sysmsg.setContent(content);
											sysmsg.setPost(msgstatus);
											sysmsg.setTime(msgtime);
											
											mLists.add(sysmsg);
										}
									}else{
										// An empty msglst hides the right-hand title action.
										topTitle.setRightTextVisible(false);
									}
									
									adapter = new VehicleAdapter(MyIssueMsg.this, mLists);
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
										mLst.setSelection((currentPage - 1)
												* pageSize);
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
									Toast.makeText(MyIssueMsg.this, "服务器或网络异常",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {

							}
						} else {
							Toast.makeText(MyIssueMsg.this, "服务器或网络异常",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
	}
	
	// 为1时在刷新后保持上次展开的条目
	private int expandMode;
	/**
	 * 编辑后从第一页重新加载
	 */
	@Subscriber(tag = "initData")
	private void reloadData(int mode) {
		currentPage = 1;
		initData(mode);
	}

	/**
	 * 获取网络数据
	 */
	private void initData(final int mode) {
		expandMode = mode;
		dialog.show();
		String token = myApp.getUserTicket();
		String url="http://203.0.113.10:80/emianbao/MesMessage/auth/getMessageList.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("mesType","1");
		params.put("currentPage", currentPage + "");
		params.put("pageSize", pageSize + "");
		
		RemoteDataHandler.asyncTokenPost(url, this, true,
				params, new RemoteDataHandler.Callback() {
					
					@Override
					public void dataLoaded(ResponseData data) {
						
						dialog.dismiss();
						
						String json = data.getJson();
						
						if (json != null && !json.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								// Only status 1 counts as success; any other value shows the
								// server's message as a toast.
								int status = jsonObject.getInt("status");
								String message = jsonObject.getString("message");
								
								if (status == 1) {
									
									JSONArray array=jsonObject.getJSONArray("data");
									
									// Page 1 discards rows from earlier pages, while later pages
									// append.
									if (currentPage <= 1) {
										mLst.setHasMore(true);
									}
									if(currentPage<=1){
										mLists = new ArrayList<IssueModle>();
									}
									if(array.length()!=0){
										for (int i = 0; i < array.length(); i++) {
											
											// A missing key throws JSONException, which skips the
											// rest of this block, so the list is not rebuilt and
											// the failure handling below runs.
											String id=array.getJSONObject(i).getString("messageid");
											String mesdepotname=array.getJSONObject(i).getString("mesdepotname");
											String factoryname=array.getJSONObject(i).getString("factoryname");
											String mesphonenum=array.getJSONObject(i).getString("mesphonenum");
											String mescantacts=array.getJSONObject(i).getString("mescantacts");
											String mesdistance=array.getJSONObject(i).getString("mesdistance");
											String messhipmentsnum=array.getJSONObject(i).getString("messhipmentsnum");
											String mesdesc=array.getJSONObject(i).getString("mesdesc");
											long mesdeliverytme=array.getJSONObject(i).getLong("mesdeliverytme");
											
											IssueModle sysmsg=new IssueModle();
											sysmsg.setId(id);
											// IssueModle setters carry other meanings here:
											// content holds the description, post the phone, price
											// the contact, name the depot and expertName the
											// factory. getView and the edit intent read them back
											// the same way.
											sysmsg.setContent(mesdesc);
											// Distance is kept as text; getView parses it as an
											// integer and divides it by 1000 for display.
											sysmsg.setlength(mesdistance);
											sysmsg.setTime(mesdeliverytme);
											
											sysmsg.setName(mesdepotname);
											sysmsg.setExpertName(factoryname);
											sysmsg.setWeight(messhipmentsnum);
											sysmsg.setPost(mesphonenum);
											sysmsg.setPrice(mescantacts);
											mLists.add(sysmsg);
										}
									}
									
									// A new adapter is attached on every success, which resets the
									// scroll position, so later pages jump back to their rows with
									// setSelection.
									adapter = new VehicleAdapter(MyIssueMsg.this, mLists);
									mLst.setAdapter(adapter);
									if (mLists.size() == 0) {
										mLytNoData.setVisibility(View.VISIBLE);
										mSrl.setVisibility(View.GONE);
									} else {
										mSrl.setVisibility(View.VISIBLE);
										mLytNoData.setVisibility(View.GONE);
									}
									
									// Fewer rows than pageSize means the last page was reached,
									// e.g. 7 rows with pageSize 10 turns load-more off.
									if (array.length() < pageSize) {
										mLst.setHasMore(false);
									}
									
									// For page 3 this selects row (3 - 1) * 10 = 20, the first of
									// the new rows.
									if (currentPage > 1) {
										mLst.setSelection((currentPage - 1)
												* pageSize);
										adapter.notifyDataSetChanged();
									}
									
									// Clearing the flags here on success means the failure
									// handling below finds them false and leaves currentPage
									// alone.
									if (isLoading) {
										mLst.onLoadComplete(true);
										isLoading = false;
									}
									
									// A successful refresh stops the spinner and scrolls back to
									// the top.
									if (isRefreshing) {
										mSrl.setRefreshing(false);
										isRefreshing = false;
										mLst.smoothScrollToPosition(0);
									}
								}else {
									
									Toast.makeText(MyIssueMsg.this, message, Toast.LENGTH_SHORT).show();
									
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// A request that failed stops the spinners, and the next load-more asks
						// for the same page again.
						if (isLoading) {
							currentPage -= 1;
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
	 * Ids keyed by adapter position, read by SignMsg.
	 */
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
	HashMap<Integer, String> hashMaps = new HashMap<Integer, String>();
	HashMap<Integer, Boolean> selectHashMap = new HashMap<Integer, Boolean>();
	/**
	 * Binds IssueModle rows into item_issue views and handles the edit, delete and expand clicks.
	 * It shares lastPosition and expandMode with the activity, while isMb belongs to the adapter,
	 * so the expanded flag starts as true again after every load.
	 */
	public class VehicleAdapter extends BaseAdapter {
		private Context context;
		private List<IssueModle> list;
		private SimpleDateFormat sdf;
		private boolean isMb = true;

		public VehicleAdapter(Context context, List<IssueModle> mLists) {
			this.context = context;
			// Holds mLists itself rather than a copy, so rows appended to it appear after
			// notifyDataSetChanged.
			this.list = mLists;
			// Formats delivery times as year, month and day in the default time zone.
			sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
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
			// The position serves as the id, so an id names a slot, not a message.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vHolder;
			// Inflates only when no recycled view is given; the ViewHolder is kept in the view's
			// tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_issue, null);
				vHolder = new ViewHolder(convertView);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			// Only the first row shows this view, and the else branch resets recycled rows.
			if (position == 0) {
				vHolder.visibility.setVisibility(View.VISIBLE);
			} else {
				vHolder.visibility.setVisibility(View.GONE);
			}
			
			final IssueModle Obj = list.get(position);
			
			// org.json's getString turns a JSON null into the text "null". Such values show as
			// empty, so a recycled row keeps nothing of the row before.
			String mStart = Obj.getName();
			vHolder.start.setText(mStart.equals("null") ? "" : mStart);
			String mEnd = Obj.getExpertName();
			vHolder.end.setText(mEnd.equals("null") ? "" : mEnd);

			String mCount = Obj.getweight();
			vHolder.count.setText(mCount.equals("null") ? "" : mCount + "吨");
			String mLength = Obj.getLength();
			// Metres are divided by 1000 and shown with two decimals, e.g. "12345" gives
			// "12.35km".
			vHolder.distance.setText(mLength.equals("null") ? "" : new DecimalFormat("###############.00").format(Integer.parseInt(mLength) / 1000f) + "km");
			String mPost = Obj.getPost();
			vHolder.phone.setText(mPost.equals("null") ? "" : mPost);
			String mPrice = Obj.getPrice();
			vHolder.linkman.setText(mPrice.equals("null") ? "" : mPrice);
			String mContent = Obj.getContent();
			vHolder.referral.setText(mContent.equals("null") ? "" : mContent);
			// getTime is used as epoch milliseconds, as read from mesdeliverytme.
			vHolder.time.setText("发货于："+sdf.format(new Date(Obj.getTime())));
			
			
			// The edit screen gets the row's fields as they are stored, without the "null"
			// filtering applied above for display.
			vHolder.compile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
					Intent intent=new Intent(context,CompileIssueActivity.class);
					intent.putExtra("id", Obj.getId());
					intent.putExtra("start", Obj.getName());
					intent.putExtra("end", Obj.getExpertName());
					intent.putExtra("distance", Obj.getLength());
					intent.putExtra("time", Obj.getTime());
					intent.putExtra("count", Obj.getweight());
					intent.putExtra("linkman", Obj.getPrice());
					intent.putExtra("phone", Obj.getPost());
					intent.putExtra("referral", Obj.getContent());
					context.startActivity(intent);
					
				}
			});
			
			
			
			// Only the row's id is sent; a successful delete reloads from page 1.
			vHolder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					DeleteMsg(Obj.getId());
					
				}
			});
			
			
			LinearLayout isHide = vHolder.isHide;
			final ImageView boult = vHolder.boult;
			 // A click expands its row, or collapses it when it was the expanded one, and
			 // redraws. Binding only shows that state.
			 vHolder.linear_item.setOnClickListener(new View.OnClickListener() {
					
						@Override
						public void onClick(View v) {
							// Example: with row 5 expanded, clicking row 2 sets isMb to true and
							// expands row 2, and clicking row 2 again sets it to false and
							// collapses it.
							isMb = lastPosition != position || !isMb;
							lastPosition = position;
							notifyDataSetChanged();
						}
				});
				// isMb tells whether the row at lastPosition is expanded.
				if(position==lastPosition){
					if(isMb){
						isHide.setVisibility(View.VISIBLE);
						boult.setImageResource(R.drawable.select_show);
				}else{
					isHide.setVisibility(View.GONE);
					boult.setImageResource(R.drawable.pull_down);
					}
				}else {
					isHide.setVisibility(View.GONE);
					boult.setImageResource(R.drawable.pull_down);
				}
				// After a reload with mode 1, the first binding of the row at lastPosition forces
				// it open and clears expandMode, so later bindings follow isMb alone.
				if(expandMode == 1){
					if(lastPosition == position){
						isHide.setVisibility(View.VISIBLE);
						boult.setImageResource(R.drawable.select_show);
					isMb=true;
					expandMode = 0;
				 }
				}
			return convertView;
		}

		/**
		 * Its fields are filled from the inflated row by ViewUtils.inject in the constructor.
		 */
		class ViewHolder {
			@ViewInject(R.id.visibility)
			View visibility;
			@ViewInject(R.id.logs_start)
			TextView start;
			@ViewInject(R.id.logs_view)
			View l_view;
			@ViewInject(R.id.logs_end)
			TextView end;
			@ViewInject(R.id.logs_distance)
			TextView distance;
			@ViewInject(R.id.logs_time)
			TextView time;
			
			@ViewInject(R.id.logs_count)
			TextView count;
			@ViewInject(R.id.logs_linkman)
			TextView linkman;
			@ViewInject(R.id.logs_phone)
			TextView phone;
			@ViewInject(R.id.logs_referral)
			TextView referral;
			@ViewInject(R.id.compile)
			LinearLayout compile;
			@ViewInject(R.id.delete)
			LinearLayout delete;
			
			@ViewInject(R.id.logs_boult)
			ImageView boult;
			@ViewInject(R.id.isHide)
			LinearLayout isHide;
			@ViewInject(R.id.linear_item)
			LinearLayout linear_item;

			public ViewHolder(View view) {
				ViewUtils.inject(this, view);
			}
		}
	}
	
	/**
	 * 删除消息
	 */
	private void DeleteMsg(String id) {
		dialog.show();
		String url="http://203.0.113.10:80/emianbao/MesMessage/delMessage.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("messageId", id);
		RemoteDataHandler.asyncPost(url, params, this, true,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.dismiss();
						String json = data.getJson();
						if (json != null && !json.equals("")) {
							try {
								JSONObject obj = new JSONObject(json);
								// status is read as a string here, while initData reads it as an
								// int.
								String status = obj.getString("status");
								String message = obj.getString("message");
								
								if (status.equals("1")) {
									CommonUtils.showToast(MyIssueMsg.this, "删除成功");
									currentPage = 1;
									initData(0);
								} else {
									CommonUtils.showToast(MyIssueMsg.this, message);
								}
							} catch (Exception e) {
								
							}
						} else {
							CommonUtils.showToast(MyIssueMsg.this, "服务器或网络异常");
						}
					}
				});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_click_retry_tv:
			// Retries with currentPage as it is now, without resetting it.
			initData(0);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// While a load-more is pending, a refresh only stops its own spinner. Otherwise it loads
		// page 1 with mode 1, so the expanded row stays open.
		if (isLoading) {
			mSrl.setRefreshing(false);
		} else {
			isRefreshing = true;
			currentPage = 1;
			initData(1);
		}
	}

	@Override
	public void onLoadMore() {
		// The flags are set at once but the request goes out after 1000 ms, so further triggers in
		// that window are ignored. The page is incremented only when the delayed task runs.
		if (!isLoading && !isRefreshing) {
			isLoading = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					currentPage += 1;
					initData(1);
				}
			}, 1000);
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
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// A load-more still waiting for its delay is dropped with the screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
