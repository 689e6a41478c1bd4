package com.zalneno.expression;

/**
 * One emotion (emoji) of the comment keyboard: its text key ("txt", written as [txt] in a
 * comment), the address of its picture and whether the keyboard shows it ("is_show" "1").
 */
public class Info_Emotion_main {

	private String txt;
	private String url;
	private String is_show;

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setIs_show(String is_show) {
		this.is_show = is_show;
	}

	/** True when "is_show" is "1". */
	public boolean needShow() {
		return "1".equals(is_show);
	}
}
