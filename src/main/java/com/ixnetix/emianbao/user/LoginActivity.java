/*
 * Login screen with two routes: phone and password through login, or third-party sign-in through
 * OpenSignIn followed by loginByOpen. loginByOpen trades the provider's id and token for a server
 * token and then fetches the user id. Either route stores the result through myApp.setUserLogin,
 * calls tellPage and finishes. A static instanceL lets ForgetPassActivity finish this screen after
 * a reset, and leaving by the back arrow or back key sends a "com.renlavex.android" broadcast
 * before finishing.
 */
package com.ixnetix.emianbao.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.common.MyApp;
import com.ixnetix.emianbao.ui.BrowseActivity;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.EditTextContent;
import com.renlavex.widget.MyProcessDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import open.signin.OpenSignIn;

@SuppressLint("InlinedApi")
public class LoginActivity extends BaseActivity {
	private MyApp myApp;
	
	private MyProcessDialog dialog;
	EditTextContent etxtMobile;
	EditTextContent etxtPass;
	Button btnLogin;
	TextView txtvPass;

	/**
	 * Set to the newest instance in onCreate and not cleared here; ForgetPassActivity finishes
	 * whatever it points to after a successful reset.
	 */
	public static LoginActivity instanceL = null;
	public static boolean isLoginChat = false;
	public static String tokenFLAG = "";

	LinearLayout linearLayoutBack;
	RelativeLayout linearLayoutReg;
	ImageView imgWb;
	ImageView imgQQ;
	ImageView imgWx;
	/**
	 * Comes from the Intent extra "first"; when it equals "first", loginByOpen skips its login
	 * broadcast.
	 */
	private String first = "";
	
	private static final int MSG_SET_ALIAS = 1001;
	private String JSLogin="";
	private String JSurl="";

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:

				break;
			default:
				
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		instanceL = this;

		myApp = (MyApp) getApplication();
		init();

		imgWb = (ImageView) findViewById(R.id.imgWb);

		imgQQ = (ImageView) findViewById(R.id.imgQQ);

