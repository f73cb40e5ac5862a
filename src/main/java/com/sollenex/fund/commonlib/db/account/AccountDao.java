/*
 * Maps Account objects to rows of the ACCOUNT table in SQLite through greenDAO. The Properties
 * ordinals, the column order in createTable, the 1-based bind indexes in bindValues and the cursor
 * offsets in readEntity all follow one fixed order, so adding or moving a column means changing
 * all four together. Writes go through bindValues, and reads go through readKey and the two
 * readEntity methods. After an insert, updateKeyAfterInsert copies the new row id back into the
 * entity. Booleans are stored as INTEGER 1 or 0 and byte arrays as BLOB, and a null field of any
 * type is stored as NULL.
 */
package com.sollenex.fund.commonlib.db.account;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.sollenex.fund.commonlib.db.DaoSession;
import com.sollenex.fund.commonlib.model.Account;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ACCOUNT".
*/
public class AccountDao extends AbstractDao<Account, Long> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column's position and the cursor offset used when reading; the
         * fourth marks the primary key. CreatedAt sits at 0, ahead of the key, so the key lives at
         * position 1 rather than 0.
         */
        public final static Property CreatedAt = new Property(0, String.class, "createdAt", false, "CREATED_AT");
        /**
         * The key column is named _id, the name Android cursor adapters look for, and INTEGER
         * PRIMARY KEY makes it the SQLite rowid.
         */
        public final static Property Id = new Property(1, Long.class, "id", true, "_id");
        public final static Property CreatedIp = new Property(2, String.class, "createdIp", false, "CREATED_IP");
        public final static Property Idcard = new Property(3, String.class, "idcard", false, "IDCARD");
        public final static Property OpenTrade = new Property(4, Boolean.class, "openTrade", false, "OPEN_TRADE");
        public final static Property SetTradePwd = new Property(5, Boolean.class, "setTradePwd", false, "SET_TRADE_PWD");
        public final static Property Password = new Property(6, String.class, "password", false, "PASSWORD");
        public final static Property Realname = new Property(7, String.class, "realname", false, "REALNAME");
        public final static Property Risk = new Property(8, String.class, "risk", false, "RISK");
        public final static Property Snow = new Property(9, String.class, "snow", false, "SNOW");
        public final static Property Telephone = new Property(10, String.class, "telephone", false, "TELEPHONE");
        public final static Property TradeAccountNo = new Property(11, String.class, "tradeAccountNo", false, "TRADE_ACCOUNT_NO");
        public final static Property TradePassword = new Property(12, String.class, "tradePassword", false, "TRADE_PASSWORD");
        public final static Property Uid = new Property(13, String.class, "uid", false, "UID");
        public final static Property UpdatedAt = new Property(14, String.class, "updatedAt", false, "UPDATED_AT");
        public final static Property Mask_idcard = new Property(15, String.class, "mask_idcard", false, "MASK_IDCARD");
        public final static Property Mask_realname = new Property(16, String.class, "mask_realname", false, "MASK_REALNAME");
        public final static Property Mask_telephone = new Property(17, String.class, "mask_telephone", false, "MASK_TELEPHONE");
        public final static Property SetPwd = new Property(18, Boolean.class, "setPwd", false, "SET_PWD");
        public final static Property Risk_status = new Property(19, Boolean.class, "risk_status", false, "RISK_STATUS");
        /**
         * The three *_save columns hold raw bytes as BLOB, written with bindBlob and read back
         * with getBlob, unlike the TEXT mask columns at 15 to 17.
         */
        public final static Property Mask_idcard_save = new Property(20, byte[].class, "mask_idcard_save", false, "MASK_IDCARD_SAVE");
        public final static Property Mask_telephone_save = new Property(21, byte[].class, "mask_telephone_save", false, "MASK_TELEPHONE_SAVE");
        public final static Property Mask_realname_save = new Property(22, byte[].class, "mask_realname_save", false, "MASK_REALNAME_SAVE");
    }


    public AccountDao(DaoConfig config) {
        super(config);
    }
    
    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, a second call leaves an existing table alone; with false, as
        // DaoMaster's onCreate passes, an existing ACCOUNT table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row. The Boolean fields get
        // INTEGER columns and the byte arrays BLOB columns.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" +
                "\"CREATED_AT\" TEXT," + // 0: createdAt
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 1: id
                "\"CREATED_IP\" TEXT," + // 2: createdIp
                "\"IDCARD\" TEXT," + // 3: idcard
                "\"OPEN_TRADE\" INTEGER," + // 4: openTrade
                "\"SET_TRADE_PWD\" INTEGER," + // 5: setTradePwd
                "\"PASSWORD\" TEXT," + // 6: password
                "\"REALNAME\" TEXT," + // 7: realname
                "\"RISK\" TEXT," + // 8: risk
                "\"SNOW\" TEXT," + // 9: snow
                "\"TELEPHONE\" TEXT," + // 10: telephone
                "\"TRADE_ACCOUNT_NO\" TEXT," + // 11: tradeAccountNo
                "\"TRADE_PASSWORD\" TEXT," + // 12: tradePassword
                "\"UID\" TEXT," + // 13: uid
                "\"UPDATED_AT\" TEXT," + // 14: updatedAt
                "\"MASK_IDCARD\" TEXT," + // 15: mask_idcard
                "\"MASK_REALNAME\" TEXT," + // 16: mask_realname
                "\"MASK_TELEPHONE\" TEXT," + // 17: mask_telephone
                "\"SET_PWD\" INTEGER," + // 18: setPwd
                "\"RISK_STATUS\" INTEGER," + // 19: risk_status
                "\"MASK_IDCARD_SAVE\" BLOB," + // 20: mask_idcard_save
                "\"MASK_TELEPHONE_SAVE\" BLOB," + // 21: mask_telephone_save
                "\"MASK_REALNAME_SAVE\" BLOB);"); // 22: mask_realname_save
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw; DevOpenHelper passes true, so
        // an upgrade still succeeds when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Account entity) {
        // The statement is reused across entities, and the null fields below are skipped rather
        // than bound. Clearing first turns every unbound parameter into NULL instead of leaving
        // the value from the previous entity.
        stmt.clearBindings();
 
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Each bind index is the property ordinal plus one, because SQLite parameters start at
            // 1: createdAt (ordinal 0) binds at 1, and mask_realname_save (ordinal 22) binds at
            // 23.
            stmt.bindString(1, createdAt);
        }
 
        Long id = entity.getId();
        // A null id leaves parameter 2 NULL, so on insert SQLite picks the next rowid, which
        // updateKeyAfterInsert then copies into the entity.
        if (id != null) {
            stmt.bindLong(2, id);
        }
 
        String createdIp = entity.getCreatedIp();
        if (createdIp != null) {
            stmt.bindString(3, createdIp);
        }
 
        String idcard = entity.getIdcard();
        if (idcard != null) {
            stmt.bindString(4, idcard);
        }
 
        Boolean openTrade = entity.getOpenTrade();
        if (openTrade != null) {
            // True binds 1 and false binds 0. A null Boolean stays NULL, so each of these columns
            // has three states.
            stmt.bindLong(5, openTrade ? 1L: 0L);
        }
 
        Boolean setTradePwd = entity.getSetTradePwd();
        if (setTradePwd != null) {
            stmt.bindLong(6, setTradePwd ? 1L: 0L);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(7, password);
        }
 
        String realname = entity.getRealname();
        if (realname != null) {
            stmt.bindString(8, realname);
        }
 
        String risk = entity.getRisk();
        if (risk != null) {
            stmt.bindString(9, risk);
        }
 
        String snow = entity.getSnow();
        if (snow != null) {
            stmt.bindString(10, snow);
        }
 
        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(11, telephone);
        }
 
        String tradeAccountNo = entity.getTradeAccountNo();
        if (tradeAccountNo != null) {
            stmt.bindString(12, tradeAccountNo);
        }
 
        String tradePassword = entity.getTradePassword();
        if (tradePassword != null) {
            stmt.bindString(13, tradePassword);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(14, uid);
        }
 
        String updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindString(15, updatedAt);
        }
 
        String mask_idcard = entity.getMask_idcard();
        if (mask_idcard != null) {
            stmt.bindString(16, mask_idcard);
        }
 
        String mask_realname = entity.getMask_realname();
        if (mask_realname != null) {
            stmt.bindString(17, mask_realname);
        }
 
        String mask_telephone = entity.getMask_telephone();
        if (mask_telephone != null) {
            stmt.bindString(18, mask_telephone);
        }
 
        Boolean setPwd = entity.getSetPwd();
        if (setPwd != null) {
            stmt.bindLong(19, setPwd ? 1L: 0L);
        }
 
        Boolean risk_status = entity.getRisk_status();
        if (risk_status != null) {
            stmt.bindLong(20, risk_status ? 1L: 0L);
        }
 
        byte[] mask_idcard_save = entity.getMask_idcard_save();
        if (mask_idcard_save != null) {
            stmt.bindBlob(21, mask_idcard_save);
        }
 
        byte[] mask_telephone_save = entity.getMask_telephone_save();
        if (mask_telephone_save != null) {
            stmt.bindBlob(22, mask_telephone_save);
        }
 
        byte[] mask_realname_save = entity.getMask_realname_save();
        if (mask_realname_save != null) {
            stmt.bindBlob(23, mask_realname_save);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor, which is nonzero when
        // they follow another table's columns. The key is the second column, so with offset 0 it
        // is read from index 1, and a NULL id returns null.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // Arguments follow the Account constructor's parameter order, which must match the column
        // order. Each column is tested with isNull first, because getLong and getShort cannot
        // return null. A Boolean column reads true for any nonzero value, so with offset 0, a
        // stored 2 at column 4 gives openTrade true and a stored 0 gives false.
        Account entity = new Account(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // createdAt
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // createdIp
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // idcard
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // openTrade
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // setTradePwd
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // password
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // realname
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // risk
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // snow
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // telephone
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // tradeAccountNo
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // tradePassword
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // uid
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // updatedAt
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // mask_idcard
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // mask_realname
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // mask_telephone
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // setPwd
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // risk_status
            cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20), // mask_idcard_save
            cursor.isNull(offset + 21) ? null : cursor.getBlob(offset + 21), // mask_telephone_save
            cursor.isNull(offset + 22) ? null : cursor.getBlob(offset + 22) // mask_realname_save
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        // Fills an existing entity in place from the same column positions, overwriting every
        // field including the id. A NULL column sets the field to null, whereas the other
        // readEntity builds a new object.
        entity.setCreatedAt(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCreatedIp(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIdcard(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // getShort(...) != 0 maps both a stored 1 and a stored 2 to true; only 0 gives false.
        entity.setOpenTrade(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setSetTradePwd(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setPassword(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRealname(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRisk(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSnow(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTelephone(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTradeAccountNo(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTradePassword(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUid(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUpdatedAt(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setMask_idcard(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMask_realname(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMask_telephone(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSetPwd(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        entity.setRisk_status(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setMask_idcard_save(cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20));
        entity.setMask_telephone_save(cursor.isNull(offset + 21) ? null : cursor.getBlob(offset + 21));
        entity.setMask_realname_save(cursor.isNull(offset + 22) ? null : cursor.getBlob(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Account entity, long rowId) {
        // rowId is the value SQLite returned for the insert. With INTEGER PRIMARY KEY it equals
        // _id, so the first insert into an empty table gives 1 and the entity's id becomes 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Account entity) {
        // A null entity yields null instead of throwing, and an entity whose id was never set also
        // yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True fits Account having a setter for every field; updateKeyAfterInsert and the in-place
        // readEntity both depend on those setters.
        return true;
    }
    

}
