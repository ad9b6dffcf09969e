/*
 * Inflates the ui_mytitle layout into itself and makes the back area finish the hosting activity.
 * The setters change the title text and the right-hand text view's text, click action and
 * visibility.
 */
package com.renlavex.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetix.emianbao.R;

/**
 * 标题栏: back closes the screen, the title in the middle, a text action on the right.
 */
public class MyTitleLayout extends RelativeLayout {

	private TextView title;
	private TextView right;

	public MyTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.ui_mytitle, this);
		title = (TextView) findViewById(R.id.headerTitle);
		right = (TextView) findViewById(R.id.tvRight);
		findViewById(R.id.rlBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context is finished only when it is an Activity; in any other context back
				// does nothing.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setRightText(String text) {
		right.setText(text);
	}

	public void setRightTextListener(OnClickListener listener) {
		right.setOnClickListener(listener);
	}

	public void setRightTextVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden text takes no space in the bar.
		right.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
