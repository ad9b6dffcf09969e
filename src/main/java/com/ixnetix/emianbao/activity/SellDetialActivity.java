/*
 * Shows the detail of one item whose id arrives in the "sellid" extra. init builds the image
 * options and the grid, then getData posts the id. When the reply arrives it fills in the title,
 * content and picture and appends each sellMain entry to list, which GridAdapter shows as
 * bundle-number cells. Tapping a cell opens TablesActivity with that entry's mainid and bundlenum,
 * and the back view finishes the activity.
 */
package com.ixnetix.emianbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.modle.MainModle;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务的详细信息
 */
public class SellDetialActivity extends BaseActivity {

	@ViewInject(R.id.gridView)
	GridView gridView;
	private GridAdapter adapter;
	/**
	 * Grid entries read by GridAdapter and by the item click handler; getData only appends to it.
	 */
	private List<MainModle> list;
	
	private DisplayImageOptions options;
	@ViewInject(R.id.image)
	ImageView image;
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.content)
	TextView content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selldetial);
		ViewUtils.inject(this);
		init();
	}
	
	private void init() {
		// Defaults to -1 when the extra is absent, and that value is still sent as the newsid
		// parameter.
		int sellid= getIntent().getIntExtra("sellid", -1);
		options = new DisplayImageOptions.Builder()  
		.showImageOnLoading(R.drawable.loading_long)  
		.showImageForEmptyUri(R.drawable.zanwu_long)  
		.showImageOnFail(R.drawable.zanwu_long)  
		.cacheInMemory(true)
		//SD
		.cacheOnDisk(true)
		.considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
		.build();
		list=new ArrayList<MainModle>();
		adapter=new GridAdapter();
		gridView.setAdapter(adapter);
		// The position indexes list directly, matching GridAdapter's one cell per entry.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MainModle mainModle=list.get(position);
				int mainid=mainModle.getMainid();
				String bundlenum=mainModle.getBundlenum();
				startActivity(new Intent(SellDetialActivity.this, TablesActivity.class).putExtra("mainId", mainid).putExtra("bundlenum", bundlenum));
			}
		});
		// Runs after the adapter is attached, so notifyDataSetChanged in the callback redraws the
		// grid.
		getData(sellid);
	}
	
	/**
	 * Bound by xUtils through ViewUtils.inject; only the back view is handled.
	 */
	@OnClick({R.id.back})
	public void click(View v){
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 把服务器返回的二级界面的数据显示到界面
	 */
	private void getData(int id) {
		String url="http://203.0.113.10:80/emianbao/news/sellinfo.json";
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("newsid", id+"");
		RemoteDataHandler.asyncPost(url, params, this, true, new RemoteDataHandler.Callback() {
			
			@Override
			public void dataLoaded(ResponseData data) {
				String json = data.getJson();
				// The reply is used without a status check. A missing key throws JSONException,
				// which is printed, and views set before that point keep their new text.
				if (json!=null && !"".equals(json)) {
					try {
						JSONObject jso=new JSONObject(json);
						JSONObject jsonObject = jso.getJSONObject("data");
						String newstitle=jsonObject.getString("newstitle");
						// Eight leading spaces indent the first line; a JSON null, read as the
						// text "null", shows nothing.
						title.setText(newstitle!=null&&!"null".equals(newstitle)?("        "+newstitle):"");
						String newscontent=jsonObject.getString("newscontent");
						content.setText(newscontent!=null&&!"null".equals(newscontent)?("        "+newscontent):"");
						String newspicurl = jsonObject.getString("newspicurl");
						// An empty or failing URL shows the placeholders set in options.
						ImageLoader.getInstance().displayImage(newspicurl, image, options);
						JSONArray jsonArray = jsonObject.getJSONArray("sellMain");
						int len = jsonArray.length();
						for(int i=0;i<len;i++){
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							int newsid = jsonObject2.getInt("newsid");
							int mainid = jsonObject2.getInt("mainid");
							String bundlenum = jsonObject2.getString("bundlenum");
							// Each entry keeps its own newsid along with mainid and bundlenum.
							MainModle m=new MainModle(newsid, mainid, bundlenum);
							list.add(m);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * gridview适配器
	 */
	class GridAdapter extends BaseAdapter{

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
			// Each cell is the root of grid_item, which must be a TextView; recycled cells are
			// reused and only their text is replaced.
			TextView tv;
			if (convertView==null) {
				tv = (TextView) LayoutInflater.from(SellDetialActivity.this).inflate(R.layout.grid_item, parent,false);
			}else {
				tv=(TextView) convertView;
			}
			MainModle modle=list.get(position);
			tv.setText("捆号："+modle.getBundlenum());
			return tv; 
		}
		
	}
}
