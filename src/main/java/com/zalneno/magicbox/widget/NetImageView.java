/*
 * An ImageView that shows an image fetched by URL through NetImageLoader, which must already be
 * initialised. Each setImageUrl cancels the previous NetImageCallback and creates a new one, so
 * only the latest URL can update the view. A pool task calls loadDrawable and posts its immediate
 * result, while a later download result arrives through the callback.
 */
package com.zalneno.magicbox.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 仿webview但是显示图片，暂时不能支持匹配原图尺寸
 */
public class NetImageView extends ImageView {
	private NetImageCallback mImageCallback;
	// 网络图片加载完成后置为true，之后不再用loadDrawable的返回值覆盖
	private boolean hasLoadImage = false;
	// 管理异步请求的线程池和回调的handler
	private static ExecutorService pool;
	/**
	 * Created by the first setImageUrl call on its calling thread, so that first call must come
	 * from the UI thread.
	 */
	private static Handler handler;

	public NetImageView(Context context) {
		super(context);
	}

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageUrl(final String url) {
		// 防止没有初始化
		if (pool == null) {
			pool = Executors.newFixedThreadPool(3);
			handler = new Handler();
		}
		reInitCallback();
		// 这里要显示当前不能简单的给imageView赋值，绘制该imageUrl时已经发生改变，已经被赋为另外的图片，现在需要传参进去,完全异步
		// 当然，也有别的方式，通过imageView的url比对，相同则复制，此种方式需要不断通过getUrl与图片url比对，效率低，放弃。
		final NetImageCallback imageCallback = mImageCallback;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if (!imageCallback.cancel) {
					// Called on a pool thread; if a download is needed, imageLoaded runs later on
					// NetImageLoader's handler thread.
					final Drawable d = NetImageLoader.loadDrawable(url,
							imageCallback);
					// 设置回调到原线程
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 防止被置默认图
							if (!hasLoadImage && !imageCallback.cancel) {
								NetImageView.this.setImageDrawable(d);
							}
						}
					});
				}
			}
		});
		pool.execute(thread);
	}

	/**
	 * 每次都要重新实例化一个callback而不能重用，否则随着多次更新图片，将不断累加！
	 */
	private void reInitCallback() {
		// 取消上一次的异步请求
		if (mImageCallback != null) {
			mImageCallback.cancel();
		}
		// 可重置
		hasLoadImage = false;

		mImageCallback = new NetImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// Set before the drawable, so the result that setImageUrl posts cannot overwrite
				// the downloaded image.
				hasLoadImage = true;
				NetImageView.this.setImageDrawable(imageDrawable);
			}
		};
	}

	/**
	 * 回收NetImageView
	 */
	public void recycle() {
		if (mImageCallback != null) {
			mImageCallback.cancel();
		}
	}

}
