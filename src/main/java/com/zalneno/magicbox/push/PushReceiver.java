package com.zalneno.magicbox.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the daily push alarm (MyAlarmManager.makeAlarm): starts PushService, which fetches the
 * notice, shows it and sets the next alarm.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, PushService.class));
	}
}
