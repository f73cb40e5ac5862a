/*
 * Maps IMGroup entities to rows of the IMGROUP SQLite table and back, keyed by the long id.
 * Properties, createTable, both bindValues methods and both readEntity methods share one column
 * order, so bind index n+1 and cursor column offset+n refer to the same column n. A column that is
 * added or moved must be changed in every one of them. Nullable strings, the date and the master
 * User are stored as NULL when absent, while primitive fields always get a value. The master User
 * is stored as a string made by a shared UserConverter.
 */
package com.sollenex.android.community.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.sollenex.android.converter.UserConverter;

import com.sollenex.android.message.model.DaoSession;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "IMGROUP".
*/
public class IMGroupDao extends AbstractDao<IMGroup, Long> {

	/**
	 * The same name also appears as a quoted literal inside createTable and dropTable, so renaming
	 * the table means changing those strings too.
	 */
	public static final String TABLENAME = "IMGROUP";

    /**
     * Properties of entity IMGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
	public static class Properties {
		/**
		 * Each Property holds the ordinal, Java type, field name, a primary-key flag and the
		 * column name. The ordinal equals the cursor column index used in readEntity, and Id is
		 * the only key, stored in _id.
		 */
		public final static Property Id = new Property(0, long.class, "id", true, "_id");
		public final static Property Name = new Property(1, String.class, "name", false, "NAME");
		public final static Property PinyinHeaders = new Property(2, String.class, "pinyinHeaders", false, "PINYIN_HEADERS");
		public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
		public final static Property ProfileImageUrl = new Property(4, String.class, "profileImageUrl", false, "PROFILE_IMAGE_URL");
		public final static Property Count = new Property(5, int.class, "count", false, "COUNT");
		public final static Property MasterId = new Property(6, long.class, "masterId", false, "MASTER_ID");
		public final static Property Star = new Property(7, int.class, "star", false, "STAR");
		public final static Property Pub = new Property(8, boolean.class, "pub", false, "PUB");
		public final static Property Truncated = new Property(9, boolean.class, "truncated", false, "TRUNCATED");
		public final static Property Joined = new Property(10, boolean.class, "joined", false, "JOINED");
		public final static Property EmptyName = new Property(11, boolean.class, "emptyName", false, "EMPTY_NAME");
		public final static Property LimitCount = new Property(12, int.class, "limitCount", false, "LIMIT_COUNT");
		public final static Property AllowInviteUser = new Property(13, boolean.class, "allowInviteUser", false, "ALLOW_INVITE_USER");
		public final static Property CreatedAt = new Property(14, Date.class, "createdAt", false, "CREATED_AT");
		/**
		 * MASTER holds the User as TEXT produced by masterConverter, so conditions on this
		 * property match that stored string.
		 */
		public final static Property Master = new Property(15, String.class, "master", false, "MASTER");
	};

	/**
	 * One converter instance serves every bind and read on this DAO, turning master into the
	 * MASTER column and back.
	 */
	private final UserConverter masterConverter = new UserConverter();


	/**
	 * Both constructors only pass through to AbstractDao; the second also hands over the
	 * DaoSession.
	 */
	public IMGroupDao(DaoConfig config) {
		super(config);
	}
	
	public IMGroupDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

    /** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		// With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "IMGROUP" (...), so
		// running it against an existing table does nothing; with false, SQLite reports an error
		// if the table exists.
		String constraint = ifNotExists? "IF NOT EXISTS ": "";
		// Primitive fields get NOT NULL columns because bindValues always binds them, while the
		// text columns and CREATED_AT may hold NULL; booleans are stored as INTEGER 1 or 0.
		db.execSQL("CREATE TABLE " + constraint + "\"IMGROUP\" (" + //
				"\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
				"\"NAME\" TEXT," + // 1: name
				"\"PINYIN_HEADERS\" TEXT," + // 2: pinyinHeaders
				"\"DESCRIPTION\" TEXT," + // 3: description
				"\"PROFILE_IMAGE_URL\" TEXT," + // 4: profileImageUrl
				"\"COUNT\" INTEGER NOT NULL ," + // 5: count
				"\"MASTER_ID\" INTEGER NOT NULL ," + // 6: masterId
				"\"STAR\" INTEGER NOT NULL ," + // 7: star
				"\"PUB\" INTEGER NOT NULL ," + // 8: pub
				"\"TRUNCATED\" INTEGER NOT NULL ," + // 9: truncated
				"\"JOINED\" INTEGER NOT NULL ," + // 10: joined
				"\"EMPTY_NAME\" INTEGER NOT NULL ," + // 11: emptyName
				"\"LIMIT_COUNT\" INTEGER NOT NULL ," + // 12: limitCount
				"\"ALLOW_INVITE_USER\" INTEGER NOT NULL ," + // 13: allowInviteUser
				"\"CREATED_AT\" INTEGER," + // 14: createdAt
				"\"MASTER\" TEXT);"); // 15: master
	}

    /** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		// Passing ifExists true avoids an error when the table is already gone.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMGROUP\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt, IMGroup entity) {
		// Clearing first means a null field that is skipped below ends up as NULL, instead of
		// keeping a value bound for an earlier entity on the same statement.
		stmt.clearBindings();
		// Bind indexes are 1-based, one more than the Property ordinal: id is ordinal 0 and index
		// 1, master is ordinal 15 and index 16.
		stmt.bindLong(1, entity.getId());
 
		// A null string is not bound, so the row gets NULL because of the clearBindings call
		// above.
		String name = entity.getName();
		if (name != null) {
			stmt.bindString(2, name);
		}
 
		String pinyinHeaders = entity.getPinyinHeaders();
		if (pinyinHeaders != null) {
			stmt.bindString(3, pinyinHeaders);
		}
 
		String description = entity.getDescription();
		if (description != null) {
			stmt.bindString(4, description);
		}
 
		String profileImageUrl = entity.getProfileImageUrl();
		if (profileImageUrl != null) {
			stmt.bindString(5, profileImageUrl);
		}
		stmt.bindLong(6, entity.getCount());
		stmt.bindLong(7, entity.getMasterId());
		stmt.bindLong(8, entity.getStar());
		// Each boolean becomes 1L or 0L, which readEntity turns back into a boolean with != 0.
		stmt.bindLong(9, entity.getPub() ? 1L: 0L);
		stmt.bindLong(10, entity.getTruncated() ? 1L: 0L);
		stmt.bindLong(11, entity.getJoined() ? 1L: 0L);
		stmt.bindLong(12, entity.getEmptyName() ? 1L: 0L);
		stmt.bindLong(13, entity.getLimitCount());
		// The 0 here is an int that widens to 0L, so this flag is stored the same way as the
		// others.
		stmt.bindLong(14, entity.getAllowInviteUser() ? 1l: 0);
 
		Date createdAt = entity.getCreatedAt();
		if (createdAt != null) {
			// The date is stored as epoch milliseconds from getTime; for example, a Date 1500 ms
			// after the epoch is stored as 1500.
			stmt.bindLong(15, createdAt.getTime());
		}
 
		User master = entity.getMaster();
		if (master != null) {
			// The stored text is whatever toJson12 returns, and readEntity must decode it with
			// fromJson12 on the same converter.
			stmt.bindString(16, masterConverter.toJson12(master));
		}
	}

	@Override
	protected final void bindValues(SQLiteStatement stmt, IMGroup entity) {
		stmt.clearBindings();
		stmt.bindLong(1, entity.getId());
 
		String name = entity.getName();
		if (name != null) {
			stmt.bindString(2, name);
		}
 
		String pinyinHeaders = entity.getPinyinHeaders();
		if (pinyinHeaders != null) {
			stmt.bindString(3, pinyinHeaders);
		}
 
		String description = entity.getDescription();
		if (description != null) {
			stmt.bindString(4, description);
		}
 
		String profileImageUrl = entity.getProfileImageUrl();
		if (profileImageUrl != null) {
			stmt.bindString(5, profileImageUrl);
		}
		stmt.bindLong(6, entity.getCount());
		stmt.bindLong(7, entity.getMasterId());
		stmt.bindLong(8, entity.getStar());
		stmt.bindLong(9, entity.getPub() ? 1L: 0L);
		stmt.bindLong(10, entity.getTruncated() ? 1L: 0L);
		stmt.bindLong(11, entity.getJoined() ? 1L: 0L);
		stmt.bindLong(12, entity.getEmptyName() ? 1L: 0L);
		stmt.bindLong(13, entity.getLimitCount());
		stmt.bindLong(14, entity.getAllowInviteUser() ? 1l: 0);
 
		Date createdAt = entity.getCreatedAt();
		if (createdAt != null) {
			stmt.bindLong(15, createdAt.getTime());
		}
 
		User master = entity.getMaster();
		if (master != null) {
			stmt.bindString(16, masterConverter.toJson12(master));
		}
	}

    /** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// The key is the _id column, which is the first column of the entity's run starting at
		// offset.
		return cursor.getLong(offset + 0);
	}    

    /** @inheritdoc */
	@Override
	public IMGroup readEntity(Cursor cursor, int offset) {
		// offset lets the entity's columns start partway through a wider cursor, and each field
		// reads column offset plus its ordinal; with offset 3, for example, name comes from column
		// 4. Nullable columns are checked with isNull first, so a NULL comes back as null rather
		// than 0 or an empty string.
		IMGroup entity = new IMGroup( //
			cursor.getLong(offset + 0), // id
			cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
			cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // pinyinHeaders
			cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
			cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // profileImageUrl
			cursor.getInt(offset + 5), // count
			cursor.getLong(offset + 6), // masterId
			cursor.getInt(offset + 7), // star
			cursor.getShort(offset + 8) != 0, // pub
			cursor.getShort(offset + 9) != 0, // truncated
			cursor.getShort(offset + 10) != 0, // joined
			cursor.getShort(offset + 11) != 0, // emptyName
			cursor.getInt(offset + 12), // limitCount
			cursor.getShort(offset + 13) != 0, // allowInviteUser
			cursor.isNull(offset + 14) ? null : new Date(cursor.getLong(offset + 14)), // createdAt
			cursor.isNull(offset + 15) ? null : masterConverter.fromJson12(cursor.getString(offset + 15)) // master
		);
		return entity;
	}
     
    /** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, IMGroup entity, int offset) {
		// Refills an existing entity instead of creating a new one, using the same offsets as the
		// constructing version; every field is overwritten, nulls included.
		entity.setId(cursor.getLong(offset + 0));
		entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
		entity.setPinyinHeaders(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
		entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
		entity.setProfileImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setCount(cursor.getInt(offset + 5));
		entity.setMasterId(cursor.getLong(offset + 6));
		entity.setStar(cursor.getInt(offset + 7));
		entity.setPub(cursor.getShort(offset + 8) != 0);
		entity.setTruncated(cursor.getShort(offset + 9) != 0);
		entity.setJoined(cursor.getShort(offset + 10) != 0);
		entity.setEmptyName(cursor.getShort(offset + 11) != 0);
		entity.setLimitCount(cursor.getInt(offset + 12));
		entity.setAllowInviteUser(cursor.getShort(offset + 13) != 0);
		// A NULL in CREATED_AT gives a null date; otherwise the stored milliseconds rebuild the
		// Date.
		entity.setCreatedAt(cursor.isNull(offset + 14) ? null : new Date(cursor.getLong(offset + 14)));
		// The MASTER text is decoded with fromJson12, the counterpart of the toJson12 call used
		// when binding.
		entity.setMaster(cursor.isNull(offset + 15) ? null : masterConverter.fromJson12(cursor.getString(offset + 15)));
	 }
     
    /** @inheritdoc */
	@Override
	protected final Long updateKeyAfterInsert(IMGroup entity, long rowId) {
		// After an insert the SQLite row id is copied into the entity; because _id is declared
		// INTEGER PRIMARY KEY, it is the same value as the row id.
		entity.setId(rowId);
		return rowId;
	}
	
    /** @inheritdoc */
	@Override
	public Long getKey(IMGroup entity) {
		// A null entity yields a null key rather than an exception; otherwise the primitive id is
		// boxed.
		if(entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override    
	public boolean hasKey(IMGroup entity) {
		// Every call throws UnsupportedOperationException, so callers cannot use hasKey for this
		// entity.
		throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
	}

	/** @inheritdoc */
	@Override
	protected final boolean isEntityUpdateable() {
		// Returning true allows the base class to update stored IMGroup rows from entities.
		return true;
	}
	
}
