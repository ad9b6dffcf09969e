/*
 * Lets the user search projects by title keyword and shows the results a page at a time. Typing
 * filters a suggestion list (mSearchAutoAdapter). A new search starts from the keyboard's search
 * action, the search button or a tapped suggestion: it clears the results, resets currentPage to 1
 * and calls getProjectList. getProjectList posts the keyword and page to the server and appends
 * the parsed SellModle rows to list_data, the list shared with MyListAdapter. Scrolling to the end
 * calls onLoadMore, which raises currentPage and asks for the next page, guarded by isLoadMoreing.
 * The search button also saves the keyword in per-activity preferences as a comma-separated
 * history, newest first, and rows without a picture URL get a generated tile showing the title's
 * first character.
 */
package com.ixnetix.emianbao.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.adapter.SearchAutoAdapter1;
import com.ixnetix.emianbao.modle.SearchAutoData;
import com.ixnetix.emianbao.modle.SellModle;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.utils.CommonUtils;
import com.renlavex.widget.CustomClearEditText;
import com.renlavex.widget.MyListView;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.RoundImageView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *搜索项目
 */
public class SearchProject extends BaseActivity implements View.OnClickListener{

	/**
	 * 1-based page number sent as currentPage; set back to 1 for each new query and raised by one
	 * on each load-more.
	 */
	private int currentPage=1;
	/**
	 * Rows asked for per request; a reply with fewer rows than this is taken as the last page.
	 */
	private int pageSize=10;
	
	@ViewInject(R.id.search_listview)
	MyListView listView;
	/**
	 * Results gathered across all loaded pages; adapter holds this same list object, so it is
	 * cleared in place rather than replaced.
	 */
	private List<SellModle> list_data;
	private MyListAdapter adapter;
	@ViewInject(R.id.refresh)
	RelativeLayout refresh;
	@ViewInject(R.id.esc_tv)
	TextView esc_tv;
	@ViewInject(R.id.search_et)
	CustomClearEditText search_et;
	@ViewInject(R.id.search_tv)
	TextView search_tv;
	@ViewInject(R.id.iv_delete)
	ImageView delete;
	@ViewInject(R.id.search_listviewtwo)
	ListView listviewtwo;
	private MyProcessDialog dialog;
	/**
	 * True from a load-more request until its response is handled; the callback also reads it to
	 * decide whether to roll back currentPage.
	 */
	protected boolean isLoadMoreing;
	@ViewInject(R.id.fl_xinxi)
	FrameLayout xinxi;
	
