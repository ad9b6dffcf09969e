/*
 * Holds one comment: its id, the depot id it belongs to, its text and numeric timestamp, the
 * author's id, picture, name and nickname, and a ready-made time-gap string. Nothing here derives
 * timegap from commenttime, so each must be set on its own.
 */
package com.ixnetix.emianbao.modle;

/**
 * 评论信息
 */
public class CommentWare {
	private int commentid;
	private int depotid;
	private String commentcontent;
	/**
	 * The timestamp is stored as a long; setting it does not update timegap.
	 */
	private long commenttime;
	private int userid;
	private String userpic;
	private String username;
	private String usernick;
	private String timegap;
	public int getCommentid() {
		return commentid;
	}
	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}
	public int getDepotid() {
		return depotid;
	}
	public void setDepotid(int depotid) {
		this.depotid = depotid;
	}
	public String getCommentcontent() {
		return commentcontent;
	}
	public void setCommentcontent(String commentcontent) {
		this.commentcontent = commentcontent;
	}
	public long getCommenttime() {
		return commenttime;
	}
	public void setCommenttime(long commenttime) {
		this.commenttime = commenttime;
	}
	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public String getUserpic() {
		return userpic;
	}
	public void setUserpic(String userpic) {
		this.userpic = userpic;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsernick() {
		return usernick;
	}
	public void setUsernick(String usernick) {
		this.usernick = usernick;
	}
	public String getTimegap() {
		return timegap;
	}
	public void setTimegap(String timegap) {
		this.timegap = timegap;
	}
	
	/**
	 * Arguments follow the field declaration order: ids, content and time first, then author
	 * fields, then timegap.
	 */
	public CommentWare(int commentid, int depotid, String commentcontent,
			long commenttime, int userid, String userpic, String username,
			String usernick, String timegap) {
		super();
		this.commentid = commentid;
		this.depotid = depotid;
		this.commentcontent = commentcontent;
		this.commenttime = commenttime;
		this.userid = userid;
		this.userpic = userpic;
		this.username = username;
		this.usernick = usernick;
		this.timegap = timegap;
	}
	/**
	 * Leaves the ints and the long at 0 and the strings null.
	 */
	public CommentWare() {
		super();
	}
	
}
