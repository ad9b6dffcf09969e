/*
 * Shows a paged list of depots fetched from the server, with pull-to-refresh, load-more, a filter
 * popup and per-row actions (call, map, comments, collect, pick up goods). Every query goes
 * through getData, which reads the shared paging state (currentPage, type, areaId) and, in its
 * callback, fills list, notifies MyAdapter and clears the isRefreshing/isLoadMore flags. EventBus
 * subscribers registered in onCreateView reset that state and call getData again. Collect and
 * uncollect update the row's selected state before their request and put it back when the server
 * does not confirm. The host must be MainActivity, since its myApp supplies the login ticket.
 */
package com.ixnetix.emianbao.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.activity.CommenActivity;
import com.ixnetix.emianbao.activity.PickUpGoodsActivity;
import com.ixnetix.emianbao.activity.SelectCityActivity;
import com.ixnetix.emianbao.common.BaiDuMap;
import com.ixnetix.emianbao.common.MyApp;
import com.ixnetix.emianbao.dialog.DescDialog;
import com.ixnetix.emianbao.location.SPUtils;
import com.ixnetix.emianbao.modle.DepotModle;
import com.ixnetix.emianbao.ui.MainActivity;
import com.ixnetix.emianbao.user.CompileActivity;
import com.ixnetix.emianbao.user.LoginActivity;
import com.renlavex.common.SystemHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.handler.RemoteDataHandler.Callback;
import com.renlavex.modle.ResponseData;
import com.renlavex.utils.CommonUtils;
import com.renlavex.widget.CallDialog;
import com.renlavex.widget.CustomPopupWindow1;
import com.renlavex.widget.MyListView;
import com.renlavex.widget.MyListView.LoadDataListener;
import com.renlavex.widget.MyProcessDialog;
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
import org.simple.eventbus.Subscriber;

public class WarehouseFragment extends Fragment {
	
	
	/**
	 * Values sent as the "type" parameter: the popup picks TYPE_DEST or TYPE_ALL, refreshData
	 * switches to TYPE_ADDRESS and updateDataOn goes back to TYPE_ALL.
	 */
	private static final String TYPE_ALL = "-2";
	private static final String TYPE_ADDRESS = "1";
	private static final String TYPE_DEST = "2";
	
	
	
	private String type = TYPE_ALL;
	/**
	 * Page index that starts at 1. Every fresh query resets it to 1, load-more increments it
	 * before requesting, and getData's finally block steps it back when a load-more does not
	 * finish successfully.
	 */
	private int currentPage = 1;  
	private int pageSize = 10;
	/**
	 * Together with isLoadMore, keeps at most one paging action in flight: each listener returns
	 * early if either flag is set, and getData's callback clears them.
	 */
	private boolean isRefreshing;
	private boolean isLoadMore;
	/**
	 * Set in onAttach, before onCreateView runs, and cast to MainActivity wherever the login
	 * ticket is needed.
	 */
	private Activity context;
	private View view;
	/**
	 * Rows behind MyAdapter. A page-1 response clears it and later pages append to it.
	 */
	private List<DepotModle> list;
	private MyAdapter adapter;
	@ViewInject(R.id.swipeRefresh) SwipeRefreshLayout swipeRefresh;
	@ViewInject(R.id.listView) MyListView listView;
	@ViewInject (R.id.rlayoutTitle) RelativeLayout rlayoutTitle;
	@ViewInject(R.id.right) LinearLayout right;
	private CustomPopupWindow1 pop;
	private DecimalFormat df;
	private LayoutInflater inflater;
	private DescDialog descdialog;
	private MyProcessDialog dialog;
	@ViewInject(R.id.rlRefresh) RelativeLayout rlRefresh;
	@ViewInject(R.id.rlNoNet) RelativeLayout rlNoNet;
	
