/*
 * Runs movie downloads on a fixed thread pool and passes their progress to the screens. download
 * finds or inserts a database record per piece, starts a MovieThread and indexes it by post id in
 * postMap and by record id in infoMap. delete, finish and pause remove those entries. Each
 * MovieThread gets the listener, whose update reposts to this manager's handler. There it checks
 * the SD card and network, then updates the static current* fields, the three item screens and
 * MoliheRegister according to the piece's state.
 */
package com.zalneno.magicbox.molihe;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.act.HomeActivity;
import com.zalneno.magicbox.act.ItemActivity1;
import com.zalneno.magicbox.act.ItemActivity2;
import com.zalneno.magicbox.act.ItemActivity3;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.db.LzxDownloadInfo;
import com.zalneno.magicbox.download.DownloadManager;
import com.zalneno.magicbox.download.DownloadThread;
import com.zalneno.magicbox.helper.Helper;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.util.TLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MoliheManager {

	private static final String TAG = "MoliheManager";
	public MoliheDBManager dbManager;
	public ExecutorService pool;
	public Map<String, List<MovieThread>> postMap;
	public Map<String, MovieThread> infoMap;
	public Context context;
	public Handler handler;
	/**
	 * Static snapshot of the last Run update: post id, status label, percent and size in whole
	 * megabytes.
	 */
	public static String currentPostId = "";
	public static String currentState = "";
	public static int currentProgress = 0;
	public static long currentSize = 0;

	public int nThreads = 3;

	public MoliheManager(Context context) {
		this.context = context;
		dbManager = MoliheDBManager.getInstance(context);
		nThreads = Helper.threadNum;
		pool = Executors.newFixedThreadPool(nThreads);
		postMap = new HashMap<String, List<MovieThread>>();
		infoMap = new HashMap<String, MovieThread>();
		handler = new Handler();
		// MovieThread's handler is static, so the most recently built manager's handler is the one
		// it uses.
		MovieThread.handler = handler;

		File f = new File(LZX_Constant.BASE_MOV_PATH);
		if (!f.exists())
			f.mkdirs();
	}

	public void download(LzxDownloadInfo info1) {

		TLog.ELog(this, "download1");
		LzxDownloadInfo info2 = dbManager.hasInfo(info1);
		// A null id means hasInfo found no stored row. The record then gets a path under
		// BASE_MOV_PATH named after its title and is inserted, which sets its id.
		if (info2.id == null) {
			// 数据库中没有记录时，设置本地路径并新增记录
			String fileName = Helper.getTitle(info2.name);
			info2.localPath = LZX_Constant.BASE_MOV_PATH + fileName;
			dbManager.addDownload(info2);
		}

		TLog.ELog(this, "download2");

		MovieThread movieThread = new MovieThread(context, info2, listener);
		pool.execute(movieThread);

		// The post's list is taken out, extended and put back, so all pieces of one post share one
		// list. This piece is also keyed by its record id in infoMap.
		List<MovieThread> list = postMap.remove(info2.postId);
		if (list == null)
			list = new ArrayList<MovieThread>();
		list.add(movieThread);
		postMap.put(info2.postId, list);
		infoMap.put(info2.id, movieThread);
	}

	public void delete(Info_Movie movie) {
		// Pauses every indexed piece of the post, then removes its rows and local files through
		// the database manager.
		List<MovieThread> list = postMap.remove(movie.postId);
		if (list != null)
			for (MovieThread thread : list)
				thread.pause();
		dbManager.remove(movie.postId);
	}

	public void finish(LzxDownloadInfo info) {
		// Drops the thread from both indexes. The post's list is put back only while it still
		// holds other pieces, so an empty list leaves no postMap entry.
		MovieThread thread = infoMap.remove(info.id);
		List<MovieThread> list = postMap.remove(info.postId);
		if (list != null)
			list.remove(thread);
		if (list != null && list.size() != 0)
			postMap.put(info.postId, list);
	}

	public void delete(LzxDownloadInfo info) {
		MovieThread thread = infoMap.remove(info.id);
		List<MovieThread> list = postMap.remove(info.postId);
		if (list != null)
			list.remove(thread);
		if (list != null && list.size() != 0)
			postMap.put(info.postId, list);
	}

	/**
	 * Stops the piece's thread if one is indexed and forgets it by record id; postMap is left as
	 * is.
	 */
	public void pause(LzxDownloadInfo info) {
		DownloadThread thread = infoMap.get(info.id);
		if (thread != null)
			thread.pause();
		infoMap.remove(info.id);
	}

	// 防止重复发通知
	private void sendFinishNoti() {
		// Nothing is sent while BaseActivity.onRun is set, while any item screen cannot play, or
		// while sendNoti is off. After sending, sendNoti is cleared, so later Finish updates stay
		// quiet until a Run update sets it again.
		if (BaseActivity.onRun || !ItemActivity1.canPlay
				|| !ItemActivity2.canPlay || !ItemActivity3.canPlay
				|| !LZX_Constant.sendNoti) {
			return;
		} else {
			Log.d(TAG, TAG + " >>>>>> sendFinishNoti");
			notification();
			LZX_Constant.sendNoti = false;
		}
	}

	/**
	 * 本地播放按钮更新
	 */
	public void rePlayButton(String PostID) {
		ItemActivity1.rePlayButton(PostID);
		ItemActivity2.rePlayButton(PostID);
		ItemActivity3.rePlayButton(PostID);
	}

	/**
	 * 本地播放进度更新
	 */
	public void reProgressBar(String PostID) {
		ItemActivity1.reProgressBar(PostID);
		ItemActivity2.reProgressBar(PostID);
		ItemActivity3.reProgressBar(PostID);
	}

	/**
	 * 是否需要暂停下载
	 */
	public boolean reIsDownload() {
		// When true, the next Run update pauses that piece and clears the flag, so one request
		// pauses one piece.
		return BaseActivity.downloadPause;
	}

	public void removeCallbacks() {
		ItemActivity1.downlaodHandler.removeCallbacks(ItemActivity1.downloadTimeOut);
		ItemActivity2.downlaodHandler.removeCallbacks(ItemActivity2.downloadTimeOut);
		ItemActivity3.downlaodHandler.removeCallbacks(ItemActivity3.downloadTimeOut);
	}

	// 发送通知
	public void notification() {

		String title = "下载完成";
		String content = "魔力盒已为你下载好了3部优秀短片，去看看";

		NotificationManager mNM = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Set the icon, scrolling text and timestamp
		Notification notif = new Notification(R.drawable.logo, content,
				System.currentTimeMillis());
		notif.icon = R.drawable.logo;
		notif.tickerText = content;
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		// Tapping opens HomeActivity, and AUTO_CANCEL then removes the notice. The fixed id 1
		// makes each new notice replace the previous one.
		Intent notificationIntent = new Intent(context, HomeActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		// Set the info for the views that show in the notification panel.
		notif.setLatestEventInfo(context, title, content, contentIntent);
		notif.defaults = Notification.DEFAULT_SOUND;
		final int FinishNoti = 1;
		mNM.notify(FinishNoti, notif);
	}

	public DownloadManager.IDownloadListener listener = new DownloadManager.IDownloadListener() {

		@Override
		public void update(final LzxDownloadInfo info) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A missing SD card, no connection or a non-Wi-Fi connection pauses the piece
					// and shows a notice. The two network cases also schedule
					// MoliheRegister.netRunnable after 40 seconds. The switch below then sees the
					// Pause state.
					if (Helper.checkSDCard()) {
						if (Helper.isConnect(context)) {
							if (!Helper.checkWifiNetworkInfo(context)) {
								info.pause = true;
								info.state = LzxDownloadInfo.State.Pause;
								MoliheRegister.sendNoWifiNoti();
								HomeActivity.hasWifi=false;
								if(!HomeActivity.hasWifi){
									MoliheRegister.netHandler.postDelayed(MoliheRegister.netRunnable, 40000);
								}
							}
						} else {
							info.pause = true;
							info.state = LzxDownloadInfo.State.Pause;
							MoliheRegister.sendNoWifiNoti();
							HomeActivity.hasWifi=false;
							if(!HomeActivity.hasWifi){
								MoliheRegister.netHandler.postDelayed(MoliheRegister.netRunnable, 40000);
							}
						}
					} else {
						info.pause = true;
						info.state = LzxDownloadInfo.State.Pause;
						MoliheRegister.sendNoSdCard();
					}

					String status = "";
					switch (info.state) {
					case Load:
						status = "加载中";
						MoliheRegister.updateState(info, status);
						break;
					case Run:
						status = "下载中";
						LZX_Constant.sendNoti = true;
						// The percent is done*100/size in long arithmetic: 30 MB done of 120 MB
						// gives 25. A size of 0 leaves it at 0.
						int progress = 0;
						if (info.size != 0)
							progress = (int) (info.done * 100 / info.size);

						currentPostId = info.postId;
						currentProgress = progress;
						currentState = status;
						// Integer division truncates to whole megabytes, so a 1.5 MB size is shown
						// as 1.
						currentSize = info.size / (1024 * 1024);
						Log.i(TAG, "info >> " + info.name + " # " + info.postId
								+ " # " + currentState);
						Log.i(TAG, status + " currentProgress >>>>> "
								+ currentProgress);

						if (reIsDownload()) {
							info.pause = true;
							Log.d(TAG,
									">>>>>>>>>>>>>>>>>>>>>>>>>>>>> 该线程下载暂停");
							BaseActivity.downloadPause = false;
						}
						reProgressBar(info.postId);

						// If MoliheRegister flags this post, the piece is paused and the register
						// rebuilds its action.
						if (MoliheRegister.checkDownload(info.postId)) {
							info.pause = true;
							Log.d(TAG, "出现错误电影，重新加载！");
							MoliheRegister.reCreateAction();
						}
						MoliheRegister.updateProgress(info, progress);
						break;
					case Finish:
						status = "已完成";
						// 设置播放按钮可用
						currentState = status;
						Log.d(TAG, status + " info >> " + info.name + " # "
								+ info.postId + " # " + currentState);
						// Local play is enabled on the item screens before the completion notice
						// is considered.
						rePlayButton(info.postId);
						sendFinishNoti();

						MoliheRegister.updateState(info, status);
						break;
					case Wait:
						status = "等待中";
						MoliheRegister.updateState(info, status);
						break;
					case Pause:
						status = "已暂停";
						MoliheRegister.updateState(info, status);
						break;
					case Fail:
						status = "失败";
						MoliheRegister.updateState(info, status);
						break;
					}

				}
			});
		};
	};

}
