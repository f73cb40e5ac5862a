/*
 * Maps LockData to the LOCK_DATA table and back. The four columns _id, UID, LOCKPASSWORD and OPEN
 * sit in the order of Properties, and createTable, bindValues and readEntity must keep that order.
 * Statement bind indexes count from 1, while cursor positions count from the offset passed in.
 * LockDaoHelper creates the table and finds a uid's row through Properties.Uid.
 */
package com.sollenex.fund.commonlib.db.lock;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.sollenex.fund.commonlib.db.DaoSession;
import com.sollenex.fund.commonlib.model.LockData;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LOCK_DATA".
 */
public class LockDataDao extends AbstractDao<LockData, Long> {

    public static final String TABLENAME = "LOCK_DATA";

    public static class Properties {
        /**
         * The first argument is the column's position: 0 for _id up to 3 for OPEN, matching the
         * cursor offsets that readEntity reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Lockpassword = new Property(2, String.class, "lockpassword", false, "LOCKPASSWORD");
        public final static Property Open = new Property(3, Boolean.class, "open", false, "OPEN");
    }

    public LockDataDao(DaoConfig config) {
        super(config);
    }

    public LockDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true, as LockDaoHelper passes, running this on a database that already has
     * the table leaves it and its rows as they are.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LOCK_DATA\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"LOCKPASSWORD\" TEXT," + // 2: lockpassword
                "\"OPEN\" INTEGER);"); // 3: open
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCK_DATA\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LockData entity) {
        // The statement is reused between rows, so old bindings are cleared first; a null field is
        // then left unbound and goes in as NULL. A null id thus lets SQLite pick the next key of
        // the AUTOINCREMENT column.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
        String lockpassword = entity.getLockpassword();
        if (lockpassword != null) {
            stmt.bindString(3, lockpassword);
        }
        Boolean open = entity.getOpen();
        if (open != null) {
            // OPEN is stored as an integer: true as 1, false as 0.
            stmt.bindLong(4, open ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public LockData readEntity(Cursor cursor, int offset) {
        LockData entity = new LockData();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LockData entity, int offset) {
        // Reads from offset onward; at offset 0, _id is read at 0 and OPEN at 3. A stored 1 for
        // OPEN reads as true, 0 as false, and NULL as null.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLockpassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOpen(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(LockData entity, long rowId) {
        // The new row id is written back into the entity, so a later saveLockData of the same
        // object sees an id and updates the row instead of inserting another.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LockData entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
