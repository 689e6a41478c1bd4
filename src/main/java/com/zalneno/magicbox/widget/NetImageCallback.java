package com.zalneno.magicbox.widget;

import android.graphics.drawable.Drawable;

/**
 * 图片加载的回调函数
 */
public abstract class NetImageCallback {
	/**
	 * 是否已取消回调，考虑到该回调又被添加进线程池，所以需要定一个标识为，是否已回调过。
	 */
	public boolean cancel = false;

	/**
	 * 此处比较重要，将线程与回调函数向关联。一个图片加载线程完成后，将一组相关联的回调函数执行，同时需防止执行已撤回的函数。
	 * @param imageDrawable 加载后的Drawable图片
	 * @param imageUrl 加载地址
	 */
	public void afterGetImage(Drawable imageDrawable, String imageUrl) {
		if(!cancel) {
			imageLoaded(imageDrawable, imageUrl);
		}
	}

	/**
	 * Once set, the flag is never cleared, so a cancelled callback stays inert for every later
	 * delivery.
	 */
	public void cancel(){
		this.cancel = true;
	}
	
	/**
	 * 用于本线程所处控件的restorDrawable
	 * @param imageDrawable
	 * @param imageUrl
	 */
	public abstract void imageLoaded(Drawable imageDrawable, String imageUrl);
}
