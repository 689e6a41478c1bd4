/*
 * Resolves a URL to a Drawable through soft-reference maps, a PNG file named by the URL's hash,
 * and finally a download on a three-thread pool, with separate maps and file prefixes for large
 * and small images. init must run first, on a thread with a Looper, because it creates the pool,
 * the maps and the Handler that later delivers results. loadDrawable returns at once with the
 * cached or stored image, or else the default drawable, while queuing the caller's
 * NetImageCallback in callMap under the URL. A DrawableThread downloads and saves the file, then
 * posts to the handler, which caches the image and calls afterGetImage on each queued callback.
 */
package com.zalneno.magicbox.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 此类不适合用作内存缓存。此类用作入口，先查下本地，有则直接获取本地；无则线程加载，加载完成后回调到原来的线程，所以必须为调用线程配一个handler，
 * 用这个handler，所以最后调用 imageLoaded的为原线程了！！
 * 
 */
public class NetImageLoader {
	/**
	 * 线程池，用于本地加载网路图片
	 */
	private static ExecutorService pool;

	/**
	 * 主线程的handler，所有回调都必须通过此handler运行
	 */
	public static Handler handler;

	/**
	 * 默认的Drawable，用于本地不存在的情况
	 */
	private static Drawable mDefaultDrawable;
	/**
	 * Default root for stored images; init replaces it.
	 */
	private static String BASE_LOCAL_CACHE_PATH = "/mnt/sdcard";
	private static int WIDTH;

	/**
	 * 初始化方法,先调用此
	 * 
	 * @param baseLocalCachePath
	 *            本地存储路径
	 * @param defaultDrawable
	 *            默认显示图片
	 * @param width
	 */
	public static void init(String baseLocalCachePath,
			Drawable defaultDrawable, int width) {
		NetImageLoader.mDefaultDrawable = defaultDrawable;
		NetImageLoader.BASE_LOCAL_CACHE_PATH = baseLocalCachePath;
		NetImageLoader.WIDTH = width;
		NetImageLoader.pool = Executors.newFixedThreadPool(3);
		// Created on init's calling thread; every DrawableThread result is posted here, so
		// callbacks run on that thread.
		NetImageLoader.handler = new Handler();
		NetImageLoader.imageCache = new HashMap<String, SoftReference<Drawable>>();
		NetImageLoader.largeImageCache = new HashMap<String, SoftReference<Drawable>>();
		NetImageLoader.callMap = new HashMap<String, ArrayList<NetImageCallback>>();
	}

	/**
	 * Holds the pending callbacks per URL while a download is in flight; its monitor is also the
	 * lock for both image maps.
	 */
	static Map<String, ArrayList<NetImageCallback>> callMap;

	// 图片本地缓存，软引用
	private static Map<String, SoftReference<Drawable>> imageCache;
	// 大图片本地缓存，软引用
	private static Map<String, SoftReference<Drawable>> largeImageCache;

	/**
	 * 根据是否大图的标识符来返回相对应得缓存索引
	 * 
	 * @param isLarge
	 *            是否是大图
	 * @return
	 */
	public static Map<String, SoftReference<Drawable>> getImageCache(
			boolean isLarge) {
		// With isLarge true this returns largeImageCache, otherwise imageCache; after recycle the
		// small-image map is null.
		return isLarge ? largeImageCache : imageCache;
	}

	/**
	 * @param imageUrl
	 * @param callback
	 * @param isLarge
	 * @param defaulDrawable
	 * @return
	 */
	public static Drawable loadDrawable(final String imageUrl,
			final NetImageCallback callback, final boolean isLarge,
			final Drawable defaulDrawable) {
		/** 默认图片 */
		Drawable defaulDrawable_in = defaulDrawable;
		// A null defaulDrawable falls back to the default from init; this value is returned when
		// no image is found locally or when imageUrl is null.
		defaulDrawable_in = defaulDrawable == null ? mDefaultDrawable
				: defaulDrawable;
		if (imageUrl != null) {
			/** 本地缓存，先缓存软引用 */
			Map<String, SoftReference<Drawable>> cache = getImageCache(isLarge);
			Drawable drawable = null;
			// The maps are keyed by this file path, not by the URL, so large and small versions of
			// one URL are kept apart.
			String localPath = getSdcardPath(imageUrl, isLarge);
			synchronized (callMap) {
				if (cache.containsKey(localPath)) {
					// 软引用获取不到时，不会为null，而是清空原弱引用
					drawable = cache.get(localPath).get();
				}
			}
			/** 本地缓存，在缓存本地SD */
			if (drawable == null) {
				// createFromPath yields null when no file exists at localPath, which leads to the
				// download branch.
				drawable = Drawable.createFromPath(localPath);
			}
			if (drawable != null) {
				synchronized (callMap) {
					cache.put(localPath, new SoftReference<Drawable>(drawable));
				}
				defaulDrawable_in = drawable;
			} else {
				// All callMap reads and writes happen under this lock, here, in the posted
				// delivery and after a failed download.
				synchronized (callMap) {// 这里必须是最大的async块
					// 也许是原由影响
					if (cache.containsKey(localPath)) {
						Drawable bd = cache.get(localPath).get();
						if (bd != null)
							return bd;
					}
					/** 线程加载网络图片，完成后回调 */
					// 远程加载图片，通过线程池加载，建立一个回调机制，同时保证回调有效
					// 此处非常关键，考虑到同一个url，而不同引用，所以需用url关联起来。
					// 发现相通url异步请求被另一个请求删除了
					ArrayList<NetImageCallback> callList = callMap
							.remove(imageUrl);
					if (callList == null) {
						callList = new ArrayList<NetImageCallback>();
						Thread thread = new DrawableThread(imageUrl, isLarge,
								callback);
						pool.execute(thread);
					}
					callList.add(callback);
					callMap.put(imageUrl, callList);
				}
			}
		}
		// While a download is pending this is the default drawable, which is null if neither the
		// caller nor init supplied one.
		return defaulDrawable_in;
	}

