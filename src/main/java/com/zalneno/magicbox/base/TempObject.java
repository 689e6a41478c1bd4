/*
 * A process-wide holder for short-lived flags, a position and a few strings, reached through a
 * lazily created singleton. Callers write a value through a setter and read it back later through
 * the matching getter. Each value starts at its Java default (false, 0 or null) until its setter
 * runs.
 */
package com.zalneno.magicbox.base;

/**
 * 当需要用到短暂存储数据时，放入这个类里
 * 
 */
public class TempObject {
	private boolean lastisLogin;
	private boolean isClickShort;
	private boolean isCheckCateSelected;
	private String movieCS;
	private int playinPosition;
	private String combineTag;
	private String count_collect;
	private boolean isShowNoSpaceDialog;

	/**
	 * The field is public, so callers can replace it or set it to null, and the next getInstance
	 * call then builds a fresh object with every value back at its default.
	 */
	public static TempObject instance;

	/**
	 * The object is created on the first call, and later calls return that same object while the
	 * field is left unchanged.
	 */
	public static TempObject getInstance() {
		if (instance == null) {
			instance = new TempObject();
		}
		return instance;
	}

	public String getCount_collect() {
		return count_collect;
	}

	public void setCount_collect(String count_collect) {
		this.count_collect = count_collect;
	}

	public String getCombineTag() {
		return combineTag;
	}

	public void setCombineTag(String combineTag) {
		this.combineTag = combineTag;
	}

	public int getPlayinPosition() {
		return playinPosition;
	}

	public void setPlayinPosition(int playinPosition) {
		this.playinPosition = playinPosition;
	}

	public boolean isLastisLogin() {
		return lastisLogin;
	}

	public void setLastisLogin(boolean lastisLogin) {
		this.lastisLogin = lastisLogin;
	}

	public boolean isClickShort() {
		return isClickShort;
	}

	public void setClickShort(boolean isClickShort) {
		this.isClickShort = isClickShort;
	}

	public boolean isCheckCateSelected() {
		return isCheckCateSelected;
	}

	public void setCheckCateSelected(boolean isCheckCateSelected) {
		this.isCheckCateSelected = isCheckCateSelected;
	}

	public String getMovieCS() {
		return movieCS;
	}

	public void setMovieCS(String movieCS) {
		this.movieCS = movieCS;
	}

	public boolean isShowNoSpaceDialog() {
		return isShowNoSpaceDialog;
	}

	public void setShowNoSpaceDialog(boolean isShowNoSpaceDialog) {
		this.isShowNoSpaceDialog = isShowNoSpaceDialog;
	}

}
