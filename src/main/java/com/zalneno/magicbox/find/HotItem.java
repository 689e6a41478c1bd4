/*
 * Holds one hot-feed entry as plain fields filled through setters, with no checks or defaults: the
 * strings stay null until set and the two video dimensions start at 0.
 */
package com.zalneno.magicbox.find;

/**
 * One entry of the hot feed: a video ("TYPE_NORMAL") or a web page ("TYPE_URL"), as JsonUtils.parseHotItem reads it.
 */
public class HotItem {
	/**
	 * Stored as given, with no check against the two named kinds, so any string the parser sets is
	 * kept.
	 */
	private String content_type;
	private String id;
	private String title;
	private String videoTime;
	private String imageUrl;
	private String viewCount;
	/**
	 * The counts are kept as the strings they were read as, so a caller has to parse them before
	 * doing arithmetic.
	 */
	private String commentCount;
	private String shareCount;
	private String shareUrl;
	private String link;
	private String playLink;
	/**
	 * Width and height stay 0 when never set, so a caller computing an aspect ratio such as
	 * 1280/720 must guard against dividing by zero.
	 */
	private int videoWidth;
	private int videoHeight;

	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideoTime() {
		return videoTime;
	}

	public void setVideoTime(String videoTime) {
		this.videoTime = videoTime;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getShareCount() {
		return shareCount;
	}

	public void setShareCount(String shareCount) {
		this.shareCount = shareCount;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPlayLink() {
		return playLink;
	}

	public void setPlayLink(String playLink) {
		this.playLink = playLink;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}
}
