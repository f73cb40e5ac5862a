/*
 * Ties the four table DAOs of the local SQLite schema together for greenDAO. The static helpers
 * create or drop every table, and the OpenHelper subclasses build the tables when the database
 * file is first made; DevOpenHelper also rebuilds them on any version change. A DaoMaster built on
 * an open database registers each DAO class so that newSession can hand the shared config map to a
 * DaoSession. The database must be opened through a helper first, because the constructor takes
 * the SQLiteDatabase.
 */
package com.sollenex.fund.commonlib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sollenex.fund.commonlib.db.account.AccountDao;
import com.sollenex.fund.commonlib.db.bankcard.BankCardDao;
import com.sollenex.fund.commonlib.db.lock.LockDataDao;
import com.sollenex.fund.commonlib.db.user.UserDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1006): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both SQLiteOpenHelper and AbstractDaoMaster; raising it makes Android call
     * onUpgrade for any database stored at a lower version.
     */
    public static final int SCHEMA_VERSION = 1006;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UserDao.createTable(db, ifNotExists);
        AccountDao.createTable(db, ifNotExists);
        BankCardDao.createTable(db, ifNotExists);
        LockDataDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UserDao.dropTable(db, ifExists);
        AccountDao.dropTable(db, ifExists);
        BankCardDao.dropTable(db, ifExists);
        LockDataDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because onUpgrade is left to subclasses. onCreate runs only when the database is
     * first created, so it passes false, and a table that already exists would make CREATE TABLE
     * fail.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row in all four tables is lost here; the ifExists flag keeps the drop from
            // failing on a table that the stored schema never had.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // Registration builds the per-DAO config that newSession later passes on through
        // daoConfigMap.
        registerDaoClass(UserDao.class);
        registerDaoClass(AccountDao.class);
        registerDaoClass(BankCardDao.class);
        registerDaoClass(LockDataDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope keeps one cached entity instance per key for the life of that session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
