/*
 * Shows a web page in a WebView, loading the URL passed as the "url" intent extra. A progress
 * dialog stays up until a page finishes, and each page title is copied into a text view. Before
 * loading, it registers JsInterface under the name "android" so page scripts can reach the app.
 * The static wbShow and reloadType fields let Reload run a page script from outside the activity.
 * The back key steps back through WebView history before it closes the screen.
 */
package com.ixnetix.emianbao.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.user.JsInterface;
import com.renlavex.ui.BaseActivity;

@SuppressLint({"ShowToast", "NewApi", "ShowToast"})
public class BrowseActivity extends BaseActivity {

	private String bUrl;// 接收上一个界面传递过来的URL值

	private LinearLayout linearLayoutBack;// 返回按钮

	public static BrowseActivity instance = null;
	private TextView TextView02;
	private ProgressDialog progressDialog = null;// 新建一个进度对话框

	public static String userid = "";// 登录回调时传给页面脚本的用户id
	// Selects the script that Reload runs: "1", "2" or "3"; any other value makes Reload do
	// nothing.
	public static String reloadType = "1";

	private String WXPay = "";// 上一个界面传递过来的微信支付标记

	// Static so the static Reload can reach it; it holds the view from the most recent onCreate.
	public static WebView wbShow;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Intent intent = getIntent();
		bUrl = intent.getStringExtra("url");
		WXPay = intent.getStringExtra("WXPay");
		setContentView(R.layout.activity_browse);

		linearLayoutBack = (LinearLayout) findViewById(R.id.back);
		linearLayoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView02 = (TextView) findViewById(R.id.TextView02);

		progressDialog = ProgressDialog.show(BrowseActivity.this, null,
				"请稍后...", true);
		progressDialog.setCancelable(true);// 设置是否可以通过点击Back键取消
		progressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条

		wbShow = (WebView) findViewById(R.id.wbShow);
		// Registered before loadData so scripts on the first page can already call the interface.
		wbShow.addJavascriptInterface(new JsInterface(this, myApp), "android");
		wbShow.clearCache(true);
		loadData(bUrl);

	}

	// Needs onCreate to have run, because wbShow is null until then. For type "3", userid is
	// concatenated into the call, so userid "42" produces javascript:andriodDenglu(42);.
	public static void Reload() {
		if(reloadType.equals("1")){
			wbShow.loadUrl("javascript:andriod();");
			return;
		}
		
		if(reloadType.equals("2")){
			wbShow.loadUrl("javascript:andriod2();");
		}
		if (reloadType.equals("3")) {
			wbShow.loadUrl("javascript:andriodDenglu(" + userid + ");");
		}

	}

	public void loadData(String bUrl) {
		wbShow.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		wbShow.loadUrl(bUrl);// 加载网页的方法。
		wbShow.getSettings().setAllowFileAccess(true);// 网页可以访问文件
		wbShow.getSettings().setJavaScriptEnabled(true);
		wbShow.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				@SuppressWarnings({ "unused", "deprecation" })
				int webViewHeight = wbShow.getContentHeight();

				// Runs on every finished page, including later link navigations, but the dialog is
				// created only once in onCreate.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			// Loads each clicked link in this same WebView and returns true, so navigation stays
			// inside the app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		wbShow.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				TextView02.setText(title);
				// 返回网页标题
				super.onReceivedTitle(view, title);
			}
		});
	}

	// 监听Android系统返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key only while there is history; otherwise the default handling closes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && wbShow.canGoBack()) {
			wbShow.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
