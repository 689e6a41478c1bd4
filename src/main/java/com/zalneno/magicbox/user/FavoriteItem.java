/*
 * Holds one video of a user's favourites list, filled field by field through its setters while the
 * list reply is parsed.
 */
package com.zalneno.magicbox.user;

/**
 * A video of a user's favourites list, as JsonUtils.parseFavorite reads it.
 */
public class FavoriteItem {
	private String videoId;
	/**
	 * The counts are kept as text, exactly as parsed, and are not converted to numbers.
	 */
	private String commentCount;
	private String videoCover;
	private String time;
	private String shareLink;
	private String videoName;
	private String shareCount;
	private String videoLink;
	/**
	 * The only numeric field; it is set through setTotal as an int, unlike the text counts.
	 */
	private int total;

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public void setVideoCover(String videoCover) {
		this.videoCover = videoCover;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public void setShareCount(String shareCount) {
		this.shareCount = shareCount;
	}

	public void setVideoLink(String videoLink) {
		this.videoLink = videoLink;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
