/*
 * Downloads one file over HTTP into the local path stored in a shared LzxDownloadInfo, resuming
 * from info.done with a Range header, and reports progress to a listener. run opens the local file
 * and gets a checked connection from getRealConnection. That method follows 302 redirects by hand
 * and can swap the URL once, through getNewUrlStr, when too little content comes back. run then
 * streams 10 KB chunks, updating done, lastDone, size and state on the info object. pause(),
 * called from another thread, sets flags that end the read loop.
 */
package com.zalneno.magicbox.download;

import android.content.Context;
import android.os.Handler;

import com.zalneno.magicbox.db.LzxDownloadInfo;
import com.zalneno.magicbox.db.MovieDbManager;
import com.zalneno.magicbox.helper.Helper;
import com.zalneno.magicbox.http.DataCenter;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.util.TLog;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程
 *
 */
public class DownloadThread extends Thread {

	public static final String TAG = "DowloadThread";
	public static final String Method = "GET";
	public static final String Location = "location";
	public static final int TimeOut = 5000;
	public static final int MAXREDIRECT = 5;
	public static final int MinFileSize = 1024 * 100;
	public static Handler handler;
	public static int TimeCell = 1000;
	public long time1, time2;
	public Context context;
	public LzxDownloadInfo info;
	public DownloadManager.IDownloadListener listener;

	public DownloadThread(Context context, LzxDownloadInfo info, DownloadManager.IDownloadListener listener) {
		super();
		this.context = context;
		this.info = info;
		this.listener = listener;
		// The Handler is static, so it is created on the first construction only and shared by all
		// instances; the no-argument Handler constructor needs a Looper on the constructing
		// thread.
		if (handler == null) {
			handler = new Handler();
		}

		// Clearing pause and setting Load lets a previously paused info be started again with a
		// new thread.
		info.pause = false;
		info.state = LzxDownloadInfo.State.Load;
	}

	@Override
	public void run() {
		HttpURLConnection con = null;
		InputStream in = null;
		RandomAccessFile file = null;
		try {
			file = getLocalFile();
			// Each early failure marks the info Fail and notifies the listener before returning,
			// so the UI sees the failure.
			if (file == null) {
				TLog.ELog(this, "download3: file = null");
				info.state = LzxDownloadInfo.State.Fail;
				updateProgress();
				return;
			}
			con = getRealConnection(true);
			if (con == null) {
				TLog.ELog(this, "download3: con = null");
				info.state = LzxDownloadInfo.State.Fail;
				updateProgress();
				return;
			}
			info.state = LzxDownloadInfo.State.Run;
			// When resuming, a 200 answer instead of 206 means the server ignored the Range header
			// and is sending the whole file. Progress restarts at 0 and the file is rewound, so
			// the bytes are not appended after the old part.
			if (info.done != 0 && con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				info.done = 0;
				file.seek(0);
			}
			if (info.done == 0) {
				// Content-Length is -1 when the server sends none; size then stays -1, and
				// updateProgress can never mark the download Finish.
				info.size = con.getContentLength();
				updateProgress();
			}
			in = con.getInputStream();
			byte[] buf = new byte[1024 * 10];
			int len = in.read(buf);
			// 将下载速度传入downloadinfo里去

			int b = 0;
			// read returns -1 at end of stream, which ends the loop. When pause is seen, the chunk
			// just read is dropped without being counted in done, so a resume requests it again.
			while (len > 0) {
				file.write(buf, 0, len);
				info.done += len;
				b += len;
				if (isTimeOk()) {
					//lastDone即为一秒钟内下载的字节数
					info.lastDone = b;
					b = 0;
					updateProgress();
				}
				len = in.read(buf);
				if (info.pause) {
					break;
				}
			}
			updateProgress();
			con.disconnect();
		} catch (Exception e) {
			info.state = LzxDownloadInfo.State.Fail;
			updateProgress();
			if (in != null) {
				closeSafely(in);
			}
			if (con != null) {
				con.disconnect();
			}
		} finally {
			if (file != null) {
				closeSafely(file);
			}
		}
	}

	public void updateProgress() {
		// Finish is set only when something was downloaded and done equals size; for example, done
		// 0 and size 0 stays in its current state. When run calls this, the listener runs on the
		// download thread.
		if (info.done != 0 && info.done == info.size) {
			info.state = LzxDownloadInfo.State.Finish;
		}
		listener.update(info);
	}

