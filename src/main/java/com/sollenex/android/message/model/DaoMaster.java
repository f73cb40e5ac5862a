/*
 * Sets up greenDAO at schema version 1 for the Talk, IMGroup and Message tables. The static
 * helpers create or drop all three tables together. OpenHelper creates them when the database file
 * is first created, and DevOpenHelper handles any version change by dropping and recreating them.
 * A DaoMaster registers the three DAO classes, so each session it makes builds its DAOs from those
 * configs.
 */
package com.sollenex.android.message.model;

import android.content.Context;

import com.sollenex.android.community.model.IMGroupDao;
import com.sollenex.android.community.model.TalkDao;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to every open helper and to AbstractDaoMaster. Raising it makes Android call
     * onUpgrade on databases that were created with a lower value.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        TalkDao.createTable(db, ifNotExists);
        IMGroupDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        TalkDao.dropTable(db, ifExists);
        IMGroupDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false, because the tables cannot exist yet in a newly created database.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every stored row in the three tables is lost on any version change. Dropping with
            // ifExists avoids a failure when a table is already absent, and onCreate then rebuilds
            // all three.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file with this name, running onCreate or onUpgrade as
        // needed, before the master and session are built.
        Database db = new DevOpenHelper(context,name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database so that it goes through the same registration path as the
        // Database constructor.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(TalkDao.class);
        registerDaoClass(IMGroupDao.class);
        registerDaoClass(MessageDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Default sessions use the Session identity scope, so loading the same key twice within
        // one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
