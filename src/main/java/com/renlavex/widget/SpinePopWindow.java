/*
 * A full-width, content-high popup holding the list from spiner_window_layout; rows come from
 * setAdatper and the selection handler from setItemListener. It takes focus and closes on an
 * outside touch. A click on a row dismisses the popup, then passes that row's position to the
 * listener if one is set.
 */
package com.renlavex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.adapter.AbstractSpineAdapter;

/**
 * Drop-down list of choices: picking one closes it and reports the position.
 */
public class SpinePopWindow extends PopupWindow {

	private final ListView listView;
	private AbstractSpineAdapter.IOnItemSelectListener itemListener;

	public SpinePopWindow(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.spiner_window_layout, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A transparent background is set because PopupWindow needs a background for outside
		// touches to dismiss it on older platforms.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Dismissed before notifying, so the listener finds the popup already closed.
				dismiss();
				if (itemListener != null) {
					itemListener.onItemClick(position);
				}
			}
		});
	}

	public void setAdatper(AbstractSpineAdapter<?> adapter) {
		listView.setAdapter(adapter);
	}

	public void setItemListener(AbstractSpineAdapter.IOnItemSelectListener listener) {
		itemListener = listener;
	}
}
