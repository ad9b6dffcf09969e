/*
 * Screen for submitting a pick-up request against one warehouse, identified by the launching
 * intent's "depotId", "depotname" and "depotcapacity" extras. On creation it fetches the user's
 * name, shown as the factory, and the warehouse distance, and both requests run again whenever an
 * EventBus event tagged "update" arrives. Pressing commit runs initParams, which checks the form
 * and fills the request map, and saveMes posts it only when that returns 1. The distance in metres
 * that getDistance stores in mDis is what the request sends, not the kilometre text shown on
 * screen.
 */
package com.ixnetix.emianbao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.user.CompileActivity;
import com.ixnetix.emianbao.user.LoginActivity;
import com.renlavex.common.ValidateHelper;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.utils.CommonUtils;
import com.renlavex.widget.CallDialog;
import com.renlavex.widget.CustomEditText;
import com.renlavex.widget.Date_pick;
import com.renlavex.widget.MyProcessDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 提货页面
 */
public class PickUpGoodsActivity extends BaseActivity {

	private static final String TAG = "PickUpGoodsActivity";
	@ViewInject(R.id.title)
	TextView title; // 标题;
	@ViewInject(R.id.target_warehouse)
	TextView target_warehouse; // 目标仓库;
	@ViewInject(R.id.distance)
	TextView distance; // 距离;
	@ViewInject(R.id.sum)
	CustomEditText sum; // 货物数量;
	@ViewInject(R.id.contacts)
	CustomEditText contacts; // 联系人;
	@ViewInject(R.id.phonenum)
	CustomEditText phonenum; // 联系电话;
	@ViewInject(R.id.time)
	TextView time; // 提货时间;
	@ViewInject(R.id.other_req)
	CustomEditText other_req; // 其他要求;
	@ViewInject(R.id.commit)
	Button commit;
	@ViewInject(R.id.target_factory)
	TextView target_factory; // 目标工厂;

	private Date_pick datePick;
	/**
	 * Taken from the intent, 0 when the extra is absent, and sent both to the distance lookup and
	 * with the saved request.
	 */
	private int depotId; // 对应仓库id
	/**
	 * Stock as text; initParams parses it into capacity and compares the requested quantity
	 * against it.
	 */
	private String depotcapacity;
	/**
	 * Raw distance in metres from the distance service; stays 0 until that call succeeds.
	 */
	private int mDis;
    private MyProcessDialog dialog;
	/**
	 * Parsed stock and requested quantity, kept as fields so they keep their last values between
	 * commit attempts.
	 */
	private long capacity;

