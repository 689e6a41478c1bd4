/*
 * Pairs two int ids, for a title and an icon per the field comments; each is 0 until set.
 */
package com.zalneno.magicbox.info;

public class Item_uc_default {
	private int tv_title;// 标题的id
	private int img_icon;// 图标的id

	public int getTv_title() {
		return tv_title;
	}

	public void setTv_title(int tv_title) {
		this.tv_title = tv_title;
	}

	public int getImg_icon() {
		return img_icon;
	}

	public void setImg_icon(int img_icon) {
		this.img_icon = img_icon;
	}

}