	/**
	 * Preferences key under which saveSearchHistory keeps the history as one string with a comma
	 * after each entry.
	 */
	public static final String SEARCH_HISTORY = "search_history";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong_search);
		// Injection must follow setContentView so the annotated views can be found in the inflated
		// layout.
		ViewUtils.inject(this);
		
		dialog=new MyProcessDialog(this);
		search_tv.setOnClickListener(this);
		delete.setOnClickListener(this);
		esc_tv.setOnClickListener(this);
		mSearchAutoAdapter = new SearchAutoAdapter1(this, -1, null);
		listviewtwo.setAdapter(mSearchAutoAdapter);
		
		listviewtwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking a suggestion fills the box, which also fires onTextChanged, and then
				// starts a fresh search at page 1 with the old results cleared and paging back on.
				SearchAutoData data = (SearchAutoData) mSearchAutoAdapter.getItem(position);
				search_et.setText(data.getContent());
				listviewtwo.setVisibility(View.GONE);
				list_data.clear();
				currentPage=1;
				listView.setHasMore(true);
				getProjectList();
				// 收起软键盘
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(SearchProject.this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// Focus only shows the suggestion list; the list is hidden again when a suggestion is
		// tapped.
		search_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					listviewtwo.setVisibility(View.VISIBLE);
			}
		});
		search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 实时更新自动匹配到的搜索记录
				mSearchAutoAdapter.performFiltering(s);
				
				// Clearing the text, by typing or with the delete icon, drops the current results
				// and hides the no-results layout, so only the suggestions show.
				if ((search_et.getText().toString()).length()>0) {
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
					listviewtwo.setVisibility(View.VISIBLE);
					refresh.setVisibility(View.GONE);
					list_data.clear();
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An empty box only shows a toast; editor actions other than search do nothing.
				if ((search_et.getText().toString()).length()<=0) {
					Toast.makeText(SearchProject.this, "请输入搜素内容", Toast.LENGTH_SHORT).show();
				}else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					list_data.clear();
					// A previous search may have paged on or turned paging off after a short page,
					// so the new query starts at page 1 with paging back on.
					currentPage=1;
					listView.setHasMore(true);
					getProjectList();
					
					// 收起软键盘
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(SearchProject.this.getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// Returning false in every branch leaves the action unconsumed, so the system's
				// default handling for it still runs.
				return false;
			}
		});
		// Creates list_data and adapter, which the listeners above use once text changes or clicks
		// arrive.
		initView2();
	}
	
	public void initView2() {
		currentPage=1;
		search_et.setHint("请输入标题关键字");
		list_data = new ArrayList<SellModle>();
		// The adapter keeps a reference to list_data, so appending rows and calling
		// notifyDataSetChanged is enough to refresh the list.
		adapter=new MyListAdapter(list_data,this);
		listView.setAdapter(adapter);
		// Row taps are accepted but do nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		listView.setLoadDataListener(new MyListView.LoadDataListener() {
			
			@Override
			public void onLoadMore() {
				// The flag stops a second page request while one is pending; it is cleared when
				// the response arrives.
				if (!isLoadMoreing) {
					currentPage++;
					isLoadMoreing=true;
					getProjectList();
				}
			}
		});
	}
	/**
	 * 请求数据
	 */
	private void getProjectList() {
		// A keyword that is blank after trimming shows a toast and sends no request.
		String title=search_et.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, "请输入查询的关键字", Toast.LENGTH_SHORT).show();
		}else {
			// The callback dismisses the progress dialog on both the empty-body and the
			// non-empty-body paths.
			dialog.show();
			String url="http://203.0.113.10:80/emianbao/prProjectinfo/getList.json";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("currentPage", currentPage+"");
			params.put("pageSize", pageSize+"");
			params.put("searchText", title);
			// Runs for each response: it parses the status, appends the rows, updates paging and
			// releases the load-more flag.
			RemoteDataHandler.asyncPost(url, params, this,false, new RemoteDataHandler.Callback() {
				
				@Override
				public void dataLoaded(ResponseData data) {
					String json=data.getJson();
					// A null or empty body skips parsing and only dismisses the dialog; a pending
					// load-more is then rolled back below.
					if (json!=null && !"".equals(json)) {
						try {
							JSONObject jso=new JSONObject(json);
							int status=jso.getInt("status");
							// Only status 1 is treated as success; any other status leaves the
							// list unchanged.
							if (status==1) {
								JSONArray jsonArray=jso.getJSONArray("data");
								int len=jsonArray.length();
								// No results at all show the refresh layout in place of the list.
								if(len<=0 && list_data.isEmpty()){
									refresh.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}else {
									refresh.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								}
								// Each item is mapped field by field. A missing key throws
								// JSONException, which stops the rest of this page, and the rows
								// added before it stay in list_data.
								for(int i=0;i<len;i++){
									JSONObject jsonObject=jsonArray.getJSONObject(i);
									int sellid=jsonObject.getInt("newsid");
									String selltitle=jsonObject.getString("newstitle");
									long createtime=jsonObject.getLong("createtime");
									String sellcontent=jsonObject.getString("newscontent");
									String sellpicurl=jsonObject.getString("newspicurl");
									String bundlenum=jsonObject.getString("sellMain");
									SellModle modle=new SellModle(sellid, selltitle, createtime, sellcontent,bundlenum,sellpicurl);
									list_data.add(modle);
								}
								adapter.notifyDataSetChanged();
								// Example with pageSize 10: a reply of 7 rows ends paging. A last
								// page of exactly 10 rows keeps paging on, so the next request
								// returns 0 rows and ends it then.
								if (len<pageSize) {
									listView.setHasMore(false);
								}
								// Clearing the flag here on success keeps the rollback below from
								// undoing currentPage.
								if (isLoadMoreing) {
									listView.onLoadComplete(true);
									isLoadMoreing=false;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
						search_tv.setClickable(true);
					}else {
						search_tv.setClickable(true);
						dialog.dismiss();
					}
					// A page that did not load is asked for again by the next load-more.
					if (isLoadMoreing) {
						currentPage--;
						listView.onLoadComplete(true);
						isLoadMoreing=false;
					}
				}
			});
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.esc_tv:
			finish();
			break;
		case R.id.iv_delete:
			search_et.setText("");
			break;
		case R.id.search_tv:	//	搜索
			// History is written first, so it is already stored when
			// mSearchAutoAdapter.initSearchHistory() runs.
			saveSearchHistory();
			mSearchAutoAdapter.initSearchHistory();
			list_data.clear();
			currentPage=1;
			listView.setHasMore(true);
			getProjectList();
			break;
		default:
			// Any other clicked view must carry a SearchAutoData tag; its content replaces the box
			// text without starting a search.
			SearchAutoData data = (SearchAutoData) view.getTag();
			search_et.setText(data.getContent());
			break;
		}
	}	

	/**
	 * 保存搜索历史
	 */
	private void saveSearchHistory() {
		String text = search_et.getText().toString().trim();
		if (text.length() < 1) {
			return;
		}
		// getPreferences uses a preferences file private to this activity.
		SharedPreferences sp = getPreferences(MODE_PRIVATE);

		String tmpHistory = sp.getString(SEARCH_HISTORY, "");
		// Example: the stored "a,b," splits into [a, b]; saving "b" removes it and puts it first,
		// giving "b,a,". A repeated keyword is moved to the front rather than stored twice.
		String[] tmpHistoryArray = tmpHistory.split(",");
		ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistoryArray));

		if (history.size() > 0) {
			for (int i = 0; i < history.size(); i++) {
				if (text.equals(history.get(i))) {
					history.remove(i);
					break;
				}
			}
			history.add(0, text);
		}
		if (history.size() > 0) {
			StringBuilder tmpHistoryBuilder = new StringBuilder();
			for (int i = 0; i < history.size(); i++) {
				// Every entry, including the last, is followed by a comma.
				tmpHistoryBuilder.append(history.get(i) + ",");
			}
			// commit writes to storage synchronously on the calling thread.
			sp.edit().putString(SEARCH_HISTORY, tmpHistoryBuilder.toString()).commit();
		} else {
			sp.edit().putString(SEARCH_HISTORY, text + ",").commit();
		}
	}

	private SearchAutoAdapter1 mSearchAutoAdapter;
	
	/**
	 * Shared background that createBitmap draws into each generated tile; when it is null the tile
	 * stays transparent behind the letter.
	 */
	public static Bitmap bitmap;
	/**
	 * Holds the row's child views so recycled rows skip findViewById.
	 */
	static class ListHolder{
		View v;
		RelativeLayout item;
		TextView title;
		RoundImageView image;
		TextView createTime;
		TextView content;
		public ListHolder(View v){
			this.v=v;
			image=(RoundImageView) v.findViewById(R.id.image);
			image.setType(1);
			title=(TextView)v.findViewById(R.id.title);
			createTime=(TextView)v.findViewById(R.id.createTime);
			content=(TextView)v.findViewById(R.id.content);
		}
	}
	/**
	 * Static, so it keeps its own references to the result list and the context instead of the
	 * enclosing activity.
	 */
	static class MyListAdapter extends BaseAdapter{
		Context context;
		List<SellModle> list;
		SimpleDateFormat sdf;
		DisplayImageOptions options;
		public MyListAdapter(List<SellModle> list,Context context){
			this.list=list;
			this.context=context;
			// Dates are shown as year-month-day in the device's default locale.
			sdf=new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			// Images show placeholders while loading and for an empty URI or a failed load, and
			// are cached in memory and on disk.
			options=new DisplayImageOptions.Builder()  
			.showImageOnLoading(R.drawable.loading_long)  
			.showImageForEmptyUri(R.drawable.zanwu_long)  
			.showImageOnFail(R.drawable.zanwu_long)  
			.cacheInMemory(true)
			//SD
			.cacheOnDisk(true)
			.considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
			.build();
		}
		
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d("aaa", "position="+position+"  convertView = "+convertView);
			ListHolder holder;
			// A new view is inflated once and tagged with its ListHolder; recycled views reuse
			// that tag.
			if (convertView==null) {
				convertView=LayoutInflater.from(context).inflate(R.layout.project_list_item, parent,false);
				holder=new ListHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder=(ListHolder)convertView.getTag();
			}
			SellModle modle=list.get(position);
			
			String title = modle.getSelltitle();
			// org.json returns the text "null" for a JSON null, and that text is shown as empty.
			holder.title.setText("null".equals(title)?"":title);
			String cont=modle.getSellcontent();
			holder.content.setText("null".equals(cont)?"":cont);
			long createtime = modle.getCreatetime();
			holder.createTime.setText(sdf.format(new Date(createtime)));
			// The title's first character is stored on the image view so the load listener can
			// draw the fallback tile if the loaded bitmap is null.
			String substring = title.substring(0, 1);
			holder.image.setTag(substring);
			// Reset to the placeholder so a recycled row does not show the previous row's image
			// while the new one loads.
			holder.image.setImageResource(R.drawable.zanwu);
			String url = modle.getSellpicurl();
			Log.d("aaa", "url = "+url);
			// Only a non-empty URL other than "null" is downloaded; otherwise the letter tile is
			// drawn at once.
			if (url!=null&&!"".equals(url)&&!"null".equals(url)) {
				Log.d("aaa", " 加载图片... ");
				ImageLoader.getInstance().displayImage(url, holder.image, options, animateFirstListener1);
			}else {
				Bitmap bitmap2=createBitmap(substring);
				holder.image.setImageBitmap(bitmap2);
			}
			return convertView; 
		}
		
		/**
		 * 生成图片显示（当服务器返回的图片Url地址为空时显示本地图片）
		 */
		Bitmap createBitmap(String s){
			// Draws an 80dp square with the optional shared background scaled into it and a bold
			// white 30sp letter centred on top. Example with w=240 and text bounds 60×70:
			// left=(240−60)/2=90, and the baseline is top=120+35=155, which places the glyph near
			// the middle.
			int w = CommonUtils.dip2px(context, 80);
			Bitmap b = Bitmap.createBitmap(w,w, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
			Paint paint = new Paint();
			paint.setDither(true);
			paint.setFilterBitmap(true);
			Rect src = new Rect(0,0, w, w);
			Rect dst = new Rect(0,0,w,w);
			if (bitmap!=null) {
				canvas.drawBitmap(bitmap, src, dst, paint);
			}
			Paint p=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			int size = (int) CommonUtils.sp2px(context, 30);
			p.setTextSize(size);
			p.setTypeface(Typeface.DEFAULT_BOLD);
			p.setColor(Color.parseColor("#ffffff"));
			Rect rect=new Rect();
			p.getTextBounds(s, 0, s.length(), rect);
			int _w=rect.width();
			int _h=rect.height();
			int left=(w-_w)/2;
			int top=w/2+_h/2;
			canvas.drawText(s, left, top, p);
			
			return b;
		}
		/**
		 * Fades an image in only the first time its URI completes, and draws the letter tile when
		 * the loaded bitmap is null.
		 */
		class AnimateFirstDisplayListener1 extends SimpleImageLoadingListener {

			/**
			 * Synchronized list of URIs already faded in, shared by every row of this adapter.
			 */
			final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage!=null) {
					ImageView imageView = (ImageView) view;
					boolean firstDisplay = !displayedImages.contains(imageUri);
					if (firstDisplay) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}else {
					// The tag set in getView holds the title's first character.
					String s = (String) view.getTag();
					ImageView imageView = (ImageView) view;
					Bitmap bitmap=createBitmap(s);
					imageView.setImageBitmap(bitmap);
				}
			}
		}
		ImageLoadingListener animateFirstListener1 = new AnimateFirstDisplayListener1();
	}
}
