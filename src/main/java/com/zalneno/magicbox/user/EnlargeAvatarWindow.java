/*
 * Shows one image, loaded from a URL by the shared image loader, in a popup that spans the display
 * width. addWindow has to run first, because it inflates the layout, sizes the popup and starts
 * the load. showPopupWindow then toggles the popup: it shows it at the top of the anchor's window
 * when hidden and dismisses it when showing. Taps on the background view go through onClick to the
 * same toggle.
 */
package com.zalneno.magicbox.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.util.Helper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class EnlargeAvatarWindow extends PopupWindow implements View.OnClickListener{
	private static final String TAG = "EnlargeAvatarWindow";
	private Context context;
	private View contentView;
	private RelativeLayout windowBG;
	private ImageView enlargeAvatarImageView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener animateFirstListener = new Helper.AnimateFirstDisplayListener();
	String[] province = null;

	/**
	 * Builds the popup content for the given URL, and calling it again replaces the content view.
	 * Only the background layout gets this class as its click listener. The popup takes the
	 * display width and the content's height. It is focusable and outside-touchable, and its
	 * ColorDrawable background is what lets outside touches and the back key dismiss it.
	 */
	public void addWindow(Activity context,	String url) {
		this.context = context;
		LayoutInflater mLayoutInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = mLayoutInflater.inflate(R.layout.enlarge_avatar_window, null);
		
		windowBG = (RelativeLayout) contentView.findViewById(R.id.windowBG);
		windowBG.setOnClickListener(this);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		setContentView(contentView);
		setWidth(w);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		ColorDrawable dw = new ColorDrawable(00000000);
		setBackgroundDrawable(dw);
		
		enlargeAvatarImageView = (ImageView) contentView.findViewById(R.id.enlargeAvatarImageView);
		// Width and height both come from Helper.screenWidth, so the image view is a square as
		// wide as the screen.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) enlargeAvatarImageView.getLayoutParams();
		lp.width = Helper.screenWidth;
		lp.height = Helper.screenWidth;
		enlargeAvatarImageView.setLayoutParams(lp);
		imageLoader.displayImage(url,enlargeAvatarImageView,Helper.getImageLoaderOption(),animateFirstListener);
	}

	@Override
	public void onClick(View v) {
		
		// Both ids lead to showPopupWindow with the tapped view, so a tap while showing dismisses
		// the popup.
		switch (v.getId()) {
		case R.id.windowBG:
		case R.id.enlargeAvatarImageView:
			showPopupWindow(v);
			break;
		}
	}
	

	/**
	 * Toggles visibility: when hidden it anchors at the top of the parent's window with no offset,
	 * otherwise it dismisses.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAtLocation(parent, Gravity.TOP, 0, 0);

		} else {
			this.dismiss();
		}
	}
}
