/*
 * Shows a paged, searchable list of sale entries that are fetched as JSON from a remote endpoint,
 * inside a fragment with pull-to-refresh and load-more. initDataRin posts the page number, the
 * page size, the search text and the stored lat/lng, then parses each "data" element into a
 * RinModle and binds a new VehicleAdapter over mLists. Page 1 starts a fresh list, and later pages
 * append to it. currentPage and the isLoading/isRefreshing flags are shared by onRefresh,
 * onLoadMore, retry and the response callback, and the callback clears both flags. Search text
 * arrives as an EventBus event, and tapping a row opens TablesActivity for that entry.
 */
package com.ixnetix.emianbao.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.ixnetix.emianbao.modle.RinModle;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.widget.MyListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@SuppressLint({ "UseSparseArrays", "InflateParams", "WorldReadableFiles" })
public class AuctionRim extends Fragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, MyListView.LoadDataListener {
	@ViewInject(R.id.common_listview)
	MyListView mLst;
	@ViewInject(R.id.common_click_retry_tv)
	TextView mTxtClickRetry;
	@ViewInject(R.id.view_isgone)
	View viewisGone;
	@ViewInject(R.id.common_swiperefresh)
	SwipeRefreshLayout mSrl;
	@ViewInject(R.id.common_no_data_layout)
	LinearLayout mLytNoData;
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
	HashMap<Integer, String> hashMaps = new HashMap<Integer, String>();
	HashMap<Integer, Boolean> selectHashMap = new HashMap<Integer, Boolean>();

