/*
 * Builds a detailed search form whose option lists come from a server response fetched at startup:
 * a grade grid, several single-choice drop-downs and free-text fields, all sent to SeekResult on
 * search. Every drop-down click goes through initPopupWindowData, which loads one string list into
 * the shared popup and installs a listener that writes the picked text and calls refreshData.
 * refreshData turns the displayed texts back into min/max ranges and area ids by matching them
 * against the stored response object. The three area fields form a cascade: picking the first
 * fills the lists of the second and third, and picking a higher level clears the lower ones.
 */
package com.ixnetix.emianbao.seek;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;
import com.renlavex.widget.SpinePopWindow;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细检索
 */
public class MinuteSeekActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener{

	/**
	 * Fields marked ViewInject are bound by ViewUtils.inject in onCreate and are null before that
	 * call.
	 */
	@ViewInject(R.id.topTitle)
	MyTitleLayout topTitle;

	@ViewInject(R.id.activity_guest_orders_text1_tv)
	TextView mText1_tv;

	@ViewInject(R.id.activity_guest_orders_type1_layout)
	RelativeLayout mType1;

	@ViewInject(R.id.seek_1)
	ImageView seek1;//下拉图标

	@ViewInject(R.id.grade_gridview)
	GridView gradeView;//grade标签	

	@ViewInject(R.id.seek_yield)//产地	
	RelativeLayout yieldAll;
	@ViewInject(R.id.yield_text)//产地选择
	TextView yieldTe;
	@ViewInject(R.id.seek_2)//下拉图标
	ImageView seek2;

	@ViewInject(R.id.seek_area1)//区域	
	RelativeLayout areaAll;
	@ViewInject(R.id.area_text1)//区域选择
	TextView areaTe;
	@ViewInject(R.id.seek_3)//下拉图标
	ImageView seek3;

	/**
	 * The second and third area levels get no options from the initial load; refreshData fills
	 * their lists from the children of the chosen first-level area.
	 */
	@ViewInject(R.id.seek_area2)//区域	
	RelativeLayout areaAllTo;
	@ViewInject(R.id.area_text2)//区域选择
	TextView areaTeTo;
	@ViewInject(R.id.seek_3_2)//下拉图标
	ImageView seek3To;

	@ViewInject(R.id.seek_area3)//区域	
	RelativeLayout areaAllThree;
	@ViewInject(R.id.area_text3)//区域选择
	TextView areaTeThree;
	@ViewInject(R.id.seek_3_3)//下拉图标
	ImageView seek3Three;

	@ViewInject(R.id.seek_length)//拉伸率
	RelativeLayout lengthAll;
	@ViewInject(R.id.length_text)//拉伸率选择
	TextView lengthTe;
	@ViewInject(R.id.seek_4)//下拉图标
	ImageView seek4;

	@ViewInject(R.id.seek_value)//ma值
	RelativeLayout valueAll;
	@ViewInject(R.id.value_text)//MA选择
	TextView valueTe;
	@ViewInject(R.id.seek_5)//下拉图标
	ImageView seek5;

	@ViewInject(R.id.seek_force)//抗拉力
	RelativeLayout forceAll;
	@ViewInject(R.id.force_text)//抗拉力选择
	TextView forceTe;
	@ViewInject(R.id.seek_6)//下拉图标
	ImageView seek6;

	@ViewInject(R.id.start)
	EditText start;
	@ViewInject(R.id.end)
	EditText end;
	@ViewInject(R.id.number_text)//批号
	EditText numberEd;
	@ViewInject(R.id.empty)
	Button empty;//清空
	@ViewInject(R.id.seek)
	Button seek;//检索

	/**
	 * One adapter and one popup serve every drop-down, so the popup always shows the list loaded
	 * by the most recent click.
	 */
	private CustemSpinerAdapter custemSpinerAdapter;
	private SpinePopWindow mSpinerPopWindow;
	/**
	 * The list currently bound to the popup; the selection listener indexes into it by the picked
	 * position.
	 */
	private List<CustemObject> typeList = new ArrayList<CustemObject>();
	private List<String> yieldList = new ArrayList<String>();//生产地
	private List<String> areaList = new ArrayList<String>();//区域
	private List<String> areaToList = new ArrayList<String>();
	private List<String> areaThreeList = new ArrayList<String>();
	private List<String> lengtList = new ArrayList<String>();//拉伸率
	private List<String> valueList = new ArrayList<String>();//MA值
	private List<String> forceList = new ArrayList<String>();//抗拉力
	private List<String> annualList = new ArrayList<String>();//年度

