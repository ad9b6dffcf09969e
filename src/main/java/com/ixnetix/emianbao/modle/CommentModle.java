/*
 * Holds one comment as plain fields that callers fill through setters. The time is kept as a long.
 */
package com.ixnetix.emianbao.modle;

/**
 * 一条评论 (one of the user's comments): courseTitle is the depot, post the status.
 */
public class CommentModle {

	private String id;
	private String content;
	/**
	 * Holds the depot's name in a field named after a course.
	 */
	private String courseTitle;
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

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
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
