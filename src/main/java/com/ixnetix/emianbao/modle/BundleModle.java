/*
 * Holds one bundle record as eighteen String fields, including values that look numeric such as
 * count, weights, length and strength. Nothing is validated or converted, so callers must parse
 * these values before doing any arithmetic. A record is filled either through the positional
 * constructor or by starting empty and calling setters.
 */
package com.ixnetix.emianbao.modle;

public class BundleModle {
	/**
	 * Both ids are kept as text, so they compare with equals rather than numerically; for example
	 * "07" and "7" differ.
	 */
	private String bundleid;
	private String mainid;
	private String bundlebatchnum;
	private String bundleprocessiunit;
	private String bundlegrade;// 等级
	/**
	 * Integer.parseInt is needed before counting, and it throws NumberFormatException on null,
	 * empty or non-numeric text.
	 */
	private String bundlecount;// 件数
	private String bundlemavalue;// 马克值
	private String bundleresurgence;// 再生
	private String bundlehetero;// 异纤
	/**
	 * The two weight fields are stored independently with no conversion between them, so setting
	 * one leaves the other unchanged.
	 */
	private String bundleweightm;// 磅数
	private String bundleweightg;// 公斤数
	private String bundlelength;// 长度
	private String bundlestrongth;// 强度
	private String bundlechangzheng;// 长整
	private String bundledepotname;// 仓库
	/**
	 * Kept as plain text; no date format is enforced here.
	 */
	private String bundlecreatetime;
	private String bundlezagong;// 杂工
	private String bundletype;// 原包
	public String getBundleid() {
		return bundleid;
	}
	public void setBundleid(String bundleid) {
		this.bundleid = bundleid;
	}
	public String getMainid() {
		return mainid;
	}
	public void setMainid(String mainid) {
		this.mainid = mainid;
	}
	public String getBundlebatchnum() {
		return bundlebatchnum;
	}
	public void setBundlebatchnum(String bundlebatchnum) {
		this.bundlebatchnum = bundlebatchnum;
	}
	public String getBundleprocessiunit() {
		return bundleprocessiunit;
	}
	public void setBundleprocessiunit(String bundleprocessiunit) {
		this.bundleprocessiunit = bundleprocessiunit;
	}
	public String getBundlegrade() {
		return bundlegrade;
	}
	public void setBundlegrade(String bundlegrade) {
		this.bundlegrade = bundlegrade;
	}
	public String getBundlecount() {
		return bundlecount;
	}
	public void setBundlecount(String bundlecount) {
		this.bundlecount = bundlecount;
	}
	public String getBundlemavalue() {
		return bundlemavalue;
	}
	public void setBundlemavalue(String bundlemavalue) {
		this.bundlemavalue = bundlemavalue;
	}
	public String getBundleresurgence() {
		return bundleresurgence;
	}
	public void setBundleresurgence(String bundleresurgence) {
		this.bundleresurgence = bundleresurgence;
	}
	public String getBundlehetero() {
		return bundlehetero;
	}
	public void setBundlehetero(String bundlehetero) {
		this.bundlehetero = bundlehetero;
	}
	public String getBundleweightm() {
		return bundleweightm;
	}
	public void setBundleweightm(String bundleweightm) {
		this.bundleweightm = bundleweightm;
	}
	public String getBundleweightg() {
		return bundleweightg;
	}
	public void setBundleweightg(String bundleweightg) {
		this.bundleweightg = bundleweightg;
	}
	public String getBundlelength() {
		return bundlelength;
	}
	public void setBundlelength(String bundlelength) {
		this.bundlelength = bundlelength;
	}
	public String getBundlestrongth() {
		return bundlestrongth;
	}
	public void setBundlestrongth(String bundlestrongth) {
		this.bundlestrongth = bundlestrongth;
	}
	public String getBundlechangzheng() {
		return bundlechangzheng;
	}
	public void setBundlechangzheng(String bundlechangzheng) {
		this.bundlechangzheng = bundlechangzheng;
	}
	public String getBundledepotname() {
		return bundledepotname;
	}
	public void setBundledepotname(String bundledepotname) {
		this.bundledepotname = bundledepotname;
	}
	public String getBundlecreatetime() {
		return bundlecreatetime;
	}
	public void setBundlecreatetime(String bundlecreatetime) {
		this.bundlecreatetime = bundlecreatetime;
	}
	public String getBundlezagong() {
		return bundlezagong;
	}
	public void setBundlezagong(String bundlezagong) {
		this.bundlezagong = bundlezagong;
	}
	public String getBundletype() {
		return bundletype;
	}
	public void setBundletype(String bundletype) {
		this.bundletype = bundletype;
	}
	
	/**
	 * Arguments follow the field declaration order. Because every parameter is a String, the
	 * compiler cannot catch swapped arguments; passing bundleweightg before bundleweightm, for
	 * example, silently swaps the two weights.
	 */
	public BundleModle(String bundleid, String mainid, String bundlebatchnum,
			String bundleprocessiunit, String bundlegrade, String bundlecount,
			String bundlemavalue, String bundleresurgence, String bundlehetero,
			String bundleweightm, String bundleweightg, String bundlelength,
			String bundlestrongth, String bundlechangzheng,
			String bundledepotname, String bundlecreatetime, String bundlezagong,
			String bundletype) {
		super();
		this.bundleid = bundleid;
		this.mainid = mainid;
		this.bundlebatchnum = bundlebatchnum;
		this.bundleprocessiunit = bundleprocessiunit;
		this.bundlegrade = bundlegrade;
		this.bundlecount = bundlecount;
		this.bundlemavalue = bundlemavalue;
		this.bundleresurgence = bundleresurgence;
		this.bundlehetero = bundlehetero;
		this.bundleweightm = bundleweightm;
		this.bundleweightg = bundleweightg;
		this.bundlelength = bundlelength;
		this.bundlestrongth = bundlestrongth;
		this.bundlechangzheng = bundlechangzheng;
		this.bundledepotname = bundledepotname;
		this.bundlecreatetime = bundlecreatetime;
		this.bundlezagong = bundlezagong;
		this.bundletype = bundletype;
	}
	/**
	 * Leaves all eighteen fields null, so every getter returns null until its setter is called.
	 */
	public BundleModle() {
		super();
	}
	
}
