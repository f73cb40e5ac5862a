/*
 * Stores one Account row per uid in a per-user database and reads it back. saveAccount removes
 * every row with the model's uid, then inserts a copy whose masked id card, real name and
 * telephone strings have been turned into byte arrays by CryptoHelper.decodeToBytes. getAccount
 * reverses that with encodeToString. The nested OpenHelper passes schema version changes to the
 * outer class, which logs the user out, drops every table and recreates them.
 */
package com.sollenex.fund.commonlib.db.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.logging.core.Logger;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.fund.commonlib.db.DaoHelperBase;
import com.sollenex.fund.commonlib.db.DaoMaster;
import com.sollenex.fund.commonlib.db.user.UserDBHelper;
import com.sollenex.fund.commonlib.manager.CryptoHelper;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.Account;
import com.sollenex.methodProvider.AppService;

import java.util.List;

public class AccountDaoHelper extends DaoHelperBase {
    /**
     * Set by the constructor, and stays null when the Fund plugin is not registered; the upgrade
     * and downgrade callbacks use it to recreate tables.
     */
    OpenHelper mOpenHelper;
    public static AccountDaoHelper getInstance(){
        return  (AccountDaoHelper)UserDBHelper.getInstance().getDaoHelper(AccountDaoHelper.class);
    }

    public AccountDaoHelper() {
        if (mOpenHelper == null) {
            // The application context comes from the plugin registered under "Fund"; without it no
            // open helper is created and only an error is logged.
            AppService appService =(AppService) RouterFacade.INSTANCE.getPlugin("Fund");
            if (appService != null) {
                mOpenHelper = new OpenHelper(appService.getAppContext(), getDBName(), null);
            } else {
                LogManager.instance.error("cannot get appContext, should register TempAppMethodProviderImpl first!");
            }
        }
    }

    private String getDBName() {
        // The file name is the logged-in uid plus ".db", e.g. uid 1001 gives 1001.db, so each user
        // gets a separate database file.
        return LoginManager.getInstance().getUid() + ".db";
    }

    AccountDao getAccountDao() {
        return getDaoSession().getAccountDao();
    }

    @Override
    protected void createTable(SQLiteDatabase db) {
        AccountDao.createTable(db, true);
    }

    @Override
    public void deleteTable(SQLiteDatabase db) {
        AccountDao.dropTable(db, true);
    }

    /**
     * 保存用户信息
     */
    public void saveAccount(Account model) {
        // Clearing rows first keeps at most one row per uid; an empty uid skips the delete, so
        // repeated saves then add rows.
        deleteAccount(model.getUid());
        // The field rewrites in encryptAccount are applied to the object returned by clone()
        // rather than to model.
        Account account = (Account) model.clone();
        getAccountDao().insert(encryptAccount(account));
    }

    public void deleteAccount(String uid) {
        // A null or empty uid returns without touching the table.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        List<Account> accountList = getAccountDao()
                .queryBuilder()
                .where(AccountDao.Properties.Uid.eq(uid))
                .list();
        if (accountList != null && accountList.size() > 0) {
            for (Account a : accountList) {
                getAccountDao().delete(a);
            }
        }
    }

    public Account getAccount(String uid) {
        List<Account> accountList = getAccountDao()
                .queryBuilder()
                .where(AccountDao.Properties.Uid.eq(uid))
                .list();
        if (accountList != null && accountList.size() > 0) {
            // Only the first matching row is returned, after its byte fields are turned back into
            // strings; no match gives null.
            Account account = accountList.get(0);
            return decryptAccount(account);
        } else {
            return null;
        }

    }


    private Account encryptAccount(Account account) {
        // Each non-empty string is stored as bytes in its _save field and replaced by "", so the
        // text column holds an empty string; null or empty values are left as they are.
        if (!TextUtils.isEmpty(account.getMask_idcard())) {
            account.setMask_idcard_save(CryptoHelper.getInstance().decodeToBytes(account.getMask_idcard()));
            account.setMask_idcard("");
        }

        if (!TextUtils.isEmpty(account.getMask_realname())) {
            account.setMask_realname_save(CryptoHelper.getInstance().decodeToBytes(account.getMask_realname()));
            account.setMask_realname("");
        }

        if (!TextUtils.isEmpty(account.getMask_telephone())) {
            account.setMask_telephone_save(CryptoHelper.getInstance().decodeToBytes(account.getMask_telephone()));
            account.setMask_telephone("");
        }
        return account;

    }

    private Account decryptAccount(Account account) {

        // Only non-null byte fields are converted back; the _save field is then nulled so the
        // returned object carries the string form only.
        if (account.getMask_idcard_save() != null) {
            account.setMask_idcard(CryptoHelper.getInstance().encodeToString(account.getMask_idcard_save()));
            account.setMask_idcard_save(null);
        }

        if (account.getMask_realname_save() != null) {
            account.setMask_realname(CryptoHelper.getInstance().encodeToString(account.getMask_realname_save()));
            account.setMask_realname_save(null);
        }

        if (account.getMask_telephone_save() != null) {
            account.setMask_telephone(CryptoHelper.getInstance().encodeToString(account.getMask_telephone_save()));
            account.setMask_telephone_save(null);
        }
        return account;
    }

    /**
     * Forwards version changes to the outer helper's private methods; table creation is left to
     * DaoMaster.OpenHelper.
     */
    private class OpenHelper extends DaoMaster.OpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            AccountDaoHelper.this.onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            AccountDaoHelper.this.onDownGrade(db, oldVersion, newVersion);
        }
    }

    private void onDownGrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade logs the user out and discards all stored data by dropping every table,
        // then recreates the schema on the same db.
        LoginManager.getInstance().logout();
        DaoMaster.dropAllTables(db, true);
        mOpenHelper.onCreate(db);
    }

    private void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades do not migrate data: whatever oldVersion and newVersion are, the user is logged
        // out, every table is dropped and onCreate rebuilds empty tables.
        LoginManager.getInstance().logout();
        Logger.log("db_zhangsan", "upgrade db");
        DaoMaster.dropAllTables(db, true);
        mOpenHelper.onCreate(db);
    }
}
