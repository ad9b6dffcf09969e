/*
 * Shows a paged list of comments for one depot and lets a logged-in user post a new one. onCreate
 * reads the depot from the intent, wires pull-to-refresh and load-more, then fetches page 1. Every
 * fetch goes through getCommenList, whose callback rebuilds or extends the shared list and tells
 * MyAdapter to redraw. The flags isRefreshing and isLoadMore keep a refresh and a load-more from
 * running at once, and decide which spinner the callback stops. Posting must first pass checkLogin
 * and isCert; a successful post clears the input, reloads page 1 and broadcasts an update event.
 */
package com.ixnetix.emianbao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.modle.CommentWare;
import com.ixnetix.emianbao.user.CompileActivity;
import com.ixnetix.emianbao.user.LoginActivity;
import com.renlavex.handler.RemoteDataHandler;
import com.renlavex.modle.ResponseData;
import com.renlavex.ui.BaseActivity;
import com.renlavex.utils.AnimateFirstDisplayListener;
import com.renlavex.utils.CommonUtils;
import com.renlavex.widget.CallDialog;
import com.renlavex.widget.CustomEditText;
import com.renlavex.widget.MyListView;
import com.renlavex.widget.MyProcessDialog;
import com.renlavex.widget.RoundImageView;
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
import org.simple.eventbus.EventBus;

