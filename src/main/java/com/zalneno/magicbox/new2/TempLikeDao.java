/*
 * Maps TempLike objects to rows of the TEMP_LIKE table for greenDAO's AbstractDao: an _id key plus
 * ten nullable text columns, TLIKE_0 to TLIKE_9. bindValues writes the fields into a prepared
 * statement, readEntity reads them back from a cursor, and updateKeyAfterInsert copies the SQLite
 * row id into the entity after an insert. The Properties ordinals, the createTable column order,
 * the bind indexes and the cursor offsets form one shared layout that has to change in step.
 */
package com.zalneno.magicbox.new2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO 1.3.7 DAO for TempLike (table "TEMP_LIKE"), as the greenDAO generator writes it.
 */
public class TempLikeDao extends AbstractDao<TempLike, Long> {

    /**
     * The same name appears as a literal in createTable and dropTable, so a rename must touch all
     * three.
     */
    public static final String TABLENAME = "TEMP_LIKE";

    /**
     * Properties of entity TempLike.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column has ordinal 0, so it binds at index 1 and is read at offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * TLIKE_k has ordinal k + 1, so it binds at k + 2 and is read at offset + k + 1. For
         * example, TLIKE_0 binds at 2 and TLIKE_9 binds at 11.
         */
        public final static Property Tlike_0 = new Property(1, String.class, "tlike_0", false, "TLIKE_0");
        public final static Property Tlike_1 = new Property(2, String.class, "tlike_1", false, "TLIKE_1");
        public final static Property Tlike_2 = new Property(3, String.class, "tlike_2", false, "TLIKE_2");
        public final static Property Tlike_3 = new Property(4, String.class, "tlike_3", false, "TLIKE_3");
        public final static Property Tlike_4 = new Property(5, String.class, "tlike_4", false, "TLIKE_4");
        public final static Property Tlike_5 = new Property(6, String.class, "tlike_5", false, "TLIKE_5");
        public final static Property Tlike_6 = new Property(7, String.class, "tlike_6", false, "TLIKE_6");
        public final static Property Tlike_7 = new Property(8, String.class, "tlike_7", false, "TLIKE_7");
        public final static Property Tlike_8 = new Property(9, String.class, "tlike_8", false, "TLIKE_8");
        /**
         * With ordinal 10 as the last one, a TEMP_LIKE row has 11 columns.
         */
        public final static Property Tlike_9 = new Property(10, String.class, "tlike_9", false, "TLIKE_9");
    };


    public TempLikeDao(DaoConfig config) {
        super(config);
    }

    public TempLikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is false and TEMP_LIKE exists, execSQL throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's rowid, so a NULL id on insert gets a fresh key.
        // The TLIKE columns have no NOT NULL, so every text field may be absent.
        db.execSQL("CREATE TABLE " + constraint + "'TEMP_LIKE' (" + //
                "'_id' INTEGER PRIMARY KEY ,"  +
                "'TLIKE_0' TEXT ,"  +
                "'TLIKE_1' TEXT ,"  +
                "'TLIKE_2' TEXT ,"  +
                "'TLIKE_3' TEXT ,"  +
                "'TLIKE_4' TEXT ,"  +
                "'TLIKE_5' TEXT ,"  +
                "'TLIKE_6' TEXT ,"  +
                "'TLIKE_7' TEXT ,"  +
                "'TLIKE_8' TEXT ,"  +
                "'TLIKE_9' TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is false and TEMP_LIKE is missing, execSQL throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TEMP_LIKE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TempLike entity) {
        // Clears bindings that remain from an earlier use of this statement. Null fields are not
        // bound below, so without the clear they would keep the prior entity's values instead of
        // becoming NULL.
        stmt.clearBindings();

        // A null id is left unbound so that SQLite assigns the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Each text field is bound only when non-null, and an empty string is stored as an empty
        // string, not as NULL.
        String tlike_0 = entity.getTlike_0();
        if (tlike_0 != null) {
            stmt.bindString(2, tlike_0);
        }
        String tlike_1 = entity.getTlike_1();
        if (tlike_1 != null) {
            stmt.bindString(3, tlike_1);
        }
        String tlike_2 = entity.getTlike_2();
        if (tlike_2 != null) {
            stmt.bindString(4, tlike_2);
        }
        String tlike_3 = entity.getTlike_3();
        if (tlike_3 != null) {
            stmt.bindString(5, tlike_3);
        }
        String tlike_4 = entity.getTlike_4();
        if (tlike_4 != null) {
            stmt.bindString(6, tlike_4);
        }
        String tlike_5 = entity.getTlike_5();
        if (tlike_5 != null) {
            stmt.bindString(7, tlike_5);
        }
        String tlike_6 = entity.getTlike_6();
        if (tlike_6 != null) {
            stmt.bindString(8, tlike_6);
        }
        String tlike_7 = entity.getTlike_7();
        if (tlike_7 != null) {
            stmt.bindString(9, tlike_7);
        }
        String tlike_8 = entity.getTlike_8();
        if (tlike_8 != null) {
            stmt.bindString(10, tlike_8);
        }
        String tlike_9 = entity.getTlike_9();
        if (tlike_9 != null) {
            // The last bind index is 11, matching TLIKE_9's ordinal 10 plus one.
            stmt.bindString(11, tlike_9);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns the key from the column at offset, or null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public TempLike readEntity(Cursor cursor, int offset) {
        // A new TempLike filled by the overload below, so both read paths use the same mapping.
        TempLike entity = new TempLike();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TempLike entity, int offset) {
        // Each column is checked with isNull before reading, so a NULL column gives a null field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // TLIKE_0 to TLIKE_9 are read at offset + 1 to offset + 10, matching their ordinals.
        entity.setTlike_0(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTlike_1(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTlike_2(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTlike_3(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTlike_4(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTlike_5(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTlike_6(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTlike_7(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTlike_8(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTlike_9(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TempLike entity, long rowId) {
        // rowId is the id SQLite gave the new row; it is set on the entity and returned as the
        // key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(TempLike entity) {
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
        // Returns true; TempLike has setters such as setId, which updateKeyAfterInsert uses to
        // store the new key.
        return true;
    }

}
