/*
 * Search result screen; its onCreate only runs the base activity setup and sets no layout.
 */
package com.ixnetix.emianbao.activity;

import android.os.Bundle;

import com.renlavex.ui.BaseActivity;

/**
 * 搜索结果页面
 */
public class SearchResultActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
