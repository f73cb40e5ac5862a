/*
 * Stores a user's tokens encrypted and hands them back decrypted, keyed by uid. Writing replaces
 * the uid's row with a new one built from the caller's User, and reading copies the stored row
 * into a new User. Callers therefore hold plain tokens only in their own objects, and the table
 * holds only ciphertext.
 */
package com.sollenex.fund.commonlib.db.user;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sollenex.fund.commonlib.db.DaoHelperBase;
import com.sollenex.fund.commonlib.manager.CryptoHelper;
import com.sollenex.fund.commonlib.model.User;

import java.util.List;

/**
 * Keeps one User row per uid. The access and refresh tokens are stored encrypted.
 */
public class UserDaoHelper extends DaoHelperBase {
    public static UserDaoHelper getInstance() {
        return (UserDaoHelper) UserDBHelper.getInstance().getDaoHelper(UserDaoHelper.class);
    }

    UserDao getUserDao() {
        return getDaoSession().getUserDao();
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        UserDao.createTable(db, true);
    }

    @Override
    public void deleteTable(SQLiteDatabase db) {
        UserDao.dropTable(db, true);
    }

    public void saveUser(User user) {
        if (!TextUtils.isEmpty(user.getUid())) {
            // This delete runs in SQL and leaves cached entities in place; it only runs for a
            // non-empty uid, so a user with no uid is inserted without replacing anything.
            getUserDao().queryBuilder().where(UserDao.Properties.Uid.eq(user.getUid())).buildDelete().executeDeleteWithoutDetachingEntities();
        }
        // A new object is inserted, so the caller's User keeps its plain tokens and gets no id
        // from this insert.
        User row = new User();
        row.setUid(user.getUid());
        row.setAccessToken(CryptoHelper.getInstance().encrypt(user.getAccessToken()));
        row.setRefreshToken(CryptoHelper.getInstance().encrypt(user.getRefreshToken()));
        getUserDao().insert(row);
    }

    public User getUser(String uid) {
        List<User> users = getUserDao().queryBuilder().where(UserDao.Properties.Uid.eq(uid)).list();
        if (users == null || users.isEmpty()) {
            return null;
        }
        // When several rows share the uid, the first one returned is used; the copy keeps
        // decrypted tokens out of any cached row object.
        User row = users.get(0);
        User user = new User();
        user.setId(row.getId());
        user.setUid(row.getUid());
        user.setAccessToken(CryptoHelper.getInstance().decrypt(row.getAccessToken()));
        user.setRefreshToken(CryptoHelper.getInstance().decrypt(row.getRefreshToken()));
        return user;
    }
}
