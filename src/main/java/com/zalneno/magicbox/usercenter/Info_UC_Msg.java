/*
 * Holds one message-centre row. It keeps the comment and post ids, the message text and time, the
 * other user's uid, name and avatar, the reply text, a title, a type, an image, a read flag and a
 * load address. Every field is a String with a plain getter and setter, and nothing is parsed or
 * checked here. Flags and times such as isread and addtime therefore reach readers as text and
 * have to be compared or parsed as text.
 */
package com.zalneno.magicbox.usercenter;

/**
 * One row of the message centre (UC_MsgActivity): a reply to, or a praise of, the user's comment.
 */
public class Info_UC_Msg {

	private String commentid;
	private String postid;
	private String content;
	/**
	 * Kept as the text received; no date parsing takes place here.
	 */
	private String addtime;
	private String uid;
	private String username;
	private String avatar;
	private String reply_content;
	private String title;
	private String type;
	private String image;
	/**
	 * A string, not a boolean, so readers must compare its text themselves.
	 */
	private String isread;
	/**
	 * Stored and returned unchanged; no address format is checked.
	 */
	private String loadUrl;

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public String getPostid() {
		return postid;
	}

	public void setPostid(String postid) {
		this.postid = postid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getReply_content() {
		return reply_content;
	}

	public void setReply_content(String reply_content) {
		this.reply_content = reply_content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getLoadUrl() {
		return loadUrl;
	}

	public void setLoadUrl(String loadUrl) {
		this.loadUrl = loadUrl;
	}

}
