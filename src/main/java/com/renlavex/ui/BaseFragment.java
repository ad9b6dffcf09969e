package com.renlavex.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixnetix.emianbao.common.MyApp;

/**
 * Base of the screens that hold fragments: a FragmentActivity with the application.
 */
public class BaseFragment extends FragmentActivity {

	public MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (MyApp) getApplication();
	}
}
