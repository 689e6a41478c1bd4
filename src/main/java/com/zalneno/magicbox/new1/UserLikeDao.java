/*
 * Maps UserLike objects to the USER_LIKE table: an INTEGER PRIMARY KEY _id, a JSON text column and
 * ten ULIKE text columns, in that order. bindValues writes the fields to 1-based statement
 * parameters. readEntity reads them back by cursor position from a given offset.
 * updateKeyAfterInsert stores the generated row id in the entity. The Properties ordinals, the
 * CREATE TABLE column order, the bind indexes and the cursor positions must stay in step, because
 * nothing maps them by name.
 */
package com.zalneno.magicbox.new1;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO 1.3.7 DAO for UserLike (table "USER_LIKE"), as the greenDAO generator writes it.
 */
public class UserLikeDao extends AbstractDao<UserLike, Long> {

    /**
     * Matches the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "USER_LIKE";

    /**
     * Properties of entity UserLike.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only primary-key property. Its _id column aliases SQLite's rowid, so an insert
         * with a null id receives a generated value.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Json = new Property(1, String.class, "json", false, "JSON");
        /**
         * Ordinal n maps to bind index n + 1 and cursor position offset + n. For example, Ulike_0
         * has ordinal 2, bind index 3 and cursor position offset + 2, and Ulike_9 has ordinal 11,
         * bind index 12 and cursor position offset + 11.
         */
        public final static Property Ulike_0 = new Property(2, String.class, "ulike_0", false, "ULIKE_0");
        public final static Property Ulike_1 = new Property(3, String.class, "ulike_1", false, "ULIKE_1");
        public final static Property Ulike_2 = new Property(4, String.class, "ulike_2", false, "ULIKE_2");
        public final static Property Ulike_3 = new Property(5, String.class, "ulike_3", false, "ULIKE_3");
        public final static Property Ulike_4 = new Property(6, String.class, "ulike_4", false, "ULIKE_4");
        public final static Property Ulike_5 = new Property(7, String.class, "ulike_5", false, "ULIKE_5");
        public final static Property Ulike_6 = new Property(8, String.class, "ulike_6", false, "ULIKE_6");
        public final static Property Ulike_7 = new Property(9, String.class, "ulike_7", false, "ULIKE_7");
        public final static Property Ulike_8 = new Property(10, String.class, "ulike_8", false, "ULIKE_8");
        public final static Property Ulike_9 = new Property(11, String.class, "ulike_9", false, "ULIKE_9");
    };


    public UserLikeDao(DaoConfig config) {
        super(config);
    }

    public UserLikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Without "IF NOT EXISTS" this throws on an existing table. All columns except _id accept
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "'USER_LIKE' (" + //
                "'_id' INTEGER PRIMARY KEY ,"  +
                "'JSON' TEXT ,"  +
                "'ULIKE_0' TEXT ,"  +
                "'ULIKE_1' TEXT ,"  +
                "'ULIKE_2' TEXT ,"  +
                "'ULIKE_3' TEXT ,"  +
                "'ULIKE_4' TEXT ,"  +
                "'ULIKE_5' TEXT ,"  +
                "'ULIKE_6' TEXT ,"  +
                "'ULIKE_7' TEXT ,"  +
                "'ULIKE_8' TEXT ,"  +
                "'ULIKE_9' TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // The IF EXISTS form is a no-op when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER_LIKE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UserLike entity) {
        // Clearing is needed because the statement is reused. An unbound parameter is NULL, so a
        // null field is stored as NULL rather than inheriting the last entity's value.
        stmt.clearBindings();

        // A null id leaves parameter 1 as NULL, so SQLite assigns the rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(2, json);
        }
        String ulike_0 = entity.getUlike_0();
        if (ulike_0 != null) {
            stmt.bindString(3, ulike_0);
        }
        String ulike_1 = entity.getUlike_1();
        if (ulike_1 != null) {
            stmt.bindString(4, ulike_1);
        }
        String ulike_2 = entity.getUlike_2();
        if (ulike_2 != null) {
            stmt.bindString(5, ulike_2);
        }
        String ulike_3 = entity.getUlike_3();
        if (ulike_3 != null) {
            stmt.bindString(6, ulike_3);
        }
        String ulike_4 = entity.getUlike_4();
        if (ulike_4 != null) {
            stmt.bindString(7, ulike_4);
        }
        String ulike_5 = entity.getUlike_5();
        if (ulike_5 != null) {
            stmt.bindString(8, ulike_5);
        }
        String ulike_6 = entity.getUlike_6();
        if (ulike_6 != null) {
            stmt.bindString(9, ulike_6);
        }
        String ulike_7 = entity.getUlike_7();
        if (ulike_7 != null) {
            stmt.bindString(10, ulike_7);
        }
        String ulike_8 = entity.getUlike_8();
        if (ulike_8 != null) {
            stmt.bindString(11, ulike_8);
        }
        String ulike_9 = entity.getUlike_9();
        if (ulike_9 != null) {
            stmt.bindString(12, ulike_9);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id instead of the 0 that getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UserLike readEntity(Cursor cursor, int offset) {
        UserLike entity = new UserLike();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UserLike entity, int offset) {
        // Positions are relative to offset, so the mapping also works when USER_LIKE's columns sit
        // later in a cursor. For example, with offset 4, JSON is read from position 5.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUlike_0(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUlike_1(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUlike_2(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUlike_3(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUlike_4(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUlike_5(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUlike_6(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUlike_7(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUlike_8(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUlike_9(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UserLike entity, long rowId) {
        // rowId is SQLite's rowid, which equals _id here. The value is stored in the entity and
        // returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UserLike entity) {
        // Returns null for a null entity or one that has no id yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Always true, allowing the base class to modify UserLike objects, for example to set the
        // key after insert.
        return true;
    }

}
