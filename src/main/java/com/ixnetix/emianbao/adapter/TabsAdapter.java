/*
 * Declares one method that returns the View for a given tab index.
 */
package com.ixnetix.emianbao.adapter;

import android.view.View;

public  interface TabsAdapter {
	public View getView(int index);
}
