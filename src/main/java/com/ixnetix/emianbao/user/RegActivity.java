/*
 * Registers an account by phone number, either as a plain sign-up or, when the launching intent
 * carries an open-login type, id and token, as a binding of that open account. onCreate picks
 * which listener goes on the submit button. It also wires the code-request button, the 60-second
 * resend countdown and an SMS observer that fills the code field from the newest inbox message.
 * The plain path chains three posts: code check, password setup, then login, each started only
 * from the previous callback on status "1". Both paths store the session through MyApp and finish
 * any open LoginActivity.
 */
package com.ixnetix.emianbao.user;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.common.MyApp;
import com.renlavex.common.ValidateHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.handler.RemoteDataHandler.Callback;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.EditTextContent;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class RegActivity extends BaseActivity {
	Button btnLogin;
	EditTextContent etxtMobile;
	EditTextContent etxtPass;
	EditTextContent PassAffirm;
	EditTextContent etxtValidate;
	private LinearLayout linearLayoutBack;
	private RelativeLayout linearLayoutLog;
	private MyProcessDialog dialog;
	TimeCount time;
	Button btnValidate;
	MyTitleLayout topTitle;
	private boolean FLG = true;
	MyApp myApp;
	/** 第三方登录类型 */
	private String userOpenType = "";
	/** 第三方登录ID */
	private String userOpenId = "";
	/** 第三方登录登录的token */
	private String userOpenToken = "";
	/**
	 * Set to the newest RegActivity in onCreate so that other screens can reach it.
	 */
	public static RegActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		myApp=(MyApp) getApplication();
		instance = this;
		
		Intent intent = getIntent();
		userOpenType = intent.getStringExtra("userOpenType");
		userOpenId = intent.getStringExtra("userOpenId");
		userOpenToken = intent.getStringExtra("userOpenToken");
		
		// The open-login branch runs only when all three extras are non-null; if any one is
		// missing, the plain registration listener is installed instead.
		if (userOpenType != null && userOpenId != null && userOpenToken != null ) {
			registByOpen();
		} else {
			regist();
		}
		linearLayoutBack = (LinearLayout) findViewById(R.id.linearLayoutBack);
		linearLayoutBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		linearLayoutLog = (RelativeLayout) findViewById(R.id.linearLayoutLog);
		linearLayoutLog.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(new Intent(RegActivity.this,LoginActivity.class));
				startActivity(intent);		
			}
		});
		// 60000 ms total with a 1000 ms tick, so the button shows about 59 seconds down to 1
		// before onFinish re-enables it.
		time = new TimeCount(60 * 1000, 1000);
		etxtMobile = (EditTextContent) findViewById(R.id.etxtMobile);
		getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// A null from getLine1Number makes replace throw, and the catch below absorbs it,
			// leaving the field empty; stripping +86 leaves the national number.
			String phoneNum = tm.getLine1Number().replace("+86","");
			if(!phoneNum.equals("00000000000")) {
				etxtMobile.setText(phoneNum);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The submit listeners installed earlier use dialog, etxtValidate, etxtPass and PassAffirm
		// only when clicked, and by then these lines have assigned them.
		dialog = new MyProcessDialog(this);
		etxtValidate = (EditTextContent) findViewById(R.id.etxtRegValidate);
		etxtPass = (EditTextContent) findViewById(R.id.etxtLoginPass);
		PassAffirm=(EditTextContent) findViewById(R.id.PassAffirm);//确认密码验证
		btnValidate = (Button) findViewById(R.id.btnValidate);
		btnValidate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {			
				// The dialog is shown before validation, so each branch must dismiss it: the
				// invalid-number branch does so directly and the valid branch does so in the
				// callback.
				dialog.show();
				final String mobile = etxtMobile.getText().toString().trim();
				final boolean bln = ValidateHelper.isPhoneNumberValid(mobile);
				if(bln == false){
					Toast.makeText(RegActivity.this, "手机号码有误！", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				} else{
					String url = "http://203.0.113.10:80/emianbao/mbUserPer/getCode.json";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("phoneNum", mobile);
					params.put("forwhat", "1");
					RemoteDataHandler.asyncPost(url, params,RegActivity.this, false, new Callback() {
									
						@Override
						public void dataLoaded(ResponseData data) {
							dialog.dismiss();
							String json = data.getJson();
							// A null or empty body is ignored: the dialog is already dismissed and
							// no toast appears.
							if (json != null && !json.equals("")) {								
								try {
									JSONObject obj = new JSONObject(json);
									String status = obj.getString("status");
									String message = obj.getString("message");
									// Only status "1" starts the countdown; any other status shows
									// the server's message and leaves the button clickable.
									if (status.equals("1")) {
										time.start();
									} else {
										Toast.makeText(RegActivity.this,
												message, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception ex) {
									// A missing status or message key makes getString throw
									// JSONException, which is only printed.
									ex.printStackTrace();
								}
							} 
						}
					});
				}
			}
		});
	}
	
	private void registByOpen() {
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				final String mobile = etxtMobile.getText().toString().trim();
				String validate = etxtValidate.getText().toString().trim();
				final String pass = etxtPass.getText().toString().trim();
				// Each failing check overwrites alertInfo, so the last failure wins: with an empty
				// mobile and an empty password, the toast asks for the password.
				String alertInfo = "";
				if (mobile.equals("")) {
					alertInfo = "请输入手机号！";
				} else if(!ValidateHelper.isPhoneNumberValid(mobile)){
					alertInfo = "手机号码有误！";
				}
				if (validate.equals("")) {
					alertInfo = "请输入验证码！";
				}				
				if (pass.equals("")) {
					alertInfo = "请输入密码！";
				} else if (pass.length()<6 || pass.length()>32) {
					alertInfo = "密码必须为6~32位数字或字符";
				}
				if (alertInfo.equals("")) {
					dialog.show();
					// This path sends the code, the password and the three open-login values in
					// one checkCode post, while the plain path checks the code first and sets the
					// password in a second call.
					String url = "http://203.0.113.10:80/emianbao/mbUserPer/checkCode.json";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("userMobile", mobile);
					params.put("code", validate);
					params.put("userPass", pass);
					params.put("userOpenType", userOpenType);
					params.put("userOpenId", userOpenId);
					params.put("userOpenToken", userOpenToken);
					RemoteDataHandler.asyncPost(url, params,RegActivity.this, false, new Callback() {
									
						@Override
						public void dataLoaded(ResponseData data) {
							String json = data.getJson();
							if (json != null && !json.equals("")) {								
								try {
									JSONObject obj = new JSONObject(json);
									String status = obj.getString("status");
									String message = obj.getString("message");
									if (status.equals("1")) {
										
										// The server's data field is stored unparsed as the third
										// argument and the uid slot is null, whereas login()
										// parses data into token and uid.
										myApp.setUserLogin(mobile, pass, obj.getString("data"),null);
										if(LoginActivity.instanceL!=null){
											LoginActivity.instanceL.finish();
										}
										RegActivity.this.finish();
									} else {
										Toast.makeText(RegActivity.this,
												message, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							} else {
								Toast.makeText(RegActivity.this, "注册失败，请稍后重试!",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
					dialog.dismiss();
				} else {
					Toast.makeText(RegActivity.this, alertInfo, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}
		});
	}

	public void regist() {
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View arg0) {	
					dialog.show();
					final String mobile = etxtMobile.getText().toString().trim();
					final String validate = etxtValidate.getText().toString().trim();
					final String pass = etxtPass.getText().toString().trim();
					final String Passfirm = PassAffirm.getText().toString().trim();
					// Checks run in the same overwrite order as registByOpen, with the
					// confirmation check after the mobile checks: mismatched passwords plus an
					// empty code yield the empty-code message. Two empty passwords are equal, so
					// they give the empty-password message instead.
					String alertInfo = "";
					if (mobile.equals("")) {
						alertInfo = "请输入手机号！";
					} else if(!ValidateHelper.isPhoneNumberValid(mobile)){
						alertInfo = "手机号码有误！";
					}
					if(!pass.equals(Passfirm)){
						alertInfo="两次密码不一样";
					}
					if (validate.equals("")) {
						alertInfo = "请输入验证码！";
					}				
					if (pass.equals("")) {
						alertInfo = "请输入密码！";
					} else if (pass.length()<6 || pass.length()>32) {
						alertInfo = "密码必须为6~32位数字或字符";
					}
					if (alertInfo.equals("")) {	
						// The dialog stays up on success; verifyCode's callback dismisses it.
						verifyCode(mobile, validate,pass);
					} else {
						Toast.makeText(RegActivity.this, alertInfo, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}			
				}

				//验证验证码是否正确
				private void verifyCode(final String mobile,
						final String validate, final String pass) {
					// asyncLoginPost is called without the activity argument that asyncPost takes.
					// Only status "1" passes the same three values on to setPassword.
					String url = "http://203.0.113.10:80/emianbao/mbUserPer/checkCode.json";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("phoneNum", mobile);
					params.put("code", validate);
					RemoteDataHandler.asyncLoginPost(url, params,new Callback() {
									
						@Override
						public void dataLoaded(ResponseData data) {
							dialog.dismiss();
							String json = data.getJson();
							if (json != null && !json.equals("")) {								
								try {
									JSONObject obj = new JSONObject(json);
									String status = obj.getString("status");
									String message = obj.getString("message");
									if (status.equals("1")) { 
										setPassword(mobile, validate,pass);
									} else {
										Toast.makeText(RegActivity.this,
												message, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							} else {
								Toast.makeText(RegActivity.this, "网络或服务器异常",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
				
				//调用注册接口
				private void setPassword(final String mobile,final String validate,
						final String pass) {
					// Creates the account with the checked code. On status "1" it logs in with the
					// same mobile and password, so the new account is signed in straight away.
					String url = "http://203.0.113.10:80/emianbao/mbuser/regSetPassword.json";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("phoneNum", mobile);
					params.put("userCode", validate); 
					params.put("password", pass);
					params.put("appType", "1");
					RemoteDataHandler.asyncPost(url, params,RegActivity.this, false, new Callback() {
									
						@Override
						public void dataLoaded(ResponseData data) {
							String json = data.getJson();
							if (json != null && !json.equals("")) {								
								try {
									JSONObject obj = new JSONObject(json);
									String status = obj.getString("status");
									String message = obj.getString("message");
									if (status.equals("1")) {
										
										// login() finishes this activity from its own callback
										// only after a successful login; a failed login leaves the
										// user on this screen.
										login(mobile, pass);
										if(LoginActivity.instanceL!=null){
											LoginActivity.instanceL.finish();
										}
									} else {
										Toast.makeText(RegActivity.this,
												message, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							} else {
								Toast.makeText(RegActivity.this, "注册失败，请稍后重试!",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
					dialog.dismiss();
				}
			});
	}
	
	/**
	 * Parses data as a nested JSON string holding uid and token. On status "1" it posts 1 under
	 * tag "loadCert" to EventBus, stores name, password, token and uid in MyApp, and finishes.
	 */
	public void login(final String login_name, final String login_pwd) {
		String url = "http://203.0.113.10:80/emianbao/mbuser/login.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNum", login_name);
		params.put("password", login_pwd);
		params.put("appType", "1");
		RemoteDataHandler.asyncLoginPost(url, params, new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						String json = data.getJson();
						if (json != null&&!json.equals("")) {
							try {
								JSONObject obj = new JSONObject(json);
								String status = obj.getString("status");
								String message = obj.getString("message");
								// This runs before the status check, so the message from a failed
								// login is stored too.
								myApp.setMessage(message);
								if (status.equals("1")) {
									String date=obj.getString("data");
									JSONObject objD=new JSONObject(date);									
									String uid = objD.getString("uid");
									String token=objD.getString("token");									
									EventBus.getDefault().post(1,"loadCert");
									myApp.setUserLogin(login_name, login_pwd,token,uid);
									finish();
								}
							} catch (JSONException e) {
								// Only JSONException is caught, and the dismissal below still runs
								// after a parse failure.
								e.printStackTrace();
							}
						} 
						dialog.dismiss();
					}
				});
	}

	// 时间控件
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔 
		}

		@Override
		public void onFinish() {
			// Restores the label, clickability and normal background once the countdown ends.
			btnValidate.setText("验证码");
			btnValidate.setClickable(true);
			btnValidate.setBackgroundResource(R.drawable.btn_shape);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnValidate.setClickable(false);
			// Integer division truncates: 42750 ms remaining shows 42秒.
			btnValidate.setText(millisUntilFinished / 1000 + "秒");
			btnValidate.setBackgroundResource(R.drawable.btn_shape2);
		}
	}

	/**
	 * The Handler is built as an activity field, so it binds to the main looper and may touch the
	 * views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Any exception here, for example a SecurityException from the SMS query, is
			// swallowed. setText runs even when codestr is null, and the observer is removed only
			// after a non-empty code, so a change without a code keeps it listening.
			try {
				String codestr = getsmsyzm();
				etxtValidate.setText(codestr);
				if(codestr!=null&&!codestr.equals(""))
					{
						getContentResolver().unregisterContentObserver(smsObserver);
					}
			} catch (Exception e) {
			}
		}
	};

	ContentObserver smsObserver =new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Each change notification queues one read 1000 ms later, so several quick changes
			// lead to several reads.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	};
	
	/**
	 * Sorts the inbox by date descending and reads only the first row, then extracts a code from
	 * its body. Returns null when the cursor is null, the inbox has no rows or no code matches;
	 * the cursor is closed in both non-null branches.
	 */
	public String getsmsyzm() {
		String s = null;
		Uri uri = Uri.parse("content://sms/inbox");
		String[] projection = { "address", "person", "body" };
		String where = " address!='' ";
		String[] selectionArgs = new String[0];
		String sortOrder = "date desc";
		Cursor cur = getContentResolver().query(uri, projection, where, selectionArgs,sortOrder);
		if (null != cur && cur.getCount() > 0) {
			cur.moveToFirst();
			String body = cur.getString(cur.getColumnIndex("body"));
			body = body.replaceAll("\n", " ");
			cur.close();
			s = getyzm(body);
		} else if (cur != null) {
			cur.close();
		}
		return s;
	}

	public String getyzm(String body) {
		String s = null;
		// Matches the first run of exactly four ASCII letters or digits that is bounded by other
		// characters or the text edges. In "验证码4821，5分钟内有效" it yields 4821, since Chinese
		// characters fall outside the class; a six-digit run such as 123456 never matches.
		String regEx = "(?<![a-zA-Z0-9])([a-zA-Z0-9]{4})(?![a-zA-Z0-9])";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(body);
		if (m.find()) {
			System.out.println(m.group());
			s = m.group(0);
		}
		return s;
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
		super.onDestroy();
		// This unregistration covers the case where no code was ever found; the "operation" event
		// with value 1 is posted on every destroy.
		getContentResolver().unregisterContentObserver(smsObserver);
		EventBus.getDefault().post(1,"operation");
	}
}
