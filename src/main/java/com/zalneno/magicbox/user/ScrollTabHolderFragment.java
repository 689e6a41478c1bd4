package com.zalneno.magicbox.user;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;

/**
 * Base of the profile tabs (CommentListFragment, FavoriteListFragment): they report their list's
 * scrolling to mScrollTabHolder, which the host sets.
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

	protected ScrollTabHolder mScrollTabHolder;

	public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
		mScrollTabHolder = scrollTabHolder;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
		// nothing
	}
}
