/*
 * Maps MyData objects to the MY_DATA table of 27 columns. These are the row id, IDENTITY and VID
 * text, four INTEGER columns (PLAY_TIME, PLAY_DURATION, SHARE_TIME and DELETE_TIME) and twenty
 * text columns, MYDATA_0 to MYDATA_19. The base AbstractDao calls bindValues to fill insert and
 * update statements, readKey and readEntity to rebuild objects from cursor rows, and
 * updateKeyAfterInsert to copy the assigned row id into the entity. The Properties ordinals, bind
 * indexes and cursor offsets must stay in step: ordinal n is bind index n+1 and cursor column
 * offset+n.
 */
package com.zalneno.magicbox.new1;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO 1.3.7 DAO for MyData (table "MY_DATA"), as the greenDAO generator writes it.
 */
public class MyDataDao extends AbstractDao<MyData, Long> {

    /**
     * The createTable and dropTable SQL repeats this literal, so all three must change together.
     */
    public static final String TABLENAME = "MY_DATA";

    /**
     * Properties of entity MyData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 together with the true flag marks id as the primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * IDENTITY and VID are plain text columns, and the code does not check them for
         * uniqueness.
         */
        public final static Property Identity = new Property(1, String.class, "identity", false, "IDENTITY");
        public final static Property Vid = new Property(2, String.class, "vid", false, "VID");
        /**
         * The four time columns hold Long values stored as INTEGER; the code puts no unit or range
         * on them.
         */
        public final static Property Play_time = new Property(3, Long.class, "play_time", false, "PLAY_TIME");
        public final static Property Play_duration = new Property(4, Long.class, "play_duration", false, "PLAY_DURATION");
        public final static Property Share_time = new Property(5, Long.class, "share_time", false, "SHARE_TIME");
        public final static Property Delete_time = new Property(6, Long.class, "delete_time", false, "DELETE_TIME");
        /**
         * MYDATA_0 starts at ordinal 7, so MYDATA_n sits at ordinal n+7; the last one, MYDATA_19,
         * is ordinal 26.
         */
        public final static Property Mydata_0 = new Property(7, String.class, "mydata_0", false, "MYDATA_0");
        public final static Property Mydata_1 = new Property(8, String.class, "mydata_1", false, "MYDATA_1");
        public final static Property Mydata_2 = new Property(9, String.class, "mydata_2", false, "MYDATA_2");
        public final static Property Mydata_3 = new Property(10, String.class, "mydata_3", false, "MYDATA_3");
        public final static Property Mydata_4 = new Property(11, String.class, "mydata_4", false, "MYDATA_4");
        public final static Property Mydata_5 = new Property(12, String.class, "mydata_5", false, "MYDATA_5");
        public final static Property Mydata_6 = new Property(13, String.class, "mydata_6", false, "MYDATA_6");
        public final static Property Mydata_7 = new Property(14, String.class, "mydata_7", false, "MYDATA_7");
        public final static Property Mydata_8 = new Property(15, String.class, "mydata_8", false, "MYDATA_8");
        public final static Property Mydata_9 = new Property(16, String.class, "mydata_9", false, "MYDATA_9");
        public final static Property Mydata_10 = new Property(17, String.class, "mydata_10", false, "MYDATA_10");
        public final static Property Mydata_11 = new Property(18, String.class, "mydata_11", false, "MYDATA_11");
        public final static Property Mydata_12 = new Property(19, String.class, "mydata_12", false, "MYDATA_12");
        public final static Property Mydata_13 = new Property(20, String.class, "mydata_13", false, "MYDATA_13");
        public final static Property Mydata_14 = new Property(21, String.class, "mydata_14", false, "MYDATA_14");
        public final static Property Mydata_15 = new Property(22, String.class, "mydata_15", false, "MYDATA_15");
        public final static Property Mydata_16 = new Property(23, String.class, "mydata_16", false, "MYDATA_16");
        public final static Property Mydata_17 = new Property(24, String.class, "mydata_17", false, "MYDATA_17");
        public final static Property Mydata_18 = new Property(25, String.class, "mydata_18", false, "MYDATA_18");
        public final static Property Mydata_19 = new Property(26, String.class, "mydata_19", false, "MYDATA_19");
    };


    public MyDataDao(DaoConfig config) {
        super(config);
    }

    public MyDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS 'MY_DATA' (...),
        // which leaves an existing table and its rows as they are.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here must match the Properties order, because binding and reading work
        // by position, not by name. _id as INTEGER PRIMARY KEY is SQLite's rowid.
        db.execSQL("CREATE TABLE " + constraint + "'MY_DATA' (" + //
                "'_id' INTEGER PRIMARY KEY ,"  +
                "'IDENTITY' TEXT ,"  +
                "'VID' TEXT ,"  +
                "'PLAY_TIME' INTEGER ,"  +
                "'PLAY_DURATION' INTEGER ,"  +
                "'SHARE_TIME' INTEGER ,"  +
                "'DELETE_TIME' INTEGER ,"  +
                "'MYDATA_0' TEXT ,"  +
                "'MYDATA_1' TEXT ,"  +
                "'MYDATA_2' TEXT ,"  +
                "'MYDATA_3' TEXT ,"  +
                "'MYDATA_4' TEXT ,"  +
                "'MYDATA_5' TEXT ,"  +
                "'MYDATA_6' TEXT ,"  +
                "'MYDATA_7' TEXT ,"  +
                "'MYDATA_8' TEXT ,"  +
                "'MYDATA_9' TEXT ,"  +
                "'MYDATA_10' TEXT ,"  +
                "'MYDATA_11' TEXT ,"  +
                "'MYDATA_12' TEXT ,"  +
                "'MYDATA_13' TEXT ,"  +
                "'MYDATA_14' TEXT ,"  +
                "'MYDATA_15' TEXT ,"  +
                "'MYDATA_16' TEXT ,"  +
                "'MYDATA_17' TEXT ,"  +
                "'MYDATA_18' TEXT ,"  +
                "'MYDATA_19' TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // For example, ifExists true gives DROP TABLE IF EXISTS 'MY_DATA', while false throws when
        // the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MY_DATA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MyData entity) {
        // The statement is reused for many entities. Clearing it first makes every column skipped
        // below for a null value bind NULL, not the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // The id is bound only when set; a null id leaves _id NULL, and SQLite then assigns
            // the next rowid.
            stmt.bindLong(1, id);
        }
        String identity = entity.getIdentity();
        if (identity != null) {
            // IDENTITY binds at index 2 and VID at index 3, each one more than its ordinal.
            stmt.bindString(2, identity);
        }
        String vid = entity.getVid();
        if (vid != null) {
            stmt.bindString(3, vid);
        }
        Long play_time = entity.getPlay_time();
        if (play_time != null) {
            // Each Long is checked before bindLong unboxes it, since unboxing a null would throw a
            // NullPointerException; the four time columns take indexes 4 to 7.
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
        String mydata_0 = entity.getMydata_0();
        if (mydata_0 != null) {
            // The text columns start at bind index 8: MYDATA_n binds at n+8, so MYDATA_10 is at
            // 18.
            stmt.bindString(8, mydata_0);
        }
        String mydata_1 = entity.getMydata_1();
        if (mydata_1 != null) {
            stmt.bindString(9, mydata_1);
        }
        String mydata_2 = entity.getMydata_2();
        if (mydata_2 != null) {
            stmt.bindString(10, mydata_2);
        }
        String mydata_3 = entity.getMydata_3();
        if (mydata_3 != null) {
            stmt.bindString(11, mydata_3);
        }
        String mydata_4 = entity.getMydata_4();
        if (mydata_4 != null) {
            stmt.bindString(12, mydata_4);
        }
        String mydata_5 = entity.getMydata_5();
        if (mydata_5 != null) {
            stmt.bindString(13, mydata_5);
        }
        String mydata_6 = entity.getMydata_6();
        if (mydata_6 != null) {
            stmt.bindString(14, mydata_6);
        }
        String mydata_7 = entity.getMydata_7();
        if (mydata_7 != null) {
            stmt.bindString(15, mydata_7);
        }
        String mydata_8 = entity.getMydata_8();
        if (mydata_8 != null) {
            stmt.bindString(16, mydata_8);
        }
        String mydata_9 = entity.getMydata_9();
        if (mydata_9 != null) {
            stmt.bindString(17, mydata_9);
        }
        String mydata_10 = entity.getMydata_10();
        if (mydata_10 != null) {
            // MYDATA_10 binds at 18 because its ordinal is 17; the mapping stays at ordinal plus
            // one all the way down.
            stmt.bindString(18, mydata_10);
        }
        String mydata_11 = entity.getMydata_11();
        if (mydata_11 != null) {
            stmt.bindString(19, mydata_11);
        }
        String mydata_12 = entity.getMydata_12();
        if (mydata_12 != null) {
            stmt.bindString(20, mydata_12);
        }
        String mydata_13 = entity.getMydata_13();
        if (mydata_13 != null) {
            stmt.bindString(21, mydata_13);
        }
        String mydata_14 = entity.getMydata_14();
        if (mydata_14 != null) {
            stmt.bindString(22, mydata_14);
        }
        String mydata_15 = entity.getMydata_15();
        if (mydata_15 != null) {
            stmt.bindString(23, mydata_15);
        }
        String mydata_16 = entity.getMydata_16();
        if (mydata_16 != null) {
            stmt.bindString(24, mydata_16);
        }
        String mydata_17 = entity.getMydata_17();
        if (mydata_17 != null) {
            stmt.bindString(25, mydata_17);
        }
        String mydata_18 = entity.getMydata_18();
        if (mydata_18 != null) {
            stmt.bindString(26, mydata_18);
        }
        String mydata_19 = entity.getMydata_19();
        if (mydata_19 != null) {
            // Index 27 is the last placeholder, matching the 27 columns. A new column would take
            // index 28 here and ordinal 27 in Properties and readEntity.
            stmt.bindString(27, mydata_19);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which is 0 for a plain query
        // on MY_DATA. A NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public MyData readEntity(Cursor cursor, int offset) {
        MyData entity = new MyData();
        // Creates an empty MyData and fills it through the three-argument overload, so the column
        // mapping lives in one place.
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MyData entity, int offset) {
        // Each field is read from column offset plus its ordinal. With offset 0, PLAY_TIME comes
        // from column 3 and MYDATA_19 from column 26; with offset 5, MYDATA_0 comes from column
        // 12.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIdentity(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // The isNull checks keep a NULL time null; getLong on its own would return 0 and hide the
        // missing value.
        entity.setPlay_time(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPlay_duration(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setShare_time(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDelete_time(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        // MYDATA_n is read from offset + n + 7, one less than its bind index of n + 8.
        entity.setMydata_0(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMydata_1(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMydata_2(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMydata_3(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMydata_4(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMydata_5(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMydata_6(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMydata_7(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setMydata_8(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMydata_9(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMydata_10(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setMydata_11(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setMydata_12(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setMydata_13(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setMydata_14(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setMydata_15(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setMydata_16(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setMydata_17(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setMydata_18(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // Column offset + 26 is the last one this entity uses, so a joined cursor's next entity
        // starts at offset + 27.
        entity.setMydata_19(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MyData entity, long rowId) {
        // rowId is the value the insert returned. Storing it on the entity lets later update or
        // delete calls find the row through getKey.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(MyData entity) {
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
        // and the three-argument readEntity do.
        return true;
    }

}
