package com.zalneno.magicbox.util;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Holder of the app's notification manager, made once at start (WelcomeActivity) and kept in
 * Helper.vNotification.
 */
public class Vnotivication {

	public Context context;
	public NotificationManager manager;

	public Vnotivication(Context context) {
		this.context = context.getApplicationContext();
		this.manager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