	private MyProcessDialog dialog;
	private JSONObject dataObject;
	private VehicleAdapter adapter;
	/**
	 * Index of the highlighted grade cell, -1 meaning none; VehicleAdapter colours the cell whose
	 * position equals it.
	 */
	private int lastPosition=-1;
	/**
	 * Static, so it is shared by every instance of this screen; each successful load replaces it
	 * before copying the grade entries in.
	 */
	public static JSONArray jsonArrays = new JSONArray();
	/**
	 * Second-level array of the last matched first-level area, kept so a later second-level pick
	 * can resolve its id from it.
	 */
	private JSONArray children;
	/**
	 * Values sent to SeekResult that are derived from picks rather than read from the fields; an
	 * empty string means nothing chosen.
	 */
	private String gradeserie="";//grade值
	private String mavaluemin="";
	private String mavaluemax="";
	private String lengthmin="";
	private String lengthmax="";
	private String areaId="";
	private String areaIdTo="";
	private String areaIdThree="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: inject binds the views initView uses, and initView creates the popup that
		// initOnClick attaches the dismiss listener to.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guest_assess);
		ViewUtils.inject(this);
		initView();
		initOnClick();
		initData();
	}

	private void initView() {
		topTitle.setTitle("详细检索");
		topTitle.setRightTextVisible(false);
		custemSpinerAdapter = new CustemSpinerAdapter(this);
		mSpinerPopWindow = new SpinePopWindow(this);
		dialog = new MyProcessDialog(this);
	}

	private void initData() {
		// The dialog is dismissed at the end of the callback whether the response parses or not.
		dialog.show();
		String url = "http://203.0.113.10:80/emianbao/que/condiction.json";
		HashMap<String, String> params = new HashMap<String, String>();
		RemoteDataHandler.asyncPost(url, params, this, true, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				// Lists are filled only when the response is non-empty and its status is "1";
				// otherwise every drop-down stays empty.
				if(json!=null && !json.equals("")){
					try {
						JSONObject obj = new JSONObject(json);
						String status = obj.getString("status");
						if(status.equals("1")){//成功
							jsonArrays = new JSONArray();
							dataObject = obj.getJSONObject("data");
							JSONArray grade = dataObject.getJSONArray("grade");
							int gradeL = grade.length();
							for (int i = 0; i < gradeL; i++) {
								jsonArrays.put(grade.get(i));
							}
							adapter = new VehicleAdapter(MinuteSeekActivity.this, jsonArrays);
							gradeView.setAdapter(adapter);

							// Each condition array is reduced to its description strings for the
							// popups; the full objects stay in dataObject so refreshData can later
							// look up the min/max values behind a description. These lists are
							// only appended to here.
							JSONArray originPlace = dataObject.getJSONArray("originPlace");
							int length = originPlace.length();
							if(length!=0){
								for (int i = 0; i < length; i++) {
									String originpalcename = originPlace.getJSONObject(i).getString("originpalcename");
									yieldList.add(originpalcename);
								}
							}

							JSONArray annual = dataObject.getJSONArray("annual");
							int length2 = annual.length();
							if(length2!=0){
								for (int i = 0; i < length2; i++) {
									String annualdesc = annual.getJSONObject(i).getString("annualdesc");
									annualList.add(annualdesc);
								}
							}

							JSONArray strength = dataObject.getJSONArray("strength");
							int length3 = strength.length();
							if(length3!=0){
								for (int i = 0; i < length3; i++) {
									String strengthdesc = strength.getJSONObject(i).getString("strengthdesc");
									forceList.add(strengthdesc);
								}
							}

							JSONArray maValue = dataObject.getJSONArray("maValue");
							int length4 = maValue.length();
							if(length4!=0){
								for (int i = 0; i < length4; i++) {
									String mavaluedesc = maValue.getJSONObject(i).getString("mavaluedesc");
									valueList.add(mavaluedesc);
								}
							}

							JSONArray mlength = dataObject.getJSONArray("length");
							int length5 = mlength.length();
							if(length5!=0){
								for (int i = 0; i < length5; i++) {
									String lengthdesc = mlength.getJSONObject(i).getString("lengthdesc");
									lengtList.add(lengthdesc);
								}
							}

							// Only top-level area names are listed here; deeper levels come from
							// refreshData once a first-level area is picked.
							JSONArray areaTree = dataObject.getJSONArray("areaTree");
							int length6 = areaTree.length();
							if(length6!=0){
								for (int i = 0; i < length6; i++) {
									String areaName = areaTree.getJSONObject(i).getString("areaName");
									areaList.add(areaName);
								}
							}
						}
					} catch (Exception e) {
					}
				}
				dialog.dismiss();
			}
		});

	}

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
		mSpinerPopWindow.setOnDismissListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case loads its list, opens the popup under the tapped row and switches that row's
		// arrow to the open icon; onDismiss resets every arrow. The last argument is the cascade
		// level: 1 for the first area field, 2 for the second, 0 for the rest.
		case R.id.activity_guest_orders_type1_layout://年度
			initPopupWindowData(mText1_tv,annualList,0);
			showSpinWindow(mType1);
			seek1.setImageResource(R.drawable.select_show);
			break;
		case R.id.seek_yield://产地
			initPopupWindowData(yieldTe,yieldList,0);
			showSpinWindow(yieldAll);
			seek2.setImageResource(R.drawable.select_show);
			break;
		case R.id.seek_area1://区域
			initPopupWindowData(areaTe,areaList,1);
			showSpinWindow(areaAll);
			seek3.setImageResource(R.drawable.select_show);
			break;
		case R.id.seek_area2://区域
			initPopupWindowData(areaTeTo,areaToList,2);
			showSpinWindow(areaAllTo);
			seek3To.setImageResource(R.drawable.select_show);
			break;
		case R.id.seek_area3://区域
			initPopupWindowData(areaTeThree,areaThreeList,0);
			showSpinWindow(areaAllThree);
			seek3Three.setImageResource(R.drawable.select_show);
			break;
		case R.id.seek_length://拉伸率
			initPopupWindowData(lengthTe,lengtList,0);
			showSpinWindow(lengthAll);
			seek4.setImageResource(R.drawable.select_show);
			break;
		case R.id.seek_value://MA值
			initPopupWindowData(valueTe,valueList,0);
			showSpinWindow(valueAll);
			seek5.setImageResource(R.drawable.select_show);
			break;
		case R.id.seek_force://抗拉力
			initPopupWindowData(forceTe,forceList,0);
			showSpinWindow(forceAll);
			seek6.setImageResource(R.drawable.select_show);
			break;
		case R.id.empty://清空
			textEmpty("不限");
			break;
		case R.id.seek://检索
			seekSkip();
			break;
		default:
			break;
		}
	}

	/**
	 * 检索跳转
	 */
	private void seekSkip() {
		// Year, origin, strength, batch number and fineness go as the trimmed displayed text,
		// while grade, MA value, length and the three areas go as the values resolved by the grid
		// and refreshData; unset ones are empty strings.
		Intent intent = new Intent(this,SeekResult.class);
		intent.putExtra("mText1_tv", mText1_tv.getText().toString().trim());//年度
		intent.putExtra("yieldTe", yieldTe.getText().toString().trim());//产地
		intent.putExtra("forceTe", forceTe.getText().toString().trim());//抗拉力
		intent.putExtra("numberEd", numberEd.getText().toString().trim());//批号
		intent.putExtra("start", start.getText().toString().trim());//纤度
		intent.putExtra("end", end.getText().toString().trim());
		intent.putExtra("gradeserie", gradeserie);//grade
		intent.putExtra("mavaluemin", mavaluemin);//ma值
		intent.putExtra("mavaluemax", mavaluemax);
		intent.putExtra("lengthmin", lengthmin);//拉伸率
		intent.putExtra("lengthmax", lengthmax);
		intent.putExtra("areaId", areaId);//区域
		intent.putExtra("areaIdTo", areaIdTo);
		intent.putExtra("areaIdThree", areaIdThree);
		startActivity(intent);
	}

	private void textEmpty(String string) {
		// Both the displayed texts and the derived values are reset, so a following search does
		// not send ranges or ids from earlier picks.
		mText1_tv.setText("");
		yieldTe.setText("");
		areaTe.setText("");
		areaTeTo.setText("");
		areaTeThree.setText("");
		lengthTe.setText("");
		valueTe.setText("");
		forceTe.setText("");
		numberEd.setText("");
		start.setText("");
		end.setText("");
		// Setting -1 and redrawing the grid removes the grade highlight.
		lastPosition = -1;
		// the adapter only exists once the conditions have loaded
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		areaId = "";
		areaIdTo = "";
		areaIdThree = "";
		gradeserie = "";
		mavaluemin = "";
		mavaluemax = "";
		lengthmin = "";
		lengthmax = "";
	}

	private void showSpinWindow(RelativeLayout type) {
		Log.e("", "showSpinWindow");
		// The popup is anchored below the tapped row, and the soft keyboard is hidden through the
		// batch number field's window token.
		mSpinerPopWindow.showAsDropDown(type);
		InputMethodManager imms = (InputMethodManager) 
				getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imms.isActive()){
			imms.hideSoftInputFromWindow
			(numberEd.getWindowToken(), 0);
		}
	}

	private void initPopupWindowData(final TextView mText, List<String> textList2, final int level) {
		// Each string is wrapped in a CustemObject, and the field's current text is passed along
		// to the adapter.
		typeList.clear();
		for (int i = 0; i < textList2.size(); i++) {
			CustemObject object = new CustemObject();
			object.data = textList2.get(i);
			typeList.add(object);
		}
		custemSpinerAdapter.refreshData(typeList, 0, mText.getText().toString());
		mSpinerPopWindow.setAdatper(custemSpinerAdapter);
		// The listener is replaced on every open, so a pick is written to the field and cascade
		// level captured by the most recent call.
		mSpinerPopWindow.setItemListener(new AbstractSpineAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				// A level-1 pick clears both lower area fields and their ids, and a level-2 pick
				// clears only the third, so each deeper field follows the field above it.
				if (pos >= 0 && pos <= typeList.size()) {
					if(level==1){//区域1下拉
						areaTeTo.setHint("不限");
						areaTeThree.setHint("不限");
						areaTeTo.setText("");
						areaTeThree.setText("");
						areaIdTo = "";
						areaIdThree = "";
					}
					if(level==2){//区域2下拉
						areaTeThree.setHint("不限");
						areaTeThree.setText("");
						areaIdThree = "";
					}
					// The text is set before refreshData runs because refreshData reads every
					// field's text to resolve ids and ranges.
					CustemObject value = typeList.get(pos);
					mText.setText(value.toString());
					refreshData();
				}
			}
		});
	}

	/**
	 * 下拉dismiss事件
	 */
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

	/**
	 * Re-resolves every filled field on each call, not only the one just picked. Each search keeps
	 * looping after a match, so if two entries share a description the later one wins. Example:
	 * picking MA text "3.5-4.9" finds the maValue entry with that mavaluedesc and copies its
	 * mavaluemin "3.5" and mavaluemax "4.9".
	 */
	private void refreshData() {
		String value = valueTe.getText().toString().trim();//MA值
		String length = lengthTe.getText().toString().trim();//拉伸率
		String area = areaTe.getText().toString().trim();//区域
		String areaTo = areaTeTo.getText().toString().trim();
		String areaThree = areaTeThree.getText().toString().trim();
		try {
			if(!value.equals("")){
				JSONArray maValue = dataObject.getJSONArray("maValue");
				int length4 = maValue.length();
				if(length4!=0){
					for (int i = 0; i < length4; i++) {
						String mavaluedesc = maValue.getJSONObject(i).getString("mavaluedesc");
						if(mavaluedesc.equals(value)){
							mavaluemin = maValue.getJSONObject(i).getString("mavaluemin");
							mavaluemax = maValue.getJSONObject(i).getString("mavaluemax");
						}
					}
				}
			}

			if(!length.equals("")){
				JSONArray mlength = dataObject.getJSONArray("length");
				int length5 = mlength.length();
				if(length5!=0){
					for (int i = 0; i < length5; i++) {
						String lengthdesc = mlength.getJSONObject(i).getString("lengthdesc");
						if(lengthdesc.equals(length)){
							lengthmin = mlength.getJSONObject(i).getString("lengthmin");
							lengthmax = mlength.getJSONObject(i).getString("lengthmax");
						}
					}
				}
			}

			// A non-empty first area rebuilds both lower lists. The second list gets every child
			// name, and the third gets the grandchildren of every child, not only those of a
			// chosen second-level area. A leaf area's children value reads back as the text null
			// and is skipped.
			if(!area.equals("")){
				areaToList.clear();
				areaThreeList.clear();
				JSONArray areaTree = dataObject.getJSONArray("areaTree");
				int length6 = areaTree.length();
				if(length6!=0){
					for (int i = 0; i < length6; i++) {
						String areaName = areaTree.getJSONObject(i).getString("areaName");
						if(areaName.equals(area)){
							areaId = areaTree.getJSONObject(i).getString("areaId");
							if(!areaTree.getJSONObject(i).getString("children").equals("null")){
								children = areaTree.getJSONObject(i).getJSONArray("children");
								int length7 = children.length();
								if(length7!=0){
									for (int j = 0; j < length7; j++) {
										String areaNameTo = children.getJSONObject(j).getString("areaName");
										areaToList.add(areaNameTo);
										if(!children.getJSONObject(j).getString("children").equals("null")){
											JSONArray childrenThree = children.getJSONObject(j).getJSONArray("children");
											int length8 = childrenThree.length();
											if(length8!=0){
												for (int f = 0; f < length8; f++) {
													String areaNameThree = childrenThree.getJSONObject(f).getString("areaName");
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
			}
			
			// The second-level id is looked up in the cached children array. The third-level id is
			// matched by name among the grandchildren of every second-level entry.
			if(!areaTo.equals("")){
				int length7 = children.length();
				if(length7!=0){
					for (int j = 0; j < length7; j++) {
						String areaNameToName = children.getJSONObject(j).getString("areaName");
						if(areaNameToName.equals(areaTo)){
							areaIdTo = children.getJSONObject(j).getString("areaId");
						}
						if(!children.getJSONObject(j).getString("children").equals("null")){
							JSONArray childrenThree = children.getJSONObject(j).getJSONArray("children");
							int length8 = childrenThree.length();
							if(length8!=0){
								for (int f = 0; f < length8; f++) {
									String areaNameThreeName = childrenThree.getJSONObject(f).getString("areaName");
									if(areaNameThreeName.equals(areaThree)){
										areaIdThree = childrenThree.getJSONObject(f).getString("areaId");
									}
								}
							}
						}
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows one grid cell per grade entry, labelled with its gradeserie. Tapping a cell stores its
	 * position in lastPosition and its text in gradeserie, then redraws the grid. Only the cell
	 * matching lastPosition is drawn in the blue style, so at most one grade is selected.
	 */
	public class VehicleAdapter extends BaseAdapter{

		private Context context;
		private JSONArray array;

		public VehicleAdapter(Context context,JSONArray array) {
			this.context = context;
			this.array = array;
		}

		@Override
		public int getCount() {
			return array.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the JSON object at the position, or the position itself when that entry is
			// not an object.
			Object jsonObject = null;
			try {
				jsonObject = array.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
				jsonObject = position;
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder = null;
			// New cells cache their child views in a ViewHolder tag; recycled cells reuse it
			// instead of searching again.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_grade, parent,false);
				vHolder.gradeRe = (RelativeLayout) convertView.findViewById(R.id.grade_re);
				vHolder.gradeText = (TextView) convertView.findViewById(R.id.grade_text);
				convertView.setTag(vHolder);
			}else{
				vHolder = (ViewHolder) convertView.getTag();
			}
			try {			
				final JSONObject Obj = array.getJSONObject(position);
				vHolder.gradeText.setText(Obj.getString("gradeserie"));
				if (position == lastPosition ){
                    vHolder.gradeText.setTextColor(0xffffffff);
                    vHolder.gradeRe.setBackgroundResource(R.drawable.lanse_duan);
                }else{
                    vHolder.gradeText.setTextColor(0xff666666);
                    vHolder.gradeRe.setBackgroundResource(R.drawable.huise_duan);
                }

				// A new listener is set on every bind, so it captures the position and object of
				// the entry this cell currently shows.
				vHolder.gradeRe.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						lastPosition = position;
						try {
							gradeserie = Obj.getString("gradeserie");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						notifyDataSetChanged();//刷新
					}
				});
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder{
			RelativeLayout gradeRe;
			TextView gradeText;
		}
	}

}
