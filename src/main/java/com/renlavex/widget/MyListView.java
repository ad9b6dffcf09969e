package com.renlavex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixnetix.emianbao.R;

/**
 * A list that asks its listener for more rows when its end comes into view, while it has more;
 * the footer shows until the caller reports the page loaded.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	public interface LoadDataListener {
		void onLoadMore();
	}

	private LoadDataListener listener;
	private final View footer;
	private boolean hasMore = true;
	private boolean loading;
	private boolean armed = true;
	private int lastTotal = -1;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer_view, this, false);
		footer.setVisibility(View.GONE);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setLoadDataListener(LoadDataListener listener) {
		this.listener = listener;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void onLoadComplete(boolean complete) {
		loading = false;
		footer.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int rows = totalItemCount - getFooterViewsCount();
		boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
		// A page that failed to load is asked for again only once the list has left its end or
		// changed, not over and over while it stands at its end.
		if (!atEnd || totalItemCount != lastTotal) {
			armed = true;
		}
		lastTotal = totalItemCount;
		if (armed && listener != null && hasMore && !loading && rows > 0 && atEnd) {
			armed = false;
			loading = true;
			footer.setVisibility(View.VISIBLE);
			listener.onLoadMore();
		}
	}
}
