/*
 * Models one node of an area hierarchy: a name, an id and an ordering value, plus a list of child
 * nodes of the same type, so a whole tree hangs from a root. The constructor keeps the given list
 * reference rather than copying it.
 */
package com.ixnetix.emianbao.modle;

import java.util.ArrayList;

/**
 * 地区树
 */
public class AreaTree {

	private String areaName;
	private String areaId;
	private String areaorderby;
	/**
	 * Child nodes; this list is null after the no-arg constructor, so callers must check before
	 * iterating.
	 */
	private ArrayList<AreaTree> list;
	
	
	public AreaTree(String areaName, String areaId, String areaorderby,
			ArrayList<AreaTree> list) {
		super();
		this.areaName = areaName;
		this.areaId = areaId;
		this.areaorderby = areaorderby;
		this.list = list;
	}
	
	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaorderby() {
		return areaorderby;
	}

	public void setAreaorderby(String areaorderby) {
		this.areaorderby = areaorderby;
	}

	public ArrayList<AreaTree> getList() {
		return list;
	}

	public void setList(ArrayList<AreaTree> list) {
		this.list = list;
	}
	
	public AreaTree() {
		super();
	}
}