	/**
	 * Set only by the tvHint retry click. From then on, every getData call shows the progress
	 * dialog.
	 */
	private boolean isFirstIn=false;
	/**
	 * Sent with every depot query. Replaced by the payload of a refreshData event, which starts as
	 * "1".
	 */
	private String areaId="1";
	/**
	 * Makes checkNetWork trigger getData only on the first check that finds a connection.
	 */
	private boolean firstVisit=true;
	private static final String TAG="WarehouseFragment";
	public static final String TAG_EVENTBUS="refreshData";
	public static final String TAG_UPDATE_DATA_ON="updateDataOn";
	public static final String TAG_LOADCERT="loadCert";
	/**
	 * Filled by loadCert and read by isCert and the comment screen. It stays "" until the server
	 * returns a value other than "null".
	 */
	private String userIscert="";//用户是否实名认证
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context=activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_warehouse, container, false);
		// Injection must come before init, because init uses the injected swipeRefresh, listView
		// and rlayoutTitle fields.
		ViewUtils.inject(this,view);
		 // Registering lets the @Subscriber methods receive posts by their tags. onDestroy undoes
		 // it.
		 EventBus.getDefault().register(this);
		init();
		// First load: page 1 with TYPE_ALL and areaId "1", unless an event has already changed
		// them.
		getData();
		loadCert(1);
		return view;
	}
	/**
	 * 查询用户实名认证状态
	 * @param i
	 */
	@Subscriber(tag=TAG_LOADCERT)
	public void loadCert(int i ){
		 // With no ticket no request is sent. userIscert changes only when status is "1" and
		 // useriscert is not "null", so a failed or unparsable reply keeps the previous value.
		 String token=((MainActivity)context).myApp.getUserTicket();
		 if(token.equals("")||token.equals("null"))
			return ;
		 String url="http://203.0.113.1:80/emianbao/mbuser/auth/userinfoEx.json";
		 HashMap<String,String> params=new HashMap<String, String>();
		 params.put("token", token);
		 RemoteDataHandler.asyncLoginPost(url,params,new Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json=data.getJson();
				if(json==null||json.equals(""))
					return;
				try {
					JSONObject obj=new JSONObject(json);
					if(obj.getString("status").equals("1")){
						String datas=obj.getString("data");
						JSONObject userInfo=new JSONObject(datas);
						if(!userInfo.getString("useriscert").equals("null"))
							userIscert=userInfo.getString("useriscert");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void init() {
		// The pattern has no fraction digits, so distances show as whole kilometres.
		df=new DecimalFormat("###############");
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list=new ArrayList<DepotModle>();
		
		adapter=new MyAdapter();
		listView.setAdapter(adapter);
		
		descdialog=new DescDialog(context);
		dialog=new MyProcessDialog(context);
		pop=new CustomPopupWindow1(context, rlayoutTitle);
		
		swipeRefresh.setColorSchemeResources(R.color.base_color);
		swipeRefresh.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				
				if (isRefreshing || isLoadMore) {
					return;
				}
				// The flag is set before the 500 ms delay, so a second swipe during the delay is
				// ignored.
				isRefreshing = true;
				
				swipeRefresh.postDelayed(new Runnable() {
					@Override
					public void run() {
						currentPage = 1;
						getData();
					}
				}, 500);
			}
		});
		
		listView.setLoadDataListener(new LoadDataListener() {
			@Override
			public void onLoadMore() {
				
				if (isLoadMore || isRefreshing) {
					return;
				}
				isLoadMore = true;
				
				listView.postDelayed(new Runnable() {
					public void run() {
						// The page is advanced before the request. If the request does not
						// succeed, getData's finally block subtracts it again so the same page is
						// retried.
						currentPage ++;
						getData();
					}
				}, 500);
			}
		});
		
	}
	
	@OnClick({R.id.back,R.id.right,R.id.tvHint})
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			startActivity(new Intent(context,SelectCityActivity.class));
			break;
		case R.id.right:
			// The popup listeners are rebuilt on every open, just before it is shown.
			InitMenu();
			pop.showPopupWindow();
			break;
		case R.id.tvHint:
		    // Retry from the hint view: reloads page 1 with the current type, and from now on
		    // shows the progress dialog on every load.
		    isFirstIn=true;
		    currentPage = 1;
		    getData();
		    break;
		}
	}
	/**
	 * 
	  * InitMenu 初始化pop
	 */
	private void InitMenu(){
		// The first listener filters to TYPE_DEST and the second back to TYPE_ALL. Both restart at
		// page 1 and show the progress dialog, which getData's callback dismisses.
		pop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				dialog.show();
				type=TYPE_DEST;
				currentPage=1;
				getData();
			}
		}, new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
				dialog.show();
				type=TYPE_ALL;
				currentPage=1;
				getData();
				
			}
		});
	} 
	
	/**
	 * 
	  * getData 获取仓库信息
	 */
	private void getData(){
		if(isFirstIn){
			dialog.show();
		}
		HashMap<String,String> params=new HashMap<String, String>();
		params.put("currentPage", currentPage+"");
		params.put("pageSize",pageSize+"");
		params.put("type", type);
		params.put("areaId", areaId);
		
		// Uses the last stored location: the "y" entry is sent as lng and the "x" entry as lat.
		HashMap<String,String> loc= SPUtils.getLoc(context);
		String lng=loc.get("y");
		String lat=loc.get("x");
		
		params.put("lng", lng);
		params.put("lat", lat);
		
		String url="";
		String token = ((MainActivity)context).myApp.getUserTicket();
		// The ticket decides the endpoint. A logged-in user gets the auth list, with the token
		// added to the parameters.
		if (token == null || "".equals(token) || "null".equals(token)) {
			url = "http://203.0.113.1:80/emianbao/depotinfo/depotlist.json";
		}else {
			// 已经登录
			params.put("token", token);
			url="http://203.0.113.1:80/emianbao/depotinfo/auth/depotilist.json";
		}
		RemoteDataHandler.asyncTokenPost(url,context,true,params ,new Callback() {
			
			@Override
			public void dataLoaded(ResponseData data) {
				
				String json=data.getJson();
				try {
					// This return still passes through the finally block, so an empty reply to a
					// load-more also steps currentPage back.
					if(json==null||"".equals(json)||"null".equals(json)){
						if(dialog.isShowing()){dialog.dismiss();}
						return;
					}
					
					JSONObject jso = new JSONObject(json);
					int status = jso.getInt("status");
					if(status==1){
						JSONArray jsonArray = jso.getJSONArray("data");
						int len = jsonArray.length();
						// Page 1 replaces the list. A page shorter than pageSize ends paging: with
						// pageSize 10, a reply of 7 items turns hasMore off, while exactly 10
						// leaves it on until a later page comes back short.
						if (currentPage == 1) {
							list.clear();
							listView.setHasMore(true);
						}
						if (len < pageSize) {
							listView.setHasMore(false);
						}
						// Each field is read strictly. A missing key throws JSONException, the
						// remaining items are skipped, and only the finally block runs.
						for (int i = 0; i < len; i++) {
							
							
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							int depotid=jsonObject.getInt("depotid");
							String depotname=jsonObject.getString("depotname");
							String depotcapacity=jsonObject.getString("depotcapacity");
							String depotphonenum=jsonObject.getString("depotphonenum");
							String depotaddress=jsonObject.getString("depotaddress");
							String depotlng = jsonObject.getString("depotlng");
		                    String depotlat = jsonObject.getString("depotlat");
		                    String depotcontacts = jsonObject.getString("depotcontacts");
		                    String depotgoods = jsonObject.getString("depotgoods");
		                    int depotisdel = jsonObject.getInt("depotisdel");
		                    String areaid = jsonObject.getString("areaid");
		                    int commemtnum = jsonObject.getInt("commemtnum");
		                    int iscollect = jsonObject.getInt("iscollect");
		                    int iscomment = jsonObject.getInt("iscomment");
		                    String distance = jsonObject.getString("distance"); 
							
		                    DepotModle depot= new DepotModle(depotid,depotname,depotcapacity,depotphonenum,depotaddress,depotlng,depotlat,depotcontacts,depotgoods,depotisdel,areaid,commemtnum,iscollect,distance,iscomment);
		                    
							list.add(depot);
						}
						// An empty result hides the list and shows rlRefresh, which is the only
						// way an empty page 1 is shown.
						if(list.size()<=0){
							swipeRefresh.setVisibility(View.GONE);
							rlRefresh.setVisibility(View.VISIBLE);
						}else{
							swipeRefresh.setVisibility(View.VISIBLE);
							rlRefresh.setVisibility(View.GONE);
						}
						
						adapter.notifyDataSetChanged();
						// The flags are cleared here on success, so the finally block below
						// neither closes the spinners twice nor steps currentPage back.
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
				}finally{
					if(dialog.isShowing()){dialog.dismiss();}
					// A request that failed stops the spinners, and the next load-more asks for
					// the same page again.
					if (isRefreshing) {
						isRefreshing = false;
						swipeRefresh.setRefreshing(false);
					}
					if (isLoadMore) {
						isLoadMore = false;
						currentPage--;
						listView.onLoadComplete(true);
					}
				}
			}
		});
	}
	  /**
	  * refreshData
	  *  刷新页面数据
	  * @param str：areaId
	  */
	@Subscriber(tag=TAG_EVENTBUS)
	public void refreshData(String str){
		
		// The event payload becomes the new areaId and the filter switches to TYPE_ADDRESS,
		// starting again from page 1.
		areaId=str;
		currentPage=1;
		type = TYPE_ADDRESS;
		getData();
	}
	
	@Subscriber(tag="updateDataOnComment")
    public void updateDataOnComment(int i){
		// Reloads page 1 with whatever filter is current, so counts such as comment numbers are
		// refreshed.
		currentPage=1;
		getData();
	}
	
	@Subscriber(tag=TAG_UPDATE_DATA_ON)
	public void updateDataOn(int i){
		
		// Like updateDataOnComment, but also resets the filter to TYPE_ALL.
		currentPage=1;
		type = TYPE_ALL;
		getData();
	}
	
	class MyAdapter extends BaseAdapter implements OnClickListener{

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
		public View getView(int position, View v, ViewGroup parent) {
			// Row views are recycled: the holder made on first inflation is kept in the view's tag
			// and reused.
			ViewHolder holder = null;
			if (v == null) {
				v = inflater.inflate(R.layout.warehouse_list_item, parent,false);
				holder = new ViewHolder(v);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			DepotModle modle = list.get(position);
			String depotname=modle.getDepotname();
			String depotcapacity=modle.getDepotcapacity();
			final String depotphonenum=modle.getDepotphonenum();
			String depotgoods=modle.getDepotgoods();
			String depotcontact=modle.getDepotcontacts();
			String depotaddress=modle.getDepotaddress();
			String distance=modle.getDistance();
			int summary=modle.getCommemtnum();
			int shoucang_flag=modle.getIscollect();
			int pingjia_flag=modle.getIscomment();
		
			// The server's "null" string is treated like a missing value, shown as empty text.
			holder.title.setText(depotname==null||"null".equals(depotname)?"":depotname);
			if(distance!=null&&!"null".equals(distance)&&!"".equals(distance)){
				// The distance is divided by 1000 and shown in km. For example, "12345" becomes
				// 12.345, which the pattern formats as "12km".
				double temp=Double.parseDouble(distance)/1000.000;
				String filesize=df.format(temp);
				holder.distance.setText(filesize+"km");
			}else{
				holder.distance.setText("");
			}
			holder.storage_capacity.setText(depotcapacity==null||"null".equals(depotcapacity)?"":depotcapacity);
			holder.phone.setText(depotphonenum==null||"null".equals(depotphonenum)?"":depotphonenum);
			holder.desc.setText(depotgoods==null||"null".equals(depotgoods)?"":depotgoods);
			holder.contact.setText(depotcontact==null||"null".equals(depotcontact)?"":depotcontact);
			holder.address.setText(depotaddress==null||"null".equals(depotaddress)?"":depotaddress);
			
			// Selection state mirrors the model's iscollect, so a recycled row shows this depot's
			// state, not the previous one's.
			if(shoucang_flag==1){
				holder.shoucang.setSelected(true);
			}else{
				holder.shoucang.setSelected(false);
			}
			
			// A new listener on each bind captures this row's phone number for the call dialog.
			holder.linphone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CallDialog dialog=new CallDialog(context,depotphonenum==null||"null".equals(depotphonenum)?"":depotphonenum);
					dialog.showDialog();
				}
			});
			
			holder.sum_pinglun.setText(summary+"");
			//默认未评论
			if(pingjia_flag==1){
				holder.pinglun.setSelected(true);
			}else{
				holder.pinglun.setSelected(false);
			}
			// All five action views share MyAdapter.onClick, which finds the row through the
			// position stored in each view's tag.
			holder.desc_lin.setOnClickListener(this);
			holder.address_lin.setOnClickListener(this);
			holder.pinglun.setOnClickListener(this);
			holder.shoucang.setOnClickListener(this);
			holder.tihuo.setOnClickListener(this);
			
			holder.desc_lin.setTag(position);
			holder.address_lin.setTag(position);
			holder.pinglun.setTag(position);
			holder.shoucang.setTag(position);
			holder.tihuo.setTag(position);
			
			
			return v;
		}

		@Override
		public void onClick(View v) {
			// This is the position set in getView. It indexes list as it is at click time.
			int p = (Integer) v.getTag();
			final DepotModle modle = list.get(p);
			final int depotid = modle.getDepotid();
			final String depotname=modle.getDepotname();
			
			switch (v.getId()) {
			case R.id.desc_lin:
				
				String depotgoods=modle.getDepotgoods();
				descdialog.setText(depotgoods);
				descdialog.show();
				break;

			case R.id.address_lin:
				
				String depotlat=modle.getDepotlat();
				String depotlng=modle.getDepotlng();
				String depotaddress=modle.getDepotaddress();
				
				//加入服务器得到的数据为空的情况
				
				String address=depotaddress==null||"null".equals(depotaddress)?"":depotaddress;
				
				Intent i=new Intent(context,BaiDuMap.class);
				i.putExtra("weidu", depotlat);
				i.putExtra("jingdu", depotlng);
				i.putExtra("address", address);
				startActivity(i);
				
				break;
			case R.id.pinglun:
				startActivity(new Intent(context,CommenActivity.class).putExtra("depotId", depotid).putExtra("depotname", depotname).putExtra("userIscert", userIscert));
				
				break;
			case R.id.shoucang:
				
				// The selected state stands for "collected". Collecting selects the view and
				// blocks clicks before the request starts, and unCollection does the same inside
				// itself, so a second tap cannot send a duplicate request.
				if(checkLogin()){
					boolean isSelect=v.isSelected();
					if(isSelect){
						unCollection(depotid, v, modle);
					}else{
						v.setSelected(true);
						v.setClickable(false);
						collection(depotid, depotname, v,modle); 
						
					}
				}
				
				break;
			case R.id.tihuo:
				
				String depotcapacity=modle.getDepotcapacity();
				
				// Because && short-circuits, isCert runs only for logged-in users. Each check
				// shows its own dialog when it fails.
				if(checkLogin()&&isCert()){
					startActivity(new Intent(context,PickUpGoodsActivity.class).putExtra("depotId", depotid).putExtra("depotname", depotname)
																			   .putExtra("depotcapacity", depotcapacity));
				}
				
				break;

			default:
				break;
			}
			
		}
		
	}
	
	/**
	 * 
	  * collection 添加至我的收藏
	 */
	protected void collection(int depotid,String depotname,final View v,final DepotModle modle){ 
		// Sends the collect request with the row's depot id and name. The view stays selected only
		// when status is 1, in which case the model is updated too so later rebinds keep the
		// state. An empty reply or another status puts the view back, and clicks are allowed again
		// after parsing, even if parsing throws.
		String url = "http://203.0.113.1:80/emianbao/mbcollect/auth/collect.json";
		HashMap<String, String> params = new HashMap<String, String>();
		String token = ((MainActivity) context).myApp.getUserTicket();
		
		params.put("token", token);
		params.put("DepotId", depotid+"");
		params.put("Content",depotname);
		RemoteDataHandler.asyncPost(url,params,context,false,new Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json=data.getJson();
				if(json==null||"".equals(json)||"null".equals(json)){
					v.setSelected(false);
					v.setClickable(true);
					return;
				}
				try {
					JSONObject jso = new JSONObject(json);
					int status = jso.getInt("status");
					String msg=jso.getString("message");
					Log.d(TAG, "取消收藏  msg : " +msg);
					if(status==1){
						modle.setIscollect(1);
						CommonUtils.showToast(context, "收藏成功");
						
					}else{
						v.setSelected(false);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				v.setClickable(true);
			}
		});
	}
	/**
	 * 
	  * unCollection 取消收藏
	  * @param depotid 仓库编号
	  * @param v 点击的View对象
	 */
	protected void unCollection(int depotid,final View v,final DepotModle modle){
		String url = "http://203.0.113.1:80/emianbao/mbcollect/auth/celcollect.json";
		HashMap<String, String> params = new HashMap<String, String>();
		String token = ((MainActivity) context).myApp.getUserTicket();
		// The view is unselected before the request is answered. An empty reply or a status other
		// than 1 selects it again, and status 1 sets the model's iscollect to 0.
		v.setSelected(false);
		v.setClickable(false);
		params.put("token", token);
		params.put("DepotId", depotid+"");
		RemoteDataHandler.asyncPost(url,params,context,false,new Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json=data.getJson();
				if(json==null||"".equals(json)||"null".equals(json)){
					v.setSelected(true);
					v.setClickable(true);
					return;
				}
				try {
					JSONObject jso = new JSONObject(json);
					int status = jso.getInt("status");
					String msg=jso.getString("message");
					Log.d(TAG, "取消收藏  msg : " +msg);
					if(status==1){
						modle.setIscollect(0);
						CommonUtils.showToast(context, "已取消收藏");
					}else{
						v.setSelected(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				v.setClickable(true);
			}
		});
	}
	
	
	class ViewHolder {
		/**
		 * Row view references, filled by ViewUtils.inject from the ids in warehouse_list_item.
		 */
		@ViewInject(R.id.title) TextView title;
		@ViewInject(R.id.distance) TextView distance;
		@ViewInject(R.id.storage_capacity) TextView storage_capacity;
		@ViewInject(R.id.phone) TextView phone;
		@ViewInject(R.id.desc) TextView desc;
		@ViewInject(R.id.contact) TextView contact;
		@ViewInject(R.id.address) TextView address;
		
		@ViewInject (R.id.desc_tv) TextView desc_tv;
		@ViewInject (R.id.sum_pinglun) TextView sum_pinglun;
		@ViewInject (R.id.desc_lin) LinearLayout desc_lin;
		@ViewInject (R.id.address_lin) LinearLayout address_lin;
		@ViewInject (R.id.pinglun) LinearLayout pinglun;
		@ViewInject (R.id.shoucang) LinearLayout shoucang;
		
		@ViewInject (R.id.tihuo) Button tihuo;
		
		@ViewInject (R.id.phone_lin) LinearLayout linphone;
		View v;
		
		public ViewHolder(View v) {
			this.v = v;
			ViewUtils.inject(this, v);
		}
	}
	
	 @Override
     public void onDestroy() {
       super.onDestroy();
       // Balances the register call in onCreateView, so events are no longer delivered once the
       // fragment is destroyed.
       EventBus.getDefault().unregister(this);
     }
     
     
     private boolean isCert(){
 		// Returns false and offers a button to CompileActivity only when userIscert is "3". Every
 		// other value, including "" before loadCert answers, lets the action go on.
 		if (userIscert.equals("3")) {   //3：审核未通过
 			final CallDialog dialog = new CallDialog(context, "");
 			dialog.setTitle("资质审核未通过，重新审核");
 			dialog.setOkText("确定");
 			dialog.setNegativeButtonListener(new OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					startActivity(new Intent(context, CompileActivity.class));
 					dialog.dismissDialog();

 				}
 			});
 			dialog.showDialog();
 			return false;
 		}
 		return true;
 	}
     
     /**
      * 
       * checkLogin 验证是否已登录
       * @return
      */
     private boolean checkLogin(){
    	 MyApp app=((MainActivity)context).myApp;
    	 // The ticket counts as missing when it is null, the string "null" or empty. In that case
    	 // a dialog offers LoginActivity and the caller's action is skipped.
    	 if(app.getUserTicket() == null || app.getUserTicket().equals("null")
					|| app.getUserTicket().equals("")){
    		 final CallDialog dialog=new CallDialog(context, "");
	    	 dialog.setTitle(R.string.dialog_login);
	    	 dialog.setOkText("确定");
	    	 dialog.setNegativeButtonListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context,LoginActivity.class));
					dialog.dismissDialog();
					
				}
			});
	 		dialog.showDialog();
    		 return false;
    	 }
    	 return true;
     }
     
     @Override
     public void onResume() {
    	 super.onResume();
    	 // The certification status is reloaded each time the fragment resumes, so a status
    	 // changed on another screen is picked up before the next pick-up attempt.
    	 loadCert(1);
     }
    

	@Subscriber(tag=TAG)
	private void checkNetWork(int i){
		// Receives posts tagged "WarehouseFragment". Without a connection it shows rlNoNet, and
		// tapping it opens the system wireless settings.
		boolean isNetWork=SystemHelper.isConnected(context);
		if(!isNetWork){
			rlNoNet.setVisibility(View.VISIBLE);
			rlNoNet.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					// Above API level 10 the standard settings action is used. Older versions name
					// the settings component explicitly.
					if ( Build.VERSION.SDK_INT > 10 ) {
						intent = new Intent( Settings.ACTION_WIRELESS_SETTINGS );
					} else {
						intent = new Intent();
						ComponentName component = new ComponentName( "com.android.settings" ,
								"com.android.settings.WirelessSettings" );
						intent.setComponent(component);
						intent.setAction("android.intent.action.VIEW");
					}
					context.startActivity(intent);
				}
			});
		}else {
			rlNoNet.setVisibility(View.GONE);
			rlNoNet.setOnClickListener(null);
			// Once connected, the list is loaded only on the first such check. Later checks just
			// hide the offline banner.
			if(firstVisit){
				getData();
				firstVisit=false;
			}
			
		}
	}
}
