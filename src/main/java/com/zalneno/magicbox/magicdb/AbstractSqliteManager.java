/*
 * Supplies every table manager with the process-wide MagicDBHelper, taken in the constructor, and
 * a default body for each MagicDbInterface operation. Each default returns null or does nothing,
 * so a subclass overrides just the operations it needs and the rest keep that behaviour.
 */
package com.zalneno.magicbox.magicdb;

import android.content.Context;
import android.database.Cursor;

import java.util.Collection;
import java.util.List;

public abstract class AbstractSqliteManager<T> implements MagicDbInterface<T> {
	/**
	 * Holds the same helper object in every subclass instance, because getDatabaseHelper hands
	 * back one shared helper.
	 */
	protected MagicDBHelper mOpenHelper;

	protected AbstractSqliteManager(Context context) {
		mOpenHelper = MagicDBHelper.getDatabaseHelper(context);
	}

	@Override
	public T findByID(String id) {
		return null;
	}

	@Override
	public List<T> findAll() {
		return null;
	}

	@Override
	public T save(T entity) {
		return null;
	}

	@Override
	public List<T> save(List<T> entities) {
		return null;
	}

	@Override
	public T update(T entity) {
		return null;
	}

	@Override
	public void update(Collection<T> entity) {

	}

	@Override
	public void delete(String id) {

	}
	
	@Override
	public void delete(T entity) {
		
	}

	@Override
	public void delete(Collection<T> entities) {

	}

	@Override
	public Cursor getAllData() {
		return null;
	}

	@Override
	public List<T> Cursor2List(Cursor cursor) {
		return null;
	}

	@Override
	public T Cursor2Entity(Cursor mCursor) {
		return null;
	}

	@Override
	public void clearTable() {
		
	}
}
