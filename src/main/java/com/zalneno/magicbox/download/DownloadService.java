/*
 * Holds a DownloadManager and a single download notification behind static methods, so the UI can
 * start, pause, finish and delete downloads without binding. Each call forwards to manager first
 * and then refreshes the notification, so the count shown already reflects the change. manager and
 * context are set in onCreate, so the service must be created before any static method runs.
 */
package com.zalneno.magicbox.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.db.LzxDownloadInfo;

public class DownloadService extends Service {

	public static DownloadManager manager;
	public static Context context;
	public static Notification notification;
	public static NotificationManager nm;
	public static final int NOTIFICATION_ID =1;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the static methods are the only way in.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		manager = new DownloadManager(context);
	}

	
	public static void download(LzxDownloadInfo info) {
		manager.download(info);	
		notification(info.name, false);
	}

	public static void finish(LzxDownloadInfo info) {
		manager.finish(info);
		notification(info.name, true);
	}

	/**
	 * 删除所有未完成
	 */
	public static void deleteAllUnfinish() {
		manager.deleteAllUnfinish();
		clearNotification();
	}
	
	/**
	 * 删除指定未完成
	 */
	public static void deleteUnfinish(LzxDownloadInfo info){
		manager.deleteUnfinish(info);
		notification(info.name, false);
	}
	
	/**
	 * 删除所有完成
	 */
	public static void deleteAllFinish() {
		manager.deleteAllFinish();
	}

	/**
	 * 删除指定完成
	 */
	public static void deleteFinish(LzxDownloadInfo info) {
		manager.deleteFinish(info);
	}
	

	public static void pause(LzxDownloadInfo info) {
		manager.pause(info);
		notification(info.name, false);
	}
	
	public static void notification(String title,boolean finish) {
		// Created once and reused, so every call updates the same notification under
		// NOTIFICATION_ID.
		if (notification == null) {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification();
			notification.icon = R.drawable.icon;
		}
		notification.tickerText = "下载【"+title+"】";
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		// Tapping opens LZX_Download on tab 1 with the title, clearing any activities above an
		// existing LZX_Download.
		Intent i = new Intent(context, LZX_Download.class);
		i.putExtra("title", title);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("tab_id", 1);
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
		int size = manager.map.size();
		String msg;
		// With no running threads the notification says downloads ended and can be dismissed;
		// otherwise it shows the count and cannot be swiped away.
		if (size == 0) {
			msg = "下载已结束";
			notification.flags = Notification.FLAG_AUTO_CANCEL;
		} else {
			msg = size + "个视频正在下载";
			notification.flags = Notification.FLAG_NO_CLEAR;
		}
		notification.setLatestEventInfo(context, "正在下载", msg, pi);
		nm.notify(NOTIFICATION_ID, notification);
	}
	
	public static void clearNotification(){
		// cancelAll removes every notification this app has posted, not only NOTIFICATION_ID.
		if(nm != null)
			nm.cancelAll();
	}
}
