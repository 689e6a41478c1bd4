/*
 * Runs downloads on a fixed thread pool, keeps the running DownloadThread for each download id in
 * map, and turns thread reports into UI updates. Threads report through listener, which posts to a
 * Handler made on the constructing thread and hands progress or a status text to DownloadRegister.
 * Pausing or deleting stops the thread and drops it from map; finish drops it and marks it done in
 * the database.
 */
package com.zalneno.magicbox.download;

import android.content.Context;
import android.os.Handler;

import com.zalneno.magicbox.base.LZX_Constant;
import com.zalneno.magicbox.db.LzxDBManager;
import com.zalneno.magicbox.db.LzxDownloadInfo;
import com.zalneno.magicbox.helper.Helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

	public int nThreads = 1;
	public ExecutorService pool;
	public Context context;
	public LzxDBManager dbManager;
	public Map<String,DownloadThread> map;
	public Handler handler;
	
	public DownloadManager(Context _context) {
		context = _context;
		dbManager = LzxDBManager.getInstance(context);
		
			// Pool size comes from Helper.threadNum; downloads beyond that many wait in the pool's
			// queue.
			nThreads=Helper.threadNum;
		
		pool = Executors.newFixedThreadPool(nThreads);
		map = new HashMap<String,DownloadThread>();
		handler = new Handler();
		// Every DownloadThread shares this handler through a static field.
		DownloadThread.handler = handler;
	}
	
	
	public void download(LzxDownloadInfo info) {
		// Only a new task gets a local path and a database row; a resumed task keeps its own.
		if (info.id == null) {//是新任务
			String fileName = Helper.getTitle(info.name);
			String localfile = LZX_Constant.BASE_PATH+fileName;
			info.localPath=localfile;
			dbManager.addDownload(info);
		}
		DownloadThread thread = new DownloadThread(context, info, listener);
		pool.execute(thread);
		// Keyed by info.id as read after addDownload; map size is the running count shown in the
		// service's notification.
		map.put(info.id, thread);
	}
	
	
	public IDownloadListener listener = new IDownloadListener() {
		
		@Override
		public void update(final LzxDownloadInfo info) {
			// Posting runs the register callbacks on the handler's thread rather than the download
			// thread, so views can be changed.
			handler.post(new Runnable(){
				@Override
				public void run() {
					String state="";
					
					switch (info.state) {
					case Run:
						// Percent done, with zero size taken as 0; e.g. done 300 of size 1200
						// gives 25.
						int progress=(int) (info.size==0?0:info.done * 100L / info.size);
						DownloadRegister.updateProgress(info, progress);
						break;
					case Finish:
						state = "已完成";
						DownloadRegister.updateState(info,state);						
						
						break;
					case Fail:
						state = "失败";
						DownloadRegister.updateState(info,state);						
						
						break;
					case Pause:
						state = "已暂停";
						DownloadRegister.updateState(info,state);						
						
						break;
					case Wait:
						state = "等待中";
						DownloadRegister.updateState(info,state);						
						
						break;
					case Load:
						state = "加载中";
						DownloadRegister.updateState(info,state);						
						break;
					}
				}});
		}
	};
	
	public void finish(LzxDownloadInfo info) {
		
		map.remove(info.id);
		dbManager.finish(info);
	}
	
	public static interface IDownloadListener {
		public void update(LzxDownloadInfo info);
	}
	
	
	/**
	 * 删除所有未完成
	 */
	public void deleteAllUnfinish() {
		dbManager.removeAllUnfinish();
		if(map != null){
			Iterator<Entry<String, DownloadThread>> it=map.entrySet().iterator();
			while(it.hasNext()){
				Entry<String, DownloadThread>m=it.next();
				DownloadThread thread=m.getValue();
				// Each thread is paused before the whole map is cleared; the iterator is only
				// read, never used to remove.
				thread.pause();
			}
			map.clear();
		}
	}

	
	/**
	 * 删除指定未完成
	 */
	public void deleteUnfinish(LzxDownloadInfo info){
		dbManager.removeUnfinish(info);
		pause(info);
	}
	
	
	/**
	 * 删除所有完成
	 */
	public void deleteAllFinish() {
		dbManager.removeAllFinish();
	}

	/**
	 * 删除指定完成
	 */
	public void deleteFinish(LzxDownloadInfo info) {
		dbManager.removeFinish(info);
	}

	
	public void pause(LzxDownloadInfo info) {
		DownloadThread thread=map.get(info.id);
		if(thread!=null){
			thread.pause();
		}
		// Removed whether or not a thread was found.
		map.remove(info.id);
	}
}
