/*
 * Lets a logged-in user change their password. A click on the button checks the old and new
 * password fields, then posts both with the user's ticket to a remote endpoint and acts on the
 * JSON reply. A progress dialog is shown before the asynchronous post and dismissed in the
 * callback. On success the session is logged out and two broadcasts are sent so other screens can
 * react and close.
 */
package com.ixnetix.emianbao.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.common.MyApp;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.EditTextContent;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;

import java.util.HashMap;

import org.json.JSONObject;

public class UpdatePassActivity extends Activity {


	MyTitleLayout topTitle;
	EditTextContent etxtOldPass;
	EditTextContent etxtNewPass;	
	Button  btnOk;
	public MyApp myApp;
	private MyProcessDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_update_pass);
		
		myApp = (MyApp)getApplication();
		topTitle=(MyTitleLayout) findViewById(R.id.topTitle);
		topTitle.setTitle("修改密码");
		topTitle.setRightTextVisible(false);

		dialog=new MyProcessDialog(this);
		
		etxtOldPass=(EditTextContent)findViewById(R.id.etxtOldPass);
		etxtNewPass=(EditTextContent)findViewById(R.id.etxtNewPass);
		btnOk=(Button)findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				String newPass = etxtNewPass.getText().toString().trim();
				String oldPass = etxtOldPass.getText().toString().trim();
				// An empty alert means validation passed. Each failing check overwrites it, so
				// with both fields empty the new-password message is the one shown.
				String alert = "";
				if(oldPass.equals("")){
					alert = "请输入旧密码！";
				}
				if(newPass.equals("")){
					alert = "请输入新密码！";
				}else if(newPass.length()<6 || newPass.length()>32){
					alert = "密码必须为6~32位数字或字符";
				}
				 if(alert.equals("")){
					 UpdatePassActivity.this.dialog.show();
					 //请求修改密码
					    String url = "http://203.0.113.1:80/emianbao/mbUser/changePass.json";
						HashMap<String,String> params=new HashMap<String,String>();
						params.put("token", myApp.getUserTicket());
						params.put("userPass", oldPass);
						params.put("newPass", newPass);
										
						RemoteDataHandler.asyncPost(url, params,UpdatePassActivity.this, false, new RemoteDataHandler.Callback() {
							@Override
							public void dataLoaded(ResponseData data) {
								String json=data.getJson();
								if(json!=null&&!json.equals(""))
							    {
									try {
										JSONObject obj = new JSONObject(json);
										String status=obj.getString("status");
										// The server's message is shown for any status other than
										// "1". optString yields an empty string when the key is
										// missing.
										String alert = obj.optString("message");	
										// Status "1" is success: the session is logged out, a
										// broadcast with type "2" goes out, this screen finishes,
										// and the close-action broadcast is sent.
										if("1".equals(status)){
											alert = "修改成功！";
											UpdatePassActivity.this.myApp.logout();
											//退出时，发送消息
											Intent mIntent = new Intent("com.renlavex.android");
											mIntent.putExtra("type","2");
											sendBroadcast(mIntent);
											UpdatePassActivity.this.finish();
											Intent mIntent2 = new Intent(BaseActivity.CloseAction);
											UpdatePassActivity.this.sendBroadcast(mIntent2);
										}
										Toast.makeText(UpdatePassActivity.this, alert, Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										
									}
							   }
								// Reached whether the reply was empty, unparsable or handled, so
								// the dialog comes down once any reply arrives.
								UpdatePassActivity.this.dialog.dismiss();
							}
						});
					} else {
						Toast.makeText(UpdatePassActivity.this, alert, Toast.LENGTH_SHORT).show();
					}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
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
