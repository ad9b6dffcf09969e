/*
 * Builds a search-filter screen. After the layout is set and the views are injected, it posts one
 * request, and the response fills the option lists for originPlace, strength, maValue, length and
 * three areaTree levels; the evaluation-type options are fixed in code instead. All filter rows
 * share one popup and one adapter. A tap copies that row's options into typeList, shows the popup
 * under the row and switches its arrow icon. Picking an item writes the text back into that row's
 * TextView and calls refreshData. Dismissing the popup resets every arrow icon.
 */
package com.ixnetix.emianbao.seek;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.adapter.AbstractSpineAdapter;
import com.ixnetix.emianbao.adapter.CustemObject;
import com.ixnetix.emianbao.adapter.CustemSpinerAdapter;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;
import com.renlavex.widget.RoundImageView;
import com.renlavex.widget.SpinePopWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuestAssessActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener {

	@ViewInject(R.id.activity_guest_orders_type1_layout)
	RelativeLayout mType1;
	@ViewInject(R.id.activity_guest_orders_text1_tv)
	TextView mText1_tv;
	/**
	 * One adapter and one popup serve all eight filter rows; initPopupWindowData reloads them
	 * before each show.
	 */
	private CustemSpinerAdapter custemSpinerAdapter;
	private SpinePopWindow mSpinerPopWindow;
	/** 类型列表 */
	private List<CustemObject> typeList = new ArrayList<CustemObject>();

	
	@ViewInject(R.id.topTitle)
	MyTitleLayout topTitle;
	

	@ViewInject(R.id.start)
	EditText start ;
	@ViewInject(R.id.end)
	EditText end ;
	@ViewInject(R.id.number_text)
	EditText numberEd;
	
	@ViewInject(R.id.seek)
	Button seek ;
	
	@ViewInject(R.id.empty)
	Button empty ;
	

	@ViewInject(R.id.yield_text)
	TextView yieldTe ;
	@ViewInject(R.id.seek_yield)
	RelativeLayout yieldAll ;
	
	@ViewInject(R.id.area_text1)
	TextView areaTe ;
	@ViewInject(R.id.seek_area1)
	RelativeLayout areaAll ;
	
	@ViewInject(R.id.area_text2)
	TextView areaTeTo ;
	@ViewInject(R.id.seek_area2)
	RelativeLayout areaAllTo ;
	
	@ViewInject(R.id.area_text3)
	TextView areaTeThree ;
	@ViewInject(R.id.seek_area3)
	RelativeLayout areaAllThree ;
	
	
	@ViewInject(R.id.length_text)
	TextView lengthTe ;
	@ViewInject(R.id.seek_length)
	RelativeLayout lengthAll ;
	
	@ViewInject(R.id.value_text)
	TextView valueTe ;
	@ViewInject(R.id.seek_value)
	RelativeLayout valueAll ;
	

	@ViewInject(R.id.force_text)
	TextView forceTe ;
	@ViewInject(R.id.seek_force)
	RelativeLayout forceAll ;
	
	@ViewInject(R.id.seek_1)
	ImageView seek1 ;
	@ViewInject(R.id.seek_2)
	ImageView seek2 ;
	@ViewInject(R.id.seek_3)
	ImageView seek3 ;
	@ViewInject(R.id.seek_3_2)
	ImageView seek3To ;
	@ViewInject(R.id.seek_3_3)
	ImageView seek3Three ;
	@ViewInject(R.id.seek_4)
	ImageView seek4 ;
	@ViewInject(R.id.seek_5)
	ImageView seek5 ;
	@ViewInject(R.id.seek_6)
	ImageView seek6 ;
	
	
	
	private MyProcessDialog  dialog;
	/** 评价类型 */
	private String mTypeString1 = "0";
	private String mTypeString3 = "1";
	/** 是否正在加载 */
	private boolean isLoading = false;
	/** 是否正在刷新 */
	private boolean isRefreshing = false;
	/** 处理器 */
	private Handler handler = new Handler();

	/**
	 * Static, so every instance of this activity shares one array; the adapter's constructor
	 * parameter of the same name shadows it there.
	 */
	public static JSONArray jsonArrays = new JSONArray();
	
	private List<String> textList= new ArrayList<String>();
	/**
	 * These lists stay empty until initData's response is parsed, so opening a row before then
	 * shows an empty dropdown.
	 */
	private List<String> yieldList= new ArrayList<String>();
	private List<String> areaList= new ArrayList<String>();
	private List<String> areaToList= new ArrayList<String>();
	private List<String> areaThreeList= new ArrayList<String>();
	
	private List<String> lengtList= new ArrayList<String>();
	private List<String> valueList= new ArrayList<String>();
	private List<String> forceList= new ArrayList<String>();
	

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_guest_assess);
		 
		 // Must run before initView and initOnClick, because the @ViewInject fields stay null
		 // until injection binds them to the layout set just above.
		 ViewUtils.inject(this);
		 initView();
		 
		 // Comes after initView because it registers the dismiss listener on mSpinerPopWindow,
		 // which initView creates.
		 initOnClick();
		 initData();
	}
	private void initView() {
		topTitle.setTitle("详细检索");
		topTitle.setRightTextVisible(false);
		custemSpinerAdapter = new CustemSpinerAdapter(this);
		mSpinerPopWindow = new SpinePopWindow(this);
		// 评价类型, the texts refreshData maps to their codes
		textList.addAll(Arrays.asList("全部", "好评", "差评"));
		 dialog = new MyProcessDialog(this);
 
	}
	
	
	
	/**
	 * Posts a request with no parameters and, in the callback, appends each dictionary's display
	 * texts to its row's list; only the descriptions are kept, not ids or min/max values.
	 */
	private void initData() {
		String url = "http://203.0.113.10:80/emianbao/que/condiction.json";
		HashMap<String, String> params = new HashMap<String, String>();
		RemoteDataHandler.asyncPost(url, params, this, true,new RemoteDataHandler.Callback() {
			
			@Override
			@SuppressLint("ShowToast")
			public void dataLoaded(ResponseData data) {
				 // Dismissed first, so the dialog closes whatever the response contains.
				 dialog.dismiss();
				
				String json = data.getJson();

				// With a null or empty body, nothing is parsed and all option lists stay as they
				// were.
				if (json != null && !"".equals(json)) {
					// 取数据
					try {
						JSONObject obj = new JSONObject(json);
						String status = obj.getString("status");
						// Only status "1" is parsed. A missing key or wrong type anywhere below
						// throws and jumps to the catch, so lists filled before that point keep
						// their entries while later ones stay empty; the order originPlace,
						// strength, maValue, length, areaTree decides which lists survive.
						if(status.equals("1")){
							
							JSONObject dataObject=obj.getJSONObject("data");
							
							
							//原产地
							JSONArray originPlace=dataObject.getJSONArray("originPlace");
							if(originPlace.length()!=0){
								for(int i=0;i<originPlace.length();i++){
									String originpalcename=originPlace.getJSONObject(i).getString("originpalcename");
									yieldList.add(originpalcename);
									
									
								}
								
							 
								
								
							}
							//强度等级字典
							JSONArray strength=dataObject.getJSONArray("strength");
							if(strength.length()!=0){
								
								for(int i=0;i<strength.length();i++){
									String strengthdesc=strength.getJSONObject(i).getString("strengthdesc");
									forceList.add(strengthdesc);
									
								}
								
								
							}
							//平均最大强度等级
							JSONArray maValue=dataObject.getJSONArray("maValue");
							
							if(maValue.length()!=0){
								for(int i=0;i<maValue.length();i++){
									String mavaluedesc=maValue.getJSONObject(i).getString("mavaluedesc");
									
									String mavaluemin=maValue.getJSONObject(i).getString("mavaluemin");
									String mavaluemax=maValue.getJSONObject(i).getString("mavaluemax");
									valueList.add(mavaluedesc);
								}
								
							}
							//长度等级
							JSONArray length=dataObject.getJSONArray("length");
							if(length.length()!=0){
								for(int i=0;i<length.length();i++){
									
									String lengthdesc=length.getJSONObject(i).getString("lengthdesc");
									String lengthmin=length.getJSONObject(i).getString("lengthmin");
									String lengthmax=length.getJSONObject(i).getString("lengthmax");
									lengtList.add(lengthdesc);
								}
								
							}
							//区域树
							JSONArray areaTree=dataObject.getJSONArray("areaTree");
							// Flattens the tree by depth, ignoring parents. For example, two top
							// areas with 3 and 2 children give areaList 2 entries and areaToList
							// 5, and any grandchildren of either go into the single areaThreeList.
							if(areaTree.length()!=0){
								for(int i=0;i<areaTree.length();i++){
									
									String areaName=areaTree.getJSONObject(i).getString("areaName");
									String areaId=areaTree.getJSONObject(i).getString("areaId");
									
									
									
									areaList.add(areaName);
									// org.json's getString turns a JSON null into the text "null",
									// so a null children value is skipped here, while a missing
									// children key throws.
									if(!areaTree.getJSONObject(i).getString("children").equals("null")){
										JSONArray children=areaTree.getJSONObject(i).getJSONArray("children");
										if(children.length()!=0){
											
											for(int j=0;j<children.length();j++){
												
												String areaNameTo=children.getJSONObject(j).getString("areaName");
												String areaIdTo=children.getJSONObject(j).getString("areaId");
												areaToList.add(areaNameTo);
												
												if(!children.getJSONObject(j).getString("children").equals("null")){
													
													JSONArray childrenThree=children.getJSONObject(j).getJSONArray("children");
													
													if(childrenThree.length()!=0){
														
														for(int f=0;f<childrenThree.length();f++){
															
															
															String areaNameThree=childrenThree.getJSONObject(f).getString("areaName");
															String areaIdThree=childrenThree.getJSONObject(f).getString("areaId");
															areaThreeList.add(areaNameThree);
														}
													}
													
												}
												
											}
										}
										
									}
								}
								
							}
							
							
							
						}
					} catch (Exception e) {
					}
				}
				 
				
			}
			
			
		});
		
		
	}
	
	
	
	
	/** 初始化响应函数 */
	private void initOnClick() {
		mType1.setOnClickListener(this);
		yieldAll.setOnClickListener(this);
		areaAll.setOnClickListener(this);
		areaAllTo.setOnClickListener(this);
		areaAllThree.setOnClickListener(this);
		lengthAll.setOnClickListener(this);
		valueAll.setOnClickListener(this);
		forceAll.setOnClickListener(this);
		
		
		seek.setOnClickListener(this);
		empty.setOnClickListener(this);
		
		// The popup does not report which row opened it, so onDismiss resets every arrow.
		mSpinerPopWindow.setOnDismissListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each case loads the row's list before showing the popup, because the shared adapter
		// still holds the last row's options until initPopupWindowData replaces them.
		switch (v.getId()) {
		case R.id.activity_guest_orders_type1_layout:
			initPopupWindowData(mText1_tv,textList);
			showSpinWindow(mType1);
			seek1.setImageResource(R.drawable.select_show);
			break;
			
			
			
			
		case R.id.seek_yield:
			initPopupWindowData(yieldTe,yieldList);
			showSpinWindow(yieldAll);
			seek2.setImageResource(R.drawable.select_show);
			break;
			
			
			
		case R.id.seek_area1:
			initPopupWindowData(areaTe,areaList);
			showSpinWindow(areaAll);
			seek3.setImageResource(R.drawable.select_show);
			break;
			
			
		case R.id.seek_area2:
			initPopupWindowData(areaTeTo,areaToList);
			showSpinWindow(areaAllTo);
			seek3To.setImageResource(R.drawable.select_show);
			break;
			
		case R.id.seek_area3:
			initPopupWindowData(areaTeThree,areaThreeList);
			showSpinWindow(areaAllThree);
			seek3Three.setImageResource(R.drawable.select_show);
			break;
			
		case R.id.seek_length:
			initPopupWindowData(lengthTe,lengtList);
			showSpinWindow(lengthAll);
			seek4.setImageResource(R.drawable.select_show);
			break;
			
		case R.id.seek_value:
			initPopupWindowData(valueTe,valueList);
			showSpinWindow(valueAll);
			seek5.setImageResource(R.drawable.select_show);
			break;
			
		case R.id.seek_force:
			initPopupWindowData(forceTe,forceList);
			showSpinWindow(forceAll);
			seek6.setImageResource(R.drawable.select_show);
			break;

		default:
			break;
		}

	}
	
	
	
	/** 显示popup下拉菜单 */
	private void showSpinWindow(RelativeLayout type) {
		Log.e("", "showSpinWindow");
		mSpinerPopWindow.showAsDropDown(type);
		// Closes the soft keyboard, using numberEd's window token, so it does not stay open over
		// the dropdown.
		InputMethodManager imms = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE); 
		if(imms.isActive()){ 
             imms.hideSoftInputFromWindow(numberEd.getWindowToken(),0); 
		} 
		
	}

	/**
	 * 初始化popup下拉菜单数据
	 * 
	 * @param mText
	 *            显示所选项的文本控件
	 * @param textList2
	 *            下拉选项
	 */
	private void initPopupWindowData(final TextView mText,List<String> textList2) {
		// Cleared and rebuilt on every open because typeList is shared and the selection listener
		// below indexes into it.
		typeList.clear();
		
		for (int i = 0; i < textList2.size(); i++) {
			CustemObject object = new CustemObject();
			object.data =textList2.get(i);
			typeList.add(object);
		}
		 
		// Passes the row's current text together with the fresh list.
		custemSpinerAdapter.refreshData(typeList, 0,mText.getText().toString());
		mSpinerPopWindow.setAdatper(custemSpinerAdapter);
		// Replaced on every open; the captured mText makes a pick write into the row that was
		// opened, not the one opened previously.
		mSpinerPopWindow.setItemListener(new AbstractSpineAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				if (pos >= 0 && pos <= typeList.size()) {
					CustemObject value = typeList.get(pos);
					 
					mText.setText(value.toString());
					// refreshData reads only mText1_tv, so picks in the other rows leave
					// mTypeString1 as it was.
					refreshData();
				}
			}
		});
	}

	@Override
	public void onDismiss() {
		seek1.setImageResource(R.drawable.select_down);
		seek3To.setImageResource(R.drawable.select_down);
		seek3Three.setImageResource(R.drawable.select_down);
		seek2.setImageResource(R.drawable.select_down);
		seek3.setImageResource(R.drawable.select_down);
		seek4.setImageResource(R.drawable.select_down);
		seek5.setImageResource(R.drawable.select_down);
		seek6.setImageResource(R.drawable.select_down);
	}
 
	
	
	

	/** 根据所选文字更新评价类型 */
	private void refreshData() {
		// Maps the first row's text to its code: the three textList entries give "0", "1" and "2"
		// in order. Any other text matches none of the checks and keeps the previous value.
		String textString1 = mText1_tv.getText().toString();
		if (textString1.equals("全部")) {
			mTypeString1 = "0";
		}
		if (textString1.equals("好评")) {
			mTypeString1 = "1";
		}
		if (textString1.equals("差评")) {
			mTypeString1 = "2";
		}
		
	}
 
	/** 历史订单列表的适配器 */
	public class GuestOrdersAdapter extends BaseAdapter {

		/** 上下文 */
		private Context context;
		private JSONArray jsons;
	
		 /** 异步下载图片 */
	    private DisplayImageOptions options;
	    /** 图片动画监听 */
	    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		
		
		/**
		 * Builds the image options once per adapter: a loading drawable while fetching, the
		 * launcher icon on an empty URI or a failure, and caching in memory and on disk.
		 */
		public GuestOrdersAdapter(Context context,JSONArray jsonArrays) {

			super();
			this.context = context;
			this.jsons=jsonArrays;
			options=new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.loading) // 设置图片在下载期间显示的图片
					.showImageForEmptyUri(R.drawable.ic_launcher)// 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.drawable.ic_launcher)  // 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，切变）
					.build();
		
		}

		@Override
		public int getCount() {

			// A null array counts as zero rows.
			return jsons != null ? jsons.length() : 0;
		}

		@Override
		public Object getItem(int position) {

			// Returns null for every position, so no item object is available through this method.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates item_my_order only when no row is recycled and stores the holder in the
			// row's tag, so a recycled row returns the same holder.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_my_order, parent, false);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			 
			return convertView;
		}

	}

	
	
	
	/** 数据缓存类 */
	static class ViewHolder {
		/**
		 * Per-row view slots kept in the row's tag by getView.
		 */
		RoundImageView user_portrait;
		TextView username;
		TextView context;
		TextView time;
		LinearLayout item_layout;
		ImageView is_good_no;
		TextView orderDate;
		TextView carType;
	}

}
