/*
 * Message box screen that fetches one page of system messages and shows them through
 * SystemMessageAdapter. When nothing has arrived, it shows a tap-to-reload layout instead.
 * onCreate runs init, which shows a progress dialog and wires the back row and the reload layout,
 * then calls loadData, whose callback fills the list and dismisses the dialog. Leaving by the back
 * row or the back key sets result code 1 before finishing, so the calling screen receives it on
 * return. Helpers also save and read a time string in shared preferences and format the current
 * clock time.
 */
package com.ixnetix.emianbao.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.adapter.SystemMessageAdapter;
import com.ixnetix.emianbao.common.MyApp;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageActivity extends Activity {
	private ListView lvMessage;
	private String token = "";
	private  int currentPage = 1;
	private int pageSize = 10;
	private  Handler mHandler;
	private LinearLayout rlRefresh;
	SystemMessageAdapter adapter;
	private LinearLayout linearLayoutBack;
	MyProcessDialog dialog;
	private static  boolean refreshFlag = false;
	private MyApp myApp;
	private static boolean firstEnterFlag = true;
	/**
	 * Accumulates every item received; loadData appends to it and builds the adapter over the
	 * whole array.
	 */
	private JSONArray jsonArrays = new JSONArray();
	MyTitleLayout topTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_system);
		init();
		loadData();
	}

	/**
	 * 界面初始化
	 */
	private void init() {
		dialog = new MyProcessDialog(this);
		dialog.show();
		
		linearLayoutBack = (LinearLayout) findViewById(R.id.linearLayoutBack);
		linearLayoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(); 
				// Result code 1 with an empty intent, the same result the back key sends.
				SystemMessageActivity.this.setResult(1,intent);
				finish();
			}
		});
		mHandler = new Handler();
		lvMessage = (ListView) findViewById(R.id.lvMessage);
		
		
		rlRefresh = (LinearLayout) findViewById(R.id.rlRefresh);

		rlRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
				// Requests the current page again; the dialog shown here is dismissed by
				// loadData's callback.
				loadData();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

			//定义点击了返回键做的操作
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Intent intent=new Intent(); 
				//传回信息给第一个页面，即发送数据给第一个页面
				SystemMessageActivity.this.setResult(1,intent);
				//结束消息盒子界面
				finish();
			}
			return super.onKeyDown(keyCode, event);
			

	}

	private class UpdateDataReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			// Only a type extra of "12" triggers a reload; other broadcasts are ignored.
			if("12".equals(type)){
				loadData();
			}
		}
	}
	/**
	 * 加载数据
	 *
	 */
	private void loadData() {
		myApp = (MyApp) getApplication();
		token = myApp.getUserTicket();
		String url = "http://203.0.113.10:80/emianbao/sysMsg/getMsgList.json";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("currentPage", currentPage+"");
		params.put("pageSize", pageSize+"");
		params.put("token", token);
		RemoteDataHandler.asyncPost(url, params,SystemMessageActivity.this, false,
				new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						String json = data.getJson();
						if (json != null && !json.equals("")) {
							try {
								JSONObject obj = new JSONObject(json);
								String status = obj.getString("status");
								String message = obj.getString("message");
								// Status is compared as a string, so only "1" counts as success.
								if("1".equals(status)){
									JSONArray array = obj.getJSONArray("data");
									for (int i = 0; i < array.length(); i++) {
										jsonArrays.put(array.get(i));
									}

									// With no items at all, the reload layout takes the place of
									// the list.
									if(jsonArrays.length()<=0){
										rlRefresh.setVisibility(View.VISIBLE);
										lvMessage.setVisibility(View.GONE);
									}else{
										rlRefresh.setVisibility(View.GONE);
										lvMessage.setVisibility(View.VISIBLE);
									}
									// A new adapter is created on every successful response,
									// wrapping everything received so far.
									adapter =  new SystemMessageAdapter(SystemMessageActivity.this, jsonArrays);
									lvMessage.setAdapter(adapter);
									if (currentPage > 1) {
										lvMessage.setSelection(pageSize
												* (currentPage - 1));
										adapter.notifyDataSetChanged();
									}
								}else {
									Toast.makeText(SystemMessageActivity.this, message,Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Runs after each response whether or not parsing succeeded, so the dialog
						// opened by init or the reload tap closes.
						dialog.dismiss();
					}
				});
	}
	
	
	public void putSharedPreferences(String times){
		SharedPreferences sp = getSharedPreferences("SaveTime", 0);
		
		SharedPreferences.Editor editor =  sp.edit();
		// The key includes the class name, for example
		// time.com.ixnetix.emianbao.user.SystemMessageActivity, so each activity class gets its
		// own entry in the SaveTime file.
		editor.putString("time."+getClass().getName(), times);
		// commit writes synchronously and returns once the value is stored.
		editor.commit();
	}
	public String getSharedPreferences(){
		SharedPreferences sp = getSharedPreferences("SaveTime", 0);
		
		// Returns an empty string when nothing has been saved.
		return  sp.getString("time."+getClass().getName(), "");
	}
	
	@SuppressLint("SimpleDateFormat")
	public String getTime(){
		
		long  time  = System.currentTimeMillis() ;
		// Formats in the default locale, for example 14:05:09 for five minutes and nine seconds
		// past two in the afternoon.
		SimpleDateFormat format  =  new SimpleDateFormat( "HH:mm:ss");
		Date d1  =  new  Date(time); 
		String  nowTime  =  format.format(d1); 
		return nowTime;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	
	
	
}
