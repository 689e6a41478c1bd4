/*
 * Maps DeviceLike objects to the three-column DEVICE_LIKE table: _id as INTEGER PRIMARY KEY, an
 * integer SELECTNUM and a JSON text column. Writes bind the fields to parameters 1 to 3, and reads
 * take them from offset, offset + 1 and offset + 2. A null id on insert is filled with the rowid
 * SQLite generates.
 */
package com.zalneno.magicbox.new2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO 1.3.7 DAO for DeviceLike (table "DEVICE_LIKE"), as the greenDAO generator writes it.
 */
public class DeviceLikeDao extends AbstractDao<DeviceLike, Long> {

    public static final String TABLENAME = "DEVICE_LIKE";

    /**
     * Properties of entity DeviceLike.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Integer rather than Long: it is bound through bindLong and read back with getInt.
         */
        public final static Property Selectnum = new Property(1, Integer.class, "selectnum", false, "SELECTNUM");
        public final static Property Json = new Property(2, String.class, "json", false, "JSON");
    };


    public DeviceLikeDao(DaoConfig config) {
        super(config);
    }

    public DeviceLikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Properties ordinals. Without "IF NOT EXISTS" this throws
        // when the table exists.
        db.execSQL("CREATE TABLE " + constraint + "'DEVICE_LIKE' (" + //
                "'_id' INTEGER PRIMARY KEY ,"  +
                "'SELECTNUM' INTEGER ,"  +
                "'JSON' TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DEVICE_LIKE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DeviceLike entity) {
        // Clearing first keeps a null field from inheriting the value bound for the previous
        // entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        Integer selectnum = entity.getSelectnum();
        if (selectnum != null) {
            // The Integer widens to long for bindLong. A null value leaves parameter 2 as SQL
            // NULL.
            stmt.bindLong(2, selectnum);
        }
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(3, json);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DeviceLike readEntity(Cursor cursor, int offset) {
        DeviceLike entity = new DeviceLike();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DeviceLike entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // The isNull check is needed because getInt on a NULL column returns 0, which would be
        // indistinguishable from a stored zero.
        entity.setSelectnum(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DeviceLike entity, long rowId) {
        // Because _id aliases the rowid, rowId is the entity's key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DeviceLike entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
