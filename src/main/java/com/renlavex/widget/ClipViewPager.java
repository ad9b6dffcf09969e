package com.renlavex.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ad carousel: a pager narrower than its parent, whose neighbouring pages show at its sides.
 */
public class ClipViewPager extends ViewPager {

	public ClipViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
