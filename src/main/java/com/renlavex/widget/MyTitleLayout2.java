package com.renlavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ixnetix.emianbao.R;

/**
 * 首页标题栏: the app's name and the search button (jiansuo).
 */
public class MyTitleLayout2 extends RelativeLayout {

	public MyTitleLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ui_mytitle2, this);
	}
}
