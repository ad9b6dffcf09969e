package com.ixnetix.emianbao.adapter;

import android.content.Context;

/**
 * 自定义Spiner Adapter: the drop-down choices of AbstractSpineAdapter.
 */
public class AbstractSpinerAdapter<T> extends AbstractSpineAdapter<T> {

	public static class ViewHolder {
	}

	public AbstractSpinerAdapter(Context context) {
		super(context);
	}
}
