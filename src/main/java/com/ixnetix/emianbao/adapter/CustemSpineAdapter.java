/*
 * Generic spinner adapter that only forwards the Context to AbstractSpinerAdapter.
 */
package com.ixnetix.emianbao.adapter;

import android.content.Context;

/**
 * 自定义Spiner Adapter
 */
public class CustemSpineAdapter<T> extends AbstractSpinerAdapter<T>{
	
	public CustemSpineAdapter(Context context) {
		super(context);
	}
	
}
