/*
 * Declares what a screen must supply for a shared setup path: a layout resource id, a
 * BasePresenter, a way to create and bind its view from saved state, and access to the resulting
 * view.
 */
package com.renlavex.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface IBase {

	int getContentLayout();

	BasePresenter getPresenter();

	View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState);
	void bindView(Bundle savedInstanceState);
	View getView();
}
