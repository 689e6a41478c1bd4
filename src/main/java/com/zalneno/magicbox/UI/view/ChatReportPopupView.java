/*
 * Shows a full-screen report menu with four reason buttons, all sent to one caller-supplied click
 * listener. The cancel button and any finger lift above the bottom panel dismiss the popup. The
 * window is focusable and has a translucent dark backdrop, built the same way as the chat settings
 * popup.
 */
package com.zalneno.magicbox.UI.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalneno.magicbox.R;

public class ChatReportPopupView extends PopupWindow{
	
	/**
	 * Only cancel_btn has its own handler, and the other four share itemsOnClick, so the caller
	 * must tell them apart by view id.
	 */
	private Button ad_btn,sex_btn,rail_btn,other_btn,cancel_btn;
	
	private View mMenuView;
	
	
	public ChatReportPopupView(Activity context,OnClickListener itemsOnClick){
		
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.popupwindows_chatreport, null);
		
		ad_btn = (Button)mMenuView.findViewById(R.id.ad_btn);
		ad_btn.setOnClickListener(itemsOnClick);
		
		sex_btn = (Button)mMenuView.findViewById(R.id.sex_btn);
		sex_btn.setOnClickListener(itemsOnClick);
		
		rail_btn = (Button)mMenuView.findViewById(R.id.rail_btn);
		rail_btn.setOnClickListener(itemsOnClick);
		
		other_btn = (Button)mMenuView.findViewById(R.id.other_btn);
		other_btn.setOnClickListener(itemsOnClick);
		
		
		cancel_btn = (Button)mMenuView.findViewById(R.id.cancel_btn);
		//取消按钮
		cancel_btn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				//销毁弹出框
				dismiss();
			}
			
		});
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		// Translucent black ARGB fill for the full-screen area around the panel.
		ColorDrawable dw = new ColorDrawable(0x58000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				
				// A touch whose y is smaller than the panel's top lies on the backdrop above it.
				// For example, with the top at 900 a lift at y 400 dismisses and a lift at 950
				// does not.
				int height = mMenuView.findViewById(R.id.bottom_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				// Every touch is consumed here, whether or not it dismisses.
				return true;
			}
			
		});
		
		
	}
}
