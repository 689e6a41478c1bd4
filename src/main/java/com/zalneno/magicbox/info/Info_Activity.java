/*
 * Data holder for an activity entry: kind, text, image, link, source, date and loaded drawable.
 */
package com.zalneno.magicbox.info;

import android.graphics.drawable.Drawable;

public class Info_Activity {

	public Type type;
	public String name;
	public String content;
	public String image;
	public String link;
	
	public String date;
	public String from;
	
	public Drawable drawable;

	public static enum Type {
		none, web, inner 
	}
}
