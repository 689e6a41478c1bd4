/*
 * Maps IsLike objects to the IS_LIKE table, which holds a row id and ten nullable text columns,
 * ISLIKE_0 to ISLIKE_9. The base AbstractDao fills insert and update statements through
 * bindValues. It turns cursor rows back into objects through readKey and readEntity, and copies
 * the new row id into the entity through updateKeyAfterInsert. All of these rely on one column
 * order, fixed by the Properties ordinals: position 0 is _id, and position n+1 is ISLIKE_n.
 */
package com.zalneno.magicbox.new1;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO 1.3.7 DAO for IsLike (table "IS_LIKE"), as the greenDAO generator writes it.
 */
public class IsLikeDao extends AbstractDao<IsLike, Long> {

    /**
     * The createTable and dropTable SQL spells this name out literally, so renaming the table
     * means changing all three places.
     */
    public static final String TABLENAME = "IS_LIKE";

    /**
     * Properties of entity IsLike.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 together with the true flag makes id the primary key, mapped to column _id.
         * Each ordinal equals the column's distance from where the entity's columns start in a
         * cursor, and is one less than its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Islike_0 = new Property(1, String.class, "islike_0", false, "ISLIKE_0");
        public final static Property Islike_1 = new Property(2, String.class, "islike_1", false, "ISLIKE_1");
        public final static Property Islike_2 = new Property(3, String.class, "islike_2", false, "ISLIKE_2");
        public final static Property Islike_3 = new Property(4, String.class, "islike_3", false, "ISLIKE_3");
        public final static Property Islike_4 = new Property(5, String.class, "islike_4", false, "ISLIKE_4");
        public final static Property Islike_5 = new Property(6, String.class, "islike_5", false, "ISLIKE_5");
        public final static Property Islike_6 = new Property(7, String.class, "islike_6", false, "ISLIKE_6");
        public final static Property Islike_7 = new Property(8, String.class, "islike_7", false, "ISLIKE_7");
        public final static Property Islike_8 = new Property(9, String.class, "islike_8", false, "ISLIKE_8");
        public final static Property Islike_9 = new Property(10, String.class, "islike_9", false, "ISLIKE_9");
    };


    public IsLikeDao(DaoConfig config) {
        super(config);
    }

    public IsLikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS 'IS_LIKE' (...),
        // so calling it when the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid, so an insert without an id
        // lets SQLite choose the next one.
        db.execSQL("CREATE TABLE " + constraint + "'IS_LIKE' (" + //
                "'_id' INTEGER PRIMARY KEY ,"  +
                "'ISLIKE_0' TEXT ,"  +
                "'ISLIKE_1' TEXT ,"  +
                "'ISLIKE_2' TEXT ,"  +
                "'ISLIKE_3' TEXT ,"  +
                "'ISLIKE_4' TEXT ,"  +
                "'ISLIKE_5' TEXT ,"  +
                "'ISLIKE_6' TEXT ,"  +
                "'ISLIKE_7' TEXT ,"  +
                "'ISLIKE_8' TEXT ,"  +
                "'ISLIKE_9' TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the plain DROP TABLE throws an SQLException when IS_LIKE does not
        // exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'IS_LIKE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, IsLike entity) {
        // The statement is reused from one entity to the next. Clearing it first makes each column
        // skipped below for a null value bind NULL, not the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1 and equal the Properties ordinal plus one; for example,
            // islike_3 has ordinal 4 and binds at index 5.
            stmt.bindLong(1, id);
        }
        String islike_0 = entity.getIslike_0();
        if (islike_0 != null) {
            stmt.bindString(2, islike_0);
        }
        String islike_1 = entity.getIslike_1();
        if (islike_1 != null) {
            stmt.bindString(3, islike_1);
        }
        String islike_2 = entity.getIslike_2();
        if (islike_2 != null) {
            stmt.bindString(4, islike_2);
        }
        String islike_3 = entity.getIslike_3();
        if (islike_3 != null) {
            stmt.bindString(5, islike_3);
        }
        String islike_4 = entity.getIslike_4();
        if (islike_4 != null) {
            stmt.bindString(6, islike_4);
        }
        String islike_5 = entity.getIslike_5();
        if (islike_5 != null) {
            stmt.bindString(7, islike_5);
        }
        String islike_6 = entity.getIslike_6();
        if (islike_6 != null) {
            stmt.bindString(8, islike_6);
        }
        String islike_7 = entity.getIslike_7();
        if (islike_7 != null) {
            stmt.bindString(9, islike_7);
        }
        String islike_8 = entity.getIslike_8();
        if (islike_8 != null) {
            stmt.bindString(10, islike_8);
        }
        String islike_9 = entity.getIslike_9();
        if (islike_9 != null) {
            // Index 11 is the last placeholder, matching the table's eleven columns; a new column
            // would take index 12 here and ordinal 11 in Properties and readEntity.
            stmt.bindString(11, islike_9);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is 0 for a plain query
        // on IS_LIKE. A NULL _id gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public IsLike readEntity(Cursor cursor, int offset) {
        IsLike entity = new IsLike();
        // Creates an empty entity and fills it through the three-argument overload, so both
        // overloads share one column mapping.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, IsLike entity, int offset) {
        // Each field is read from column offset plus its ordinal; with offset 2, for example,
        // ISLIKE_0 comes from column 3. A SQL NULL becomes a null field, not an empty string.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIslike_0(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIslike_1(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIslike_2(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIslike_3(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIslike_4(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIslike_5(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIslike_6(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIslike_7(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIslike_8(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIslike_9(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(IsLike entity, long rowId) {
        // rowId is the value the insert returned. Storing it on the entity lets later update or
        // delete calls find the row through getKey.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(IsLike entity) {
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
        // Returning true fits an entity that this DAO changes in place, as updateKeyAfterInsert
        // and the three-argument readEntity both do.
        return true;
    }

}
