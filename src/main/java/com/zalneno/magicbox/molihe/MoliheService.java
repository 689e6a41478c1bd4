/*
 * Background service that keeps a local library of up to MoliheConstants.MoliheSize movies
 * downloading. On start it resumes every stored movie not marked finished. Then, on Wi-Fi, it
 * picks ids for the free slots and asks DataCenter for those posts. The reply arrives on handler,
 * which starts downloads until the library is full. onCreate stores the context and a
 * MoliheManager in static fields that the static download and delete methods use, so those calls
 * depend on the service having been created.
 */
package com.zalneno.magicbox.molihe;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.zalneno.magicbox.db.LzxDownloadInfo;
import com.zalneno.magicbox.helper.Helper;
import com.zalneno.magicbox.http.DataCenter;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.util.TLog;

import java.util.ArrayList;
import java.util.Iterator;

public class MoliheService extends Service {
	/**
	 * Runs on the main looper, and msg.obj is taken as the list of fetched movies. The stored
	 * count is read once and raised for each movie started, so with 3 of 5 slots used only the
	 * first two movies in the list are downloaded.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			ArrayList<Info_Movie> list = (ArrayList<Info_Movie>) msg.obj;
			int size = MoliheDBManager.getInstance(MoliheService.this)
					.getAllMoive().size();
			for (int i = 0; i < list.size() && size < MoliheConstants.MoliheSize; i++, size++) {
				Info_Movie info = list.get(i);
				download(info);
			}
		}

		;
	};

	public MoliheService() {

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		manager = new MoliheManager(context);
		Helper.initConstant(this);
	}

	public static void download(Info_Movie movie) {

		long time = System.currentTimeMillis();
		// Only the first video's sources are used; each source becomes its own download record,
		// whose part index is its position in the list.
		int size = movie.videos.get(0).downloadSources.size();
		TLog.ELog("MoliheService.class", "download movie size =" + size);
		String titleString = movie.title;
		String title = movie.title;
		switch (size) {
		case 1:
			// Removing "amp;" turns "&amp;" in the URL into "&".
			String url = movie.videos.get(0).downloadSources.get(0).replaceAll(
					"amp;", "");
			// A lone source without "http:" is dropped before the title is touched, so the early
			// return needs no restore.
			if (url.indexOf("http:") == -1) {
				return;
			}
			// The file name is post id, title and extension: post "42", title "Rain" and type
			// "mp4" give "42Rain.mp4".
			movie.title = movie.postId + movie.title + "." + movie.downloadType;
			LzxDownloadInfo info = new LzxDownloadInfo(movie.postId, 0, url);
			info.name = movie.title;
			info.other = movie.json;
			download(info);
			break;
		case 0:
			break;
		default:
			for (int i = 0; i < size; i++) {
				// Parts are numbered from 1, so with three sources the first name is
				// "42Rain(1/3).mp4". The original title is kept in titleString because movie.title
				// is overwritten on each pass.
				movie.title = movie.postId + titleString + "(" + (i + 1) + "/"
						+ size + ")" + "." + movie.downloadType;
				url = movie.videos.get(0).downloadSources.get(i).replaceAll(
						"amp;", "");
				if (url.indexOf("http:") == -1) {
					// Ends the whole loop, not only this part, so no sources after the first
					// non-http one are downloaded.
					break;
				}
				info = new LzxDownloadInfo(movie.postId, i, url);
				info.name = movie.title;
				info.other = movie.json;
				download(info);

			}
			break;
		}

		// Restores the title that was temporarily replaced with file names.
		movie.title = title;

	}

	public static void download(LzxDownloadInfo info) {
		TLog.ELog("MoliheService.class", "download info manager ="
				+ (manager == null));
		manager.download(info);
	}

	public static void finish(Info_Movie info) {

	}

	public static void delete(Info_Movie info) {
		manager.delete(info);

	}

	public static void pause(Info_Movie info) {

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ArrayList<Info_Movie> moliheList = MoliheDBManager.getInstance(this)
				.getAllMoive();
		Iterator<Info_Movie> iterator = moliheList.iterator();
		while (iterator.hasNext()) {
			Info_Movie info = iterator.next();
			if (info.isFinish) {
				continue;
			}
			download(info);

		}
		getMoreMovie();
		return super.onStartCommand(intent, flags, startId);
	}

	public void getMoreMovie() {
		if (Helper.checkWifiNetworkInfo(this)) {
			int size = MoliheDBManager.getInstance(MoliheService.this)
					.getAllMoive().size();
			// Requests only the free slots; a full library gives size 0, so getIds returns null
			// and no request is made.
			ArrayList<String> ids = getIds(MoliheConstants.MoliheSize - size);
			if (ids != null) {
				DataCenter.getMolihe(handler, 0, ids);
			}
		}
	}

	public static ArrayList<String> getIds(int size) {

		// A negative size, meaning more movies are stored than there are slots, skips the loop and
		// returns an empty list.
		if (size != 0) {
			ArrayList<String> ids = new ArrayList<String>();
			// The random defaults apply only when settings lack Max or Last; Max is never written
			// here, so while none is stored it is redrawn on every call.
			int MyDefaultMax = (int) (Math.random() * MoliheConstants.MoliheDefaultMax);
			int MyDefaultLast = (int) (Math.random() * MyDefaultMax);
			int max = Helper.settings.getInt(MoliheConstants.Max, MyDefaultMax);
			int last = Helper.settings.getInt(MoliheConstants.Last, MyDefaultLast);
			// Walks backwards from the saved position in steps of MoliheDistance and wraps below
			// zero to near max: with distance 10, max 95 and last 5, temp is -5 + 95 - 5 - 1 = 84.
			// The final position is saved so the next call continues from it.
			for (int i = 0; i < size; i++) {
				int temp = last - MoliheConstants.MoliheDistance;
				if (temp < 0) {
					temp = temp + max - max % MoliheConstants.MoliheDistance - 1;
				}
				ids.add(temp + "");
				last = temp;
			}
			Helper.writeSharedPreferences(MoliheConstants.Last, last);
			return ids;
		} else {
			return null;
		}
	}

	public static Context context;
	public static MoliheManager manager;
}
