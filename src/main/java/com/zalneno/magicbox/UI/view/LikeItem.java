/*
 * A list row for a liked movie. It inflates item_like, keeps references to its image and text
 * views, and fills the title and length from an Info_Movie passed to init.
 */
package com.zalneno.magicbox.UI.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.util.Helper;

public class LikeItem extends LinearLayout {
	public static final String TAG = "LikeItem";
	
	public LinearLayout item_album;
	
	public TextView like_title;
	public ImageView like_img;
	public TextView like_time;
	
	public Info_Movie movie;
	
	public LikeItem(Context context) {
		this(context, null);
	}
	
	/**
	 * The child views are looked up once here, so init can be called again to reuse the row for
	 * another movie.
	 */
	public LikeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.item_like, this);
		
		like_img = (ImageView) findViewById(R.id.like_img);
		like_title = (TextView) findViewById(R.id.like_title);
		like_time = (TextView) findViewById(R.id.like_time);
	}
	
	/**
	 * Keeps the movie for later use by callers, sets the title, and formats the length with
	 * Helper.parseLength. The image view is not set here.
	 */
	public void init(Info_Movie info) {
		movie = info;
		
		like_title.setText(info.title);
		like_time.setText(Helper.parseLength(info.length));
		Log.e(TAG, "info.time >>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + info.time);
	}

}
