/*
 * A LinearLayout that inflates the item_footer layout into itself when it is constructed.
 */
package com.zalneno.magicbox.UI.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalneno.magicbox.R;

public class FooterItem extends LinearLayout {
	public static final String TAG = "FooterItem";
	
	public FooterItem (Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.item_footer, this);
	}

}
