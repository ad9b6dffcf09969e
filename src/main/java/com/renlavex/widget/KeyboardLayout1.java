package com.renlavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root of the auction page, around the search box.
 */
public class KeyboardLayout1 extends RelativeLayout {

	public KeyboardLayout1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