	/**
	 * 
	 * @param isNewUrl
	 *            下载地址是否存在问题的判断，true:原地址有点问题，要换一个地址；
	 *            false；原地址没问题，下载内容存在问题，可以继续下载
	 */
	public HttpURLConnection getRealConnection(boolean isNewUrl) {
		// The first request does not follow redirects, so each 302 Location is stored in info.url.
		// From the fifth manual hop, HttpURLConnection follows redirects itself. If a 302 still
		// comes back after the sixth hop, the method returns null. Any exception also gives null.
		HttpURLConnection con = null;
		try {
			con = getConnectionFromUrl(false);
			TLog.ELog(this, "download3: con 2");
			int code = con.getResponseCode();
			int count = 0;
			while (code == HttpURLConnection.HTTP_MOVED_TEMP) {
				if (count > MAXREDIRECT) {
					con.disconnect();
					return null;
				}
				count++;
				info.url = con.getHeaderField(Location);
				con.disconnect();
				con = getConnectionFromUrl(count >= MAXREDIRECT ? true : false);
				code = con.getResponseCode();
			}
			// 文件小于100k时：即：发现下载内容存在问题，而原地址没有任何问题，再次请求下载内容
			if (info.done + con.getContentLength() < MinFileSize) {
				con.disconnect();
				if (isNewUrl) {//初始地址有问题，需要更替；现在的问题是下载内容有问题，已经更替地址一次，有问题直接返回
					info.url = getNewUrlStr();
					return getRealConnection(false);
				}
				return null;
			}
			return con;
		} catch (Exception e) {
			TLog.ELog(this, e.getMessage());
			if (con != null) {
				con.disconnect();
			}
			return null;
		}
	}

	public HttpURLConnection getConnectionFromUrl(boolean finalCount) throws Exception {
		TLog.ELog(this, "download3: con 1: info.url = " + info.url);
		URL url = new URL(info.url);
		TLog.ELog(this, "download3: con 2");
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		TLog.ELog(this, "download3: con 3");
		con.setAllowUserInteraction(true);
		TLog.ELog(this, "download3: con 4");
		// info.done!=0：已经下载过
		if (info.done != 0) {
			// For example, done 500 and size 1000 request "bytes=500-999", the rest of the file.
			con.addRequestProperty("Range", "bytes=" + info.done + "-" + (info.size - 1));
		}
		TLog.ELog(this, "download3: con 5");
		con.setConnectTimeout(TimeOut);
		TLog.ELog(this, "download3: con 6");
		con.setInstanceFollowRedirects(finalCount);// 跟踪下载地址
		TLog.ELog(this, "download3: con 7");
		con.setRequestMethod(Method);
		TLog.ELog(this, "download3: con 8");
		con.connect();
		TLog.ELog(this, "download3: con 1: info.url = " + info.url);
		return con;
	}

	/**
	 * 在下载源发生问题后进行更改下载源的操作
	 */
	public String getNewUrlStr() {
		// The source index is cut from localPath between the last "(" and the last "_", so
		// ".../Name(2_1).mp4" gives "2", which Helper.getInt parses. Entry 2 of the first video's
		// downloadSources is then returned. Exceptions here reach getRealConnection's catch.
		Info_Movie info_Movie = getMovie(info.name);
		DataCenter.getSinglePost(info_Movie);
		String tagStr = info.localPath;
		String str = tagStr.substring(tagStr.lastIndexOf("(") + 1, tagStr.lastIndexOf("_"));
		int downloadSourcesIndex = Helper.getInt(str);
		return info_Movie.videos.get(0).downloadSources.get(downloadSourcesIndex);
	}

	/**
	 * A missing file is created, with one retry if creation throws. The file is opened read-write
	 * and positioned at info.done so new bytes follow those already saved; any failure returns
	 * null.
	 */
	public RandomAccessFile getLocalFile() {
		RandomAccessFile file = null;
		try {
			File f = new File(info.localPath);
			try {
				if (!f.exists()) {
					f.createNewFile();
				}
			} catch (Exception e) {
				f = new File(info.localPath);
				if (!f.exists()) {
					f.createNewFile();
				}
			}
			file = new RandomAccessFile(f, "rw");
			file.seek(info.done);
		} catch (Exception e) {
			file = null;
		}
		return file;
	}

	/**
	 * 判断距上次更新是否已超过一个时间间隔，是则更新下载信息
	 */
	public boolean isTimeOk() {
		boolean bool = false;
		time2 = System.currentTimeMillis();
		if ((time2 - time1) > TimeCell) {
			bool = true;
			time1 = time2;
		}
		return bool;
	}

	/**
	 * 暂停下载
	 */
	public void pause() {
		// Only sets flags; run sees pause after its next read and leaves the loop.
		info.pause = true;
		info.state = LzxDownloadInfo.State.Pause;
	}

	// 根据标题从数据库中查询下载的电影信息
	public Info_Movie getMovie(String title) {
		MovieDbManager dbManager;
		dbManager = MovieDbManager.getInstance(context);
		return dbManager.getDownloadInfoByTitle(title);
	}

	// ============================工具类==================================
	public void closeSafely(Closeable stream) {
		// An IOException on close is swallowed so cleanup in run cannot throw.
		try {
			stream.close();
		} catch (IOException e) {

		}
	}

}
