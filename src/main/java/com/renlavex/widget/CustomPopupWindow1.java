/*
 * Shows a two-entry dropdown popup that opens below a parent view and is horizontally offset
 * toward the right edge of the screen. The constructor inflates the layout and captures both text
 * views. setOnClickListener wires a separate handler to each entry. showPopupWindow toggles the
 * popup open or closed.
 */
package com.renlavex.widget;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.renlavex.utils.CommonUtils;

public class CustomPopupWindow1 extends PopupWindow {

	private View converview, parent;

	private Activity context;
	int parent_width;
	private TextView tv0, tv1;
	
	public CustomPopupWindow1(Activity context, View parent) {
		this.parent = parent;
		this.context = context;
		converview = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ware_pop, null);
		tv0 = (TextView) converview.findViewById(R.id.tv0);
		tv1 = (TextView) converview.findViewById(R.id.tv1);
		
		setContentView(converview);
		setWidth(CommonUtils.dip2px(context, 110));
		// The popup is 110 dp wide by 80 dp high, converted to pixels, and sized for the two
		// entries.
		setHeight(CommonUtils.dip2px(context, 80));
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_menu2));
		
	}

	
	/**
	 * Call this after construction; until it is called, neither entry reacts to taps, and these
	 * listeners do not dismiss the popup themselves.
	 */
	public void setOnClickListener(View.OnClickListener listener0,View.OnClickListener listener1) {
		tv0.setOnClickListener(listener0);
		tv1.setOnClickListener(listener1);
	}
	
	/**
	 * 以下拉方式显示popupwindow
	 */
	public void showPopupWindow() {
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）

		int CORRECT_WIDTH = CommonUtils.dip2px(context, 120);
		// The offset works the same way as in CustomPopupWindow: screen width minus 120 dp,
		// measured from the parent's left edge.
		int s = width - CORRECT_WIDTH;
		if (!this.isShowing()) {// 未显示则显示

			this.showAsDropDown(parent, s, 2);
		} else {
			this.dismiss(); // 关闭
		}
	}
	
}
