/*
 * Turns a push message into a screen to open. openActtivity switches on the message type: App
 * opens ActivityHomeNew, Update opens this package's market page, Article opens ActivityHomeNew
 * with the id as the "ArticleID" extra, and Link opens the id as a URI. Other types do nothing.
 */
package com.zalneno.magicbox.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalneno.magicbox.home.ActivityHomeNew;
import com.zalneno.magicbox.info.Info_JPush;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	/**
	 * Each intent sets FLAG_ACTIVITY_NEW_TASK because starting an activity from a context that is
	 * not an Activity, such as a receiver's, requires it.
	 */
	private void openActtivity(Context context, Info_JPush info_jpush){
		switch (info_jpush.type) {
			case App:
				Intent intentApp  = new Intent(context,ActivityHomeNew.class);
				intentApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentApp);
				break;
			case Update:
				Intent intentUp  = new Intent(Intent.ACTION_VIEW);
				intentUp.setData(Uri.parse("market://details?id="+context.getPackageName()));
				intentUp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentUp);
				break;
			case Article:
				Intent intentWeal = new Intent(context,ActivityHomeNew.class);
				intentWeal.putExtra("ArticleID", info_jpush.id);
				intentWeal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentWeal);
				break;
			case Link:
				Uri uri = Uri.parse(info_jpush.id);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
				break;
			default:
				break;
		}
	}

}
