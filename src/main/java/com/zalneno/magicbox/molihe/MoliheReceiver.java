/*
 * Starts MoliheService when a broadcast arrives while Wi-Fi is enabled and the "Molihe" flag saved
 * in MyPrefsFile is true; otherwise it does nothing.
 */
package com.zalneno.magicbox.molihe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

/**
 * 无线状态监听
 */
public class MoliheReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
	    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Reads the adapter's current state rather than the intent's extras, so any broadcast
        // delivered here runs the check.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
        	
        	SharedPreferences preferences = context.getSharedPreferences(
    				"MyPrefsFile", Context.MODE_PRIVATE);
    		boolean Molihe = preferences.getBoolean("Molihe", false);
    		if (Molihe) {
    			Intent Moliheintent = new Intent(context, MoliheService.class);
    			context.startService(Moliheintent);
    		}
		}
	}
	
}
