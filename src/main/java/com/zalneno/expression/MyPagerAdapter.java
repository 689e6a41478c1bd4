/*
 * Hands a ViewPager one prebuilt GridView per page. Each grid is added to the container when its
 * page is instantiated and removed when the page is destroyed. The grid itself is the page's key
 * object, which isViewFromObject matches by identity.
 */
package com.zalneno.expression;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * The pages of the emotion keyboard: one grid of emotions per page.
 */
public class MyPagerAdapter extends PagerAdapter {

	private final ArrayList<GridView> grids;

	public MyPagerAdapter(ArrayList<GridView> grids) {
		this.grids = grids;
	}

	@Override
	public int getCount() {
		return grids.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView grid = grids.get(position);
		// The same grid instances are reused, so destroyItem must have removed a grid before it is
		// added again, because a view cannot have two parents.
		container.addView(grid);
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
