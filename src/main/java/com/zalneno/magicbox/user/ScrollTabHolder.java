/*
 * Contract for receiving list scroll events tagged with a page position and for adjusting scroll
 * height.
 */
package com.zalneno.magicbox.user;

import android.widget.AbsListView;

public interface ScrollTabHolder {
	public void adjustScroll(int scrollHeight);
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition);

}
