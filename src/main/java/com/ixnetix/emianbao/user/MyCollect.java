/*
 * Shows the signed-in user's collected depots in a paged list, with pull-to-refresh and load-more.
 * Both gestures end in getData, which posts the page number, page size, stored location and user
 * token, then rebuilds or extends the shared list before the adapter redraws. Flags shared between
 * the gesture listeners and the response callback let only one load run at a time and undo a
 * failed page step. Row buttons open a description dialog, a map, comments or pick-up screens, or
 * remove the depot from the collection and reload from page one.
 */
package com.ixnetix.emianbao.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.activity.CommenActivity;
import com.ixnetix.emianbao.activity.PickUpGoodsActivity;
import com.ixnetix.emianbao.common.BaiDuMap;
import com.ixnetix.emianbao.dialog.DescDialog;
import com.ixnetix.emianbao.location.SPUtils;
import com.ixnetix.emianbao.modle.CollectModle;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.utils.CommonUtils;
import com.renlavex.widget.CallDialog;
import com.renlavex.widget.MyListView;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class MyCollect extends BaseActivity {

	@ViewInject(R.id.rlRefresh)
	RelativeLayout rlRefresh;
	@ViewInject(R.id.swipeRefresh)
	SwipeRefreshLayout swipeRefresh;
	@ViewInject(R.id.listView)
	MyListView listView;
	@ViewInject(R.id.topTitle)
	MyTitleLayout topTitle;

	/**
	 * Backing rows for the adapter; page one replaces its contents and later pages append to it.
	 */
	private List<CollectModle> list;
	private MyAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * isLoadMore and isRefreshing each mark a request in flight; the listeners check both so a
	 * refresh and a load-more never overlap.
	 */
	private boolean isLoadMore;
	private boolean isRefreshing;
	/**
	 * One-based page index; load-more raises it before requesting, and a failed load-more lowers
	 * it back.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	private DecimalFormat df;
	private DescDialog descdialog;
	private MyProcessDialog dialog;
	/**
	 * Makes only the next getData show the blocking progress dialog; the retry hint sets it again.
	 */
	private boolean isFirst = true;
	/**
	 * Only passed on to the comment screen.
	 */
	private String userIscert;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_my);
		ViewUtils.inject(this);
		userIscert = getIntent().getStringExtra("userIscert");
		init();
		getData();

	}

	private void init() {
		topTitle.setTitle("我的收藏");
		topTitle.setRightTextVisible(false);
		// A pattern of only '#' digits shows no fraction digits, so kilometre distances are
		// rounded to a whole number.
		df = new DecimalFormat("###############");
		list = new ArrayList<CollectModle>();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		descdialog = new DescDialog(this);
		dialog = new MyProcessDialog(this);
		
		swipeRefresh.setColorSchemeResources(R.color.base_color);
		swipeRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A gesture during a running load is dropped, so the in-flight request's
						// flags are not overwritten.
						if (isRefreshing || isLoadMore) {
							return;
						}
						isRefreshing = true;
						// The page reset happens inside the delayed task, so currentPage changes
						// only after the 500 ms wait.
						swipeRefresh.postDelayed(new Runnable() {
							@Override
							public void run() {
								currentPage = 1;
								getData();
							}
						}, 500);

					}
				});
		listView.setLoadDataListener(new MyListView.LoadDataListener() {

			@Override
			public void onLoadMore() {
				if (isLoadMore || isRefreshing) {
					return;
				}
				isLoadMore = true;
				listView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The page is raised before the request; the callback lowers it again if
						// this page does not load.
						++currentPage;
						getData();
					}
				}, 500);
			}
		});

	}
	
	@OnClick(R.id.tvHint)
	public void click(View v){
		switch (v.getId()) {
		case R.id.tvHint:
			// The retry hint starts from page one and shows the progress dialog again, as on first
			// open.
			isFirst = true;
			currentPage = 1;
			getData();
			break;

		}
	}
	private void getData() {
		// Only the first load, or a retry from the hint, shows the dialog; refresh and load-more
		// rely on their own indicators.
		if(isFirst){
			dialog.show();
			isFirst = false;
		}
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("currentPage", "" + currentPage);
		params.put("pageSize", "" + pageSize);
		// The stored location map keeps latitude under "x" and longitude under "y", so they are
		// swapped into lat and lng here.
		HashMap<String, String> map = SPUtils.getLoc(this);
		String lng = map.get("y");
		String lat = map.get("x");
		params.put("lng", lng);
		params.put("lat", lat);
		String token = myApp.getUserTicket();
		String url = "http://203.0.113.10:80/emianbao/depotinfo/auth/mydepotilist.json";
		params.put("token", token);
		RemoteDataHandler.asyncTokenPost(url, this, true, params,
				new RemoteDataHandler.Callback() {

					private int depotisdel;
					private int areaid;
					private int commemtnum;
					private int iscollect;
					private String distance;
					@Override
					public void dataLoaded(ResponseData data) {
						// Dismissed on every response, so the dialog closes even when the body is
						// empty or reports failure.
						dialog.dismiss();
						String json = data.getJson();
						if (json != null && !"".equals(json)
								&& !"null".equals(json)) {
							JSONObject jso;
							try {
								jso = new JSONObject(json);
								int status = jso.getInt("status");
								if (status == 1) {
									JSONArray jsonArray = jso
											.getJSONArray("data");
									int len = jsonArray.length();
									// Page one replaces the list and re-enables load-more, which
									// an earlier short page may have turned off.
									if (currentPage == 1) {
										list.clear();
										listView.setHasMore(true);
									}
									// A page shorter than pageSize is taken as the last one; with
									// pageSize 10, a reply of 7 rows stops further load-more.
									if (len < pageSize) {
										listView.setHasMore(false);
									}
									for (int i = 0; i < len; i++) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										// A row's null fields stay unset, not the row before's
										depotisdel = areaid = commemtnum = iscollect = 0;
										distance = null;
										int depotid = jsonObject.getInt("depotid");
										String depotname = jsonObject
												.getString("depotname");
										String depotcapacity = jsonObject
												.getString("depotcapacity");
										String depotphonenum = jsonObject
												.getString("depotphonenum");
										String depotaddress = jsonObject
												.getString("depotaddress");
										String depotlng = jsonObject
												.getString("depotlng");
										String depotlat = jsonObject
												.getString("depotlat");
										String depotcontacts = jsonObject
												.getString("depotcontacts");
										String depotgoods = jsonObject
												.getString("depotgoods");
										// getString returns the text "null" for a JSON null, so
										// the numeric field is read only when that text is absent;
										// otherwise the reset value of zero stays.
										if(!jsonObject.getString("depotisdel").equals("null")){
											depotisdel = jsonObject.getInt("depotisdel");
										}
										if(!jsonObject.getString("areaid").equals("null")){
											areaid = jsonObject.getInt("areaid");
										}
										if(!jsonObject.getString("commemtnum").equals("null")){
											commemtnum = jsonObject.getInt("commemtnum");
										}
										if(!jsonObject.getString("iscollect").equals("null")){
											iscollect = jsonObject.getInt("iscollect");
										}
										if(!jsonObject.getString("distance").equals("null")){
											distance = jsonObject.getString("distance");
										}
										CollectModle depot = new CollectModle(
												depotid, depotname, depotcapacity,
												depotphonenum, depotaddress,
												depotlng, depotlat, depotcontacts,
												depotgoods, depotisdel, areaid,
												commemtnum, iscollect, distance);
										list.add(depot);
									}

									// With no rows after this page, the list is hidden and the
									// retry layout holding the hint is shown instead.
									if (list.size() <= 0) {
										swipeRefresh.setVisibility(View.GONE);
										rlRefresh.setVisibility(View.VISIBLE);
									} else {
										swipeRefresh.setVisibility(View.VISIBLE);
										rlRefresh.setVisibility(View.GONE);
									}
									adapter.notifyDataSetChanged();

									// Clearing the flags here, on success, keeps the later failure
									// block from running and from lowering currentPage.
									if (isRefreshing) {
										isRefreshing = false;
										swipeRefresh.setRefreshing(false);
									}

									if (isLoadMore) {
										isLoadMore = false;
										listView.onLoadComplete(true);
									}

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						// A request that failed stops the spinners, and the next load-more asks
						// for the same page again.
						if (isRefreshing) {
							isRefreshing = false;
							swipeRefresh.setRefreshing(false);
						}
						if (isLoadMore) {
							isLoadMore = false;
							--currentPage;
							listView.onLoadComplete(true);
						}
					}
				});
	}

	/**
	 * Each row view shares this one click listener; a clicked view's tag holds its row position,
	 * and its id picks the action.
	 */
	class MyAdapter extends BaseAdapter implements View.OnClickListener {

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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			ViewHolder holder;
			// Row views are recycled; a new one is inflated and its holder is stored as the tag,
			// so later calls skip the view lookups.
			if (convertView == null) {
				v = LayoutInflater.from(MyCollect.this).inflate(
						R.layout.collect_list_item, null);
				holder = new ViewHolder(v);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			// Final so the phone click listener below can read this row's model when it fires.
			final CollectModle modle = list.get(position);
			String depotname = modle.getDepotname();
			String depotcapacity = modle.getDepotcapacity();
			String depotgoods = modle.getDepotgoods();
			String depotcontacts = modle.getDepotcontacts();
			String depotaddress = modle.getDepotaddress();
			String distance = modle.getDistance();
			String depotphonenum = modle.getDepotphonenum();
			holder.sum_pinglun.setText(modle.getCommemtnum() + "");
			// The collect button shows as selected when the row's iscollect value is 1.
			holder.shoucang.setSelected(modle.getIscollect() == 1);

			// The text "null" from the server is shown as blank, the same as a missing value; the
			// same rule applies to the fields below.
			holder.title.setText(depotname == null || "null".equals(depotname) ? "" : depotname);
			// Distance arrives in metres; for example "2560" becomes 2.56 km and is printed as
			// "3km" by the whole-number format.
			if (distance != null && !"null".equals(distance)
					&& !"".equals(distance)) {
				double dis = Double.parseDouble(distance) / 1000;
				String format = df.format(dis);
				holder.distance.setText(format + "km");
			} else {
				holder.distance.setText("");
			}
			holder.storage_capacity.setText(depotcapacity == null || "null".equals(depotcapacity) ? "" : depotcapacity);
			holder.desc.setText(depotgoods == null || "null".equals(depotgoods) ? "" : depotgoods);
			holder.contact.setText(depotcontacts == null || "null".equals(depotcontacts) ? "" : depotcontacts);
			holder.address.setText(depotaddress == null || "null".equals(depotaddress) ? "" : depotaddress);
			holder.phone.setText(depotphonenum == null || "null".equals(depotphonenum) ? "" : depotphonenum);

			holder.linphone.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String depotphonenum = modle.getDepotphonenum();
					CallDialog callDialog = new CallDialog(MyCollect.this,depotphonenum == null || "null".equals(depotphonenum) ? "" : depotphonenum);
					callDialog.showDialog();
				}
			});


			// Position tags are set again on every bind because a recycled view may still hold an
			// earlier row's position.
			holder.desc.setOnClickListener(this);
			holder.address.setOnClickListener(this);
			holder.pinglun.setOnClickListener(this);
			holder.shoucang.setOnClickListener(this);
			holder.tihuo.setOnClickListener(this);
			holder.desc.setTag(position);
			holder.address.setTag(position);
			holder.pinglun.setTag(position);
			holder.shoucang.setTag(position);
			holder.tihuo.setTag(position);
			return v;
		}

		@Override
		public void onClick(View v) {
			// The tag is the position stored at bind time, so p indexes the row that was shown
			// when the view was bound.
			int p = (Integer) v.getTag();
			final CollectModle modle = list.get(p);
			int depotid = modle.getDepotid();
			String depotname = modle.getDepotname();

			switch (v.getId()) {
			case R.id.desc:
				// The description dialog shows the text already on screen, trimmed, not a fresh
				// read of the model.
				TextView tv = (TextView) v;
				String trim = tv.getText().toString().trim();
				descdialog.setText(trim);
				descdialog.show();
				break;
			case R.id.address:
				String depotlat = modle.getDepotlat();
				String depotlng = modle.getDepotlng();
				String depotaddress = modle.getDepotaddress();
				Intent intent = new Intent(MyCollect.this, BaiDuMap.class);
				// Latitude and longitude are passed as the raw strings from the server response.
				intent.putExtra("weidu", depotlat);
				intent.putExtra("jingdu", depotlng);
				intent.putExtra("address", depotaddress);
				startActivity(intent);
				break;
			case R.id.pinglun:
				startActivity(new Intent(MyCollect.this, CommenActivity.class)
						.putExtra("depotId", depotid)
						.putExtra("depotname", depotname)
						.putExtra("userIscert", userIscert));
				break;
			// The clicked button itself is handed over so its selected state can be flipped and
			// restored around the request.
			case R.id.shoucang:
				unCollection(depotid, v);
				break;
			case R.id.tihuo:

				startActivity(new Intent(MyCollect.this,
						PickUpGoodsActivity.class)
						.putExtra("depotId", depotid)
						.putExtra("depotname", depotname)
						.putExtra("depotcapacity", modle.getDepotcapacity()));

				break;

			}
		}

	}

	class ViewHolder {
		@ViewInject(R.id.title)
		TextView title;// 标题
		@ViewInject(R.id.desc)
		TextView desc;// 描述
		@ViewInject(R.id.address)
		TextView address;// 地址
		@ViewInject(R.id.contact)
		TextView contact;// 联系人
		@ViewInject(R.id.phone)
		TextView phone;// 手机号
		@ViewInject(R.id.phone_lin)
		LinearLayout linphone;// 打电话的布局
		@ViewInject(R.id.shoucang)
		Button shoucang;// 收藏
		@ViewInject(R.id.pinglun)
		Button pinglun;// 评论
		@ViewInject(R.id.tihuo)
		Button tihuo;// 提货
		@ViewInject(R.id.distance)
		TextView distance;// 距离
		@ViewInject(R.id.sum_pinglun)
		TextView sum_pinglun;// 评论总数
		@ViewInject(R.id.storage_capacity)
		TextView storage_capacity;// 仓容
		
		/**
		 * Keeps the row view that the annotated fields were injected from.
		 */
		View v;

		public ViewHolder(View paramView) {
			this.v = paramView;
			// Fills the annotated fields by looking up each id inside this row view.
			ViewUtils.inject(this, paramView);
		}
	}
	
	/** 收藏 */
	protected void collection(final int depotid, final String depotname,
			final View v) {
		// Marks a depot as collected; without a token the login screen opens and no request is
		// sent.
		String url = "http://203.0.113.10:80/emianbao/mbcollect/auth/collect.json";
		HashMap<String, String> params = new HashMap<String, String>();
		String token = myApp.getUserTicket();

		if (token == null || "".equals(token)) {
			Intent intent = new Intent(MyCollect.this, LoginActivity.class);
			startActivity(intent);
		} else {
			// The button is selected at once and made unclickable so a second tap cannot send a
			// duplicate request while this one runs.
			v.setSelected(true);
			v.setClickable(false);
			params.put("token", token);
			params.put("DepotId", "" + depotid);
			params.put("Content", depotname);
			// 收藏请求接口
			RemoteDataHandler.asyncPost(url, params, this, false,new RemoteDataHandler.Callback() {
				@Override
				public void dataLoaded(ResponseData data) {
					String json = data.getJson();
					if (json != null && !"".equals(json)
							&& !"null".equals(json)) {
						JSONObject jso = null;
						try {
							jso = new JSONObject(json);
							int status = jso.getInt("status");
							if (status == 1) {
								CommonUtils.showToast(MyCollect.this, "收藏成功");
							} else {
								// A status other than 1 undoes the optimistic selection; after a
								// parse error the button stays selected but becomes clickable
								// again.
								v.setSelected(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						v.setClickable(true);
					} else {
						v.setSelected(false);
						v.setClickable(true);
					}
				}
			});
		}

	}

	/** 取消收藏 */
	protected void unCollection(final int depotid, final View v) {
		// Removes a depot from the collection; with no token the login screen opens instead.
		String url = "http://203.0.113.10:80/emianbao/mbcollect/auth/celcollect.json";
		HashMap<String, String> params = new HashMap<String, String>();
		String token = myApp.getUserTicket();

		if (token == null || "".equals(token)) {
			Intent intent = new Intent(MyCollect.this, LoginActivity.class);
			startActivity(intent);
		} else {
			// Deselects before the reply comes back and blocks further taps until the callback
			// restores clickability.
			v.setSelected(false);
			v.setClickable(false);
			params.put("token", token);
			params.put("DepotId", "" + depotid);
			// 取消收藏请求接口
			RemoteDataHandler.asyncPost(url, params, this, false,
					new RemoteDataHandler.Callback() {
						@Override
						public void dataLoaded(ResponseData data) {
							String json = data.getJson();
							if (json != null && !"".equals(json)
									&& !"null".equals(json)) {
								JSONObject jso = null;
								try {
									jso = new JSONObject(json);
									int status = jso.getInt("status");
									if (status == 1) {
										// Posts the value 0 under the tag "updateDataOnComment" to
										// any registered subscriber.
										EventBus.getDefault().post(0,
												"updateDataOnComment");
										CommonUtils.showToast(MyCollect.this,
												"已取消收藏");
										// The list is reloaded from page one so the removed depot
										// drops out; isFirst is false here, so no progress dialog
										// appears.
										currentPage = 1;
										getData();
									} else {
										// On a failed status or an empty reply the button is
										// selected again, matching the unchanged server state.
										v.setSelected(true);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								v.setClickable(true);
							} else {
								v.setSelected(true);
								v.setClickable(true);
							}
						}
					});
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters this activity from the default EventBus when it is destroyed.
		EventBus.getDefault().unregister(this);
	}
}
