/*
 * Shows a user's profile as a two-page ViewPager with a tab row above it. Both pages receive the
 * "uid" extra: page 0 holds the user's comments and page 1 the liked videos. Each tab label is a
 * TextView whose tap moves the pager to its page. The whole layout is built in code.
 */
package com.zalneno.magicbox.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A user's profile: two tabs, the user's comments (CommentListFragment) and liked videos
 * (FavoriteListFragment). Extras: "uid" (String), "comesFrom" (int: 0 detail, 2 user centre,
 * 3 messages).
 */
public class ActivityUserPage extends FragmentActivity {

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Final so that the anonymous adapter can pass it to each page's fragment.
		final String uid = getIntent().getStringExtra("uid");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout tabs = new LinearLayout(this);
		tabs.addView(tab("评论", 0), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		tabs.addView(tab("喜欢", 1), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(tabs);
		viewPager = new ViewPager(this);
		// FragmentPagerAdapter tags and finds its fragments by the container's view id, so the
		// pager needs an id of its own before the adapter is set.
		viewPager.setId(View.generateViewId());
		root.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? CommentListFragment.newInstance(0, uid)
						: FavoriteListFragment.newInstance(1, uid);
			}

			@Override
			public int getCount() {
				// Two pages, matching the two tab labels added above.
				return 2;
			}
		});
	}

	private TextView tab(String text, final int position) {
		TextView tab = new TextView(this);
		tab.setText(text);
		tab.setGravity(Gravity.CENTER);
		// These are raw pixels, so the tab height changes with screen density.
		tab.setPadding(0, 24, 0, 24);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(position);
			}
		});
		return tab;
	}
}
