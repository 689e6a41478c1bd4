package com.zalneno.magicbox.info;

/**
 * A row of the user centre added by the online parameter (SettingactivityListUtil): icon, title,
 * the web page it opens, whether it is marked hot ("yes") and whether that page offers the
 * emotion pack ("1").
 */
public class Item_uc_dynamic {

	private String iconUrl;
	private String title;
	private String webUrl;
	private String ishot = "no";
	private String isEmotion = "0";

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getIshot() {
		return ishot;
	}

	public void setIshot(String ishot) {
		this.ishot = ishot;
	}

	public String getIsEmotion() {
		return isEmotion;
	}

	public void setIsEmotion(String isEmotion) {
		this.isEmotion = isEmotion;
	}
}
