package com.ixnetix.emianbao.modle;

/**
 * 一条信息 (a message of the board): name is the depot, expertName the factory, length the
 * distance in metres, weight the tonnage, post the phone, price the contact, type the kind ("1" a pick-up
 * request).
 */
public class IssueModle {

	private String id;
	private String content;
	private String length;
	private long time;
	private String name;
	private String route;
	private String expertName;
	private String weight;
	private String post;
	private String price;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLength() {
		return length;
	}

	public void setlength(String length) {
		this.length = length;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getExpertName() {
		return expertName;
	}

	public void setExpertName(String expertName) {
		this.expertName = expertName;
	}

	public String getweight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
