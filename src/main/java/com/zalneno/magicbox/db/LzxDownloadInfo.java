/*
 * One download record, mapped to and from a table row and written to a Parcel for passing between
 * Android components. The Cursor constructor reads each known column by name. getContentsValue
 * writes the same columns except _id, so the database assigns or matches it. writeToParcel writes
 * the stored fields in a fixed order. state, pause and lastDone exist only in memory and are
 * neither stored nor parcelled.
 */
package com.zalneno.magicbox.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class LzxDownloadInfo implements Parcelable {
	

	/**
	 * Held as a string. The cursor constructor converts the integer _id, e.g. 7 becomes "7".
	 */
	public String id;// table_id
	public String name;
	public String postId;
	public int position;//for offline movie and downloading movie
	/**
	 * Stored in the Other column. For finished downloads it is filled with the local file's
	 * last-modified time, which drives their ordering.
	 */
	public String other;
	
	public String localPath;
	public long done;
	public long size;
	
	public String url;
	

	public long lastDone;
	
	// 0 等待 1 正在加载 2 暂停 3 下载   4 下载失败  5完成
	public enum State{
		Wait,Load,Pause,Run,Fail,Finish
	}
	
	/**
	 * New records start in Wait, with pause set to true.
	 */
	public State state = State.Wait;
	
	public boolean pause = true;// 暂停状态

	/**
	 * Builds a record not yet stored. id, name and localPath stay null, and done and size stay
	 * zero, until set.
	 */
	public LzxDownloadInfo(String p_id, int p_position, String url) {
		postId = p_id;
		position = p_position;
		this.url = url;
	}

	public LzxDownloadInfo(Cursor cursor) {
		// Columns are looked up by name with getColumnIndex, so their order in the table does not
		// matter.
		int i = cursor.getInt(cursor.getColumnIndex(LzxDBHelper.Id));
		id = i+"";
		postId = cursor.getString(cursor.getColumnIndex(LzxDBHelper.PostId));
		position = cursor
				.getInt(cursor.getColumnIndex(LzxDBHelper.Position));
		url = cursor.getString(cursor.getColumnIndex(LzxDBHelper.Url));
		localPath = cursor.getString(cursor.getColumnIndex(LzxDBHelper.LocalPath));
		done = cursor.getLong(cursor.getColumnIndex(LzxDBHelper.Done));
		size = cursor.getLong(cursor.getColumnIndex(LzxDBHelper.Size));
		name = cursor.getString(cursor.getColumnIndex(LzxDBHelper.Name));
		other = cursor.getString(cursor.getColumnIndex(LzxDBHelper.Other));
	}

	/**
	 * Leaves out _id, so an insert gets a fresh row id and an update keeps the existing one.
	 */
	public ContentValues getContentsValue() {
		ContentValues values = new ContentValues();
		values.put(LzxDBHelper.PostId, postId);
		values.put(LzxDBHelper.Position, position);
		values.put(LzxDBHelper.Url, url);
		values.put(LzxDBHelper.LocalPath, localPath);
		values.put(LzxDBHelper.Done, done);
		values.put(LzxDBHelper.Size, size);
		values.put(LzxDBHelper.Name, name);
		values.put(LzxDBHelper.Other, other);
		return values;
		
	}
	
	
	
	
	/**
	 * Android uses CREATOR to rebuild records from a Parcel and to allocate arrays of them.
	 */
	public static final Parcelable.Creator<LzxDownloadInfo> CREATOR = new Parcelable.Creator<LzxDownloadInfo>() {
	      
		@Override
		public LzxDownloadInfo[] newArray(int size) {
			return new LzxDownloadInfo[size];
		}
	      
		 @Override
		 public LzxDownloadInfo createFromParcel(Parcel source) {
	           return new LzxDownloadInfo(source);
	       }
	};
	

public LzxDownloadInfo(Parcel source) {
}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written as id, postId, position, url, localPath, done, size, name, other, and
		// a reader must consume them in this same order.
		dest.writeString(id);
		dest.writeString(postId);
		dest.writeInt(position);
		dest.writeString(url);
		dest.writeString(localPath);
		dest.writeLong(done);
		dest.writeLong(size);
		dest.writeString(name);
		dest.writeString(other);
	}

}
