/*
 * Shows the app's version name after "V ". The int extra type 2 switches the title and reveals the
 * tvContent text. Any other value, including a missing extra (read as 0), shows the about page.
 */
package com.ixnetix.emianbao.user;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.renlavex.ui.BaseActivity;
import com.renlavex.widget.MyTitleLayout;

/**
 * 关于我们: the app's name and version; with the extra type 2, the introduction of its functions.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		MyTitleLayout topTitle = (MyTitleLayout) findViewById(R.id.topTitle);
		topTitle.setRightTextVisible(false);
		TextView version = (TextView) findViewById(R.id.activity_about_versionCode);
		// If the package lookup fails, the error is only logged and the version text stays as the
		// layout has it.
		try {
			version.setText("V " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (getIntent().getIntExtra("type", 0) == 2) {
			topTitle.setTitle("功能介绍");
			findViewById(R.id.tvContent).setVisibility(View.VISIBLE);
		} else {
			topTitle.setTitle("关于我们");
		}
	}
}
