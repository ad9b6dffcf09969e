/*
 * Reads the search history as comma-separated text from the creating activity's own preferences,
 * under SearchProject.SEARCH_HISTORY. It then shows the entries that contain the typed text.
 * initSearchHistory reloads the history and shows every entry, up to maxMatch. performFiltering
 * rebuilds the shown list from the history, keeping its order. Every row's arrow icon carries its
 * entry as its tag to the one shared click listener.
 */
package com.ixnetix.emianbao.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnetix.emianbao.R;
import com.ixnetix.emianbao.activity.SearchProject;
import com.ixnetix.emianbao.modle.SearchAutoData;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history of the screen that made it (kept in its preferences, newest first), as
 * matching the text typed so far; at most maxMatch rows, all when it is -1. A row's arrow hands
 * its entry, as the tag, to the given click listener.
 */
public class SearchAutoAdapter1 extends BaseAdapter {

	private final Activity activity;
	private final int maxMatch;
	private final View.OnClickListener onClickListener;
	private final List<SearchAutoData> history = new ArrayList<SearchAutoData>();
	private final List<SearchAutoData> shown = new ArrayList<SearchAutoData>();

	public SearchAutoAdapter1(Context context, int maxMatch, View.OnClickListener onClickListener) {
		// The context must be an Activity, because getPreferences reads that activity's own
		// preference file.
		this.activity = (Activity) context;
		this.maxMatch = maxMatch;
		this.onClickListener = onClickListener;
		initSearchHistory();
	}

	public void initSearchHistory() {
		String saved = activity.getPreferences(Context.MODE_PRIVATE)
				.getString(SearchProject.SEARCH_HISTORY, "");
		history.clear();
		// The text "棉花,,新疆" gives two entries, because empty pieces are dropped.
		for (String entry : saved.split(",")) {
			if (entry.length() > 0) {
				history.add(new SearchAutoData(entry));
			}
		}
		performFiltering("");
	}

	public void performFiltering(CharSequence prefix) {
		// A null prefix counts as empty text, and typed text is trimmed. Empty text matches every
		// entry, because contains("") is true.
		String text = prefix == null ? "" : prefix.toString().trim();
		shown.clear();
		for (SearchAutoData data : history) {
			// With maxMatch 3 and five matches, the first three in history order are shown. -1
			// removes the limit, and 0 shows none.
			if (maxMatch != -1 && shown.size() >= maxMatch) {
				break;
			}
			if (data.getContent().contains(text)) {
				shown.add(data);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_search_item, parent, false);
		}
		SearchAutoData data = shown.get(position);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(data.getContent());
		View add = convertView.findViewById(R.id.iv_icon);
		add.setTag(data);
		add.setOnClickListener(onClickListener);
		// Without a listener the icon is hidden, although the tag is still set.
		add.setVisibility(onClickListener == null ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
