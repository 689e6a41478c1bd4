/*
 * Routes download reports to whichever view currently shows each download id, plus one
 * LZX_Download activity. Progress reports also save the info to the database, and a Finish state
 * also tells DownloadService and the activity before the view is updated.
 */
package com.zalneno.magicbox.download;

import com.zalneno.magicbox.db.LzxDBManager;
import com.zalneno.magicbox.db.LzxDownloadInfo;

import java.util.HashMap;
import java.util.Map;

public class DownloadRegister {

	public static Map<String,ILzxDownloadObject> map=new HashMap<String,ILzxDownloadObject>();
	public static LZX_Download activity;
	
	
	//注册LZX_Download
	public static void register(LZX_Download _activity){
		activity=_activity;
	}
	
	//取消注册LZX_Download
	public static void unRegister(){
		activity = null;
	}
	
	//注册DownloadItem
	public static void register(LzxDownloadInfo info, ILzxDownloadObject object) {
		map.put(info.id, object);
	}
	
	//取消注册DownloadItem
	public static void unRegister(LzxDownloadInfo info, ILzxDownloadObject object) {
		ILzxDownloadObject o = map.get(info.id);
		// Removes only if this object still owns the id, so an older row cannot drop a newer row's
		// registration.
		if (o == object) map.remove(info.id);
	}

	//更新进度
	public static void updateProgress(LzxDownloadInfo info,int progress) {
		LzxDBManager.getInstance(null).updateInfo(info);
		ILzxDownloadObject object = map.get(info.id);
			if (object != null) object.updateProgress(info,progress);
	}

	//更新状态
	public static void updateState(LzxDownloadInfo info,String stateStr) {
		if(info.state==LzxDownloadInfo.State.Finish){
			// Runs before the view update, so the thread is already gone from the manager's map
			// when the row reads its state.
			DownloadService.finish(info);
			if(activity!=null){
				activity.finish(info);
			}
		}
			ILzxDownloadObject object = map.get(info.id);
			if (object != null) object.updateState(info,stateStr);
	}
}
