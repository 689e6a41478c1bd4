/*
 * A lazily created singleton over download.db that keeps one writable database open. It exposes
 * finished and unfinished download records as LzxDownloadInfo lists. Public methods pass a table
 * name to the private add, update, remove, removeAll and getAllInfo. Each database call runs
 * inside synchronized(db), so calls serialize on the shared connection. finish moves a record
 * between tables, and reading a table may first rewrite all its rows once, depending on flags in
 * Helper.
 */
package com.zalneno.magicbox.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalneno.magicbox.helper.Helper;

import java.io.File;
import java.util.ArrayList;

public class LzxDBManager extends LzxDBHelper {

	public final static int Version = 2;
	public final static String DbName = "download.db";

	private static LzxDBManager instance;
	private SQLiteDatabase db;

	/**
	 * The first call creates the instance with that call's context. Later calls return the same
	 * instance and ignore their argument.
	 */
	public static LzxDBManager getInstance(Context context) {
		if (instance == null) {
			instance = new LzxDBManager(context);
		}
		return instance;
	}

	private LzxDBManager(Context context) {
		super(context, DbName, Version);
		db = getWritableDatabase();
	}

	public ArrayList<LzxDownloadInfo> getAllFinishInfo() {
		return getAllInfo(TableFinish);
	}

	public ArrayList<LzxDownloadInfo> getAllUnfinishInfo() {
		return getAllInfo(TableUnfinish);
	}

	public boolean removeFinish(LzxDownloadInfo info) {
		return remove(TableFinish, info);
	}

	public boolean removeUnfinish(LzxDownloadInfo info) {
		return remove(TableUnfinish, info);
	}

	public boolean removeAllFinish() {
		return removeAll(TableFinish);
	}

	public boolean removeAllUnfinish() {
		return removeAll(TableUnfinish);
	}

	public boolean addDownload(LzxDownloadInfo info) {
		return add(TableUnfinish, info);
	}

	public boolean updateInfo(LzxDownloadInfo info) {
		return update(TableUnfinish, info);
	}

	public boolean finish(LzxDownloadInfo info) {
		// If nothing is deleted, && skips the insert. When the insert runs, info.id is overwritten
		// with the new row id in the finished table.
		return remove(TableUnfinish, info) && add(TableFinish, info);
	}

	private boolean removeAll(String table) {
		synchronized (db) {
			// A null where clause deletes every row.
			int rows = db.delete(table, null, null);
			return rows != -1;
		}
	}

	private boolean update(String table, LzxDownloadInfo info) {
		synchronized (db) {
			String where = Id + "=?";
			String[] whereArgs = new String[] { info.id + "" };
			ContentValues values = info.getContentsValue();
			long rows = db.update(table, values, where, whereArgs);
			// Rows match by _id, so info.id must already hold the row id from a query or an
			// earlier add.
			return rows > 0;
		}
	}

	private boolean add(String table, LzxDownloadInfo info) {
		synchronized (db) {
			ContentValues values = info.getContentsValue();
			long rowId = db.insert(table, null, values);
			if (rowId == -1) {
				return false;
			}
			// Stores the new row id back as a string, so the same object can later be updated or
			// removed.
			info.id = (int) rowId + "";
			return true;
		}
	}

	private boolean remove(String table, LzxDownloadInfo info) {
		synchronized (db) {
			String where = Id + "=?";
			int rows = db.delete(table, where, new String[] { info.id + "" });
			return rows > 0;
		}
	}

	private ArrayList<LzxDownloadInfo> getAllInfo(String table) {
		ArrayList<LzxDownloadInfo> infos = new ArrayList<LzxDownloadInfo>();
		Cursor cursor = null;
		synchronized (db) {
			if (table.equals(TableFinish)) {
				// 新版使用本文件的最后修改时间 排序 旧版中 无此字段 需要使用Videoname排序
				cursor = db.query(table, null, null, null, null, null, Other
						+ Desc + "," + PostId + Asc + "," + Name + Asc);
			} else if (table.equals(TableUnfinish)) {
				// Unfinished rows sort by Other ascending, then PostId and name ascending. The
				// first key is the reverse of the finished table's.
				cursor = db.query(table, null, null, null, null, null, Other
						+ Asc + "," + PostId + Asc + "," + Name + Asc);
			}
		}
		
		// moveToFirst returns false on an empty table, so the loop adds nothing and an empty list
		// is returned.
		boolean hasRow = cursor.moveToFirst();
		while (hasRow) {
			LzxDownloadInfo info = new LzxDownloadInfo(cursor);
			infos.add(info);
			hasRow = cursor.moveToNext();
		}
		cursor.close();
		if (table.equals(TableFinish)) {// 完成表
			// One-time pass: for each finished row whose file exists, Other is set to the file's
			// last-modified milliseconds and the row is saved. The flag is then cleared in memory
			// and in shared preferences, and the table is read again so the list follows the new
			// ordering.
			if (Helper.TableFinishOld) {// 一次更新
				for (LzxDownloadInfo info : infos) {
					try {
						File f  = new File(info.localPath);
						if(f.exists()){
							info.other = f.lastModified()+"";
						}
					} catch (Exception e) {
					}
					// Runs even when the file is missing, writing the row back with its Other
					// value unchanged.
					update(table, info);
				}
				Helper.TableFinishOld = false;
				Helper.writeSharedPreferences("TableFinishOld", false);
				// The nested read sees the flag already false, so it returns after a single query.
				infos = getAllInfo(table);
			}
		} else if (table.equals(TableUnfinish)) {// 下载表
			if (Helper.TableUnFinishOld) {// 一次更新
				for (LzxDownloadInfo info : infos) {
					// Rewrites each row from its own values. The reread below returns them in the
					// unfinished ordering.
					update(table, info);
				}
				Helper.TableUnFinishOld = false;
				Helper.writeSharedPreferences("TableUnFinishOld", false);
				infos = getAllInfo(table);
			}
		}
		return infos;
	}

}
