package com.sollenex.fund.commonlib.db;

import android.database.sqlite.SQLiteDatabase;

import com.sollenex.fund.commonlib.db.user.UserDBHelper;

/**
 * Base of the table helpers of the per-user database. UserDBHelper makes each helper once per
 * database and has it create its table; the helper reaches its DAO through the shared session.
 */
public abstract class DaoHelperBase {

    protected DaoSession getDaoSession() {
        return UserDBHelper.getInstance().getDaoSession();
    }

    protected abstract void createTable(SQLiteDatabase db);

    /** Creates the helper's table if the database lacks it; called once per database. */
    public final void ensureTable(SQLiteDatabase db) {
        createTable(db);
    }

    public abstract void deleteTable(SQLiteDatabase db);
}
