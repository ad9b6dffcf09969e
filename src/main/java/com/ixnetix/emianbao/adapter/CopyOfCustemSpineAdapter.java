/*
 * Generic spinner adapter that only passes its Context to AbstractSpinerAdapter.
 */
package com.ixnetix.emianbao.adapter;

import android.content.Context;

/**
 * 自定义Spiner Adapter
 */
public class CopyOfCustemSpineAdapter<T> extends AbstractSpinerAdapter<T>{
	
	public CopyOfCustemSpineAdapter(Context context) {
		super(context);
	}
	
}
