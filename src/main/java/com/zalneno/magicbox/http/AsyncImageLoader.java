/*
 * Loads image drawables for URL strings through three tiers: a static map of soft references, a
 * file under the storage base picture path named after the URL, and a network download run on a
 * three-thread pool. loadDrawable checks memory and then disk while holding the map's lock. Only
 * when both miss does it queue a download, whose result is saved to disk, put in the map and
 * handed to the callback through a Handler. When a file is read back from disk and is wider than
 * the screen width, it is rescaled and rewritten. recycle empties the map and drops it, and the
 * next load creates a new one.
 */
package com.zalneno.magicbox.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.util.StorageUtil;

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
	private static ExecutorService pool = Executors.newFixedThreadPool(3);
	/**
	 * Soft references let the VM reclaim bitmaps, so a key can map to a cleared reference, which
	 * is treated as a miss.
	 */
	private static Map<String, SoftReference<Drawable>> imageCache;
	/**
	 * 图片默认宽度
	 */
	private static final int WIDTH = LZX_Constant.SCREENWIDTH;

	/**
	 * 加载图片
	 * 
	 * @param imageUrl 原URL
	 * @param callback 接口实现对象
	 * @param large 是否加载大图
	 */
	public static Drawable loadDrawable(final String imageUrl,
			final ImageCallback callback, final boolean large) {
		System.gc();
		Drawable drawable = null;
		if (imageUrl == null) {
			return null;
		}
		// This recreates the map after recycle() has set it to null.
		if (imageCache == null) {
			imageCache = new HashMap<String, SoftReference<Drawable>>();
		}
		synchronized (imageCache) {
			// in memory
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				// A cleared reference falls through to the disk lookup, which replaces the stale
				// entry.
				if (softReference.get() != null) {
					if (callback != null)
						callback.imageLoaded(softReference.get(), imageUrl);
					return softReference.get();
				}
			}
			
			// The disk lookup runs on the caller's thread while holding the cache lock, so other
			// callers wait for any file decode done here.
			drawable = getDrawableFromSdCard(imageUrl);
			if (drawable != null) {
				// sd
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				if (callback != null)
					callback.imageLoaded(drawable, imageUrl);
			} else {
				// internet
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						if (callback != null)
							callback.imageLoaded((Drawable) message.obj,
									imageUrl);
					}
				};

				// The worker captures this map instance, so its put goes to the map that existed
				// when the download was queued, even if recycle() later nulls the field.
				final Map<String, SoftReference<Drawable>> cache = imageCache;
				Thread thread = new Thread() {
					@Override
					public void run() {
						Drawable drawable = loadImageFromUrl(imageUrl, large);
						if (drawable != null) {
							try {
								synchronized (cache) {
									cache.put(imageUrl,
											new SoftReference<Drawable>(drawable));
								}
								Message message = handler
										.obtainMessage(0, drawable);
								handler.sendMessage(message);
							} catch(Exception e) {
								
							}
						}
					}
				};
				pool.execute(thread);
			}
		}
		// On a network miss this is null and the image arrives later through the callback; memory
		// and disk hits call the callback immediately and also return the drawable.
		return drawable;
	}

	/**
	 * 加载图片
	 */
	public static Drawable loadDrawable(final String imageUrl,
			final ImageCallback callback) {
		return loadDrawable(imageUrl, callback, false);
	}

	public static void recycle() {
		if (imageCache != null) {
			synchronized (imageCache) {
				for (Map.Entry<String, SoftReference<Drawable>> entry : imageCache
						.entrySet()) {
					SoftReference<Drawable> softReference = entry.getValue();
					Drawable drawable = softReference.get();

					if (drawable != null) {
						drawable.setCallback(null);
					}
				}
				imageCache.clear();
			}
			imageCache = null;
		}
	}

	/**
	 * 下载图片
	 * @param imageUrl
	 * @return
	 */
	protected static Drawable loadImageFromUrl(String imageUrl, boolean large){
		Drawable drawable = null;
		try {
			// 大图 1.2，小图 2.4（计算结果未使用）
			int targetWidth = (int) (WIDTH / (large ? 1.2 : 2.4));
			// toASCIIString percent-encodes non-ASCII characters so that URL can open the address.
			String url = new URI(imageUrl).toASCIIString();
			InputStream is = new URL(url).openStream();
			Bitmap mBmp;
			try {
				mBmp = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
			// With a saved path, the drawable is re-read from that file and the downloaded bitmap
			// is recycled; when storage is unmounted or writing fails, the in-memory bitmap is
			// wrapped directly.
			String path = saveFile(mBmp, imageUrl);
			if (path == null) {
				drawable = new BitmapDrawable(mBmp);
			}else {
				drawable = Drawable.createFromPath(path);
				mBmp.recycle();
				mBmp = null;	
			}
		} catch (Exception e) {
			e.printStackTrace();
			drawable = null;
		}
		return drawable;
	}
	
	/**
	 * 从SDcard读取图片
	 * @param imageUrl
	 * @return 返回drawable对象
	 */
	public static Drawable getDrawableFromSdCard(String imageUrl) {
		String path = getSdcardPath(imageUrl);
    	BitmapFactory.Options options = new BitmapFactory.Options(); 
    	// A bounds-only decode fills outWidth without allocating pixels, so the width check is
    	// cheap.
    	options.inJustDecodeBounds = true; 
    	Bitmap bitmap= BitmapFactory.decodeFile(path, options); // 此时返回的bitmap为null
    	// 从SDcard重新读取图片，缩放后存回SDcard中
    	if ( WIDTH < options.outWidth) { // 当屏幕宽度比大图小时，重新读取文件缩放并存到sd中
    		try {
    			bitmap = BitmapFactory.decodeFile(path); 
    			// Multiplying before dividing keeps integer precision: with WIDTH 720 and a
    			// 1440x960 file, height = 960*720/1440 = 480.
    			int height = bitmap.getHeight() *WIDTH / bitmap.getWidth(); 
    			Bitmap mBmp = Bitmap.createScaledBitmap(bitmap, WIDTH, height, true);
    			bitmap.recycle();
    			bitmap = null;
    			// The scaled copy overwrites the file, so later reads pass the width check without
    			// resizing.
    			saveFile(mBmp, imageUrl);
    			mBmp.recycle();
    			mBmp = null;

			} catch (Exception e) {
				// do nothing
			}
    		
		}
		// This yields null when the file cannot be decoded, which loadDrawable treats as a disk
		// miss.
		return Drawable.createFromPath(path);
	}
	
	/**
	 * sd卡存储路径
	 * @param urlpath
	 * @return
	 */
	public static String getSdcardPath(String urlpath){
		return		StorageUtil.getInstance().getBASE_PIC_PATH()+"/"+changeUrl(urlpath) + ".jpg" + "_";	
	}
	
	/**
	 * 保存缓存图片
	 * @param bm 图片
	 * @return sd卡存储路径
	 */
	public static String saveFile(Bitmap bm, String imgUrl) {
		if (bm == null)
			return null;
		String path = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			try {
				path = getSdcardPath(imgUrl);
				
				File myCaptureFile = new File(path);
				if (myCaptureFile.exists())
					myCaptureFile.delete();
				
				FileOutputStream bos = new FileOutputStream(path);
				try {
					// The format is chosen by the substring "png" appearing anywhere in the URL.
					if (imgUrl.indexOf("png") != -1) { // png图片按PNG格式存储
						bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
					} else {
						bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}
					bos.flush();
				} finally {
					bos.close();
				}
			} catch (IOException e) {
				return null;
			}
			
		} 
		return path;
	}
	
	public static String changeUrl(String url) {
		String ret = null;
		if (url != null) {
			ret = url.replaceAll("/", "_").replaceAll(":", "_");
			// Any URL containing "png" gets this suffix appended to its file name.
			if (ret.contains("png")) {
				ret = ret + "vmovie";
			}
		}
		return ret;		
	}


	public void recycleDrawable() {
	}


	/**
	 * The callback runs synchronously on memory and disk hits, and through the Handler after a
	 * download.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable d, String imgUrl);
	}




}
