/*
 * Static hub linking running downloads to the home screen: download code reports progress and
 * state here, the record is saved, and the call goes on to the observer registered for that post
 * id. It also holds two timers: a Wi-Fi poll that rebuilds the home screen once Wi-Fi appears, and
 * a reminder notification that fires twenty minutes after it is armed unless removeNoWifiNoti
 * cancels it. All state is static and shared across the process. Most activity-facing methods
 * dereference the registered HomeActivity, so register(HomeActivity) must run before them.
 */
package com.zalneno.magicbox.molihe;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.act.HomeActivity;
import com.zalneno.magicbox.act.ItemActivity1;
import com.zalneno.magicbox.act.ItemActivity2;
import com.zalneno.magicbox.act.ItemActivity3;
import com.zalneno.magicbox.base.BaseActivity;
import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.db.LzxDownloadInfo;
import com.zalneno.magicbox.download.ILzxDownloadObject;
import com.zalneno.magicbox.helper.Helper;

import java.util.HashMap;
import java.util.Map;

public class MoliheRegister {
	private final static String TAG = "MoliheRegister";
	public static HomeActivity activity;
	/**
	 * Observers keyed by post id; a later register for the same id replaces the earlier observer.
	 */
	public static Map<String, ILzxDownloadObject> map = new HashMap<String, ILzxDownloadObject>();
	/**
	 * Holds the pending reminder so that removeNoWifiNoti can cancel it through the same runnable.
	 */
	private static Handler notiHandler = new Handler();
	private static Runnable runnable = new Runnable() {
		@Override
		public void run() {
			notification();
		}
	};
	public static Runnable netRunnable = new Runnable() {
		@Override
		public void run() {
			// Polls every 10 seconds and keeps rescheduling while Wi-Fi is missing, and also when
			// hasWifi is already true, clearing the flag first; only a check that finds Wi-Fi
			// while the flag is false runs the reload.
			if (HomeActivity.hasWifi || !Helper.checkWifiNetworkInfo(activity)) {
				Log.e(TAG, "没有检测到wifi，再次检测");
				HomeActivity.hasWifi = false;
				netHandler.postDelayed(netRunnable, 10000);
			} else {
				Toast.makeText(activity, "检测到wifi，开始下载", Toast.LENGTH_LONG)
						.show();
				HomeActivity.hasWifi = true;
				activity.saveCurrentMoviePos();
				activity.reBarPreferences();
				// Re-runs the activity's own onCreate with no saved state to rebuild the screen,
				// after the movie position and bar preferences have been saved above.
				activity.onCreate(null);
				Log.d(TAG, "onCreate(null) is running !!!!!!!!!!!!!");
				Log.d(TAG, "检测到wifi，开始下载");
				activity.showDotGif();
				
				// Drops any copy of this runnable still queued, so polling stops after the reload.
				netHandler.removeCallbacks(netRunnable);
			}
		}
	};
	public static Handler netHandler = new Handler();

	public static void register(HomeActivity _activity) {
		activity = _activity;
	}

	public static void unRegister() {

		activity = null;
	}

	public static void register(String postId, ILzxDownloadObject object) {

		map.put(postId, object);

	}

	/**
	 * Removes the entry only if this same instance is registered, so an old observer unregistering
	 * late cannot drop a newer one for that post.
	 */
	public static void unRegister(String postId, ILzxDownloadObject object) {
		ILzxDownloadObject downloadObject = map.get(postId);
		if (downloadObject == object) {
			map.remove(postId);
		}
	}

	public static void updateProgress(LzxDownloadInfo info, int progress) {

		// Every progress tick writes the record to the database before notifying, and the write
		// happens even when no observer is registered for the post.
		MoliheDBManager.getInstance(null).updateInfo(info);
		ILzxDownloadObject object = map.get(info.postId);
		if (object != null) {
			object.updateProgress(info, progress);
		}

	}

	public static void updateState(LzxDownloadInfo info, String state) {
		// Persists only on Finish, judged from info.state rather than the state string passed in;
		// other states reach only the observer.
		if (info.state == LzxDownloadInfo.State.Finish) {
			MoliheDBManager.getInstance(null).updateInfo(info);
		}
		ILzxDownloadObject object = map.get(info.postId);
		if (object != null) {
			object.updateState(info, state);
		}

	}

	public static boolean checkDownload(String postID) {

		// True only when all three item screens hold a movie and none of them is this post; if any
		// screen is empty it returns false, and the postId fields are read only after all three
		// hasMovie checks pass.
		return ItemActivity1.hasMovie
				&& ItemActivity2.hasMovie
				&& ItemActivity3.hasMovie
				&& !postID.equals(ItemActivity1.mMovie.postId)
				&& !postID.equals(ItemActivity2.mMovie.postId)
				&& !postID.equals(ItemActivity3.mMovie.postId);
	}

	public static void reCreateAction() {
		activity.reCreate();
	}

	/** Only the old home shows the Weibo menu; without it registered there is nothing to change. */
	public static void menuSinaChange() {
		if (activity != null)
			activity.menuSina.setImageResource(R.drawable.already_attach_weibo);
	}

	public static void sendNoWifiNoti() {
		if (!BaseActivity.onRun && ItemActivity1.canPlay
				&& ItemActivity2.canPlay && ItemActivity3.canPlay
				&& LZX_Constant.sendNoti) {
			Log.d(TAG, "sendNoWifiNoti is begin !!!!!");
			// Clearing sendNoti means repeat calls queue no further reminders until the flag is
			// set again; 20 * 60 * 1000 is 1,200,000 ms, which is twenty minutes.
			LZX_Constant.sendNoti = false;
			notiHandler.postDelayed(runnable, 20 * 60 * 1000);
		}
	}

	public static void sendNoSdCard() {
		Toast.makeText(activity, "SD卡错误！", Toast.LENGTH_LONG).show();
	}

	public static void removeNoWifiNoti() {
		try {
			notiHandler.removeCallbacks(runnable);
		} catch (Exception e) {
		}
	}

	public static void notification() {
		String title = "魔力盒";
		String content = "你的魔力盒里静静躺着3部优秀短片，等待着你来开启";
		// Needs a registered activity at the moment the delayed runnable fires, since that
		// activity supplies the system service and the launch intent.
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.logo,content, System.currentTimeMillis());
		n.icon = R.drawable.logo;
		n.tickerText = content;
		n.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(activity, HomeActivity.class);
		PendingIntent pi = PendingIntent.getActivity(activity, 0, intent, 0);
		n.setLatestEventInfo(activity, title, content, pi);
		n.defaults = Notification.DEFAULT_SOUND;
		// Uses notification id 1, so it does not replace the push notification that PushService
		// posts under id 0.
		nm.notify(1, n);
	}
}