	/**
	 * 
	 * @param imageUrl
	 * @param callback
	 * @param isLarge
	 * @return
	 */
	public static Drawable loadDrawable(final String imageUrl,
			final NetImageCallback callback, boolean isLarge) {
		return loadDrawable(imageUrl, callback, isLarge, null);
	}

	public static Drawable loadDrawable(final String imageUrl,
			final NetImageCallback callback) {
		return loadDrawable(imageUrl, callback, false);
	}

	/**
	 * 这里把缓存管理交给外部
	 */
	public static void recycle() {
		// Only the small-image map is detached and dropped; largeImageCache and callMap remain
		// until init replaces them.
		if (imageCache != null) {
			synchronized (callMap) {
				for (Map.Entry<String, SoftReference<Drawable>> entry : imageCache
						.entrySet()) {
					SoftReference<Drawable> softReference = entry.getValue();
					Drawable d = softReference.get();
					if (d != null)
						d.setCallback(null);
				}
				imageCache.clear();
				imageCache = null;
			}
		}
	}

	/** 通过URL加载网络图片，要剔除中文 */
	protected static Drawable loadImageFromUrl(String url, boolean isLarge) {
		try {
			String url2 = new URI(url).toASCIIString();
			URL m = new URL(url2);
			InputStream in = m.openStream();
			Bitmap bmp;
			try {
				bmp = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			// Saves under the same path loadDrawable reads, so the next request finds the file;
			// the returned drawable wraps the in-memory bitmap whether or not the save succeeded.
			String path = getSdcardPath(url, isLarge);
			saveBitmapToLocal(bmp, path);
			return new BitmapDrawable(bmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 实现线程加载网络图片的回调,加载网络图片的逻辑及线程操作
	 */
	static class DrawableThread extends Thread {
		String imageUrl;
		boolean isLarge;
		NetImageCallback callback;
		String localPath;

		public DrawableThread(String url, boolean l, NetImageCallback call) {
			super();
			imageUrl = url;
			isLarge = l;
			callback = call;
			// Computed once here, so the posted delivery caches under the same key that
			// loadDrawable checks.
			localPath = getSdcardPath(imageUrl, isLarge);
		}

		@Override
		public void run() {
			// Runs on a pool worker; only the map update and the callbacks move to the handler's
			// thread.
			final Drawable drawable = loadImageFromUrl(imageUrl, isLarge);
			if (drawable != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (callMap) {
							Map<String, SoftReference<Drawable>> cache = getImageCache(isLarge);
							// add to mem cache, unless recycle has released it since
							if (cache != null)
								cache.put(localPath, new SoftReference<Drawable>(
										drawable));
							// The list normally exists because loadDrawable put it before this
							// post ran; if it is gone, only this thread's own callback is
							// notified.
							ArrayList<NetImageCallback> callList = (ArrayList<NetImageCallback>) callMap
									.remove(imageUrl);
							if (callList == null) {
								callList = new ArrayList<NetImageCallback>();
								callList.add(callback);
							}
							for (NetImageCallback back : callList) {
								// afterGetImage skips callbacks whose cancel flag is set, such as
								// one replaced by a newer setImageUrl call on the same view.
								back.afterGetImage(drawable, imageUrl);
							}
						}
					}
				});
			} else {
				synchronized (callMap) {
					// A failed download clears the pending list without notifying anyone, so the
					// next loadDrawable for this URL starts a fresh download.
					callMap.remove(imageUrl);
				}
			}
		}
	}

	/**
	 * 根据网路地址获取本地地址,区分大小图
	 * 
	 * @param imageUrl
	 * @param isLarge
	 * @return
	 */
	public static String getSdcardPath(String imageUrl, boolean isLarge) {
		// Example: the URL "a" has hashCode 97, giving BASE_LOCAL_CACHE_PATH + "/197" for a small
		// image and "/097" for a large one; a negative hash yields names such as "1-42".
		return BASE_LOCAL_CACHE_PATH + "/" + (isLarge ? 0 : 1)
				+ changeUrlToPath(imageUrl);
	}

	/**
	 * 将图片保存到本地
	 */
	public static String saveBitmapToLocal(Bitmap bitmap, String imgPath) {
		// Returns imgPath on success, or null when either argument is null, external storage is
		// not mounted, or writing throws an IOException.
		String fileName = null;
		if (bitmap == null || imgPath == null) {
			return fileName;
		}
		// 确认SD卡存在
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return null;
		}
		try {
			File path = new File(BASE_LOCAL_CACHE_PATH);
			// 判断目录是否存在
			if (!path.exists()) {
				path.mkdirs();
			}
			// 保存路径
			fileName = imgPath;
			File file = new File(fileName);
			// 如果文件存在则先删除
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream out = new FileOutputStream(fileName);
			try {
				// Always PNG at quality 100, whatever the source format was.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			fileName = null;
		}
		return fileName;
	}

	public static String changeUrlToPath(String url) {
		if (url != null) {
			return url.hashCode() + "";
		} else
			return null;
	}
}
