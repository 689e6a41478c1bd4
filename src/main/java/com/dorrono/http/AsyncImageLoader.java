/*
 * Loads images for URLs through three tiers: a static map of soft references keyed by URL, a file
 * under LZX_Constant.BASE_PIC_PATH named from the URL, and a network download on a three-thread
 * pool. loadDrawable checks the map, then getDrawableFromSdCard, and only when both miss does it
 * submit a download. The download runs loadImageFromUrl, stores the result in the map and hands it
 * to the caller's callback through a Handler. Downloads are written to disk by saveFile at the
 * path getSdcardPath builds, so a later call finds them in the file tier, and recycle drops the
 * whole map.
 */
package com.dorrono.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.zalneno.magicbox.base.LZX_Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	// SoftReference是软引用，是为了更好的为了系统回收变量
	private static Map<String, SoftReference<Drawable>> imageCache;
	/**
	 * The Thread objects built in loadDrawable are only run as Runnables on these three workers;
	 * they are never started themselves.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final int WIDTH = LZX_Constant.SCREENWIDTH;

	/**
	 * On a map or file hit the callback runs synchronously before the drawable is returned. On a
	 * miss null is returned and the callback fires later on the calling thread, which therefore
	 * needs a Looper for the Handler created below.
	 */
	public static Drawable loadDrawable(final String imageUrl, final ImageCallback callback,final boolean islarge) {
		System.gc();
		if (imageUrl == null) {
			return null;
		}

		if (imageCache == null) {
			imageCache = new HashMap<String, SoftReference<Drawable>>();
		}
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				// The map entry can remain after its SoftReference has been cleared by the
				// collector; in that case control falls through to the file tier, which replaces
				// the entry.
				if (softReference.get() != null) {
					if(callback!=null){
						callback.imageLoaded(softReference.get(), imageUrl);
					}
					return softReference.get();
				}
			}
			Drawable drawable = AsyncImageLoader.getDrawableFromSdCard(imageUrl);
			if (drawable != null) {
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				if(callback!=null){
					callback.imageLoaded(drawable, imageUrl);
				}
				return drawable;
			}else{
				// Created on the calling thread, so handleMessage, and with it the callback, runs
				// on that thread once the worker sends the message.
				final Handler handler = new Handler() {
					public void handleMessage(Message message) {
						if(callback!=null){
							callback.imageLoaded((Drawable) message.obj, imageUrl);
						}
					}
				};
				// 如果缓存无，开始大无畏的去下载了
				final Map<String, SoftReference<Drawable>> cache = imageCache;
				Thread thread = new Thread() {
					public void run() {
						Drawable drawable = loadImageFromUrl(imageUrl, islarge);
						// A failed download returns null here, so nothing is cached and the
						// callback is never called for this request.
						if (drawable != null) {
							try {
								synchronized (cache) {
									cache.put(imageUrl,new SoftReference<Drawable>(drawable));
								}
								handler.sendMessage(handler.obtainMessage(0, drawable));
							} catch (Exception e) {
							}
						}
					}
				};
				pool.execute(thread);
			}

		}
		// Reached only after a download was submitted; the image then arrives through the
		// callback.
		return null;
	}
	public static Drawable loadDrawable(final String imageUrl, final ImageCallback callback){
		return 	loadDrawable(imageUrl, callback, false);
	}

	/**
	 * 这里缓存管理交给外界
	 */
	public static void recycle() {
		// Each cached drawable is detached from its view callback, then the map is dropped; the
		// next loadDrawable creates a new empty one.
		if (imageCache != null) {
			synchronized (imageCache) {
				for (Map.Entry<String, SoftReference<Drawable>> entry : imageCache.entrySet()) {
					SoftReference<Drawable> softReference = entry.getValue();
					Drawable d = softReference.get();
					if (d != null)
						d.setCallback(null);
				}
				imageCache.clear();
			}
			imageCache = null;
		}
	}
	protected static Drawable loadImageFromUrl(String url,boolean islarge) {
		Drawable drawable;
		try {
			// toASCIIString percent-encodes non-ASCII characters, so URL accepts addresses that
			// contain them.
			URL m = new URL(new URI(url).toASCIIString());

			InputStream is = m.openStream();
			Bitmap mBmp;
			try {
				mBmp  = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
			// When the bitmap was saved, the drawable is reloaded from that file and the decoded
			// bitmap is recycled; when saving returned null, the in-memory bitmap is wrapped
			// instead.
			String path = saveFile(mBmp,url);
			if (path == null) {
				drawable = new BitmapDrawable(mBmp);
			}else{
				drawable=Drawable.createFromPath(path);
				mBmp.recycle();
			}
			return drawable;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	

	

	
	public static Drawable getDrawableFromSdCard(String url){
		Drawable drawable;
		
		String path = getSdcardPath(url);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the image dimensions are read here, without allocating pixels, so the size check
		// costs no bitmap memory.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// A stored file wider than WIDTH is decoded again, scaled to WIDTH with its aspect
		// ratio kept, and saved over the old file. With WIDTH 1080, a 2160x1440 image becomes
		// 1080x720.
		if (WIDTH < opts.outWidth) {
			try{
				Bitmap bmp = BitmapFactory.decodeFile(path);
				int scaledHeight = bmp.getHeight() * WIDTH / bmp.getWidth();
				Bitmap mBmp  = Bitmap.createScaledBitmap(bmp, WIDTH, scaledHeight, true);
				bmp.recycle();
				saveFile(mBmp,url);
				mBmp.recycle();
			}catch(Exception e){}
		}
		drawable = Drawable.createFromPath(path);

		return drawable;
	}
	
	public static String getSdcardPath(String url){
		return LZX_Constant.BASE_PIC_PATH + "/" + changeUrl(url)+".jpg_";
	}
	/**
	 * Returns the written path, or null when the bitmap is null, external storage is not mounted,
	 * or writing throws an IOException; an existing file at the path is deleted first.
	 */
	public static String saveFile(Bitmap bm,String imgUrl) {
		String fileName;
		if(bm==null){
			return null;
		}
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		try {
			
			fileName = getSdcardPath(imgUrl);

			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fos = new FileOutputStream(fileName);
			try {
				// A URL containing "png" anywhere is stored as PNG, all others as JPEG at quality
				// 100, though both keep the ".jpg_" suffix.
				if (imgUrl.indexOf("png") != -1) {
					bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
				} else {
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				}
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			fileName = null;
		}
		return fileName;
	}
	public static String changeUrl(String url){
		if(url!=null){
		url=url.replaceAll("/", "_").replaceAll(":", "_");
		if(url.contains("png")){
			url+="vmovie";
		}
		return url;
		}else
			return null;
	}
	
	public void recycleDrawable() {
	}

	// 图片加载完成后的回调
	public interface ImageCallback {
		/**
		 * Called only with a non-null drawable; imageUrl is the same string that was passed to
		 * loadDrawable.
		 */
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
