/*
 * Download thread for library movies that reports each update through the listener, marks the
 * record finished once all bytes are done, and can fetch a fresh source URL for its part from the
 * server.
 */
package com.zalneno.magicbox.molihe;

import android.content.Context;
import android.os.Handler;

import com.zalneno.magicbox.db.LzxDownloadInfo;
import com.zalneno.magicbox.download.DownloadManager;
import com.zalneno.magicbox.download.DownloadThread;
import com.zalneno.magicbox.helper.Helper;
import com.zalneno.magicbox.http.DataCenter;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.util.TLog;

public class MovieThread extends DownloadThread {

	public MovieThread(Context context, LzxDownloadInfo info,
			DownloadManager.IDownloadListener listener) {
		super(context, info, listener);
		TimeCell = 500;
		
	}

	@Override
	public void updateProgress() {
		TLog.ELog(this,"download3:"+info.state);
		// The nonzero check keeps a record whose size and done are both 0 from being marked
		// finished.
		if(info.done!=0&&info.done==info.size){
			info.state = LzxDownloadInfo.State.Finish;
		}
		listener.update(info);
	}

	@Override
	public String getNewUrlStr() {
		// Fetches the post again and uses the text between the last "(" and the last "_" of
		// localPath as the source index; a path containing "(2_" yields "2". The path must contain
		// both characters in that order.
		Info_Movie movie = DataCenter.getSinglePost(info.postId);
		String str = info.localPath.substring(
				info.localPath.lastIndexOf("(") + 1,
				info.localPath.lastIndexOf("_"));
		int i = Helper.getInt(str);
		return movie.videos.get(0).downloadSources.get(i);
	}

	@Override
	public void pause() {
		// Only flags the record; nothing here stops the thread directly.
		info.pause = true;
		info.state = LzxDownloadInfo.State.Pause;
	}

	public static Handler handler;
	public final static String TAG = "MovieThread";
}
