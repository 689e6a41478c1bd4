/*
 * Runs one video download through the AsyncTask phases. onPreExecute switches the item card to its
 * progress view, doInBackground looks up or creates the Downloader for the URL in the shared
 * MoliheService.downloaders map, and onPostExecute starts it and checks free storage. execute
 * needs three strings: the URL, the local file path and the thread count. The listener relays
 * progress from the Downloader onto handler and pauses it when storage or network is gone.
 * progressHandler, which is handed to the Downloader, reacts to message codes 2, 3 and 4.
 */
package com.zalneno.magicbox.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.zalneno.magicbox.UI.view.ItemCard;
import com.zalneno.magicbox.base.TempObject;
import com.zalneno.magicbox.http.HttpCenter;
import com.zalneno.magicbox.service.MoliheService;
import com.zalneno.magicbox.util.Helper;
import com.zalneno.magicbox.util.MoliheRegister;
import com.zalneno.magicbox.util.SDUtil;
import com.zalneno.magicbox.util.StorageUtil;

public class DownloadTask extends AsyncTask<String, Integer, LoadInfo> {
	private static final String TAG = "DownloadTask";
	private Downloader downloader = null;
	private int num = 0;
	private String urlstr = null;
	private Context context;
	private ItemCard itemCard;
	private String md5;
	/**
	 * Each callback is posted to handler, so the checks and MoliheRegister.updateProgress run on
	 * the Looper of the constructing thread. Losing the SD card, or having neither Wi-Fi nor 3G,
	 * pauses the downloader before the state is handled, and only DOWNLOADING updates are
	 * forwarded.
	 */
	public IDownloadListener listener = new IDownloadListener() {
		@Override
		public void update(final Downloader downloader, final int state, final String urlstr, final int compeleteSize,
				final int fileSize) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!Helper.checkSDCard()) {
						downloader.pause();
					}
					if (!Helper.checkWifiNetworkInfo(context) && !Helper.check3GNetworkInfo(context)) {
						downloader.pause();
					}
					switch (state) {
					case Downloader.DOWNLOADING:
						MoliheRegister.updateProgress(downloader, compeleteSize, fileSize, urlstr);
						break;
					}
				}
			});
		}
	};
	public Handler handler;
	private Handler progressHandler = new Handler() {
		public void handleMessage(final Message msg) {

			Log.v(TAG, "progressHandlerprogressHandlerprogressHandlerprogressHandler >>>>> " + msg.what);
			// Code 2 first removes the downloader from the shared map, so a later task for the
			// same URL builds a fresh one. Then, if storage and network are available, the article
			// for the slot is fetched into the "Article" setting and the slot is deleted from the
			// activity 2000 ms later. The early return skips both the fetch and the deletion, but
			// the map entry is already gone.
			if (msg.what == 2) {
				final int pos = msg.arg1;

				String url = (String) msg.obj;
				MoliheService.downloaders.remove(url);

				String mArticleId = Helper.infoMovies[pos].id;
				if (!Helper.checkSDCard() || (!Helper.checkWifiNetworkInfo(context) && !Helper.check3GNetworkInfo(context))) {
					return;
				}

				if (mArticleId != null && mArticleId.length() > 0) {

					// The setting is reset to "NULL" before the request, and a null reply is also
					// stored as "NULL", so readers see that marker rather than a stale article.
					Helper.settings.edit().putString("Article", "NULL").commit();
					String result = HttpCenter.getArticle(mArticleId);
					if (null == result) {
						result = "NULL";
					}
					Helper.settings.edit().putString("Article", result).commit();

				}

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(MoliheRegister.activity!=null){
							MoliheRegister.activity.delete(pos);
						}
						
					}
				}, 2000);
			} else if (msg.what == 3) {
				// Code 3 hands slot arg1 back to MoliheService.download; code 4 tells the
				// activity, if one is registered, that no SD card was found.
				int pos = msg.arg1;
				MoliheService.download(pos);
			} else if (msg.what == 4) {
				if (MoliheRegister.activity != null) {
					MoliheRegister.activity.notFoundSdCard();
				}
			}
		};
	};

	public DownloadTask(int num, Context context, String md5) {
		this.num = num;
		this.context = context;
		this.md5 = md5;

		// Any exception while reading Helper.itemCards[num], such as an index past the end of the
		// array, falls back to a new card built for that slot.
		try {
			itemCard = Helper.itemCards[num];
		} catch (Exception e) {
			itemCard = new ItemCard(context, num);
		}
		handler = new Handler();
	}

	@Override
	protected void onPreExecute() {
		if (itemCard != null) {
			itemCard.canPlay = false;
			itemCard.playerView.setVisibility(View.INVISIBLE);
			itemCard.imgView.setClickable(false);
			itemCard.barLayout.setVisibility(View.VISIBLE);
			itemCard.sizeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected LoadInfo doInBackground(String... params) {
		urlstr = params[0];
		String localfile = params[1];
		int threadcount = Integer.parseInt(params[2]);
		downloader = MoliheService.downloaders.get(urlstr);
		Log.e(TAG, "MoliheService.downloaders >>>>> " + downloader + " urlstr: " + urlstr);

		if (downloader == null) {
			downloader = new Downloader(urlstr, localfile, threadcount, context, progressHandler, listener, md5);
			Log.e("new donwloader", "MoliheService.downloaders >>>>> " + downloader + " urlstr: " + urlstr
					+ " localfile: " + localfile);
			MoliheService.downloaders.put(urlstr, downloader);
		}

		// If a downloader is already running for this URL, null is returned and onPostExecute does
		// nothing, so the second task leaves that downloader alone.
		if (downloader.isdownloading()) {
			Log.i("downloader.isdownloading()", "downloader.isdownloading() 888888888888888888888888888888888");
			return null;
		} else
			return downloader.getDownloaderInfors(num);

	}

	@Override
	protected void onPostExecute(LoadInfo loadInfo) {
		if (loadInfo != null) {
			// The download starts before the space check, so the broadcast is only a warning. For
			// example, a 500000000-byte file with 400000000 bytes free sends
			// ACTION_NO_AVAILABLESPACE, and no further broadcast is sent while the TempObject flag
			// stays set.
			downloader.download(num);
			long sdAvailableSize = StorageUtil.getInstance().getAvailableSize(SDUtil.getInstance(context).getSDPath());
			int nowMovieFileSize = loadInfo.fileSize;

			if (nowMovieFileSize >= sdAvailableSize && !TempObject.getInstance().isShowNoSpaceDialog()) {
				Intent noAvailableSpace = new Intent("ACTION_NO_AVAILABLESPACE");
				context.sendBroadcast(noAvailableSpace);
				TempObject.getInstance().setShowNoSpaceDialog(true);
			}
		}
	}

	public interface IDownloadListener {
		void update(Downloader downloader, int state, String urlstr, int compeleteSize, int fileSize);
	}

}
