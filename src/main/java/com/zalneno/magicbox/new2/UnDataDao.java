/*
 * Maps UnData objects to rows of the UN_DATA table and back: an _id key, IDENTITY and VID text,
 * four INTEGER columns, and twenty text columns UNDATA_0 to UNDATA_19, 27 columns in all. Writes
 * go through bindValues, which fills statement positions 1 to 27 from the getters; reads go
 * through readEntity, which takes cursor columns offset+0 to offset+26 in the same order. The
 * CREATE TABLE column order, the Properties ordinals, the bind positions and the cursor indexes
 * must all agree, so adding or moving a column means changing all four. After an insert,
 * updateKeyAfterInsert writes the new row id back into the entity.
 */
package com.zalneno.magicbox.new2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO 1.3.7 DAO for UnData (table "UN_DATA"), as the greenDAO generator writes it.
 */
public class UnDataDao extends AbstractDao<UnData, Long> {

    /**
     * Same name as the one written literally into the SQL of createTable and dropTable; renaming
     * the table means changing all three.
     */
    public static final String TABLENAME = "UN_DATA";

    /**
     * Properties of entity UnData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name.
         * Ordinal n is cursor column offset+n and bind position n+1, so Id is position 1 and
         * column offset+0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Identity = new Property(1, String.class, "identity", false, "IDENTITY");
        public final static Property Vid = new Property(2, String.class, "vid", false, "VID");
        /**
         * Ordinals 3 to 6 are the only Long properties besides Id; they map to INTEGER columns,
         * read with getLong and bound with bindLong.
         */
        public final static Property Play_time = new Property(3, Long.class, "play_time", false, "PLAY_TIME");
        public final static Property Play_duration = new Property(4, Long.class, "play_duration", false, "PLAY_DURATION");
        public final static Property Share_time = new Property(5, Long.class, "share_time", false, "SHARE_TIME");
        public final static Property Delete_time = new Property(6, Long.class, "delete_time", false, "DELETE_TIME");
        /**
         * Undata_k has ordinal 7+k, so Undata_0 binds at position 8 and Undata_19 (ordinal 26) at
         * position 27, the last column.
         */
        public final static Property Undata_0 = new Property(7, String.class, "undata_0", false, "UNDATA_0");
        public final static Property Undata_1 = new Property(8, String.class, "undata_1", false, "UNDATA_1");
        public final static Property Undata_2 = new Property(9, String.class, "undata_2", false, "UNDATA_2");
        public final static Property Undata_3 = new Property(10, String.class, "undata_3", false, "UNDATA_3");
        public final static Property Undata_4 = new Property(11, String.class, "undata_4", false, "UNDATA_4");
        public final static Property Undata_5 = new Property(12, String.class, "undata_5", false, "UNDATA_5");
        public final static Property Undata_6 = new Property(13, String.class, "undata_6", false, "UNDATA_6");
        public final static Property Undata_7 = new Property(14, String.class, "undata_7", false, "UNDATA_7");
        public final static Property Undata_8 = new Property(15, String.class, "undata_8", false, "UNDATA_8");
        public final static Property Undata_9 = new Property(16, String.class, "undata_9", false, "UNDATA_9");
        public final static Property Undata_10 = new Property(17, String.class, "undata_10", false, "UNDATA_10");
        public final static Property Undata_11 = new Property(18, String.class, "undata_11", false, "UNDATA_11");
        public final static Property Undata_12 = new Property(19, String.class, "undata_12", false, "UNDATA_12");
        public final static Property Undata_13 = new Property(20, String.class, "undata_13", false, "UNDATA_13");
        public final static Property Undata_14 = new Property(21, String.class, "undata_14", false, "UNDATA_14");
        public final static Property Undata_15 = new Property(22, String.class, "undata_15", false, "UNDATA_15");
        public final static Property Undata_16 = new Property(23, String.class, "undata_16", false, "UNDATA_16");
        public final static Property Undata_17 = new Property(24, String.class, "undata_17", false, "UNDATA_17");
        public final static Property Undata_18 = new Property(25, String.class, "undata_18", false, "UNDATA_18");
        public final static Property Undata_19 = new Property(26, String.class, "undata_19", false, "UNDATA_19");
    };


    /**
     * Builds the DAO without a session; the two-argument form below also passes the DaoSession to
     * AbstractDao.
     */
    public UnDataDao(DaoConfig config) {
        super(config);
    }

    public UnDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS 'UN_DATA'" and
        // does nothing when the table is there; with false, execSQL throws an SQLException if it
        // already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it SQLite's rowid alias, so a row inserted
        // with a NULL id gets a new key assigned by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "'UN_DATA' (" + //
                "'_id' INTEGER PRIMARY KEY ,"  +
                "'IDENTITY' TEXT ,"  +
                "'VID' TEXT ,"  +
                "'PLAY_TIME' INTEGER ,"  +
                "'PLAY_DURATION' INTEGER ,"  +
                "'SHARE_TIME' INTEGER ,"  +
                "'DELETE_TIME' INTEGER ,"  +
                "'UNDATA_0' TEXT ,"  +
                "'UNDATA_1' TEXT ,"  +
                "'UNDATA_2' TEXT ,"  +
                "'UNDATA_3' TEXT ,"  +
                "'UNDATA_4' TEXT ,"  +
                "'UNDATA_5' TEXT ,"  +
                "'UNDATA_6' TEXT ,"  +
                "'UNDATA_7' TEXT ,"  +
                "'UNDATA_8' TEXT ,"  +
                "'UNDATA_9' TEXT ,"  +
                "'UNDATA_10' TEXT ,"  +
                "'UNDATA_11' TEXT ,"  +
                "'UNDATA_12' TEXT ,"  +
                "'UNDATA_13' TEXT ,"  +
                "'UNDATA_14' TEXT ,"  +
                "'UNDATA_15' TEXT ,"  +
                "'UNDATA_16' TEXT ,"  +
                "'UNDATA_17' TEXT ,"  +
                "'UNDATA_18' TEXT ,"  +
                "'UNDATA_19' TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'UN_DATA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UnData entity) {
        // The statement may be reused from one entity to the next; clearing first leaves every
        // field skipped below as SQL NULL instead of the previous entity's value.
        stmt.clearBindings();

        // A null id is left unbound, so it is inserted as NULL and SQLite picks the key, which
        // updateKeyAfterInsert then copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Every nullable field follows this pattern: null means skip, and the cleared binding
        // stores NULL.
        String identity = entity.getIdentity();
        if (identity != null) {
            stmt.bindString(2, identity);
        }
        String vid = entity.getVid();
        if (vid != null) {
            stmt.bindString(3, vid);
        }
        // The Long is unboxed by bindLong only after the null check, which keeps a null value from
        // throwing.
        Long play_time = entity.getPlay_time();
        if (play_time != null) {
            stmt.bindLong(4, play_time);
        }
        Long play_duration = entity.getPlay_duration();
        if (play_duration != null) {
            stmt.bindLong(5, play_duration);
        }
        Long share_time = entity.getShare_time();
        if (share_time != null) {
            stmt.bindLong(6, share_time);
        }
        Long delete_time = entity.getDelete_time();
        if (delete_time != null) {
            stmt.bindLong(7, delete_time);
        }
        // From here on the positions run 8 to 27 for undata_0 to undata_19, one higher than each
        // property's ordinal.
        String undata_0 = entity.getUndata_0();
        if (undata_0 != null) {
            stmt.bindString(8, undata_0);
        }
        String undata_1 = entity.getUndata_1();
        if (undata_1 != null) {
            stmt.bindString(9, undata_1);
        }
        String undata_2 = entity.getUndata_2();
        if (undata_2 != null) {
            stmt.bindString(10, undata_2);
        }
        String undata_3 = entity.getUndata_3();
        if (undata_3 != null) {
            stmt.bindString(11, undata_3);
        }
        String undata_4 = entity.getUndata_4();
        if (undata_4 != null) {
            stmt.bindString(12, undata_4);
        }
        String undata_5 = entity.getUndata_5();
        if (undata_5 != null) {
            stmt.bindString(13, undata_5);
        }
        String undata_6 = entity.getUndata_6();
        if (undata_6 != null) {
            stmt.bindString(14, undata_6);
        }
        String undata_7 = entity.getUndata_7();
        if (undata_7 != null) {
            stmt.bindString(15, undata_7);
        }
        String undata_8 = entity.getUndata_8();
        if (undata_8 != null) {
            stmt.bindString(16, undata_8);
        }
        String undata_9 = entity.getUndata_9();
        if (undata_9 != null) {
            stmt.bindString(17, undata_9);
        }
        String undata_10 = entity.getUndata_10();
        if (undata_10 != null) {
            stmt.bindString(18, undata_10);
        }
        String undata_11 = entity.getUndata_11();
        if (undata_11 != null) {
            stmt.bindString(19, undata_11);
        }
        String undata_12 = entity.getUndata_12();
        if (undata_12 != null) {
            stmt.bindString(20, undata_12);
        }
        String undata_13 = entity.getUndata_13();
        if (undata_13 != null) {
            stmt.bindString(21, undata_13);
        }
        String undata_14 = entity.getUndata_14();
        if (undata_14 != null) {
            stmt.bindString(22, undata_14);
        }
        String undata_15 = entity.getUndata_15();
        if (undata_15 != null) {
            stmt.bindString(23, undata_15);
        }
        String undata_16 = entity.getUndata_16();
        if (undata_16 != null) {
            stmt.bindString(24, undata_16);
        }
        String undata_17 = entity.getUndata_17();
        if (undata_17 != null) {
            stmt.bindString(25, undata_17);
        }
        String undata_18 = entity.getUndata_18();
        if (undata_18 != null) {
            stmt.bindString(26, undata_18);
        }
        String undata_19 = entity.getUndata_19();
        if (undata_19 != null) {
            stmt.bindString(27, undata_19);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset lets the entity's columns start anywhere in a wider
        // cursor row. A NULL _id gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public UnData readEntity(Cursor cursor, int offset) {
        // Delegates to the three-argument readEntity, so both read paths share one column mapping.
        UnData entity = new UnData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UnData entity, int offset) {
        // Each column is checked with isNull first, because getLong and getString alone would not
        // give null for a NULL Long column; getLong would give 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIdentity(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPlay_time(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPlay_duration(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setShare_time(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDelete_time(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        // undata_k is read from column offset+7+k, matching ordinal 7+k in Properties.
        entity.setUndata_0(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUndata_1(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUndata_2(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUndata_3(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUndata_4(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUndata_5(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUndata_6(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUndata_7(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUndata_8(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUndata_9(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUndata_10(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setUndata_11(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setUndata_12(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setUndata_13(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setUndata_14(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setUndata_15(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setUndata_16(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setUndata_17(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setUndata_18(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setUndata_19(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UnData entity, long rowId) {
        // For an INTEGER PRIMARY KEY table the insert's row id is the _id value, so the entity now
        // holds its stored key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(UnData entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that UnData rows may be updated in place.
        return true;
    }

}
