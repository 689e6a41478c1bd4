/*
 * Holds one comment from a user's comment list together with the post it was written on. The
 * comment's own fields (time, text, id, approve count and author) sit beside the post's link,
 * cover, title, id and download links. Server values are kept as text; whether the reader approved
 * the comment is exposed as a boolean by isApprove. A separate clickedApprove flag is read and
 * written only through its accessors.
 */
package com.zalneno.magicbox.user;

import com.zalneno.magicbox.util.VideoFileInfo;

import java.util.ArrayList;

/**
 * One comment of a user's comment list, with the post it was written on (a video, content type
 * "0", or a web page, "1"), as JsonUtils.parseUserComment reads it.
 */
public class ItemUserComment {

	private String commentTime;
	private String commentContent;
	private String commentid;
	/**
	 * The approve count is kept as a string, so a caller that changes it must parse and reformat
	 * it.
	 */
	private String count_approve;
	/** "1" when the reader approved this comment. */
	private String isapprove;
	/**
	 * Independent of isapprove: it is never derived from the server value, only set through
	 * setClickedApprove.
	 */
	private boolean clickedApprove;
	private String username;
	private String content_type;
	private String videoLink;
	/**
	 * The post's download links; this field has a setter but no getter.
	 */
	private ArrayList<VideoFileInfo> videoFileInfoArrayList;
	private String link;
	private String videoCover;
	private String videoTitle;
	private String videoId;
	/**
	 * Unlike the text fields, this one is an int.
	 */
	private int total;

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentid() {
		return commentid;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public String getCount_approve() {
		return count_approve;
	}

	public void setCount_approve(String count_approve) {
		this.count_approve = count_approve;
	}

	public void setIsapprove(String isapprove) {
		this.isapprove = isapprove;
	}

	/**
	 * True only for the exact string "1"; null, "0" or any other text gives false.
	 */
	public boolean isApprove() {
		return "1".equals(isapprove);
	}

	public boolean isClickedApprove() {
		return clickedApprove;
	}

	public void setClickedApprove(boolean clickedApprove) {
		this.clickedApprove = clickedApprove;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public String getVideoLink() {
		return videoLink;
	}

	public void setVideoLink(String videoLink) {
		this.videoLink = videoLink;
	}

	public void setVideoFileInfoArrayList(ArrayList<VideoFileInfo> videoFileInfoArrayList) {
		this.videoFileInfoArrayList = videoFileInfoArrayList;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getVideoCover() {
		return videoCover;
	}

	public void setVideoCover(String videoCover) {
		this.videoCover = videoCover;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
