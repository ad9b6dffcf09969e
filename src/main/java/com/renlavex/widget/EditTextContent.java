/*
 * An EditText with no added behaviour, whose two constructors let it be made both in code and from
 * layout XML.
 */
package com.renlavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's text field.
 */
public class EditTextContent extends EditText {

	public EditTextContent(Context context) {
		super(context);
	}

	public EditTextContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
