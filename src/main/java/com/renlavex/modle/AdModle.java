/*
 * Holds one advertisement's fields exactly as the constructor receives them; they cannot be
 * changed afterwards, and only title, type, contents and picture can be read back.
 */
package com.renlavex.modle;

/**
 * 广告: adtype 0 opens adcontents as a web page, 1 opens the sell news of that id.
 */
public class AdModle {

	/**
	 * adid, adpostion and accountid are kept but have no getter in this class.
	 */
	private int adid;
	private String adtitle;
	private String adpostion;
	private int adtype;
	private String adcontents;
	private String adpicture;
	private String accountid;

	public AdModle(int adid, String adtitle, String adpostion, int adtype, String adcontents,
			String adpicture, String accountid) {
		this.adid = adid;
		this.adtitle = adtitle;
		this.adpostion = adpostion;
		this.adtype = adtype;
		this.adcontents = adcontents;
		this.adpicture = adpicture;
		this.accountid = accountid;
	}

	public String getAdtitle() {
		return adtitle;
	}

	public int getAdtype() {
		return adtype;
	}

	/**
	 * A web address or an id, according to adtype.
	 */
	public String getAdcontents() {
		return adcontents;
	}

	public String getAdpicture() {
		return adpicture;
	}
}
