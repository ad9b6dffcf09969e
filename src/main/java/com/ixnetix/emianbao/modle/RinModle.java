/*
 * Holds one bundle row as plain fields set one by one. Every value is text except the long time.
 * SeekModle and StateModle reuse it unchanged.
 */
package com.ixnetix.emianbao.modle;

/**
 * 一条捆的信息 (a bundle row of the auction lists): courseTitle is the batch number, desc the grade,
 * content the depot, type the sell status ("0" in stock), post the distance in metres.
 */
public class RinModle {

	private String courseTitle;
	private String id;
	private String desc;
	private String content;
	private String type;
	/**
	 * Kept as a long, unlike the text fields around it.
	 */
	private long time;
	private String length;
	/**
	 * Weight, price and length are kept as text, so any arithmetic on them needs parsing first.
	 */
	private String weight;
	private String price;
	private String post;
	private String bundlenum;

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getLength() {
		return length;
	}

	public void setlength(String length) {
		this.length = length;
	}

	public String getweight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getBundlenum() {
		return bundlenum;
	}

	public void setBundlenum(String bundlenum) {
		this.bundlenum = bundlenum;
	}
}
