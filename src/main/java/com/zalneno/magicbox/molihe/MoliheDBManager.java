/*
 * Single shared access point to the download database. getInstance keeps one instance with one
 * writable connection, and queries and writes lock on that connection. Each row is one piece of a
 * movie, keyed by PostId and Position. getAllMoive folds the rows into one movie per post, and
 * getPostLocalPath returns a file only when every piece is complete.
 */
package com.zalneno.magicbox.molihe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalneno.magicbox.db.LzxDownloadInfo;
import com.zalneno.magicbox.http.JsonToObject;
import com.zalneno.magicbox.info.Info_Movie;
import com.zalneno.magicbox.util.TLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MoliheDBManager extends MoliHeDBHelper {
	
	public static final String TAG = "MoliheDBManager";
	
	public static final String DbName = "molihe_box.db";

	private SQLiteDatabase db;
	public static final int Version=1;

	private MoliheDBManager(Context context) {
		super(context, DbName, Version);
		db = getWritableDatabase();
	}

	private static MoliheDBManager instance;

	/**
	 * The first caller's Context builds the instance; later calls reuse it and ignore their
	 * argument.
	 */
	public static MoliheDBManager getInstance(Context context) {
		if (instance == null)
			instance = new MoliheDBManager(context);
		return instance;
	}
	
	// 对应每个视频的Info
	public ArrayList<Info_Movie> getAllMoive() {
		Map<String, Info_Movie> map = new HashMap<String, Info_Movie>();
		ArrayList<Info_Movie> movies = new ArrayList<Info_Movie>();
		ArrayList<LzxDownloadInfo> infos = getAllInfo();
		
		ArrayList<String> ids = new ArrayList<String>();
		
		// Rows come ordered by Other descending, then by PostId and Name. A post's first row
		// builds its movie from the JSON in other; later rows only add progress.
		for(LzxDownloadInfo info : infos) {
			if(!ids.contains(info.postId)) {
				ids.add(info.postId);
				Info_Movie movie = new Info_Movie();
				movie.postId = info.postId;
				movie.json = info.other;
				movie = JsonToObject.getMoliheMovie(movie.json, movie);
				// isFinish stays true only if the parsed movie already had it and every piece's
				// done equals its nonzero size. movieSize is the first row's size, while doneSize
				// sums all rows: pieces at 40 and 60 give 100.
				boolean isFinish = info.done == info.size && info.done != 0;
				movie.isFinish = movie.isFinish && isFinish;
				movie.movieSize =(int)info.size;
				movie.doneSize += (int)info.done;
				movies.add(movie);
				map.put(info.postId, movie);
			} else {
				Info_Movie movie = map.get(info.postId);
				boolean isFinish = info.done == info.size && info.done != 0;
				movie.isFinish = movie.isFinish && isFinish;
				movie.doneSize +=(int) info.done;
			}
		}
		TLog.ELog(this, "infos.size() " + infos.size());
		TLog.ELog(this, "list.size() " + movies.size());
		return movies;
	}

	// 获取所有文件的信息
	public ArrayList<LzxDownloadInfo> getAllInfo() {
		ArrayList<LzxDownloadInfo> infos = new ArrayList<LzxDownloadInfo>();
		Cursor c = null;
		synchronized (db) {
			c = db.query(Table, null, null, null, null, null, Other + Desc + And + PostId + Asc + And + Name + Asc);
		}

		// The whole cursor is walked, but only the first MoliheSize (3) rows are kept.
		for (boolean b = c.moveToFirst(); b; b = c.moveToNext()) {
			LzxDownloadInfo info = new LzxDownloadInfo(c);
			if(infos.size()<MoliheConstants.MoliheSize)
				infos.add(info);
		}
		c.close();
		return infos;
	}

	// 从数据库删除后，删除本地文件
	public boolean remove(LzxDownloadInfo info) {
		synchronized (db) {
			String whereclause = Id + "=?";
			String[] whereargs = new String[]{"" + info.id};
			long l = db.delete(Table, whereclause, whereargs);
			File localFile = new File(info.localPath);
			if(localFile.exists())
				localFile.delete();
			return l != -1;
		}
	}
	public boolean remove(String postId) {
		synchronized (db) {
			String whereclause = PostId + "=?";
			String[] whereargs = new String[]{postId};
			
			Cursor c = null;
			synchronized (db) {
				c = db.query(Table, null, whereclause, whereargs, null, null, null);
			}
			
			// Files are deleted for every matching piece before the rows go, because the paths are
			// read from those rows.
			for (boolean b = c.moveToFirst(); b; b = c.moveToNext()) {
				LzxDownloadInfo info = new LzxDownloadInfo(c);
				File localFile = new File(info.localPath);
				if(localFile.exists())
					localFile.delete();
			}
			c.close();
			db.delete(Table, whereclause, whereargs);
			return true;
		}
	}

	// 是否存在该线程
	public LzxDownloadInfo hasInfo(LzxDownloadInfo info) {
		synchronized (db) {
			// Finds the stored row for the same post and position. If there is none, the given
			// info comes back unchanged, and download detects this by its null id.
			String whereclause = PostId + "=? And " + Position + " =? ";
			String[] whereargs = new String[]{info.postId,info.position+""};
			Cursor c = db.query(Table, null, whereclause, whereargs, null, null, Position);
			boolean has = c.moveToFirst();
			LzxDownloadInfo result = has ? new LzxDownloadInfo(c) : info;
			c.close();
			return result;
		}
	}

	// 添加下载线程
	public boolean addDownload(LzxDownloadInfo info) {
		synchronized (db) {
			ContentValues cv = info.getContentsValue();
			long id = db.insert(Table, null, cv);
			if (id == -1) {
				return false;
			} else {
				// Writes the new row id back onto the record so later updateInfo and remove calls
				// can match on _id.
				info.id = (int) id + "";
				return true;
			}
		}
	}

	// 更新完成的尺寸
	public boolean updateInfo(LzxDownloadInfo info) {
		synchronized (db) {
			String whereclause = Id + "=?";
			String[] whereargs = new String[] { "" + info.id };

			ContentValues cv = info.getContentsValue();
			long l = db.update(Table, cv, whereclause, whereargs);

			return l > 0;
		}
	}
	
	public String getPostLocalPath(String postId) {
		synchronized (db) {
			String whereclause = PostId + "=?";
			String[] whereargs = new String[]{postId};
			String localPath = null;
			Cursor c = db.query(Table, null, whereclause, whereargs, null, null, Position);
			
			for (boolean b = c.moveToFirst(); b; b = c.moveToNext()) {
				LzxDownloadInfo info = new LzxDownloadInfo(c);
				// Keeps the first path in Position order. Any piece with done != size or done == 0
				// resets the path to null and stops the loop. No rows also yields null.
				localPath = localPath == null ? info.localPath : localPath;
				if(info.done != info.size || info.done == 0) {
					localPath = null;
					break;
				}
			}
			c.close();
			
			return localPath;
		}
	}
}
