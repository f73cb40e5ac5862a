package com.sollenex.fund.commonlib.db.lock;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sollenex.fund.commonlib.db.DaoHelperBase;
import com.sollenex.fund.commonlib.db.user.UserDBHelper;
import com.sollenex.fund.commonlib.model.LockData;

import java.util.List;

/**
 * Keeps the pattern lock of each uid: one LockData row per uid.
 */
public class LockDaoHelper extends DaoHelperBase {
    public static LockDaoHelper getInstance() {
        return (LockDaoHelper) UserDBHelper.getInstance().getDaoHelper(LockDaoHelper.class);
    }

    LockDataDao getLockDataDao() {
        return getDaoSession().getLockDataDao();
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        LockDataDao.createTable(db, true);
    }

    @Override
    public void deleteTable(SQLiteDatabase db) {
        LockDataDao.dropTable(db, true);
    }

    /**
     * Replaces the uid's row: a row already read (with an id) is updated in place, a new one
     * replaces any row of its uid.
     */
    public void saveLockData(LockData data) {
        if (data.getId() != null) {
            getLockDataDao().update(data);
            return;
        }
        deleteLock(data.getUid());
        getLockDataDao().insert(data);
    }

    public void deleteLock(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        List<LockData> list = getLockDataDao().queryBuilder().where(LockDataDao.Properties.Uid.eq(uid)).list();
        for (LockData d : list) {
            getLockDataDao().delete(d);
        }
    }

    public LockData getLockData(String uid) {
        List<LockData> list = getLockDataDao().queryBuilder().where(LockDataDao.Properties.Uid.eq(uid)).list();
        return list.isEmpty() ? null : list.get(0);
    }
}
