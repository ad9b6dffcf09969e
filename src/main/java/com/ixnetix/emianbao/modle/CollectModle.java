/*
 * Holds one depot entry with its name, capacity, phone, address, contacts and goods as text,
 * coordinates and distance as text, and id, area, delete flag, comment count and collection flag
 * as ints. A record is built either through the fourteen-argument constructor or empty and then
 * filled by setters.
 */
package com.ixnetix.emianbao.modle;

public class CollectModle {
	private int depotid;
	private String depotname;// 仓库名字
	private String depotcapacity;// 容量
	private String depotphonenum;// 仓库固话
	private String depotaddress;// 仓库地址
	/**
	 * The coordinates are strings and need Double.parseDouble before any maths. The constructor
	 * takes longitude before latitude, the reverse of the usual latitude-then-longitude order.
	 */
	private String depotlng;// 仓库经度
	private String depotlat;// 仓库纬度
	private String depotcontacts;// 仓库联系人
	private String depotgoods;// 仓库货品
	/**
	 * These int fields default to 0 with the no-arg constructor, which cannot be told apart from
	 * an explicit 0.
	 */
	private int depotisdel;// 仓库是否删除
	private int areaid;
	private int commemtnum;// 评论数
	private int iscollect;// 是否收藏
	/**
	 * distance is a stored string and is not computed here from depotlng and depotlat.
	 */
	private String distance;
	public int getDepotid() {
		return depotid;
	}
	public void setDepotid(int depotid) {
		this.depotid = depotid;
	}
	public String getDepotname() {
		return depotname;
	}
	public void setDepotname(String depotname) {
		this.depotname = depotname;
	}
	public String getDepotcapacity() {
		return depotcapacity;
	}
	public void setDepotcapacity(String depotcapacity) {
		this.depotcapacity = depotcapacity;
	}
	public String getDepotphonenum() {
		return depotphonenum;
	}
	public void setDepotphonenum(String depotphonenum) {
		this.depotphonenum = depotphonenum;
	}
	public String getDepotaddress() {
		return depotaddress;
	}
	public void setDepotaddress(String depotaddress) {
		this.depotaddress = depotaddress;
	}
	public String getDepotlng() {
		return depotlng;
	}
	public void setDepotlng(String depotlng) {
		this.depotlng = depotlng;
	}
	public String getDepotlat() {
		return depotlat;
	}
	public void setDepotlat(String depotlat) {
		this.depotlat = depotlat;
	}
	public String getDepotcontacts() {
		return depotcontacts;
	}
	public void setDepotcontacts(String depotcontacts) {
		this.depotcontacts = depotcontacts;
	}
	public String getDepotgoods() {
		return depotgoods;
	}
	public void setDepotgoods(String depotgoods) {
		this.depotgoods = depotgoods;
	}
	public int getDepotisdel() {
		return depotisdel;
	}
	public void setDepotisdel(int depotisdel) {
		this.depotisdel = depotisdel;
	}
	public int getAreaid() {
		return areaid;
	}
	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}
	public int getCommemtnum() {
		return commemtnum;
	}
	public void setCommemtnum(int commemtnum) {
		this.commemtnum = commemtnum;
	}
	public int getIscollect() {
		return iscollect;
	}
	public void setIscollect(int iscollect) {
		this.iscollect = iscollect;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	/**
	 * Arguments follow the field declaration order, with the four trailing ints before distance.
	 */
	public CollectModle(int depotid, String depotname, String depotcapacity,
			String depotphonenum, String depotaddress, String depotlng,
			String depotlat, String depotcontacts, String depotgoods,
			int depotisdel, int areaid, int commemtnum, int iscollect,
			String distance) {
		super();
		this.depotid = depotid;
		this.depotname = depotname;
		this.depotcapacity = depotcapacity;
		this.depotphonenum = depotphonenum;
		this.depotaddress = depotaddress;
		this.depotlng = depotlng;
		this.depotlat = depotlat;
		this.depotcontacts = depotcontacts;
		this.depotgoods = depotgoods;
		this.depotisdel = depotisdel;
		this.areaid = areaid;
		this.commemtnum = commemtnum;
		this.iscollect = iscollect;
		this.distance = distance;
	}
	public CollectModle() {
		super();
	}
	
}
