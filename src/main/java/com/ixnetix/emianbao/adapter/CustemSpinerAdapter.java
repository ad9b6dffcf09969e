/*
 * Spinner adapter for CustemObject items, built on AbstractSpineAdapter with only a Context
 * constructor.
 */
package com.ixnetix.emianbao.adapter;

import android.content.Context;

public class CustemSpinerAdapter extends AbstractSpineAdapter<CustemObject> {

	public CustemSpinerAdapter(Context context) {
		super(context);
	}

}
