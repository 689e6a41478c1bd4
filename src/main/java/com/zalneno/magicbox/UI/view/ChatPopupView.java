/*
 * Shows a full-screen chat settings menu as a popup over a translucent backdrop. The top, middle
 * and "see someone" buttons all report to the caller's single click listener, so the caller must
 * tell them apart by view id. The cancel button and any tap above the bottom panel close the
 * popup. The top and middle button labels can be changed after construction, and empty text leaves
 * the layout's own label in place.
 */
package com.zalneno.magicbox.UI.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalneno.magicbox.R;

public class ChatPopupView extends PopupWindow {

	private Button mid_btn, top_btn, cancel_btn;
	private View mMenuView;
	public Button seeSomeoneBtn;

	/**
	 * Passes false for isGroupChat, so the "see someone" button is hidden.
	 */
	public ChatPopupView(Activity context, OnClickListener itemsOnClick) {
		this(context, itemsOnClick, false);
	}
	
	@SuppressLint("InflateParams")
	public ChatPopupView(Activity context, OnClickListener itemsOnClick, boolean isGroupChat) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindows_chatsetting, null);

		top_btn = (Button) mMenuView.findViewById(R.id.top_btn);
		mid_btn = (Button) mMenuView.findViewById(R.id.mid_btn);
		cancel_btn = (Button) mMenuView.findViewById(R.id.cancel_btn);
		seeSomeoneBtn = (Button) mMenuView.findViewById(R.id.see_someone);
		seeSomeoneBtn.setOnClickListener(itemsOnClick);
		// GONE takes the button out of the layout as well as hiding it, so the other buttons close
		// the gap.
		seeSomeoneBtn.setVisibility(isGroupChat ? View.VISIBLE : View.GONE);

		// 取消按钮
		cancel_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		top_btn.setOnClickListener(itemsOnClick);
		mid_btn.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// The color is ARGB, so this fills the full-screen window with translucent black behind
		// the menu.
		ColorDrawable dw = new ColorDrawable(0x58000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				// Read on every touch, so the panel's current position is used even if the layout
				// has changed since construction.
				int height = mMenuView.findViewById(R.id.bottom_layout)
						.getTop();
				int y = (int) event.getY();
				// Only a finger lift is checked, so a drag that starts on the panel and ends above
				// it still closes the popup.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the content view, both outside and inside
				// the panel.
				return true;
			}
		});

	}
	
	/**
	 * Null or empty text is ignored and the current label stays.
	 */
	public void setTopBtnText(String text) {
		if (!TextUtils.isEmpty(text)) {
			top_btn.setText(text);
		}
	}
	
	public void setMidBtnText(String text) {
		if (!TextUtils.isEmpty(text)) {
			mid_btn.setText(text);
		}
	}

}
