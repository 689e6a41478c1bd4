package com.dorrono.magicbox.databean;

/**
 * A search hot word as the hot-word list gives it (fastjson bean): its id, sent back when the word
 * is tapped, and the word.
 */
public class SearchHotword {
	private String id;
	private String kw;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKw() {
		return kw;
	}

	public void setKw(String kw) {
		this.kw = kw;
	}
}
