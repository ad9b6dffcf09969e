/*
 * Holds one string, empty by default, which toString returns as display text.
 */
package com.ixnetix.emianbao.adapter;

public class CustemObject {
	public String data;//保存数据
	public CustemObject(){
		data = "";
	}
	
	@Override
	public String toString() {
		return this.data;
	}

}
