/*
 * Static registry holding the live home, about and like screens, plus a map from download URL to
 * the object that shows that download's progress. Downloaders call updateProgress with a URL, and
 * the call is forwarded to whatever object was registered under it.
 */
package com.zalneno.magicbox.util;

import com.zalneno.magicbox.act.AboutActivity;
import com.zalneno.magicbox.UI.act.LikeActivity;
import com.zalneno.magicbox.download.Downloader;
import com.zalneno.magicbox.download.IDownloadObject;
import com.zalneno.magicbox.home.ActivityHomeNew;

import java.util.HashMap;
import java.util.Map;

public class MoliheRegister {
	
	public static ActivityHomeNew activity ;
	public static AboutActivity aboutActivity;
	public static LikeActivity likeActivity;
	
	public static Map<String, IDownloadObject> map = new HashMap<String, IDownloadObject>();

	private static final String TAG = "MoliheRegister";

	
	
	
	public static void register(ActivityHomeNew _activity){
		activity = _activity;
	}
	public static void register(AboutActivity _activity){
		aboutActivity = _activity;
	}
	
	public static void register(LikeActivity _activity) {
		likeActivity = _activity;
	}
	/**
	 * Clears likeActivity only if it is the activity passed in.
	 */
	public static void unRegister(LikeActivity _activity) {
		// The identity check stops an older like screen that is tearing down from clearing a newer
		// one that is already registered.
		if (likeActivity == _activity) {
			likeActivity = null;
		}
	}
	
	public static void unRegister() {
		activity = null;
		aboutActivity = null;
		likeActivity = null;
	}
	
	public static void register(String urlstr,IDownloadObject object){
		// Registering the same URL again replaces the earlier object.
		map.put(urlstr, object);
	}

	public static void updateProgress(Downloader downloader, int compeleteSize,int fileSize,String urlstr){
		IDownloadObject object = map.get(urlstr);
		// URLs with no registered object are ignored.
		if(object!=null){
			object.updateProgress(downloader, compeleteSize, fileSize,urlstr);
		}
	}
	
}
