/*
 * A list row built in code, with a 16:9 thumbnail on the left and the title and play time stacked
 * on the right. init fills the row from an Info_Movie and loads the thumbnail through Universal
 * Image Loader when that loader is initialised. The views are public so that callers can change
 * them directly.
 */
package com.zalneno.magicbox.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.info.Info_Movie;

/**
 * A row of the offline-download list: the movie's thumbnail, its title and its play time.
 */
public class MovieListItem extends LinearLayout {

	public ImageView image;
	public TextView title;
	public TextView time;

	public MovieListItem(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The thumbnail height is three times the shared padding, or 120 pixels when no padding is
		// set yet.
		int side = LZX_Constant.padding > 0 ? LZX_Constant.padding * 3 : 120;
		// The width follows 16:9 with integer division; for side 120, 120*16/9 gives 213.
		addView(image, new LayoutParams(side * 16 / 9, side));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(side / 4, 0, 0, 0);
		title = new TextView(context);
		title.setTextColor(LZX_Constant.COLOR_TEXT);
		title.setTextSize(LZX_Constant.TEXT_SIZE);
		time = new TextView(context);
		texts.addView(title);
		texts.addView(time);
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	/** Shows the movie (the title alone when it is unknown). */
	public void init(Info_Movie movie) {
		// A null movie clears only the picture and the time; the title keeps whatever text it had.
		if (movie == null) {
			image.setImageDrawable(null);
			time.setText("");
			return;
		}
		title.setText(movie.title);
		time.setText(movie.time);
		if (!TextUtils.isEmpty(movie.thumbnail) && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(movie.thumbnail, image);
		} else {
			// Cancelling stops an earlier load, started for another movie in this recycled row,
			// from filling the cleared image later.
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().cancelDisplayTask(image);
			}
			image.setImageDrawable(null);
		}
	}
}
