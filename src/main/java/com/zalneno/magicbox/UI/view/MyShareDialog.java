/*
 * Builds a full-screen share panel in code. A dimmed, translucent window holds a top area,
 * share_dialog_empty, that takes all the height above a white bottom strip of seven equal-width
 * text buttons. Each view is kept in a public field and also given its R.id, so the screen that
 * shows the dialog can reach it to attach listeners.
 */
package com.zalneno.magicbox.UI.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.magicbox.R;

/**
 * The share panel of the older half: a row of platform buttons at the bottom (ids
 * R.id.btn_share_*) over an empty area (R.id.share_dialog_empty); the screen that shows it sets
 * the click listeners. {@link #num} is the magic-box slot being shared.
 */
public class MyShareDialog extends Dialog {

	public View share_dialog_empty;
	public TextView btn_share_wx;
	public TextView btn_share_wxc;
	public TextView btn_share_qzone;
	public TextView btn_share_qq;
	public TextView btn_share_sina;
	public TextView btn_share_tx;
	public TextView btn_share_renren;
	public int num;

	public MyShareDialog(Context context, Handler handler) {
		// Same as passing landscape false.
		this(context, handler, false);
	}

	/** landscape: the player's panel (the same row of buttons). */
	public MyShareDialog(Context context, Handler handler, boolean landscape) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		share_dialog_empty = new View(context);
		share_dialog_empty.setId(R.id.share_dialog_empty);
		// Height 0 with weight 1 lets the empty view fill whatever height the panel below leaves.
		root.addView(share_dialog_empty, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setBackgroundColor(Color.WHITE);
		// 16 dp converted to pixels, e.g. 32 px at density 2.0, applied to the top and bottom
		// only.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		panel.setPadding(0, padding, 0, padding);
		btn_share_wx = button(context, panel, R.id.btn_share_wx, "微信");
		btn_share_wxc = button(context, panel, R.id.btn_share_wxc, "朋友圈");
		btn_share_qzone = button(context, panel, R.id.btn_share_qzone, "QQ空间");
		btn_share_qq = button(context, panel, R.id.btn_share_qq, "QQ");
		btn_share_sina = button(context, panel, R.id.btn_share_sina, "新浪微博");
		btn_share_tx = button(context, panel, R.id.btn_share_tx, "腾讯微博");
		btn_share_renren = button(context, panel, R.id.btn_share_renren, "人人网");
		root.addView(panel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(root);
		Window window = getWindow();
		if (window != null) {
			// An alpha of 0x58 out of 0xff dims the screen behind the dialog, and the full-size
			// layout lets the empty area reach the top edge. Both steps are skipped when the
			// dialog has no window.
			window.setBackgroundDrawable(new ColorDrawable(0x58000000));
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	/**
	 * Each button gets width 0 and weight 1, so all seven share the panel width equally, with
	 * centred 12 sp dark grey labels. The button is added to the panel before it is returned.
	 */
	private static TextView button(Context context, LinearLayout panel, int id, String label) {
		TextView button = new TextView(context);
		button.setId(id);
		button.setText(label);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(12);
		button.setTextColor(0xff333333);
		panel.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}
}
