/*
 * Switches the visibility of sub-views on the download cards held in Helper.itemCards, with
 * Helper.isFinishs marking which cards are finished. Several methods leave finished cards
 * untouched. The loops over all cards use a fixed count of 3, so itemCards and isFinishs need at
 * least three entries. showclicknowifi instead walks itemCards.length and checks Helper.infoMovies
 * for the finished state, attaching a toast to each unfinished card's overlay.
 */
package com.zalneno.magicbox.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zalneno.magicbox.R;

public class MyTipUtil {

	private static MyTipUtil instance;

	public static synchronized MyTipUtil getInstance() {
		if(instance==null){
			instance = new MyTipUtil();
		}
		return instance;
	}

	public void setimg_nowifiShow(int cardIndex) {
		// Finished cards are left as they are; for an unfinished card this hides the resume
		// button, speed text, speed line and percent layout.
		if (!Helper.isFinishs[cardIndex]) {
			Helper.itemCards[cardIndex].button_resume.setVisibility(View.GONE);
			Helper.itemCards[cardIndex].speedTextView
					.setVisibility(View.GONE);
			Helper.itemCards[cardIndex].speedLineView
					.setVisibility(View.GONE);
			Helper.itemCards[cardIndex].percentLayout.setVisibility(View.GONE);
		}
	}

	public void setimg_nowifiGone() {
		// Applied to every card, finished or not: hides the no-wifi image and shows the progress
		// bar and speed views.
		for (int i = 0; i < 3; i++) {
			Helper.itemCards[i].img_nowifi.setVisibility(View.GONE);
			Helper.itemCards[i].progressBar.setVisibility(View.VISIBLE);
			Helper.itemCards[i].speedTextView
					.setVisibility(View.VISIBLE);
			Helper.itemCards[i].speedLineView.setVisibility(View.VISIBLE);

		}
	}

	public void setpercentViewShow() {
		for (int i = 0; i < 3; i++) {
			if (!Helper.isFinishs[i]) {
				Helper.itemCards[i].percentView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setpercentViewHide() {
		for (int i = 0; i < 3; i++) {
			if (!Helper.isFinishs[i]) {
				Helper.itemCards[i].percentView.setVisibility(View.GONE);
			}
		}
	}

	public void setAllCardYinyingViewHide() {
		for (int i = 0; i < 3; i++) {
			if (!Helper.isFinishs[i]) {
				Helper.itemCards[i].layout_yinying
						.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setlayoutYinyingViewShow(int cardIndex) {
		if (!Helper.isFinishs[cardIndex]) {
			Helper.itemCards[cardIndex].layout_yinying
					.setVisibility(View.VISIBLE);
		}
	}

	public void setlayoutYinyingViewHide(int cardIndex) {
		if (!Helper.isFinishs[cardIndex]) {
			Helper.itemCards[cardIndex].layout_yinying.setVisibility(View.GONE);
		}
	}

	/**
	 * Leaves only the tip layout showing: the speed views, image and no-wifi image are hidden,
	 * whatever the card's finished state.
	 */
	public void setLayoutThreeLayoutVisible(int cardIndex) {
		Helper.itemCards[cardIndex].speedLineView.setVisibility(View.GONE);
		Helper.itemCards[cardIndex].imgView.setVisibility(View.GONE);
		Helper.itemCards[cardIndex].threegtiplayout.setVisibility(View.VISIBLE);
		Helper.itemCards[cardIndex].speedTextView
				.setVisibility(View.GONE);
		Helper.itemCards[cardIndex].img_nowifi.setVisibility(View.GONE);
	}

	/**
	 * The reverse of the visible case, except that the no-wifi image is left as it was.
	 */
	public void setLayoutThreeLayoutInVisible(int cardIndex) {
		Helper.itemCards[cardIndex].threegtiplayout.setVisibility(View.GONE);
		Helper.itemCards[cardIndex].speedLineView.setVisibility(View.GONE);
		Helper.itemCards[cardIndex].speedTextView
				.setVisibility(View.GONE);
		Helper.itemCards[cardIndex].imgView.setVisibility(View.VISIBLE);
	}

	public void setALLLayoutThreeLayoutInVisible() {
		for (int i = 0; i < 3; i++) {
			Helper.itemCards[i].threegtiplayout.setVisibility(View.GONE);
			Helper.itemCards[i].speedLineView.setVisibility(View.GONE);
			Helper.itemCards[i].speedTextView
					.setVisibility(View.GONE);
		}
	}

	public void showclicknowifi(final Context context) {
		for (int i = 0; i < Helper.itemCards.length; i++) {
			// Finished cards keep any listener they already had; none is removed here.
			if (Helper.infoMovies[i].isFinish) {
				continue;
			}
			Helper.itemCards[i].layout_yinying
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The toast text comes from R.string.no_wifi and is resolved on each
							// click.
							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.no_wifi),
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

}
