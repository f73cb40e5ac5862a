/*
 * Maps Message entities to rows of the MESSAGE table and back for greenDAO. Properties fixes the
 * column order: a property's ordinal is its cursor offset in readEntity and one less than its bind
 * index in bindValues, and createTable lists the columns in that same order. Dates are stored as
 * longs through DateConverter, system events as strings through SystemEventConverter, and booleans
 * as 1 or 0. The two bindValues overloads bind identical values, one for greenDAO's
 * DatabaseStatement and one for a raw SQLiteStatement.
 */
package com.sollenex.android.message.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sollenex.android.base.db.converter.DateConverter;
import com.sollenex.android.base.db.converter.SystemEventConverter;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE".
 */
public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the primary-key property, flagged true, mapped to the _id column; queries name
         * columns through these Property objects.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property TaldId = new Property(1, long.class, "taldId", false, "TALD_ID");
        public final static Property Sequence = new Property(2, long.class, "sequence", false, "SEQUENCE");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property Text = new Property(5, String.class, "text", false, "TEXT");
        public final static Property Summary = new Property(6, String.class, "summary", false, "SUMMARY");
        public final static Property FromId = new Property(7, long.class, "fromId", false, "FROM_ID");
        public final static Property ToId = new Property(8, long.class, "toId", false, "TO_ID");
        public final static Property IsFromGroup = new Property(9, boolean.class, "isFromGroup", false, "IS_FROM_GROUP");
        public final static Property IsToGroup = new Property(10, boolean.class, "isToGroup", false, "IS_TO_GROUP");
        public final static Property IsGroup = new Property(11, boolean.class, "isGroup", false, "IS_GROUP");
        /**
         * CreatedAt is typed Long rather than long because its column may hold NULL.
         */
        public final static Property CreatedAt = new Property(12, Long.class, "createdAt", false, "CREATED_AT");
    	public final static Property SystemEvent = new Property(13, String.class, "systemEvent", false, "SYSTEM_EVENT");
        public final static Property EventText = new Property(14, String.class, "eventText", false, "EVENT_TEXT");
        public final static Property IsNotify = new Property(15, boolean.class, "isNotify", false, "IS_NOTIFY");
    }

    /**
     * The same converter instances serve both writing and reading, so a stored value is read back
     * through the matching pair of methods.
     */
    private final DateConverter createdAtConverter = new DateConverter();
    private final SystemEventConverter systemEventConverter = new SystemEventConverter();

    public MessageDao(DaoConfig config) {
        super(config);
    }
    
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, an existing table is kept and the statement does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NOT NULL columns back primitive fields. TEXT columns and CREATED_AT have no NOT NULL,
        // because their fields may be null.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TALD_ID\" INTEGER NOT NULL ," + // 1: taldId
                "\"SEQUENCE\" INTEGER NOT NULL ," + // 2: sequence
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"STATUS\" INTEGER NOT NULL ," + // 4: status
                "\"TEXT\" TEXT," + // 5: text
                "\"SUMMARY\" TEXT," + // 6: summary
                "\"FROM_ID\" INTEGER NOT NULL ," + // 7: fromId
                "\"TO_ID\" INTEGER NOT NULL ," + // 8: toId
                "\"IS_FROM_GROUP\" INTEGER NOT NULL ," + // 9: isFromGroup
                "\"IS_TO_GROUP\" INTEGER NOT NULL ," + // 10: isToGroup
                "\"IS_GROUP\" INTEGER NOT NULL ," + // 11: isGroup
                "\"CREATED_AT\" INTEGER," + // 12: createdAt
                "\"SYSTEM_EVENT\" TEXT," + // 13: systemEvent
                "\"EVENT_TEXT\" TEXT," + // 14: eventText
                "\"IS_NOTIFY\" INTEGER NOT NULL );"); // 15: isNotify
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists, dropping a table that is absent does nothing instead of failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Message entity) {
        // Cleared first because the statement is reused. A null nullable field skips its bind, and
        // without clearing it would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
        // Each bind index is the property ordinal plus one: index 1 is Id, ordinal 0.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTaldId());
        stmt.bindLong(3, entity.getSequence());
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getStatus());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(7, summary);
        }
        stmt.bindLong(8, entity.getFromId());
        stmt.bindLong(9, entity.getToId());
        // Booleans are written as 1L or 0L, and readEntity treats any non-zero value as true.
        stmt.bindLong(10, entity.getIsFromGroup() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsToGroup() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsGroup() ? 1L: 0L);
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Index 13 is CREATED_AT, ordinal 12; the Date is stored as the long its converter
            // returns.
            stmt.bindLong(13, createdAtConverter.convertToDatabaseValue(createdAt));
        }
 
        com.zalrino.messageplatform.data.SystemEvent systemEvent = entity.getSystemEvent();
        if (systemEvent != null) {
            stmt.bindString(14, systemEventConverter.convertToDatabaseValue(systemEvent));
        }
 
        String eventText = entity.getEventText();
        if (eventText != null) {
            stmt.bindString(15, eventText);
        }
        stmt.bindLong(16, entity.getIsNotify() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Message entity) {
        // Clearing matters here for the same reason as in the DatabaseStatement overload: skipped
        // null fields must bind as NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTaldId());
        stmt.bindLong(3, entity.getSequence());
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getStatus());
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(6, text);
        }
 
        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(7, summary);
        }
        stmt.bindLong(8, entity.getFromId());
        stmt.bindLong(9, entity.getToId());
        stmt.bindLong(10, entity.getIsFromGroup() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsToGroup() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsGroup() ? 1L: 0L);
 
        Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(13, createdAtConverter.convertToDatabaseValue(createdAt));
        }
 
        com.zalrino.messageplatform.data.SystemEvent systemEvent = entity.getSystemEvent();
        if (systemEvent != null) {
            stmt.bindString(14, systemEventConverter.convertToDatabaseValue(systemEvent));
        }
 
        String eventText = entity.getEventText();
        if (eventText != null) {
            stmt.bindString(15, eventText);
        }
        stmt.bindLong(16, entity.getIsNotify() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at offset, matching Id's ordinal 0.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the columns in constructor order. Nullable columns are checked
        // with isNull first, so NULL comes back as null instead of being run through a converter.
        Message entity = new Message(
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // taldId
            cursor.getLong(offset + 2), // sequence
            cursor.getInt(offset + 3), // type
            cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // text
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // summary
            cursor.getLong(offset + 7), // fromId
            cursor.getLong(offset + 8), // toId
            cursor.getShort(offset + 9) != 0, // isFromGroup
            cursor.getShort(offset + 10) != 0, // isToGroup
            cursor.getShort(offset + 11) != 0, // isGroup
            cursor.isNull(offset + 12) ? null : createdAtConverter.convertToEntityProperty(cursor.getLong(offset + 12)), // createdAt           
            cursor.isNull(offset + 13) ? null : systemEventConverter.convertToEntityProperty(cursor.getString(offset + 13)), // systemEvent
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // eventText
            cursor.getShort(offset + 15) != 0 // isNotify
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Overwrites every field of an existing entity, reading the same columns with the same
        // null checks as the constructor path.
        entity.setId(cursor.getLong(offset + 0));
        entity.setTaldId(cursor.getLong(offset + 1));
        entity.setSequence(cursor.getLong(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSummary(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFromId(cursor.getLong(offset + 7));
        entity.setToId(cursor.getLong(offset + 8));
        entity.setIsFromGroup(cursor.getShort(offset + 9) != 0);
        entity.setIsToGroup(cursor.getShort(offset + 10) != 0);
        entity.setIsGroup(cursor.getShort(offset + 11) != 0);
        entity.setCreatedAt(cursor.isNull(offset + 12) ? null : createdAtConverter.convertToEntityProperty(cursor.getLong(offset + 12)));
        entity.setSystemEvent(cursor.isNull(offset + 13) ? null : systemEventConverter.convertToEntityProperty(cursor.getString(offset + 13)));
        entity.setEventText(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setIsNotify(cursor.getShort(offset + 15) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Message entity, long rowId) {
        // The row id from the insert becomes the entity's id; since _id is an INTEGER PRIMARY KEY,
        // SQLite uses it as the row id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        // A null entity gives a null key; otherwise the id is returned as a Long.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    @Override
    public boolean hasKey(Message entity) {
        // This always throws, so no caller can use hasKey to check a Message.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO write loaded values back into existing Message objects, as
        // readEntity with an entity argument does.
        return true;
    }

}
