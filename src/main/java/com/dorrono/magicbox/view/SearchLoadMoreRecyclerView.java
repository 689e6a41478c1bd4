/*
 * After scrolling settles while item 0 is partly visible, animates it to fully shown or fully
 * hidden over 500 ms. snapToEdge starts a Scroller from the item's current offset, and
 * computeScroll, called on each frame it requests, turns the scroller's progress into scrollBy
 * steps, with lastScrollY shared between them; any non-idle scroll state aborts the animation.
 */
package com.dorrono.magicbox.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

import com.dorrono.android.lib.player.a.Logger2;
import com.dorrono.libs.magicbaselib.utils.view.refresh.LoadMoreRecyclerView;

public class SearchLoadMoreRecyclerView extends LoadMoreRecyclerView {

	private static final String TAG = SearchLoadMoreRecyclerView.class.getSimpleName();

	private Scroller scroller;
	private int lastScrollY;

	public SearchLoadMoreRecyclerView(Context context) {
		super(context);
		initScroller();
	}

	public SearchLoadMoreRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	public SearchLoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller();
	}

	private void initScroller() {
		scroller = new Scroller(getContext());
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		Logger2.info(TAG,"onScrollStateChanged : " + state);

		switch (state){
			case SCROLL_STATE_IDLE:
				snapToEdge();
				break;
			default:
				scroller.abortAnimation();
				break;
		}
	}

	private void snapToEdge() {
		LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
		int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
		if(firstVisibleItemPosition == 0){
			View v = linearLayoutManager.getChildAt(0);

			int top = v.getTop();

			int height = v.getHeight();//获取item的高度
			lastScrollY = top - getPaddingTop();

			// Example, height 100, padding 0: top -70 runs the scroller from -70 to -100, hiding
			// the item; top -30 runs from -30 to 0, showing it fully.
			if(Math.abs(lastScrollY) > height/2){
				scroller.startScroll(0,lastScrollY,0,-height - lastScrollY,500);
			}else{
				scroller.startScroll(0,lastScrollY,0,0 - lastScrollY,500);
			}

			this.postInvalidateOnAnimation();

		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int deltaY = y - lastScrollY;
			// Sign is flipped: the scroller moving toward -100 gives negative deltas, so scrollBy
			// moves the content up.
			scrollBy(0, -deltaY);
			lastScrollY = y;
			if (!scroller.isFinished()) {
				this.postInvalidateOnAnimation();
			}
		}
	}

}
