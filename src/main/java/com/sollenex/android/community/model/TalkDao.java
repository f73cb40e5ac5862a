/*
 * Maps Talk entities to rows of the SQLite table TALK for greenDAO. Properties gives each field an
 * ordinal that is also its cursor offset and, plus one, its bind index, so createTable, both
 * bindValues overloads and both readEntity methods must list the 15 columns in the same order.
 * Booleans are stored as 0 or 1, dates as epoch milliseconds, and null strings and dates are left
 * unbound so the row holds NULL. After an insert, greenDAO passes the row id back through
 * updateKeyAfterInsert.
 */
package com.sollenex.android.community.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sollenex.android.message.model.DaoSession;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TALK".
*/
public class TalkDao extends AbstractDao<Talk, Long> {

    public static final String TABLENAME = "TALK";

    /**
     * Properties of entity Talk.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name.
         * Id is the only property flagged as the key, and it is stored in the column _id.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property IsTop = new Property(1, boolean.class, "isTop", false, "IS_TOP");
        public final static Property IsNotify = new Property(2, boolean.class, "isNotify", false, "IS_NOTIFY");
        public final static Property IsGroup = new Property(3, boolean.class, "isGroup", false, "IS_GROUP");
        public final static Property Unread = new Property(4, int.class, "unread", false, "UNREAD");
        public final static Property ProfileImageUrl = new Property(5, String.class, "profileImageUrl", false, "PROFILE_IMAGE_URL");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Pinyin = new Property(7, String.class, "pinyin", false, "PINYIN");
        public final static Property Summary = new Property(8, String.class, "summary", false, "SUMMARY");
        /**
         * The three Date properties are the only nullable non-text columns; they hold the
         * millisecond values from Date.getTime.
         */
        public final static Property LastTime = new Property(9, Date.class, "lastTime", false, "LAST_TIME");
        public final static Property TargetReadAt = new Property(10, Date.class, "targetReadAt", false, "TARGET_READ_AT");
        public final static Property ReadAt = new Property(11, Date.class, "readAt", false, "READ_AT");
        public final static Property Active = new Property(12, boolean.class, "active", false, "ACTIVE");
        public final static Property Collapsed = new Property(13, boolean.class, "collapsed", false, "COLLAPSED");
        public final static Property Status = new Property(14, int.class, "status", false, "STATUS");
    }


    public TalkDao(DaoConfig config) {
        super(config);
    }

    public TalkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so creating a table that already exists does nothing
        // instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields (id, the flags, unread and status) become NOT NULL columns. String and
        // Date fields allow NULL, which matches the null checks in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"TALK\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"IS_TOP\" INTEGER NOT NULL ," + // 1: isTop
                "\"IS_NOTIFY\" INTEGER NOT NULL ," + // 2: isNotify
                "\"IS_GROUP\" INTEGER NOT NULL ," + // 3: isGroup
                "\"UNREAD\" INTEGER NOT NULL ," + // 4: unread
                "\"PROFILE_IMAGE_URL\" TEXT," + // 5: profileImageUrl
                "\"NAME\" TEXT," + // 6: name
                "\"PINYIN\" TEXT," + // 7: pinyin
                "\"SUMMARY\" TEXT," + // 8: summary
                "\"LAST_TIME\" INTEGER," + // 9: lastTime
                "\"TARGET_READ_AT\" INTEGER," + // 10: targetReadAt
                "\"READ_AT\" INTEGER," + // 11: readAt
                "\"ACTIVE\" INTEGER NOT NULL ," + // 12: active
                "\"COLLAPSED\" INTEGER NOT NULL ," + // 13: collapsed
                "\"STATUS\" INTEGER NOT NULL );"); // 14: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL raise an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TALK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Talk entity) {
        // Clearing first matters because null fields are skipped below. Without it, a reused
        // statement would keep the previous entity's value in that slot.
        stmt.clearBindings();

        // Bind indices are one-based, one above the Property ordinal: id (ordinal 0) goes to index
        // 1, and status (ordinal 14) to index 15.
        stmt.bindLong(1, entity.getId());
        // Booleans become 1L or 0L; an isTop of true binds 1, and readEntity turns any non-zero
        // value back into true.
        stmt.bindLong(2, entity.getIsTop() ? 1L: 0L);
        stmt.bindLong(3, entity.getIsNotify() ? 1L: 0L);
        stmt.bindLong(4, entity.isGroup() ? 1L: 0L);
        stmt.bindLong(5, entity.getUnread());

        String profileImageUrl = entity.getProfileImageUrl();
        if (profileImageUrl != null) {
            stmt.bindString(6, profileImageUrl);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }

        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(8, pinyin);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(9, summary);
        }

        // A Date is stored as its getTime milliseconds. For example, a lastTime of epoch plus 1000
        // ms binds 1000 and reads back as new Date(1000).
        java.util.Date lastTime = entity.getLastTime();
        if (lastTime != null) {
            stmt.bindLong(10, lastTime.getTime());
        }

        java.util.Date targetReadAt = entity.getTargetReadAt();
        if (targetReadAt != null) {
            stmt.bindLong(11, targetReadAt.getTime());
        }

        java.util.Date readAt = entity.getReadAt();
        if (readAt != null) {
            stmt.bindLong(12, readAt.getTime());
        }
        stmt.bindLong(13, entity.getActive() ? 1L: 0L);
        stmt.bindLong(14, entity.getCollapsed() ? 1L: 0L);
        stmt.bindLong(15, entity.getStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Talk entity) {
        // Applies the same bindings as the DatabaseStatement overload above, for the Android
        // SQLiteStatement type; the two must be kept in step whenever a column changes.
        stmt.clearBindings();

        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getIsTop() ? 1L: 0L);
        stmt.bindLong(3, entity.getIsNotify() ? 1L: 0L);
        stmt.bindLong(4, entity.isGroup() ? 1L: 0L);
        stmt.bindLong(5, entity.getUnread());

        String profileImageUrl = entity.getProfileImageUrl();
        if (profileImageUrl != null) {
            stmt.bindString(6, profileImageUrl);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }

        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(8, pinyin);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(9, summary);
        }

        java.util.Date lastTime = entity.getLastTime();
        if (lastTime != null) {
            stmt.bindLong(10, lastTime.getTime());
        }

        java.util.Date targetReadAt = entity.getTargetReadAt();
        if (targetReadAt != null) {
            stmt.bindLong(11, targetReadAt.getTime());
        }

        java.util.Date readAt = entity.getReadAt();
        if (readAt != null) {
            stmt.bindLong(12, readAt.getTime());
        }
        stmt.bindLong(13, entity.getActive() ? 1L: 0L);
        stmt.bindLong(14, entity.getCollapsed() ? 1L: 0L);
        stmt.bindLong(15, entity.getStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, so the cursor offset alone locates it.
        return cursor.getLong(offset + 0);
    }

    /**
     * Builds a new Talk through its 15-argument constructor in column order, reading column
     * offset+k for property ordinal k. Boolean columns are read as short and compared with zero.
     * Nullable columns check isNull first, so a NULL becomes a null String or Date rather than
     * Date(0).
     */
    @Override
    public Talk readEntity(Cursor cursor, int offset) {
        Talk entity = new Talk(
            cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // isTop
            cursor.getShort(offset + 2) != 0, // isNotify
            cursor.getShort(offset + 3) != 0, // isGroup
            cursor.getInt(offset + 4), // unread
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // profileImageUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // pinyin
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // summary
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // lastTime
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // targetReadAt
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // readAt
            cursor.getShort(offset + 12) != 0, // active
            cursor.getShort(offset + 13) != 0, // collapsed
            cursor.getInt(offset + 14) // status
        );
        return entity;
    }

    /**
     * Refreshes an existing Talk in place, using the same column-to-field mapping as the
     * constructor path above.
     */
    @Override
    public void readEntity(Cursor cursor, Talk entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setIsTop(cursor.getShort(offset + 1) != 0);
        entity.setIsNotify(cursor.getShort(offset + 2) != 0);
        entity.setIsGroup(cursor.getShort(offset + 3) != 0);
        entity.setUnread(cursor.getInt(offset + 4));
        entity.setProfileImageUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPinyin(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSummary(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLastTime(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setTargetReadAt(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setReadAt(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setActive(cursor.getShort(offset + 12) != 0);
        entity.setCollapsed(cursor.getShort(offset + 13) != 0);
        entity.setStatus(cursor.getInt(offset + 14));
     }

    /**
     * Copies the SQLite row id into the entity's id after an insert and returns it as the key.
     * Because _id is an INTEGER PRIMARY KEY, the row id is the id value itself.
     */
    @Override
    protected final Long updateKeyAfterInsert(Talk entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Talk entity) {
        // A null entity yields a null key instead of an exception; otherwise the primitive id is
        // boxed.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Calling this always throws, so code using this DAO cannot ask whether a Talk has a key; the
     * id is a primitive long and always holds a value.
     */
    @Override
    public boolean hasKey(Talk entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Returning true lets greenDAO update stored Talk rows, not only insert and delete them.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
