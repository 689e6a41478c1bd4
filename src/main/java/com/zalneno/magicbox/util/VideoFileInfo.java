package com.zalneno.magicbox.util;

/**
 * One download link of a video: its type and address (an entry of "pdownlink").
 */
public class VideoFileInfo {
	private String type;
	private String link;

	public void setType(String type) {
		this.type = type;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
