/*
 * Keeps the page indicator dots in step with the ViewPager. On each page selection, the dot whose
 * child index equals the page gets the focused background and every other dot the unfocused one.
 * The two scroll callbacks do nothing.
 */
package com.zalneno.expression;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.zalneno.moviercomment.R;

public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	private ViewGroup xia_zhishi;
	private Activity activity;

	public MyOnPageChangeListener(Activity activity, ViewGroup zhishi) {
		super();
		this.xia_zhishi = zhishi;
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updateSelectedIndex(position);
	}

	private void updateSelectedIndex(int currentSelectIndex) {
		// Dots change only when an activity was supplied, and the dot order in xia_zhishi must
		// match the page order.
		if (null != activity) {

			int childCount = xia_zhishi.getChildCount();
			for (int i = 0; i < childCount; i++) {

				if (currentSelectIndex == i) {
					xia_zhishi.getChildAt(i).setBackgroundResource(
							R.drawable.page_focused);

				} else {
					xia_zhishi.getChildAt(i).setBackgroundResource(
							R.drawable.page_unfocused);

				}
			}

		}
	}
}