	private long shipped;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resize the layout when the keyboard opens so the lower form fields stay reachable.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_pickupgoods);

		ViewUtils.inject(this);
		// Registration is needed for the "update"-tagged subscribers below to receive events;
		// onDestroy undoes it.
		EventBus.getDefault().register(this);
		initView();
		getUserInfo(0);
		getDistance(0);
	}

	private void initView() {
		depotId = getIntent().getIntExtra("depotId", 0);

		String depotname = getIntent().getStringExtra("depotname");
		depotcapacity = getIntent().getStringExtra("depotcapacity");

		target_warehouse.setText(depotname);

		// Giving the title focus keeps the first edit field from taking focus and opening the
		// keyboard on entry.
		title.setFocusable(true);
		title.setFocusableInTouchMode(true);
		title.requestFocus();

		datePick = new Date_pick(this, time);
		dialog = new MyProcessDialog(this);

		// Both fields start read-only; the network callbacks unlock them only when no value could
		// be filled in.
		target_factory.setEnabled(false);
		distance.setEnabled(false);
	}

	@OnClick({ R.id.back, R.id.target_factory, R.id.distance, R.id.pick_time,
			R.id.commit })
	public void click(View v) {

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.target_factory: // 目标工厂;
			startActivity(new Intent(this, CompileActivity.class));
			break;
		case R.id.distance: // 距离;
			startActivity(new Intent(this, CompileActivity.class));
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

	/**
	 * 保存提货申请信息
	 */
	protected void saveMes() {

		String url = "http://203.0.113.10:80/emianbao/MesMessage/auth/saveMesMessage.json";
		HashMap<String, String> params = new HashMap<String, String>();
		// initParams returns 1 only after every check passes and the user is logged in, with
		// params filled; otherwise it returns 0 and nothing is sent.
		int result = initParams(params);
		if (result != 0) {
                dialog.show();
                // Disabling commit while the request is in flight prevents duplicate submissions;
                // each response path re-enables it.
                commit.setClickable(false);
			RemoteDataHandler.asyncTokenPost(url, PickUpGoodsActivity.this,
					false, params, new RemoteDataHandler.Callback() {
						@Override
						public void dataLoaded(ResponseData data) {
							String json = data.getJson();
							if (json == null || "".equals(json)
									|| ("null".equals(json))) {
                                dialog.dismiss();
                                commit.setClickable(true);
								return;
							}
							try {
								JSONObject jo = new JSONObject(json);
								int status = jo.getInt("status");
								if (status == 1) {
                                     CommonUtils.showToast(PickUpGoodsActivity.this, "提货信息已提交成功");
                                    PickUpGoodsActivity.this.finish();
								}
								// Status 501 keeps the screen open with a message; any other
								// status besides 1 is ignored silently.
								if(status == 501){
						                 CommonUtils.showToast(PickUpGoodsActivity.this, "审核未通过，不能提货留言");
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

	private int initParams(HashMap<String, String> params) {

		int res = 0;
		// Each failing check overwrites mes, so only the last failing check in this order is
		// shown; for example, an empty quantity together with an invalid phone reports only the
		// phone error.
		String mes = "";
		String t_h = target_warehouse.getText().toString().trim();
		if (TextUtils.isEmpty(t_h)) {
			mes = "目标仓库未设置";
		}

		String t_f = target_factory.getText().toString().trim();
		if (TextUtils.isEmpty(t_f)) {
			mes = "目标工厂未设置";
		}

		String dis = distance.getText().toString().trim();
		if (TextUtils.isEmpty(dis)) {
			mes = "距离未选择";
		}

		String sum_goods = sum.getText().toString().trim();
		if (TextUtils.isEmpty(sum_goods)) {
			mes = "货物数量未填写";
		}
		if(!depotcapacity.equals("")){
			capacity = Long.valueOf(depotcapacity);
		}
		if(!sum_goods.equals("")){
			// A quantity that does not parse as a long becomes Long.MAX_VALUE, so it always
			// exceeds the stock and triggers the stock message.
			try {
				shipped = Long.valueOf(sum_goods);
			} catch (NumberFormatException e) {
				shipped = Long.MAX_VALUE;
			}
			if(shipped>capacity){
				mes = "提货数量不能大于库存";
			}
		}


		String contact = contacts.getText().toString().trim();
		if (TextUtils.isEmpty(contact)) {
			mes = "联系人未填写";
		}

		String time1 = time.getText().toString().trim();
		if (TextUtils.isEmpty(time1)) {
			mes = "时间未选择";
		}

		// The phone check runs last and so takes precedence over every other message.
		String p_n = phonenum.getText().toString().trim();
		if (!ValidateHelper.isPhoneNumberValid(p_n)) {
			mes = "请输入正确的手机号码";
		}

		String o_req = other_req.getText().toString().trim();
		if (!TextUtils.isEmpty(mes)) {
			CommonUtils.showToast(this, mes);
		} else {
			String token = myApp.getUserTicket();
			// Runs only after the form checks pass; when not logged in, the login dialog is shown
			// and 0 is returned with params left empty.
			if (!checkLogin()) {
				return res;
			}

			String mesDeliveryTme = time.getText().toString().trim();
			StringBuffer sb = new StringBuffer();

			sb.append(mesDeliveryTme);
			// The server expects a date-time, so the picked date gets midnight appended, e.g.
			// "2020-01-05" becomes "2020-01-05 00:00:00".
			sb.append(" 00:00:00");

			params.put("token", token);
			params.put("DepotId", depotId + "");
			params.put("DepotName", t_h);
			params.put("factoryName", t_f);
			// Sends the metre value from getDistance, not the text shown in the distance field.
			params.put("Distance", mDis + "");
			params.put("mesDeliveryTme", sb.toString().trim());
			params.put("ShipmentsNum", sum_goods);// 发货量
			params.put("Cantacts", contact);
			params.put("PhoneNum", p_n);
			params.put("Desc", o_req);
			res = 1;
		}
		return res;
	}

	/**
	 * 判断我是否登录
	 */

	private boolean checkLogin() {
		boolean flag = true;
		// A ticket that is null, the literal string "null" or empty counts as logged out.
		if (myApp.getUserTicket() == null
				|| myApp.getUserTicket().equals("null")
				|| myApp.getUserTicket().equals("")) {
			CallDialog dialog = new CallDialog(this, "");
			dialog.setTitle(R.string.dialog_login);
			dialog.setOkText("确定");
			// The login screen is opened from the dialog's negative-button listener.
			dialog.setNegativeButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PickUpGoodsActivity.this
							.startActivity(new Intent(
									PickUpGoodsActivity.this,
									LoginActivity.class));
					dialog.dismissDialog();
				}
			});
			dialog.showDialog();
			flag = false;
		}
		return flag;
	}

	/**
	 * 获取用户信息
	 */
	@Subscriber(tag = "update")
	private void getUserInfo(int type) {
		final String url = "http://203.0.113.10:80/emianbao/mbuser/auth/userinfoEx.json";
		String token = myApp.getUserTicket();
		// Also invoked through EventBus for the "update" tag, so returning from a profile edit
		// refreshes the factory name.
		if (!checkLogin()) {
			return;
		}else{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", token);
			RemoteDataHandler.asyncTokenPost(url, this, true, params,
					new RemoteDataHandler.Callback() {
						@Override
						public void dataLoaded(ResponseData data) {

							String json = data.getJson();
							if ((json == null) || ("".equals(json))
									|| ("null".equals(json))) {
								return;
							} else {

								try {
									JSONObject jso = new JSONObject(json);
									int status = jso.getInt("status");
									if (status == 1) {
										JSONObject userInfo = jso
												.getJSONObject("data");
										String username = userInfo
												.getString("username");
										// A usable username fills the factory field and locks it;
										// a missing one clears it and lets the user type a factory
										// name.
										if (username != null
												&& !"null".equals(username)
												&& !"".equals(username)) {
											target_factory.setText(username);
											target_factory.setEnabled(false);
										} else {
											target_factory.setText("");
											target_factory.setEnabled(true);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}

	}

	/**
	 * 获取仓库距离
	 */

	@Subscriber(tag = "update")
	public void getDistance(int type) {

		// Unlike getUserInfo, this call does not check login first and posts whatever ticket is
		// stored.
		final String url = "http://203.0.113.10:80/emianbao/depotinfo/auth/distance.json";
		String token = myApp.getUserTicket();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("depotid", depotId + "");
		RemoteDataHandler.asyncTokenPost(url, this, true, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {

						String json = data.getJson();
						Log.d(TAG, "json : " + json);
						if ((json == null) || ("".equals(json))
								|| ("null".equals(json))) {
							return;
						} else {

							try {
								JSONObject jso = new JSONObject(json);
								int status = jso.getInt("status");
								if (status == 1) {
									// The service returns the distance in metres as an integer.
									mDis = jso.getInt("data");

									DecimalFormat df = new DecimalFormat(
											"###############.00");
									// Metres become kilometres with two decimals: 1500 gives
									// "1.50km", and 500 gives ".50km" because the pattern has no
									// required integer digit.
									String format = df.format((mDis + 0f) / 1000);
									distance.setText(format + "km");
									distance.setEnabled(false);
								} else {
									// On failure the distance field is enabled so that tapping it
									// opens CompileActivity.
									distance.setEnabled(true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops EventBus from delivering "update" events to the destroyed activity.
		EventBus.getDefault().unregister(this);
	}

}
