/*
 * Video detail extended with sync bookkeeping: an id, a synced flag, a state and an update time.
 * setVideo overlays a plain video detail through the inherited copyFrom, and toString puts these
 * fields in front of the parent's text.
 */
package com.dorrono.libs.magicbaselib.utils.favorite.item;

import com.dorrono.libs.magicbaselib.utils.video.PlainVideoDetail;
import com.dorrono.libs.magicbaselib.utils.video.VideoDetail;

public class SyncState extends VideoDetail {

	/**
	 * String flags shared with ContentItem, whose isVideo compares its type against VALUE_TRUE.
	 */
	public static final String VALUE_TRUE = "1";
	public static final String VALUE_FALSE = "0";

	// 唯一标识符
	private String uid;

	/**
	 * Starts false, so a new item counts as unsynced until setSynced(true) is called.
	 */
	private boolean isSynced = false;

	private String state;

	private String uptime;

	public boolean isSynced() {
		return isSynced;
	}

	public void setSynced(boolean synced) {
		isSynced = synced;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getUptime() {
		return uptime;
	}

	public void setUptime(String uptime) {
		this.uptime = uptime;
	}

	/**
	 * Copies the video's fields into this item; a null video (not cached locally) leaves it as is.
	 */
	public void setVideo(PlainVideoDetail video) {
		if (video != null) {
			copyFrom(video);
		}
	}

	@Override
	public String toString() {
		return "uid: " + uid + " isSynchronized: " + isSynced + " state: " + state +
				" uptime: " + uptime + " " + super.toString();
	}
}
