package com.renlavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Search field; its screen puts the clear button beside it.
 */
public class CustomClearEditText extends EditText {

	public CustomClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
