/*
 * Maps Like objects to rows of the LIKES table for greenDAO's AbstractDao, which runs inserts,
 * queries, updates and deletes and calls back into this class for the table-specific parts. On a
 * write, bindValues copies each field into a prepared statement. On a read, readEntity pulls the
 * fields out of a cursor at the same column positions. After an insert, updateKeyAfterInsert
 * stores the row id that SQLite assigned. The Properties ordinals, the column order in
 * createTable, the bind indexes and the cursor offsets all describe one layout and must be changed
 * together.
 */
package com.zalneno.magicbox.new2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO 1.3.7 DAO for Like (table "LIKES"), as the greenDAO generator writes it.
 */
public class LikeDao extends AbstractDao<Like, Long> {

    /**
     * Same name as the literal quoted inside createTable and dropTable; renaming the table means
     * editing all three.
     */
    public static final String TABLENAME = "LIKES";

    /**
     * Properties of entity Like.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position. It is the cursor offset used in readEntity and,
         * plus one, the 1-based bind index in bindValues: Json has ordinal 1, so it is bound at 2
         * and read at offset + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Json = new Property(1, String.class, "json", false, "JSON");
        public final static Property Time = new Property(2, Long.class, "time", false, "TIME");
        /**
         * The four Boolean columns are stored as INTEGER 1 or 0, or NULL when the field is null,
         * so each of them has three states.
         */
        public final static Property Isdevicecollect = new Property(3, Boolean.class, "isdevicecollect", false, "ISDEVICECOLLECT");
        public final static Property Deviceneedtopost = new Property(4, Boolean.class, "deviceneedtopost", false, "DEVICENEEDTOPOST");
        public final static Property Isuniqidcollect = new Property(5, Boolean.class, "isuniqidcollect", false, "ISUNIQIDCOLLECT");
        public final static Property Uniqidneedtopost = new Property(6, Boolean.class, "uniqidneedtopost", false, "UNIQIDNEEDTOPOST");
    };


    public LikeDao(DaoConfig config) {
        super(config);
    }

    public LikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, running this on a database that already has the table makes
        // execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite, _id as INTEGER PRIMARY KEY is the rowid, so inserting NULL there gets a fresh
        // id. No column is NOT NULL, which matches how bindValues skips null fields.
        db.execSQL("CREATE TABLE " + constraint + "'LIKES' (" + //
                "'_id' INTEGER PRIMARY KEY ,"  +
                "'JSON' TEXT ,"  +
                "'TIME' INTEGER ,"  +
                "'ISDEVICECOLLECT' INTEGER ,"  +
                "'DEVICENEEDTOPOST' INTEGER ,"  +
                "'ISUNIQIDCOLLECT' INTEGER ,"  +
                "'UNIQIDNEEDTOPOST' INTEGER);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LIKES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Like entity) {
        // A reused statement keeps its old bindings until they are cleared. Null fields are
        // skipped below, so without this a null field would be written with the previous entity's
        // value instead of NULL.
        stmt.clearBindings();

        // A null id is left unbound, which means NULL, so SQLite picks the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(2, json);
        }
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }
        Boolean isdevicecollect = entity.getIsdevicecollect();
        if (isdevicecollect != null) {
            // true binds 1 and false binds 0; readEntity turns any nonzero value back into true.
            stmt.bindLong(4, isdevicecollect ? 1L : 0L);
        }
        Boolean deviceneedtopost = entity.getDeviceneedtopost();
        if (deviceneedtopost != null) {
            stmt.bindLong(5, deviceneedtopost ? 1L : 0L);
        }
        Boolean isuniqidcollect = entity.getIsuniqidcollect();
        if (isuniqidcollect != null) {
            stmt.bindLong(6, isuniqidcollect ? 1L : 0L);
        }
        Boolean uniqidneedtopost = entity.getUniqidneedtopost();
        if (uniqidneedtopost != null) {
            stmt.bindLong(7, uniqidneedtopost ? 1L : 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column. The offset is where this entity's columns begin in the
        // cursor, and it is 0 for a plain query of this table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Like readEntity(Cursor cursor, int offset) {
        // A new object is filled by the overload below, so both read paths share one column
        // mapping.
        Like entity = new Like();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Like entity, int offset) {
        // Each column is checked with isNull first, so a NULL column gives a null field rather
        // than a number.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        // getShort(...) != 0 reads 1 as true and 0 as false; a stored 2 would also read as true.
        entity.setIsdevicecollect(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setDeviceneedtopost(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIsuniqidcollect(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setUniqidneedtopost(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Like entity, long rowId) {
        // rowId is the value SQLite gave the INTEGER PRIMARY KEY. After this the entity carries
        // its new key, and the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Like entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returns true; these entities have setters such as setId, which updateKeyAfterInsert
        // writes through.
        return true;
    }

}