		// 微博(1)、QQ(2)授权登陆
		View.OnClickListener openLogin = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves both icons: the tapped view is compared with imgWb to pick
				// the server type id and the OpenSignIn provider together, so the two always
				// match.
				final String typeId = v == imgWb ? "1" : "2";
				OpenSignIn.signIn(v == imgWb ? OpenSignIn.WEIBO : OpenSignIn.QQ, new OpenSignIn.Listener() {
					@Override
					public void onSignedIn(String openId, String token) {
						loginByOpen(typeId, openId, token);
					}
				});
			}
		};
		imgWb.setOnClickListener(openLogin);
		imgQQ.setOnClickListener(openLogin);

		dialog = new MyProcessDialog(this);

		btnLogin = (Button) findViewById(R.id.btnLogin);
		etxtMobile = (EditTextContent) findViewById(R.id.etxtMobile);// 登陆账号
		etxtPass = (EditTextContent) findViewById(R.id.etxtPass);// 登陆密码

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String login_name = etxtMobile.getText().toString();
				String login_pwd = etxtPass.getText().toString();

				// The raw text is passed untrimmed, and login does its own emptiness checks.
				login(login_name, login_pwd);
			}
		});

		txtvPass = (TextView) findViewById(R.id.txtvPass); // 忘记密码
		txtvPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetPassActivity.class).putExtra("typem", 2);
				startActivity(intent);
			}
		});
	}

	/**
	 * Reads the launch extras. JSLogin and url come from JsInterface.Login, and any extra may be
	 * null when the screen is opened another way.
	 */
	private void init() {
		Intent intent = getIntent();
		JSLogin = intent.getStringExtra("JSLogin");
		JSurl = intent.getStringExtra("url");
		first = intent.getStringExtra("first");

		linearLayoutBack = (LinearLayout) findViewById(R.id.linearLayoutBack);
		linearLayoutReg = (RelativeLayout) findViewById(R.id.linearLayoutReg);

		linearLayoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The broadcast always goes out. It carries type "2" only for a "message" or
				// "publish" extra, and otherwise has no type extra.
				String msg = "";
				Intent mIntent = new Intent("com.renlavex.android");
				if (getIntent().getStringExtra("message") != null) {
					msg = getIntent().getStringExtra("message");
				}
				if ("message".equals(msg)) {
					mIntent.putExtra("type", "2");
				} else if ("publish".equals(msg)) {
					mIntent.putExtra("type", "2");
				}
				sendBroadcast(mIntent);
				finish();
			}
		});
		linearLayoutReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(new Intent(LoginActivity.this,
						RegActivity.class));
				startActivity(intent);
			}
		});
	}

	// 授权登陆
	public void loginByOpen(final String typeId, final String openId,
			final String openToken) {
		// Two requests run in sequence. This one answers status "1" with a server token in "data",
		// or status "2" when the open id has no account, which opens RegActivity with the
		// provider's credentials. Other statuses do nothing.
		String url = "http://203.0.113.10:80/emianbao/mbUser/loginByOpenNew.json";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userOpenType", typeId);
		params.put("userOpenId", openId);
		params.put("userOpenToken", openToken);

		RemoteDataHandler.asyncLoginPost(url, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				String s = data.getJson();
				if (s != null && !s.equals("")) {
					try {
						JSONObject obj = new JSONObject(s);
						final String status = obj.getString("status");
						if (status.equals("1")) {
							String urlGetInfo = "http://203.0.113.10:80/emianbao/mbUser/getUserInfo.json";
							HashMap<String, String> params = new HashMap<String, String>();
							final String token = obj.getString("data");
							params.put("token", token);
							RemoteDataHandler.asyncPost(urlGetInfo, params,LoginActivity.this, false,
									new RemoteDataHandler.Callback() {
										@Override
										public void dataLoaded(ResponseData data) {
											try {
												String msg = "";
												JSONObject obj = new JSONObject(data.getJson());
												String status = obj.getString("status");
												String message = obj.getString("message");
												if (status.equals("1")) {
													JSONObject obju = obj.getJSONObject("data");
													// The result is unused, but getString throws when
													// "usernick" is missing, so such a response lands in
													// the catch and the login is not stored.
													obju.getString("usernick");
													final String userid = obju.getString("userid");
													// Uses the same slots as in login, with openId and
													// typeId taking the name and password positions.
													myApp.setUserLogin(openId, typeId, token, userid);
													tellPage(userid);
													// 用户登陆
													
													Intent mIntent = new Intent("com.renlavex.android");
													// The type is "message" when the screen was started
													// with message extra "message", otherwise "1"; the
													// broadcast is skipped when first is "first".
													if (getIntent().getStringExtra("message") != null) {
														msg = getIntent().getStringExtra("message");
													}
													if ("message".equals(msg)) {
														mIntent.putExtra(
																"type", "message");
													} else {
														mIntent.putExtra("type","1");
													}
													if (!"first".equals(first)) {
														sendBroadcast(mIntent);
													}
													// The "aliasss" flag in the private "alias"
													// preferences defaults to false, so unless it is
													// set, a MSG_SET_ALIAS message carrying "smt" plus
													// the open id is posted to mHandler.
													boolean al = getSharedPreferences(
															"alias",
															MODE_PRIVATE)
															.getBoolean(
																	"aliasss",
																	false);
													if (!al) {
														String alias = "smt"
																+ openId;
														mHandler.sendMessage(mHandler
																.obtainMessage(
																		MSG_SET_ALIAS,
																		alias));
													}
													finish();
												} else {
													Toast.makeText(
															LoginActivity.this,
															message,
															Toast.LENGTH_SHORT)
															.show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}

									});
						} else if (status.equals("2")) {
							Intent intent = new Intent(LoginActivity.this,
									RegActivity.class);
							intent.putExtra("userOpenType", typeId);
							intent.putExtra("userOpenId", openId);
							intent.putExtra("userOpenToken", openToken);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// Runs after the first response whatever its status, before the user-info request
				// answers.
				dialog.dismiss();
			}
		});
	}

	public void login(final String login_name, final String login_pwd) {
		dialog.show();
		// The literal text "null" is treated like an empty field. The phone check runs first, so
		// with both fields empty only the phone message shows.
		if(login_name == null || "".equals(login_name) || "null".equals(login_name)){
			dialog.dismiss();
			Toast.makeText(this, "手机号不能为空，请输入手机号", Toast.LENGTH_SHORT).show();
		}
		else if(login_pwd == null || "".equals(login_pwd) || "null".equals(login_pwd)){
			dialog.dismiss();
			Toast.makeText(this, "密码不能为空，请输入密码", Toast.LENGTH_SHORT).show();
		}else{
			String url = "http://203.0.113.10:80/emianbao/mbuser/login.json";
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("phoneNum", login_name);
			params.put("password", login_pwd);
			params.put("appType", "1");
			RemoteDataHandler.asyncLoginPost(url, params, new RemoteDataHandler.Callback() {
				@Override
				public void dataLoaded(ResponseData data) {
					String s = data.getJson();
					if (s != null && !s.equals("")) {
						try {
							JSONObject obj = new JSONObject(s);
							final String status = obj.getString("status");
							final String message = obj.getString("message");
							
							// Stored for every parsed response, whether it succeeded or not.
							myApp.setMessage(message);
							
							if(status.equals("1")){
								// "data" holds a JSON string, which is parsed a second time to get
								// uid and token.
								String date = obj.getString("data");
								JSONObject objD = new JSONObject(date);
								String uid = objD.getString("uid");
								String token = objD.getString("token");
								
								// The "loadCert" event goes out before setUserLogin stores the
								// session.
								EventBus.getDefault().post(1, "loadCert");
								
								myApp.setUserLogin(login_name, login_pwd,token, uid);
								tellPage(uid);
								finish();
								
							} else if(status.equals("0")){
								Toast.makeText(LoginActivity.this, "用户名或密码错误!", Toast.LENGTH_SHORT).show();
								
							} else{
								Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					dialog.dismiss();
				}
			});
		}
	}

	// 网页要求的登录：把用户id交给页面脚本
	private void tellPage(String userid) {
		// Acts only when the screen was opened by JsInterface.Login. It hands the id to
		// BrowseActivity through its static fields and reloads it with type "3".
		if ("JSLogin".equals(JSLogin)) {
			BrowseActivity.userid = userid;
			BrowseActivity.reloadType = "3";
			BrowseActivity.Reload();
		}
	}

	private void updateData() {
		Intent mIntent = new Intent("com.renlavex.android");
		mIntent.putExtra("type", "loadData");
		sendBroadcast(mIntent); // 发送广播
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the same broadcast as the back arrow in init. False is returned for every key,
		// including after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String msg = "";
			Intent mIntent = new Intent("com.renlavex.android");
			if (getIntent().getStringExtra("message") != null) {
				msg = getIntent().getStringExtra("message");
			}
			if ("message".equals(msg)) {
				mIntent.putExtra("type", "2");
			} else if ("publish".equals(msg)) {
				mIntent.putExtra("type", "2");
			}
			sendBroadcast(mIntent); // 发送广播

			finish();
			
			
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();// 若有，调用父类的super.onXxxx();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Fires on every destroy, including after a successful login finishes the screen.
		EventBus.getDefault().post(1, "operation");
	}
}
