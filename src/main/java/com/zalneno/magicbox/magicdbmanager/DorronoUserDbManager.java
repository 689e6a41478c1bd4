/*
 * Reads and writes user rows of the table created by MagicDBHelper, matching them by the uid
 * column rather than the _id key. Writes build SQL with ? placeholders and bind the entity's
 * getters in the same order as the listed columns. Reads run SELECT * and turn each row into a
 * DorronoUser with Cursor2Entity. update calls findByID first, so it writes only when a matching
 * row already exists.
 */
package com.zalneno.magicbox.magicdbmanager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalneno.magicbox.info.DorronoUser;
import com.zalneno.magicbox.magicdb.AbstractSqliteManager;
import com.zalneno.magicbox.magicdbtable.DorronoUserTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager for DorronoTable rows keyed by uid. save(List), update(Collection) and
 * delete(Collection) keep the base null or no-op behaviour.
 */
public class DorronoUserDbManager extends AbstractSqliteManager<DorronoUser> {
	/**
	 * There is one manager per process, created on the first getInstace call, which keeps the
	 * Context given then.
	 */
	private static DorronoUserDbManager instance;

	private DorronoUserDbManager(Context context) {
		super(context);
	}

	public static synchronized DorronoUserDbManager getInstace(Context context) {
		if (instance == null) {
			instance = new DorronoUserDbManager(context);
		}
		return instance;
	}

