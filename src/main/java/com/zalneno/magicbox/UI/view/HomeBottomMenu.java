/*
 * A LinearLayout that inflates the home_menu layout into itself. It can be created in code or from
 * XML, since the one-argument constructor forwards with null attributes.
 */
package com.zalneno.magicbox.UI.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalneno.magicbox.R;

public class HomeBottomMenu extends LinearLayout {
	private static final String TAG = "HomeBottomMenu.java";
	
	public HomeBottomMenu(Context context) {
		this(context, null);
	}

	public HomeBottomMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.home_menu, this);
	}
}
