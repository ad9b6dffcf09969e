/*
 * Backs a drop-down list. refreshData swaps in the choices and the current choice's text. Each row
 * shows String.valueOf of its item and is marked selected when that text equals selText. Matching
 * is done by text, so if several items share the selected text, all of them are marked.
 */
package com.ixnetix.emianbao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnetix.emianbao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of a drop-down (SpinePopWindow), one row each, the current choice marked.
 */
public class AbstractSpineAdapter<T> extends BaseAdapter {

	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private final Context context;
	private List<T> list = new ArrayList<T>();
	private String selText = "";

	public AbstractSpineAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The given list is kept by reference, so later changes to it appear at the next redraw.
	 */
	public void refreshData(List<T> list, int selIndex, String selText) {
		this.list = list;
		this.selText = selText;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.spiner_item_layout, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.textView);
		// String.valueOf turns a null item into "null"; any other item shows its toString.
		String item = String.valueOf(list.get(position));
		text.setText(item);
		// The selected state lets the row layout's selector style the current choice.
		text.setSelected(item.equals(selText));
		return convertView;
	}
}