	/**
	 * OR IGNORE turns a constraint failure, such as a null uid, into a skipped insert with no
	 * exception. The entity comes back either way, without the new _id.
	 */
	@Override
	public DorronoUser save(DorronoUser entity) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("INSERT OR IGNORE INTO ").append(DorronoUserTable.TABLENAME).append("(")
				.append(DorronoUserTable.UID).append(",")
				.append(DorronoUserTable.AUTHKEY).append(",")
				.append(DorronoUserTable.USERNAME).append(",")
				.append(DorronoUserTable.AVATAR).append(",")
				.append(DorronoUserTable.AGE).append(",")
				.append(DorronoUserTable.IDENTITY).append(",")
				.append(DorronoUserTable.GENDER).append(",")
				.append(DorronoUserTable.PROVINCEID).append(",")
				.append(DorronoUserTable.CITYID).append(",")
				.append(DorronoUserTable.BIRTHDAY).append(",")
				.append(DorronoUserTable.DESCRIPTION).append(",")
				.append(DorronoUserTable.HUANXIN_NAME).append(")")
				.append(" VALUES(?,?,?,?,?,?,?,?,?,?,?,?);");
		String sql = builder.toString();
		// The twelve values bind by position, so the getter order must match the column list
		// above. For example, getProfile fills description and getChatName fills huanxin_uid.
		db.execSQL(sql, new Object[] { entity.getUid(), entity.getAuth_key(),
				entity.getUsername(), entity.getAvatar(), entity.getAge(),
				entity.getIdentity(), entity.getGenderId(),
				entity.getProvinceId(), entity.getCityId(),
				entity.getBirthDay(), entity.getProfile(),
				entity.getChatName() });
		return entity;
	}

	/**
	 * Removes every row whose uid equals id; when none match, the statement changes nothing and
	 * raises no error.
	 */
	@Override
	public void delete(String id) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("DELETE FROM ").append(DorronoUserTable.TABLENAME)
				.append(" WHERE ").append(DorronoUserTable.UID).append("=?;");
		String sql = builder.toString();
		db.execSQL(sql, new Object[] { id });
		
	}
	
	/**
	 * Writes only if findByID finds a row for the entity's uid. Otherwise nothing is inserted and
	 * the same entity is still returned, so the return value doesn't show whether a row changed.
	 */
	@Override
	public DorronoUser update(DorronoUser entity) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String uid = entity.getUid();
		DorronoUser user = findByID(uid);
		if (user != null) {
			StringBuilder builder = new StringBuilder();
			builder.append("UPDATE ").append(DorronoUserTable.TABLENAME)
					.append(" SET ").append(DorronoUserTable.AUTHKEY)
					.append("=?,")
					.append(DorronoUserTable.USERNAME).append("=?,")
					.append(DorronoUserTable.AVATAR).append("=?,")
					.append(DorronoUserTable.IDENTITY).append("=?,")
					.append(DorronoUserTable.GENDER).append("=?,")
					.append(DorronoUserTable.PROVINCEID).append("=?,")
					.append(DorronoUserTable.CITYID).append("=?,")
					.append(DorronoUserTable.BIRTHDAY).append("=?,")
					.append(DorronoUserTable.DESCRIPTION).append("=?,")
					.append(DorronoUserTable.HUANXIN_NAME).append("=?,")
					.append(DorronoUserTable.AGE).append("=?")
					.append(" WHERE ").append(DorronoUserTable.UID)
					.append("=?");
			String sql = builder.toString();
			// Bound values follow the SET order, with the uid last for the WHERE clause, so the
			// uid itself is never rewritten.
			db.execSQL(sql, new Object[] { entity.getAuth_key(),
					entity.getUsername(), entity.getAvatar(),
					entity.getIdentity(), entity.getGenderId(),
					entity.getProvinceId(), entity.getCityId(),
					entity.getBirthDay(), entity.getProfile(),
					entity.getChatName(), entity.getAge(), entity.getUid() });
		}
		return entity;
	}
	
	@Override
	public void delete(DorronoUser entity) {
		// Goes through delete(String), so rows are matched by the entity's uid alone.
		delete(entity.getUid());
	}

	@Override
	public DorronoUser findByID(String id) {
		DorronoUser mUser = null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * FROM ").append(DorronoUserTable.TABLENAME)
				.append(" WHERE ").append(DorronoUserTable.UID).append("=?");
		String sql = builder.toString();
		String[] selectionArgs = { id };
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		// moveToFirst is false when no row has that uid, leaving the result null; otherwise only
		// the first matching row is read.
		if (cursor.moveToFirst()) {
			mUser = Cursor2Entity(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return mUser;
	}

	@Override
	public List<DorronoUser> findAll() {
		// Cursor2List closes the cursor from getAllData, so the caller never holds it; an empty
		// table yields an empty list, not null.
		Cursor mCursor = getAllData();
		return Cursor2List(mCursor);
	}

	@Override
	public Cursor getAllData() {
		// The returned cursor stays open; a caller must close it or pass it to Cursor2List.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * FROM ").append(DorronoUserTable.TABLENAME)
				.append(";");
		String sql = builder.toString();
		String[] selectionArgs = {};
		return db.rawQuery(sql, selectionArgs);
	}

	/**
	 * Rewinds to the first row whatever the cursor's position, reads until past the last row, and
	 * closes the cursor, so the cursor can't be reused. With no rows, isAfterLast is true at once
	 * and the list stays empty.
	 */
	@Override
	public List<DorronoUser> Cursor2List(Cursor cursor) {
		List<DorronoUser> dorronoUsers = new ArrayList<DorronoUser>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			DorronoUser mUser = Cursor2Entity(cursor);
			dorronoUsers.add(mUser);
			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}
		return dorronoUsers;
	}
	
	/**
	 * Reads the current row by column name without moving or closing the cursor, so the query must
	 * include every column named here. The _id column is not read.
	 */
	@Override
	public DorronoUser Cursor2Entity(Cursor cursor) {
		DorronoUser mUser = new DorronoUser();
		mUser.setAge(cursor.getString(cursor
				.getColumnIndex(DorronoUserTable.AGE)));
		mUser.setAuth_key(cursor.getString(cursor
				.getColumnIndex(DorronoUserTable.AUTHKEY)));
		mUser.setAvatar(cursor.getString(cursor
				.getColumnIndex(DorronoUserTable.AVATAR)));
		mUser.setDateOfBirth(cursor.getString(cursor
				.getColumnIndex(DorronoUserTable.BIRTHDAY)));
		mUser.setChatName(cursor.getString(cursor
				.getColumnIndex(DorronoUserTable.HUANXIN_NAME)));
		mUser.setCityId(cursor.getString(cursor
				.getColumnIndex(DorronoUserTable.CITYID)));
		mUser.setGenderId(cursor.getString(cursor
				.getColumnIndex(DorronoUserTable.GENDER)));
		mUser.setIdentity(cursor.getString(cursor
				.getColumnIndex(DorronoUserTable.IDENTITY)));
		mUser.setProfile(cursor.getString(cursor
				.getColumnIndex(DorronoUserTable.DESCRIPTION)));
		mUser.setProvinceId(cursor.getString(cursor
				.getColumnIndex(DorronoUserTable.PROVINCEID)));
		mUser.setUid(cursor.getString(cursor
				.getColumnIndex(DorronoUserTable.UID)));
		mUser.setUsername(cursor.getString(cursor
				.getColumnIndex(DorronoUserTable.USERNAME)));
		return mUser;
	}

	@Override
	public void clearTable() {
		// Deletes every row and keeps the table itself.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("DELETE FROM ").append(DorronoUserTable.TABLENAME);
		String clearSql = builder.toString();
		db.execSQL(clearSql);
	}

	/**
	 * 根据环信的账号查询
	 * @param chatName 环信账号
	 * @return DorronoUser 返回该用户对象
	 */
	public DorronoUser findByChatName(String chatName) {
		DorronoUser mUser = null;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT * FROM ").append(DorronoUserTable.TABLENAME)
				.append(" WHERE ").append(DorronoUserTable.HUANXIN_NAME).append("=?");
		String sql = builder.toString();
		String[] selectionArgs = { chatName };
		// Matches on huanxin_uid. If several rows share the name, only the first one read is
		// returned, and null when none match.
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if (cursor.moveToFirst()) {
			mUser = Cursor2Entity(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		return mUser;
	}
}
