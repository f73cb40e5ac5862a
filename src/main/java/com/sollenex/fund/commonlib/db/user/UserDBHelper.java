/*
 * Opens the database of the current uid and keeps one table helper of each class for it.
 * getDaoSession opens the file lazily and getDaoHelper makes and caches helpers, creating each
 * helper's table in the open database. Every login, logout or load closes it all, so the next call
 * reopens under the uid current at that time.
 */
package com.sollenex.fund.commonlib.db.user;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.rensara.framework.AppContext;
import com.sollenex.fund.commonlib.db.DaoHelperBase;
import com.sollenex.fund.commonlib.db.DaoMaster;
import com.sollenex.fund.commonlib.db.DaoSession;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.djbasiclib.loader.AccountStateListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the database of the logged-in uid ("uid.db") and keeps one table helper of each class
 * for it. A login or logout (and a load at start) closes it, so the next use opens the database of
 * the current uid.
 */
public class UserDBHelper implements LoginManager.LoginListener, AccountStateListener {
    private static final UserDBHelper instance = new UserDBHelper();

    private DaoMaster.OpenHelper openHelper;
    private DaoSession daoSession;
    /**
     * Only valid for the database now open; close empties it, so each helper's table is ensured
     * again in the next database.
     */
    private final Map<Class<? extends DaoHelperBase>, DaoHelperBase> helpers = new HashMap<>();

    public static UserDBHelper getInstance() {
        return instance;
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            // The file is named after the uid, so uid "1001" opens "1001.db" and each account
            // keeps its own tables.
            openHelper = new DaoMaster.DevOpenHelper(AppContext.get(), LoginManager.getInstance().getUid() + ".db", null);
            daoSession = new DaoMaster(openHelper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }

    public synchronized DaoHelperBase getDaoHelper(Class<? extends DaoHelperBase> cls) {
        DaoHelperBase helper = helpers.get(cls);
        if (helper == null) {
            try {
                // Needs a no-argument constructor the class can reach; any failure here is
                // rethrown unchecked.
                helper = cls.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            SQLiteDatabase db = (SQLiteDatabase) getDaoSession().getDatabase();
            // The table is created before the helper is cached, so a helper handed out always has
            // its table in the database open at the time.
            helper.ensureTable(db);
            helpers.put(cls, helper);
        }
        return helper;
    }

    private synchronized void close() {
        // The helpers fetch the session on every call, so once the session is nulled here their
        // next call opens the database of the uid then current.
        helpers.clear();
        if (openHelper != null) {
            openHelper.close();
        }
        openHelper = null;
        daoSession = null;
    }

    @Override
    public void load(Context context) {
        close();
    }

    @Override
    public void onLogin(int flowId) {
        close();
    }

    @Override
    public void onLogout(int flowId) {
        close();
    }
}
