/*
 * Inflates the item_empty layout into itself as a placeholder row; its info and context fields are
 * stored but never read in its own code.
 */
package com.zalneno.magicbox.find;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.info.InfoComment;

public class EmptyCommentItem extends LinearLayout 
{
	public static final String TAG = "EmptyCommentItem";
	public InfoComment info;
	public Context context;
	
	public EmptyCommentItem(Context _context) 
	{
		super(_context);
		this.context = _context;
		LayoutInflater.from(_context).inflate(R.layout.item_empty, this);
	}
}