	// Page numbers sent to the server start at 1. onLoadMore raises this value, while onRefresh
	// and searchRin set it back to 1.
	private int currentPage = 1;
	// Rows per request. A response with fewer rows than this ends load-more, and the value also
	// sets the scroll position after an appended page.
	private int pageSize = 10;
	// Stays true from onLoadMore until a response arrives. While it is set, onRefresh is refused
	// and another load-more cannot start.
	private boolean isLoading = false;
	private boolean isRefreshing = false;
	private List<String> msgIdList = new ArrayList<String>();
	private View view;
	private List<RinModle> mLists;
	private Handler mHandler;
	private String et = "";
	private MyProcessDialog dialog;
	private VehicleAdapter adapter;
	public static AuctionRim instance;
	// Pattern "#.00" gives exactly two decimals, for example 12.5 becomes "12.50", 3.456 becomes
	// "3.46" and 0.5 becomes ".50".
	private DecimalFormat df;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_auction_rim, null);
		// Fills the @ViewInject fields from the inflated layout. initView reads those fields, so
		// this call has to run first.
		ViewUtils.inject(this, view);
		// Registration lets searchRin receive "initDataRin" events. onDestroy undoes it.
		EventBus.getDefault().register(this);
		initView();
		instance = this;
		return view;
	}

	public void initView() {
		mHandler = new Handler();
		// 设置SwipeRefreshLayout的颜色方案
		mSrl.setColorSchemeResources(R.color.swiperefreshlayout_bg);
		mLst.setDividerHeight(10);
		// adapter is still null at this point, so the list stays empty until the first response
		// builds one.
		mLst.setAdapter(adapter);
		mLst.setLoadDataListener(this);
		mSrl.setOnRefreshListener(this);
		mTxtClickRetry.setOnClickListener(this);
		// The first load asks for page 1 with an empty search text.
		initDataRin("");
		df = new DecimalFormat("#.00");

	}

	// Requests a page from the same endpoint without search text or location and reads message
	// fields (msgid, msgcontent, msgtime, msgstatus). Unlike initDataRin, it clears mLists in
	// place on page 1 rather than replacing it.
	private void SignMsg() {
		dialog.show();
		msgIdList.clear();
		String url = "http://203.0.113.1:80/emianbao/viewSell/sellList.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("currentPage", currentPage + "");
		params.put("pageSize", pageSize + "");
		params.put("desc_or_asc", "asc");
		params.put("orderby", "1");
		RemoteDataHandler.asyncPost(url, params, getActivity(), true,
				new RemoteDataHandler.Callback() {
					@SuppressLint("ShowToast")
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.dismiss();
						String json = data.getJson();
						if (json == null || json.equals("")) {
							Toast.makeText(getActivity(), "服务器或网络异常", Toast.LENGTH_SHORT)
									.show();
						} else {
							try {
								JSONObject obj = new JSONObject(json);
								if (obj.getString("status").equals("1")) {
									JSONArray array = obj.getJSONArray("data");
									int len = array.length();
									if (currentPage == 1) {
										mLists.clear();
										mLst.setHasMore(true);
									}
									if (len < pageSize) {
										mLst.setHasMore(false);
									}
									if (len != 0) {
										for (int i = 0; i < len; i++) {
											String id = array.getJSONObject(i)
													.getString("msgid");
											String content = array.getJSONObject(i)
													.getString("msgcontent");
											long msgtime = array.getJSONObject(i)
													.getLong("msgtime");
											String msgstatus = array.getJSONObject(i)
													.getString("msgstatus");
											RinModle sysmsg = new RinModle();
											sysmsg.setId(id);
											sysmsg.setContent(content);
											sysmsg.setPost(msgstatus);
											sysmsg.setTime(msgtime);
											mLists.add(sysmsg);
										}
									}
									adapter = new VehicleAdapter(
											getActivity(), mLists);
									mLst.setAdapter(adapter);
									if (len == 0) {
										mLytNoData
												.setVisibility(LinearLayout.VISIBLE);
										mSrl.setVisibility(View.GONE);
									} else {
										mSrl.setVisibility(View.VISIBLE);
										mLytNoData.setVisibility(View.GONE);
									}
									if (len < pageSize) {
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
									Toast.makeText(getActivity(), "服务器或网络异常", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (Exception e) {
							}
						}
					}
				});

	}

	// A search (EventBus events tagged "initDataRin") starts again at page 1.
	@Subscriber(tag = "initDataRin")
	private void searchRin(String textEt) {
		currentPage = 1;
		initDataRin(textEt);
	}

	// The text is kept in et so retry, refresh and load-more repeat the same filter.
	private void initDataRin(String textEt) {
		String url = "http://203.0.113.1:80/emianbao/viewSell/sellList.json";
		et = textEt;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderby", "1");
		// The stored location map supplies lat from its "x" entry and lng from its "y" entry.
		params.put("lat", SPUtils.getLoc(getActivity()).get("x"));
		params.put("lng", SPUtils.getLoc(getActivity()).get("y"));
		params.put("desc_or_asc", "asc");
		// "no" carries the search text, which is empty on the first load.
		params.put("no", et);
		params.put("currentPage", currentPage + "");
		params.put("pageSize", pageSize + "");
		RemoteDataHandler.asyncPost(url, params, getActivity(), true,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						String json = data.getJson();
						try {
							// On an empty response this return still runs the finally block, so a
							// pending load-more steps currentPage back.
							if (json == null || json.equals(""))
								return;
							JSONObject jsonObject = new JSONObject(json);
							// getInt throws JSONException when status is missing or not numeric.
							// The page is then skipped and only the finally block runs.
							int status = jsonObject.getInt("status");
							// The response must carry "message". If it is missing, JSONException
							// skips the whole page, and finally stops the spinners.
							jsonObject.getString("message");
							if (status == 1) {
								JSONArray array = jsonObject.getJSONArray("data");
								// On page 1 a new list replaces mLists, so refresh and search drop
								// the old rows, while later pages append to the same list.
								if (currentPage <= 1)
									mLst.setHasMore(true);
								if (currentPage <= 1) {
									mLists = new ArrayList<>();
								}
								if (array.length() != 0) {
									for (int i = 0; i < array.length(); i++) {
										String bundlenum = array.getJSONObject(i)
												.getString("bundlenum");
										String bundlebatchnum = array.getJSONObject(i)
												.getString("bundlebatchnum");
										String distance = array.getJSONObject(i)
												.getString("distance");
										long screatetime = array.getJSONObject(i)
												.getLong("screatetime");									
										String mainavglength = array.getJSONObject(i)
												.getString("bundlelength");
										String mainweight = array.getJSONObject(i)
												.getString("mainweight");
										String mainstartingprice = array
												.getJSONObject(i).getString(
														"mainstartingprice");
										String sellstatus = array.getJSONObject(i)
												.getString("sellstatus");
										String maindepotname = array.getJSONObject(i)
												.getString("maindepotname");
										String sellid = array.getJSONObject(i)
												.getString("mainid");
										String mainavggrade = array.getJSONObject(i)
												.getString("bundlegrade");

										RinModle sysmsg = new RinModle();
										sysmsg.setCourseTitle(bundlebatchnum);
										sysmsg.setId(sellid);
										// A JSON null comes back from getString as the text
										// "null". In that case the field stays unset and the
										// adapter shows an empty label.
										if(!mainavggrade.equals("null")){
											sysmsg.setDesc(mainavggrade);
										}								
										sysmsg.setContent(maindepotname);
										sysmsg.setType(sellstatus);
										sysmsg.setTime(screatetime);
										if(!mainavglength.equals("null")){
											// The server value is parsed and reformatted, so a
											// length of "7.2" is stored as "7.20".
											sysmsg.setlength(df.format(Double.valueOf(mainavglength)));
										}
										if(!mainweight.equals("null")){
											sysmsg.setWeight(df.format(Double.valueOf(mainweight)));
										}
										if(!mainstartingprice.equals("null")){
											sysmsg.setPrice(df.format(Double
												.valueOf(mainstartingprice)));
										}										
										// The raw distance text is kept in the post field, and the
										// adapter turns it into kilometres.
										sysmsg.setPost(distance);
										sysmsg.setBundlenum(bundlenum);
										mLists.add(sysmsg);
									}
								}
								// A new adapter is built on every response, which resets the list
								// position. For page 2 and later, the setSelection below restores
								// it.
								adapter = new VehicleAdapter(
										getActivity(), mLists);
								mLst.setAdapter(adapter);
								// The no-data layout replaces the swipe layout only when the whole
								// accumulated list is empty, not when just one later page is
								// empty.
								if (mLists.size() == 0) {
									mLytNoData
											.setVisibility(LinearLayout.VISIBLE);
									mSrl.setVisibility(View.GONE);
								} else {
									mSrl.setVisibility(View.VISIBLE);
									mLytNoData.setVisibility(View.GONE);
								}
								// For example, 7 rows on a page stop further load-more. A page of
								// exactly 10 leaves it on, and the next request then returns 0
								// rows.
								if (array.length() < pageSize) {
									mLst.setHasMore(false);
								}
								if (currentPage > 1) {
									// After page 3 with 10 rows per page, the list jumps to row
									// 20, which is the first row of the new page.
									mLst.setSelection(pageSize
											* (currentPage - 1));
									adapter.notifyDataSetChanged();
								}

								// Clearing the flag here means the finally block steps currentPage
								// back only when this success branch was not reached.
								if (isLoading) {
									mLst.onLoadComplete(true);
									isLoading = false;
								}

								if (isRefreshing) {
									mSrl.setRefreshing(false);
									isRefreshing = false;
									// A finished refresh scrolls back to the first row.
									mLst.smoothScrollToPosition(0);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// A request that failed stops the spinners, and the next load-more
							// asks for the same page again.
							if (isLoading) {
								// For example, a failed request for page 3 sets currentPage back
								// to 2, and the next onLoadMore raises it to 3 again.
								currentPage--;
								mLst.onLoadComplete(true);
								isLoading = false;
							}
							if (isRefreshing) {
								mSrl.setRefreshing(false);
								isRefreshing = false;
							}
						}

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_click_retry_tv:
			// Retry repeats the last search text at the current page.
			initDataRin(et);
			break;
		default:
			break;
		}
	}

	/**
	 * SwipeRefreshLayout刷新数据
	 */
	@Override
	public void onRefresh() {
		// A refresh during load-more is dropped, so the two requests never change currentPage at
		// the same time.
		if (isLoading) {
			mSrl.setRefreshing(false);
		} else {
			isRefreshing = true;
			currentPage = 1;
			initDataRin(et);
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// The guard stops overlapping requests. currentPage is raised only when the delayed task
		// runs, one second later, just before the request is sent.
		if (!isLoading && !isRefreshing) {
			isLoading = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					currentPage++;
					initDataRin(et);

				}
			}, 1000);
		}
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this);
        // A load-more still waiting for its delay is dropped with the fragment.
        mHandler.removeCallbacksAndMessages(null);
    }

	// Binds RinModle rows to item_auction views. It holds the list it was given, which is the
	// fragment's mLists, so changes to mLists show up after notifyDataSetChanged.
	public class VehicleAdapter extends BaseAdapter {
		private Context context;
		private List<RinModle> list;
		private SimpleDateFormat sdf;

		public VehicleAdapter(Context context, List<RinModle> mLists) {
			this.context = context;
			this.list = mLists;
			sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		}

		@Override
		public int getCount() {
			// A null list counts as empty rather than failing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder;
			// Inflates a row only when no recycled view is offered, and keeps the injected holder
			// in the view's tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_auction, parent, false);
				vHolder = new ViewHolder(convertView);
				convertView.setTag(vHolder);
			} else
				vHolder = (ViewHolder) convertView.getTag();
			 final  RinModle Obj = list.get(position);
			 String bundlenum = Obj.getBundlenum();
			 // Uses the "null" text check as well as the null check, and clears each field so a
			 // recycled row shows nothing of the row before.
			 if(bundlenum !=null&& !"null".equals(bundlenum)){
				 vHolder.au_mark.setText(bundlenum);
			 }else{
				 vHolder.au_mark.setText("");
			 }
			 String content = Obj.getContent();
			 if(content !=null&& !"null".equals(content)){
				 vHolder.au_site.setText("仓库名称："+content);
			 }else{
				 vHolder.au_site.setText("");
			 }
			 String length = Obj.getLength();
			 if(length !=null&& !"null".equals(length)){
				 vHolder.au_length.setText("长度："+length);
			 }else{
				 vHolder.au_length.setText("");
			 }
			 String weight = Obj.getweight();
			 if(weight !=null&& !"null".equals(weight)){
				 vHolder.au_l.setText("质量："+weight);
			 }else{
				 vHolder.au_l.setText("");
			 }
			 String price = Obj.getPrice();
			 if(price !=null&& !"null".equals(price)){
				 vHolder.au_money.setText(price+"元");
			 }else{
				 vHolder.au_money.setText("");
			 }
			 String ost = Obj.getPost();
			 if(ost !=null&& !"null".equals(ost)){
				 // Integer division drops the remainder, so "2500" shows "2km" and "999" shows
				 // "0km".
				 int km = Integer.parseInt(ost)/1000; 
				 vHolder.au_distance.setText(km+"km");
			 }else{
				 vHolder.au_distance.setText("");
			 }
			 String desc = Obj.getDesc();
			 if(desc !=null&& !"null".equals(desc)){
				 vHolder.au_quality.setText("品质："+desc);
			 }else{
				 vHolder.au_quality.setText("");
			 }
			 String type = Obj.getType();
			 if(type !=null&& !"null".equals(type)){
				 // Status "0" shows the first label, and any other value that is not null shows
				 // the second.
				 if(type.equals("0")){
					 vHolder.au_state.setText("库存");
				 }else{
					 vHolder.au_state.setText("待拍");
				 }
			 }else{
				 vHolder.au_state.setText("");
			 }
			 // The time is read as epoch milliseconds and shown as a yyyy-MM-dd date in the
			 // default locale.
			 vHolder.au_time.setText(sdf.format(new Date(Obj.getTime())));
			 // A new listener is set on every bind, so a recycled row opens the entry it shows
			 // now.
			 vHolder.linear_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = Obj.getId();
					String bundlenum = Obj.getBundlenum();
					// The entry id is parsed to an int for "mainId" and sent together with the
					// bundle number.
					startActivity(new Intent(context,
							TablesActivity.class).putExtra("mainId",Integer.parseInt(id))
							.putExtra("bundlenum",bundlenum));
				}
			});
			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.au_mark_h)
			TextView au_mark;
			@ViewInject(R.id.au_site_d)
			TextView au_site;
			@ViewInject(R.id.au_money_q)
			TextView au_money;
			@ViewInject(R.id.au_quality_z)
			TextView au_quality;
			@ViewInject(R.id.au_length_c)
			TextView au_length;
			@ViewInject(R.id.au_quality_l)
			TextView au_l;
			@ViewInject(R.id.au_distance_j)
			TextView au_distance;
			@ViewInject(R.id.au_state_z)
			TextView au_state;
			@ViewInject(R.id.au_time_t)
			TextView au_time;	
			@ViewInject(R.id.linear_item)
			LinearLayout linear_item;
			
			public ViewHolder(View convertView) {
				ViewUtils.inject(this,convertView);
			}
		}
	}

}
