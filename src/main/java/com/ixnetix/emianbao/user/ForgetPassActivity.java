/*
 * Resets a forgotten password by phone number, using two server calls. The code button posts the
 * number to request an SMS code and, on success, starts a 60-second TimeCount that locks the
 * button. The confirm button then posts the number, the code and the new password. A
 * ContentObserver on the SMS provider, registered in initView, wakes handler, which reads the
 * newest inbox message, takes the first standalone four-character code through getyzm and fills
 * the code field. After a successful reset the user is logged out and sent to a fresh
 * LoginActivity.
 */
package com.ixnetix.emianbao.user;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.common.MyApp;
import com.renlavex.common.ValidateHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ForgetPassActivity extends BaseActivity {
	EditText	etxtMobile;
	EditText	etxtValidate;
	EditText	etxtPass;
	Button		btnValidate;
	Button		btnLogin;
	MyTitleLayout topTitle;
	/**
	 * Read from the Intent extra "typem", which defaults to 0 when absent; a value of 2, as
	 * LoginActivity sends, switches the title to the forgot-password text at the end of initView.
	 */
	int typem;
	private MyProcessDialog dialog;	
	//bt3获取验证码CountDownTimer
    TimeCount time;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass);
		
		
		initView();
	}
    public void initView(){
    	myApp = (MyApp) getApplication();
    	
    	
    	topTitle=(MyTitleLayout)findViewById(R.id.topTitle); 
    	topTitle.setTitle("修改密码");
    	topTitle.setRightTextVisible(false);
    	typem=getIntent().getIntExtra("typem", 0);
    	
    	 // Runs 60000 ms in total with 1000 ms ticks, so the code button stays locked for about a
    	 // minute after each successful request.
    	 time = new TimeCount(60000, 1000);
    	
		//注册短信监听
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, contentObserver);
        
        etxtMobile=(EditText)findViewById(R.id.etxtMobile);
        
	     // getLine1Number can return null or throw when the phone permission is missing; either
	     // way the exception is caught and the mobile field stays empty. The "+86" prefix is
	     // stripped before filling the field, and a number of eleven zeros is not filled in.
	     try {
	     	TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	     	String phoneNum = tm.getLine1Number();
	     	phoneNum = phoneNum.replace("+86","");
	     	if(!phoneNum.equals("00000000000")){
	     		etxtMobile.setText(phoneNum);
	     	}
	     } catch (Exception e) {
	     	e.printStackTrace();
	     }
        dialog=new MyProcessDialog(this);
        etxtValidate=(EditText)findViewById(R.id.etxtRegValidate);
        etxtPass=(EditText)findViewById(R.id.etxtLoginPass);

        btnValidate=(Button)findViewById(R.id.btnValidate);
        btnValidate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The dialog is shown before validation, and every branch dismisses it: here on
				// invalid input, or in the callback once the response arrives.
				dialog.show();
				
				final String mobile=etxtMobile.getText().toString().trim();
				
			   	String  alertInfo="";
				if(!ValidateHelper.isPhoneNumberValid(mobile)){
					alertInfo="手机号码有误！";
				}
				
				if(alertInfo.equals("")){
					String url="http://203.0.113.10:80/emianbao/mbUserPer/getCode.json";
					HashMap<String,String> params=new HashMap<String, String>();
					params.put("phoneNum",mobile );     
					params.put("forwhat", "2");
					RemoteDataHandler.asyncPost(url, params,ForgetPassActivity.this, false,
					new RemoteDataHandler.Callback() {
						@Override
						public void dataLoaded(ResponseData data) {
							dialog.dismiss();
							String s=data.getJson();
							
				        	if(s!=null&&!s.equals("")){
				
				        		try {
				        			JSONObject obj=new JSONObject(s);
				        			String status=obj.getString("status");
				        			String message=obj.getString("message");
				        			
				        			// Only status "1" starts the countdown, and any other status
				        			// shows the server's message. An empty body, or JSON without
				        			// these keys, ends silently with the dialog already dismissed.
				        			if(status.equals("1")){
				        				time.start();
				        			}else{
				        				Toast.makeText(ForgetPassActivity.this, message, Toast.LENGTH_SHORT).show();
				        			}
				        		}
				        		catch (Exception e) {
				        		}
				        	}
						}
					});
				}
				else{
					Toast.makeText(ForgetPassActivity.this, alertInfo, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					
					
				}
				
			}
        });
        
        btnLogin=(Button)findViewById(R.id.btnLogin);
	    btnLogin.setOnClickListener(new View.OnClickListener(){
			private String url;
			@Override
			public void onClick(View arg0) {
				dialog.show();
				
				final String mobile=etxtMobile.getText().toString().trim();
				String validate=etxtValidate.getText().toString().trim();
				String pass=etxtPass.getText().toString().trim();
				
				
			   	// Each failed check overwrites alertInfo, so the last failing check wins: with an
			   	// empty phone and an empty password, the empty-password message is shown. An empty
			   	// password also fails the 6–32 length check but is reported as empty. Checks run
			   	// on trimmed text, so "  abc123  " passes as six characters.
			   	String  alertInfo="";
				
				if(mobile.equals("")) alertInfo="请输入手机号！";
				if (pass.length() < 6 || pass.length() > 32) {
					alertInfo="密码必须为6~32位数字或字符";
				} 
				if(!ValidateHelper.isPhoneNumberValid(mobile)){
					alertInfo="手机号码有误！";
				}
				if(validate.equals("")) alertInfo="请输入验证码！";
				if(pass.equals("")) alertInfo="请输入密码！";				
				if(alertInfo.equals("")){
					dialog.show();

					myApp.getUserTicket();
					HashMap<String,String> params=new HashMap<String, String>();
					url="http://203.0.113.10:80/emianbao/mbuser/forgotPassword.json";
					params.put("appType","1" );     					
					params.put("phoneNum",mobile );     
					params.put("userCode", validate);
					params.put("password",pass);

					RemoteDataHandler.asyncPost(url, params,ForgetPassActivity.this, false,
					new RemoteDataHandler.Callback() {
						@Override
						public void dataLoaded(ResponseData data) {
							String s=data.getJson();
				        	if(s!=null&&!s.equals("")){
				
				        		try {
				        			JSONObject obj=new JSONObject(s);
				    				String status=obj.getString("status");
				    				String message=obj.getString("message");
				    				
				    				// On success myApp.logout() runs, the "finishThis" event is
				    				// posted, and a new LoginActivity is started before the old
				    				// one is finished. instanceL still points to the old screen
				    				// here, because the new one sets it only in its own onCreate,
				    				// which runs later.
				    				if(status.equals("1")){
				    					myApp.logout();									
										EventBus.getDefault().post(0, "finishThis");
										
										Intent mIntent = new Intent(ForgetPassActivity.this, LoginActivity.class);
										startActivity(mIntent);		
										if(LoginActivity.instanceL!=null){
											LoginActivity.instanceL.finish();
										}
				    					finish();
				    					Toast.makeText(ForgetPassActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				        			}else{
				        				Toast.makeText(ForgetPassActivity.this, message, Toast.LENGTH_SHORT).show();
				        			}
								} catch (JSONException e) {
									e.printStackTrace();
								}									
							}else{
								Toast.makeText(ForgetPassActivity.this, "修改失败，请稍后重试!", Toast.LENGTH_SHORT).show();
							}
						}
					});
					dialog.dismiss();
				}
				else{
					Toast.makeText(ForgetPassActivity.this, alertInfo, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}			
			}
	    });

		// Runs after all views are set up and replaces the change-password title set at the top of
		// initView.
		if (typem==2) {
			topTitle.setTitle("忘记密码");
		}

    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	///短信获取
	
    //定义回调对象
	Handler handler = new Handler(){
		// Reads the code on the main thread; when no code is found, setText(null) leaves the field
		// empty. The observer is unregistered only once a non-empty code is found, so a message
		// without a code keeps it listening. Any failure, such as a missing SMS permission, is
		// swallowed.
		public void handleMessage(Message msg) {
			try {
				String codestr=getsmsyzm();
				etxtValidate.setText(codestr);				
				if(codestr!=null&&!codestr.equals("")){
				getContentResolver().unregisterContentObserver(contentObserver);
				}
															
			} catch (Exception e) {
			}

		
        }
	};
	//定义内容观察者
	ContentObserver contentObserver = new ContentObserver(handler) {
         // handler must be initialised before this field, because the observer is built with it
         // and field initialisers run in textual order. Each change notification queues one read
         // 1000 ms later, so a burst of changes causes several reads.
         @Override
         public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			handler.sendEmptyMessageDelayed(0, 1000);
         }   
	};	
	/**
	 * Queries the inbox for rows with a non-empty address, newest date first, and uses only the
	 * first row's body, turning newlines into spaces before matching. Returns null when the query
	 * yields nothing or no code is found.
	 */
	public  String getsmsyzm(){
		String s=null;
		Uri inboxUri = Uri.parse("content://sms/inbox");
		// 查询条件
		String[] projection = { "address", "person", "body" };
		String[] selectionArgs = new String[0];
		String sortOrder = "date" + " desc";
		// 查询指定手机
		Cursor cur = getContentResolver().query(inboxUri, projection,
				"address" + "!=''", selectionArgs, sortOrder);
		// 逐个读取查询结果
		if (cur != null && cur.getCount() > 0) {
			// 读取第一条
			cur.moveToFirst();
			// 短信正文
			String body = cur.getString(cur.getColumnIndex("body"));
			body = body.replaceAll("\n", " ");
			cur.close();
			s=getyzm(body);									
		}
		else{
			if(cur!=null) cur.close();
			s=null;	
		}
		return s;										
}
	/**
	 * Finds the first run of exactly four ASCII letters or digits that touches no other letter or
	 * digit. "Code 4821, valid" gives "4821", while "12345" yields nothing because every
	 * four-digit window has a neighbouring digit. Characters outside [a-zA-Z0-9], such as Chinese
	 * text, count as boundaries.
	 */
	public String getyzm(String body) { 
    // 创建正则表达式 
    Pattern p = Pattern.compile("(?<![a-zA-Z0-9])([a-zA-Z0-9]{4})(?![a-zA-Z0-9])"); 
    // 开始匹配 
    Matcher m = p.matcher(body); 
    String s= null;
    if(m.find()) { 
         s=m.group(0);
    }
    return s;
    
} 
	@Override
	protected void onResume() {
		super.onResume();//若有，调用父类的super.onXxxx();
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the observer when the screen goes away; handler may already have removed it
		// after reading a code.
		getContentResolver().unregisterContentObserver(contentObserver);
	}
	/**
	 * Drives the code button: onTick disables it and shows the whole seconds left, and onFinish
	 * restores its label, its clickability and its background.
	 */
	class TimeCount extends CountDownTimer { 
        public TimeCount(long millisInFuture, long countDownInterval) { 
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔 
        } 
  
        @Override 
        public void onFinish() {//计时完毕时触发 ,
            btnValidate.setText("获取验证码"); 
            //再次设置按钮可以被点击 
            btnValidate.setClickable(true); 
            btnValidate.setBackgroundResource(R.drawable.btn_shape);
        } 
  
        @Override 
        public void onTick(long millisUntilFinished){//计时过程显示 
            btnValidate.setClickable(false); 
            // Integer division truncates, so 45500 ms remaining shows "45秒".
            btnValidate.setText(millisUntilFinished /1000+"秒" ); 
            btnValidate.setBackgroundResource(R.drawable.btn_shape2);
        } 
    } 	  
}
