/*
 * Loads the user's profile through a token post, lets the user edit the factory name in a popup
 * and pick the location in BaiduMapActivity, then saves both. The map screen is opened with
 * request code 1; a result with code 2 carries back lat, lng and address. The lat and lng fields
 * are shared by the load, the map result and the save, and save refuses to run while either is
 * empty.
 */
package com.ixnetix.emianbao.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.common.BaiduMapActivity;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.utils.CommonUtils;
import com.renlavex.widget.EditPopupWindow;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.MyTitleLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 个人资料: the user's factory name and location, which the pick-up requests use. Saving them
 * sends the account back to review and tells an open pick-up form ("update") and the my tab
 * ("loadUserInfo").
 */
public class CompileActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Indexed by a useriscert value from 1 to 4, so entry 0 is never shown.
	 */
	private static final String[] CERT = { "", "未审核", "审核中", "审核未通过", "已认证用户" };

	private TextView tvName, tvAccount, tvPosition, tvStatus;
	private EditPopupWindow namePopup;
	private MyProcessDialog dialog;
	/**
	 * Start empty, so save refuses until they are loaded or picked.
	 */
	private String lat = "", lng = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compile);
		MyTitleLayout topTitle = (MyTitleLayout) findViewById(R.id.topTitle);
		topTitle.setTitle("个人资料");
		topTitle.setRightTextVisible(false);
		tvName = (TextView) findViewById(R.id.tvName);
		tvAccount = (TextView) findViewById(R.id.tvAccount);
		tvPosition = (TextView) findViewById(R.id.tvPosition);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		findViewById(R.id.rlName).setOnClickListener(this);
		findViewById(R.id.rlSelect).setOnClickListener(this);
		Button save = (Button) findViewById(R.id.btnFinish);
		save.setOnClickListener(this);
		namePopup = new EditPopupWindow(this, (LinearLayout) findViewById(R.id.linear));
		namePopup.setHint("请输入工厂名称");
		namePopup.setTaget(tvName);
		dialog = new MyProcessDialog(this);
		loadUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlName:
			namePopup.setContent(tvName.getText());
			namePopup.showAtLocation(v, android.view.Gravity.CENTER, 0, 0);
			break;
		case R.id.rlSelect:
			// Passes the current address and coordinates so the map can start from them.
			startActivityForResult(new Intent(this, BaiduMapActivity.class)
					.putExtra("address", tvPosition.getText().toString())
					.putExtra("lat", lat).putExtra("lng", lng), 1);
			break;
		case R.id.btnFinish:
			save();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts only result code 2 with data; the request code is not checked.
		if (resultCode == 2 && data != null) {
			lat = data.getStringExtra("lat");
			lng = data.getStringExtra("lng");
			tvPosition.setText(data.getStringExtra("address"));
		}
	}

	private void loadUserInfo() {
		String url = "http://203.0.113.10:80/emianbao/mbuser/auth/userinfoEx.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", myApp.getUserTicket());
		RemoteDataHandler.asyncTokenPost(url, this, true, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				// A null result covers an empty or unparsable answer and a status other than 1. In
				// those cases the fields keep their layout text.
				JSONObject user = answer(data);
				if (user == null) {
					return;
				}
				tvName.setText(text(user, "username"));
				tvAccount.setText(text(user, "usermobile"));
				tvPosition.setText(text(user, "useraddress"));
				lat = text(user, "userlat");
				lng = text(user, "userlng");
				String cert = text(user, "useriscert");
				// For example, "3" shows "审核未通过", while "0", "5" or "" show "请填写审核资料".
				tvStatus.setText(cert.matches("[1-4]") ? CERT[Integer.parseInt(cert)] : "请填写审核资料");
			}
		});
	}

	private void save() {
		// The name is trimmed, so a name of only spaces counts as empty.
		String name = tvName.getText().toString().trim();
		if (name.length() == 0) {
			CommonUtils.showToast(this, "请输入工厂名称");
			return;
		}
		if (lat.length() == 0 || lng.length() == 0) {
			CommonUtils.showToast(this, "请选择工厂位置");
			return;
		}
		dialog.show();
		String url = "http://203.0.113.10:80/emianbao/mbuser/auth/updateUserInfo.json";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", myApp.getUserTicket());
		params.put("username", name);
		params.put("userlat", lat);
		params.put("userlng", lng);
		params.put("useraddress", tvPosition.getText().toString().trim());
		RemoteDataHandler.asyncTokenPost(url, this, true, params, new RemoteDataHandler.Callback() {
			@Override
			public void dataLoaded(ResponseData data) {
				// The dialog closes on every answer. On failure the screen stays open and no
				// message is shown.
				dialog.dismiss();
				if (answer(data) != null) {
					CommonUtils.showToast(CompileActivity.this, "资料已保存，等待审核");
					// Both posts carry the value 1 on their tags, for the open pick-up form and
					// the my tab.
					EventBus.getDefault().post(1, "update");
					EventBus.getDefault().post(1, "loadUserInfo");
					finish();
				}
			}
		});
	}

	/** The data of an answer with status 1, or null. */
	private static JSONObject answer(ResponseData data) {
		String json = data.getJson();
		if (json == null || "".equals(json)) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			// A missing "data" object throws JSONException, which also gives null.
			return obj.getInt("status") == 1 ? obj.getJSONObject("data") : null;
		} catch (JSONException e) {
			return null;
		}
	}

	private static String text(JSONObject obj, String key) {
		// org.json returns a JSON null as the text "null", so that text is mapped to "".
		String value = obj.optString(key, "");
		return "null".equals(value) ? "" : value;
	}
}
