/*
 * Holds one system message as plain fields filled through setters. The time is kept as a long.
 */
package com.ixnetix.emianbao.modle;

/**
 * 一条系统消息: post is the read status ("0" unread).
 */
public class SysMessage {

	private String id;
	private String content;
	private String post;
	private long time;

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

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