public class CommenActivity extends BaseActivity {
	@ViewInject(R.id.title)
	TextView title;
	@ViewInject(R.id.swipeRefresh)
	SwipeRefreshLayout swipeRefresh;
	@ViewInject(R.id.listView)
	MyListView listView;
	@ViewInject(R.id.editText)
	CustomEditText editText;
	@ViewInject(R.id.rlRefresh)
	RelativeLayout rlRefresh;
	@ViewInject(R.id.tvHint)
	TextView tvHint;
	@ViewInject(R.id.commit_commen)
	TextView commit_commen;
	/**
	 * True from a pull-to-refresh, or a successful post, until the list callback finishes; while
	 * set, further refresh and load-more gestures are ignored.
	 */
	private boolean isRefreshing;
	/**
	 * True while a load-more request is pending; if that request does not complete, the callback
	 * steps currentPage back so the page is retried.
	 */
	private boolean isLoadMore;
	/**
	 * Makes getCommenList show the progress dialog once, for the first load or a reload from
	 * tvHint; later fetches rely on the swipe or list-footer spinners.
	 */
	private boolean isFirstIn;
	private MyProcessDialog dialog;
	private int depotId;
	/**
	 * 1-based page number sent to the server; reset to 1 for refreshes and incremented for
	 * load-more.
	 */
	private int currentPage = 1;
	/**
	 * Also drives the end-of-data test: a page with fewer than 10 rows means there are no further
	 * pages.
	 */
	private int pageSize = 10;
	private List<CommentWare> list;
	private LayoutInflater inflater;
	private MyAdapter adapter;
	/**
	 * Certification status from the intent; only the value "3" blocks posting in isCert.
	 */
	private String userIscert = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resizes the window when the keyboard opens, so the layout shrinks instead of being
		// covered.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_commen);
		// Must run before initView, because the annotated view fields stay null until injection.
		ViewUtils.inject(this);
		initView();
		getCommenList();
	}

	private void initView() {
		Intent intent = getIntent();
		String depotname = intent.getStringExtra("depotname");
		// A missing extra leaves depotId at 0, which is still sent as the DepotId parameter.
		depotId = intent.getIntExtra("depotId", 0);
		userIscert = intent.getStringExtra("userIscert");
		title.setText(depotname + "评论");
		// Giving the title focus keeps editText from starting focused when the screen opens.
		title.setFocusable(true);
		title.setFocusableInTouchMode(true);
		title.requestFocus();

		dialog = new MyProcessDialog(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		list = new ArrayList<>();
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		// Load-more stays available until the first response says otherwise.
		listView.setHasMore(true);
		isFirstIn = true;
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button is enabled only while the input holds at least one character;
				// whitespace alone still enables it, although pubComment trims the text.
				if (s.length() <= 0) {
					commit_commen.setEnabled(false);
				} else {
					commit_commen.setEnabled(true);
				}
			}
		});
		swipeRefresh.setColorSchemeResources(R.color.base_color);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Ignored while any load is pending, so two requests never race to change
				// currentPage and list.
				if (!isRefreshing && !isLoadMore) {
					isRefreshing = true;
					// The page reset happens inside the delayed runnable, 500 ms later, not at
					// gesture time.
					swipeRefresh.postDelayed(new Runnable() {
						@Override
						public void run() {
							currentPage = 1;
							getCommenList();
						}
					}, 500);
				}
			}
		});

		listView.setLoadDataListener(new MyListView.LoadDataListener() {
			@Override
			public void onLoadMore() {
				if (!isLoadMore && !isRefreshing) {
					isLoadMore = true;
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Example: after page 1 this asks for page 2; if that request fails,
							// the callback sets the page back to 1.
							currentPage += 1;
							getCommenList();
						}
					}, 500);
				}
			}
		});
	}

	@OnClick({ R.id.back, R.id.tvHint, R.id.commit_commen })
	public void click(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tvHint:
			// Restarts from page 1 with the full progress dialog, as on first entry.
			currentPage = 1;
			isFirstIn = true;
			getCommenList();
			break;
		case R.id.commit_commen:

			// Short-circuit order means the certification dialog can appear only for a logged-in
			// user, and the two dialogs never show together.
			if (checkLogin() && isCert()) {
				pubComment();
			}
			break;
		}
	}

	/**
	 * 发表评论
	 */
	private void pubComment() {
		// Blocks repeat taps until the response arrives; both the finally block and the
		// empty-response branch restore it.
		commit_commen.setClickable(false);
		dialog.show();
		String url = "http://203.0.113.10:80/emianbao/decomment/auth/savedecomment.json";
		String token = myApp.getUserTicket();
		String content = editText.getText().toString().trim();

		HashMap<String, String> params = new HashMap<>();
		// DepotId：仓库ID comment：评论内容
		params.put("DepotId", depotId + "");
		params.put("token", token);
		params.put("comment", content);
		RemoteDataHandler.asyncTokenPost(url, CommenActivity.this, false,
				params, new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						String json = data.getJson();
						if (json != null && !"".equals(json)) {
							try {
								JSONObject jso = new JSONObject(json);
								int status = jso.getInt("status");
								// Any status other than 1 leaves the typed text in place; only the
								// dialog and button are restored.
								if (status == 1) {
									CommonUtils.showToast(CommenActivity.this,
											"发表评论成功");
									editText.setText("");
									// Marks the reload as a refresh, so the list callback scrolls
									// back to the top and clears this flag.
									isRefreshing = true;
									currentPage = 1;
									getCommenList();
									// Posts the integer 0 under the tag updateDataOnComment for
									// any subscriber registered with that tag.
									EventBus.getDefault().post(0,
											"updateDataOnComment");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								dialog.dismiss();
								commit_commen.setClickable(true);
							}
						} else {
							dialog.dismiss();
							commit_commen.setClickable(true);

						}
					}
				});

	}

	/**
	 * 获得评论列表
	 */
	private void getCommenList() {
		if (isFirstIn) {
			dialog.show();
			isFirstIn = false;
		}
		String url = "http://203.0.113.10:80/emianbao/decomment/commentlist.json";
		HashMap<String, String> params = new HashMap<>();
		// Depotid：仓库ID CurrentPage:当前页 PageSize:条数
		params.put("DepotId", depotId + "");
		params.put("currentPage", currentPage + "");
		params.put("pageSize", pageSize + "");

		RemoteDataHandler.asyncTokenPost(url, CommenActivity.this, true,
				params, new RemoteDataHandler.Callback() {

					@Override
					public void dataLoaded(ResponseData data) {
						String json = data.getJson();
						// The literal string "null" is treated like an empty response.
						if (json != null && !"".equals(json)
								&& !"null".equals(json)) {
							try {
								JSONObject jso = new JSONObject(json);
								int status = jso.getInt("status");
								if (status == 1) {
									JSONArray jsonArray = jso
											.getJSONArray("data");
									int len = jsonArray.length();

									// Page 1 replaces the list; later pages append to it.
									if (currentPage == 1) {
										list.clear();
									}
									// Example: 7 rows with pageSize 10 turn load-more off; exactly
									// 10 rows keep it on, even if the next page turns out empty.
									if (len < pageSize) {
										listView.setHasMore(false);
									} else {
										listView.setHasMore(true);
									}
									// Each key read below must be present; a missing one throws
									// JSONException and stops the loop, leaving only the finally
									// block and the recovery code after it to run.
									for (int i = 0; i < len; i++) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										int commentid = jsonObject
												.getInt("commentid");
										int depotid = jsonObject
												.getInt("depotid");
										String commentcontent = jsonObject
												.getString("commentcontent");
										long commenttime = jsonObject
												.getLong("commenttime");
										int userid = jsonObject.getInt("userid");
										String userpic = jsonObject
												.getString("userpic");
										String username = jsonObject
												.getString("username");
										String usernick = jsonObject
												.getString("usernick");
										String timegap = jsonObject
												.getString("timegap");
										CommentWare commen = new CommentWare(
												commentid, depotid,
												commentcontent, commenttime,
												userid, userpic, username,
												usernick, timegap);
										list.add(commen);
									}
									// An empty combined list swaps the list view for the rlRefresh
									// layout.
									if (list.size() <= 0) {
										swipeRefresh.setVisibility(View.GONE);
										rlRefresh.setVisibility(View.VISIBLE);
									} else {
										swipeRefresh
												.setVisibility(View.VISIBLE);
										rlRefresh.setVisibility(View.GONE);
									}
									adapter.notifyDataSetChanged();
									// On success both flags are cleared here, so the recovery
									// block below does nothing; it acts only when status was not
									// 1, the body was empty, or parsing failed.
									if (isRefreshing) {
										isRefreshing = false;
										swipeRefresh.setRefreshing(false);
										// Scrolls to the first item after a refresh.
										listView.setSelection(0);
									}
									if (isLoadMore) {
										isLoadMore = false;
										listView.onLoadComplete(true);
									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								dialog.dismiss();
							}
						} else {
							dialog.dismiss();
						}
						// A request that failed stops the spinners, and the next load-more asks
						// for the same page again.
						if (isRefreshing) {
							isRefreshing = false;
							swipeRefresh.setRefreshing(false);
						}
						if (isLoadMore) {
							isLoadMore = false;
							currentPage -= 1;
							listView.onLoadComplete(true);
						}
					}
				});

	}

	class MyAdapter extends BaseAdapter {
		// 图片显示配置
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_long)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.zanwu_long)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.zanwu_long) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build(); // 构建完成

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
			// Row position doubles as the id; the adapter uses no stable comment id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses the recycled row's holder, so injection runs once per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.commen_list_item,
						parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CommentWare ware = list.get(position);
			String name = ware.getUsernick();
			String commentContent = ware.getCommentcontent();
			// The literal string "null" is shown as blank here and in the two fields below.
			holder.name.setText(name == null || "null".equals(name) ? "" : name);
			holder.commentContent.setText((commentContent == null || "null"
					.equals(commentContent)) ? "" : commentContent);
			String commenTime = ware.getTimegap();
			holder.commenTime
					.setText((commenTime == null || "null".equals(commenTime)) ? ""
							: commenTime);
			String userHead = ware.getUserpic();
			// 清空图片，解决图片连续异步加载复用图片的问题
			holder.userHead.setImageResource(R.drawable.head_default);
			if (userHead != null && userHead.startsWith("http://")) {
				ImageLoader.getInstance().displayImage(userHead,
						holder.userHead, options,
						new AnimateFirstDisplayListener());
			}
			return convertView;

		}
	}

	/**
	 * Binds one row's views by injecting against that row's view rather than the activity.
	 */
	class ViewHolder {
		View v;
		@ViewInject(R.id.userHead)
		RoundImageView userHead;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.commenTime)
		TextView commenTime;
		@ViewInject(R.id.commentContent)
		TextView commentContent;

		public ViewHolder(View v) {
			this.v = v;
			ViewUtils.inject(this, v);
			userHead.setType(0);
		}
	}

	// =====验证实名认证
	private boolean isCert() {
		boolean flag = true;
		// Only "3" shows the re-certification dialog and returns false; any other status allows
		// posting.
		if (userIscert.equals("3")) {
			// 资质审核未通过，需要重新审核
			final CallDialog dialog = new CallDialog(this, "");
			dialog.setTitle("资质审核未通过，重新审核");
			dialog.setOkText("确定");
			// The listener registered here opens CompileActivity and closes the dialog.
			dialog.setNegativeButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(CommenActivity.this,
							CompileActivity.class));
					dialog.dismissDialog();
				}
			});
			dialog.showDialog();
			flag = false;
		}
		return flag;
	}

	/**
	 * 判断用户是否登录
	 */
	private boolean checkLogin() {
		boolean flag = true;
		// A ticket that is null, "null" or empty counts as logged out.
		if (myApp.getUserTicket() == null
				|| myApp.getUserTicket().equals("null")
				|| myApp.getUserTicket().equals("")) {
			final CallDialog dialog = new CallDialog(this, "");
			dialog.setTitle(R.string.dialog_login);
			dialog.setOkText("确定");
			// Tapping this button opens LoginActivity and closes the dialog; the pending post is
			// not resumed afterwards.
			dialog.setNegativeButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(CommenActivity.this,
							LoginActivity.class));
					dialog.dismissDialog();
				}
			});
			dialog.showDialog();
			flag = false;
		}
		return flag;
	}
}
