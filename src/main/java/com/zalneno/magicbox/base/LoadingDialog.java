/*
 * A modal loading dialog. The constructor inflates the dialog_loading layout and sizes the spinner
 * and close icon from LZX_Constant.padding. It sets one click listener on both the close icon and
 * the whole content view, so a tap anywhere on it cancels the dialog. show() reattaches the
 * spinner animation before displaying, and setMessage replaces the label text.
 */
package com.zalneno.magicbox.base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.view.AnimationLoading;

public class LoadingDialog extends Dialog {

	public View view;
	public Context context;
	public TextView text;
	public AnimationLoading loadingImg;
	public ImageView imgClose;

	
	public LoadingDialog(Context context) {
		super(context, R.style.style_dialog);

		view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
		view.findViewById(R.id.loading_dialog_container).setPadding(LZX_Constant.padding, 0, 0, 0);
		
		text = (TextView) view.findViewById(R.id.loading_dialog_text);
		text.setTextSize(LZX_Constant.SIZE-2);
		
		imgClose = (ImageView) view.findViewById(R.id.loading_dialog_cancel);
		imgClose.setOnClickListener(clickListener);

		// This one params object is shared by the close icon, the spinner and the cancel
		// container, so the margins set below reach all three. It is two thirds of padding square:
		// padding 30 gives a 20x20 box with 30 margins on each side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LZX_Constant.padding*2/3,LZX_Constant.padding*2/3);
		imgClose.setLayoutParams(lp);
		lp.setMargins(LZX_Constant.padding, LZX_Constant.padding, LZX_Constant.padding, LZX_Constant.padding);
		loadingImg = (AnimationLoading) view.findViewById(R.id.loading_dialog_img);
		loadingImg.setLayoutParams(lp);
		view.findViewById(R.id.loading_dialog_cancel_container).setLayoutParams(lp);

		view.setOnClickListener(clickListener);
		setContentView(view);
	}

	@Override
	public void show() {
		// Reattaches the loading view's animation on every show, so a reopened dialog animates
		// again.
		loadingImg.setAnimation(loadingImg.anim);
		super.show();
	}
	
	/**
	 * 设置显示文字
	 * @param string
	 */
	public void setMessage(String string){
		text.setText(string);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			cancel();
		}
	};
}
