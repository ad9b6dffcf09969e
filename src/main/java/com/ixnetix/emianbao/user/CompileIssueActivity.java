/*
 * Edits a published pickup message. The screen is prefilled from intent extras, and commit
 * validates the fields, then posts them with the user token to the edit-message service. While the
 * request runs, a progress dialog shows and the commit button is disabled; both are restored on
 * every reply path. On status 1 it shows a toast, posts event 1 with tag "initData" on EventBus
 * and closes.
 */
package com.ixnetix.emianbao.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.renlavex.common.ValidateHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.utils.CommonUtils;
import com.renlavex.widget.CustomEditText;
import com.renlavex.widget.Date_pick;
import com.renlavex.widget.MyProcessDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class CompileIssueActivity extends BaseActivity{
	
	@ViewInject(R.id.target_warehouse)
	TextView target_warehouse;
	@ViewInject(R.id.target_factory)
	TextView target_factory;
	@ViewInject(R.id.sum)
	CustomEditText sum;
	@ViewInject(R.id.contacts)
	CustomEditText contacts;
	@ViewInject(R.id.phonenum)
	CustomEditText phonenum;
	@ViewInject(R.id.other_req)
	CustomEditText other_req;
	@ViewInject(R.id.time)
	TextView time;
	@ViewInject(R.id.distance)
	TextView distance;
	@ViewInject(R.id.commit)
	Button commit;
	@ViewInject(R.id.title)
	TextView title;
	private Date_pick datePick;
	private MyProcessDialog dialog;
	/**
	 * Taken from the "id" extra and sent as messageid to identify the message being edited.
	 */
	private String depotId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With adjust-resize, the window shrinks when the keyboard opens, so the lower fields and
		// the commit button stay reachable.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_pickupgoods);
		ViewUtils.inject(this);
		initView();

	}

	private void initView() {
		depotId = getIntent().getStringExtra("id");
		String mStart = getIntent().getStringExtra("start");
		target_warehouse.setText(mStart);
		String mEnd = getIntent().getStringExtra("end");
		target_factory.setText(mEnd);
		String mDistance = getIntent().getStringExtra("distance");
		distance.setText(mDistance);
		String mCount = getIntent().getStringExtra("count");
		sum.setText(mCount);
		String mLinkman = getIntent().getStringExtra("linkman");
		contacts.setText(mLinkman);
		String mPhone = getIntent().getStringExtra("phone");
		phonenum.setText(mPhone);
		String mReferral = getIntent().getStringExtra("referral");
		other_req.setText(mReferral);
		datePick = new Date_pick(this, time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		// A missing "time" extra defaults to 0, so the field then shows the epoch start date.
		long mTime =getIntent().getLongExtra("time", 0);
		time.setText(""+sdf.format(new Date(mTime)));
		title.setText("发布信息");
		// Giving focus to the title means the screen opens without an input field focused.
		title.setFocusable(true);/** 设置可获得焦点 */
		title.setFocusableInTouchMode(true);/** 设置可触摸获得焦点 */
		title.requestFocus();/** 请求焦点 */
		dialog = new MyProcessDialog(this);
	}

	@OnClick({ R.id.back, R.id.pick_time, R.id.commit })
	public void click(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.back:
			finish();
			break;
		case R.id.pick_time:
			datePick.showPopu();
			break;
		case R.id.commit:
			saveMes();
			break;
		default:
			break;
		}
	}
	//保存提货信息
		protected void saveMes() {
			String url = "http://203.0.113.10:80/emianbao/MesMessage/editMessage.json";
			HashMap<String, String> params = new HashMap<String, String>();
			// initParams fills params and returns 1 when the input is valid and a token exists; on
			// 0 no request is sent.
			int initParams = initParams(params);
			if (initParams != 0) {
				dialog.show();
				commit.setClickable(false);
				RemoteDataHandler.asyncTokenPost(url,
						CompileIssueActivity.this, false, params,
						new RemoteDataHandler.Callback() {

							@Override
							public void dataLoaded(ResponseData data) {
								String json = data.getJson();
								// An empty or "null" reply ends the request here, and the dialog
								// and button must be restored because the finally block below is
								// not reached.
								if (json == null || "".equals(json) || "null".equals(json)) {
									dialog.dismiss();
									commit.setClickable(true);
									return;
								}
								try {
									JSONObject jsonObject = new JSONObject(json);
									int status = jsonObject.getInt("status");
									if (status == 1) {
										CommonUtils.showToast(CompileIssueActivity.this, "编辑信息成功");
										EventBus.getDefault().post(1,"initData");
										finish();
									} 
								} catch (JSONException e) {
									e.printStackTrace();
								}finally{
									dialog.dismiss();
									commit.setClickable(true);
								}
	                            
							}
						});

			}

		}
		//拼接参数
		private int initParams(HashMap<String, String> params) {
			// Each failing check overwrites err, so only the message of the last failing check in
			// field order is shown. The phone number is checked with ValidateHelper, not just for
			// emptiness, and other_req may be empty.
			String err = "";

			String t_h = target_warehouse.getText().toString().trim();
			if (TextUtils.isEmpty(t_h)) {
				err = "目标仓库未填写";
			}
			String t_f = target_factory.getText().toString().trim();
			if (TextUtils.isEmpty(t_f)) {
				err = "目标工厂未填写";
			}

			String dis = distance.getText().toString().trim();
			if (TextUtils.isEmpty(dis)) {
				err = "距离未填写";
			}

			String sum_goods = sum.getText().toString().trim();
			if (TextUtils.isEmpty(sum_goods)) {
				err = "货物数量未填写";
			}

			String contact = contacts.getText().toString().trim();
			if (TextUtils.isEmpty(contact)) {
				err = "联系人未填写";
			}

			String p_n = phonenum.getText().toString().trim();
			
			if (!ValidateHelper.isPhoneNumberValid(p_n)) {
				err = "请输入正确的手机号码";
			}

			String o_req = other_req.getText().toString().trim();

			if (!TextUtils.isEmpty(err)) {
				CommonUtils.showToast(CompileIssueActivity.this, err);
				return 0;
			}
			String token = myApp.getUserTicket();
			// With no user ticket, the method returns 0 without a toast, so commit silently does
			// nothing.
			if (TextUtils.isEmpty(token)) {
				return 0;
			}
			String mesDeliveryTme = time.getText().toString().trim();
			StringBuffer sb = new StringBuffer();
			sb.append(mesDeliveryTme);
			// The chosen day is padded to midnight so that it matches getStringToDate's
			// "yyyy-MM-dd HH:mm:ss" pattern; the timestamp sent is that midnight in the device's
			// time zone.
			sb.append(" 00:00:00");
			long sd = getStringToDate(sb.toString().trim());
			params.put("token", token);
			params.put("messageid", depotId + "");
			params.put("mesdepotname", t_h);
			params.put("factoryname", t_f);
			params.put("mesdistance", dis);
			params.put("timestamp", sd + "");
			params.put("messhipmentsnum", sum_goods);
			params.put("mescantacts", contact);
			params.put("mesphonenum", p_n);
			params.put("mesdesc", o_req);
			
			return 1;
		}
		
		@SuppressLint("SimpleDateFormat")
		public static long getStringToDate(String time) {
			// If parsing fails, date keeps its new Date() value, so the method returns the current
			// time rather than throwing.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date();
			try {
				date = sdf.parse(time);
			} catch (android.net.ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
			return date.getTime();
		}

}
