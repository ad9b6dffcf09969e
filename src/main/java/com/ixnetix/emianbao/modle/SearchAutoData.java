/*
 * One saved search text, set once in the constructor and never changed.
 */
package com.ixnetix.emianbao.modle;

/**
 * 一条搜索记录
 */
public class SearchAutoData {

	private String content;

	public SearchAutoData(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
