/*
 * Service that, when started, fetches the current push message and shows it as a notification if
 * its content differs from the last one shown. The reply from DataCenter.getPush lands on handler,
 * which stores the new content under "Push" before notifying, so the same message is not shown
 * twice. Showing a notification is also where the next wake-up alarm is scheduled through
 * MyAlarmManager.
 */
package com.zalneno.magicbox.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zalneno.magicbox.R;
import com.zalneno.magicbox.act.HomeActivity;
import com.zalneno.magicbox.helper.Helper;
import com.zalneno.magicbox.http.DataCenter;
import com.zalneno.magicbox.http.InfoPush;

public class PushService extends Service {

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			InfoPush info = (InfoPush) msg.obj;
			String oldPush = Helper.settings.getString("Push", "");
			// An unchanged message stops here, with no notification and no new alarm.
			if (!oldPush.equals(info.content)) {
				Helper.settings.edit().putString("Push", info.content).commit();
				notification(info);
			}
		}
	};

	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Settings are initialized before the request, since the handler reads Helper.settings.
		Helper.initConstant(this);
		DataCenter.getPush(handler);
		return super.onStartCommand(intent, flags, startId);
	}

	public void notification(InfoPush info) {
		Notification no = new Notification(R.drawable.logo, info.content,
				System.currentTimeMillis());
		no.icon = R.drawable.logo;
		no.tickerText = info.content;
		no.flags = Notification.FLAG_AUTO_CANCEL;
		Intent nIntent = null;
		// An empty link opens the home screen; any other link is parsed as a URI and opened with a
		// view intent.
		if (info.link.length() == 0) {
			nIntent = new Intent(this, HomeActivity.class);
		} else {
			Uri uri = Uri.parse(info.link);
			nIntent = new Intent(Intent.ACTION_VIEW, uri);
		}
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		no.defaults = Notification.DEFAULT_SOUND;

		no.setLatestEventInfo(this, info.title, info.content, contentIntent);
		// Error shows nothing and sets no new alarm; Update swaps the tap action for the app's own
		// store page before falling through.
		switch (info.type) {
		case Error:
			break;
		case Update:
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id="+getPackageName()));
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			no.setLatestEventInfo(this, info.title,
					info.content, pendingIntent);
			// falls through: the update notification is shown like any other
		default:
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Id 0 replaces any earlier push notification, while MoliheRegister's reminder uses id
			// 1.
			manager.notify(0, no);
			MyAlarmManager.nextAlarm(this);
			break;
		}

	}
}
