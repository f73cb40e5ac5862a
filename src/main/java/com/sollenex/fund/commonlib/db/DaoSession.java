/*
 * Builds the session of the per-user database that DaoMaster hands to UserDBHelper: one DAO each
 * for the user, account, bank card and lock-data tables, all sharing the database given to the
 * base session. Each DAO gets its own copy of the config that DaoMaster prepared, with the
 * identity scope chosen by the caller. Each DAO is registered against its entity class, so the
 * generic session calls find the right DAO from the entity passed in. The table helpers reach
 * these DAOs through the getters.
 */
package com.sollenex.fund.commonlib.db;

import android.database.sqlite.SQLiteDatabase;

import com.sollenex.fund.commonlib.db.account.AccountDao;
import com.sollenex.fund.commonlib.db.bankcard.BankCardDao;
import com.sollenex.fund.commonlib.db.lock.LockDataDao;
import com.sollenex.fund.commonlib.db.user.UserDao;
import com.sollenex.fund.commonlib.model.Account;
import com.sollenex.fund.commonlib.model.LockData;
import com.sollenex.fund.commonlib.model.User;
import com.sollenex.fund.commonlib.model.bankcard.BankCard;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Session of the per-user database: one DAO per table of DaoMaster.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;
    private final DaoConfig accountDaoConfig;
    private final DaoConfig bankCardDaoConfig;
    private final DaoConfig lockDataDaoConfig;

    private final UserDao userDao;
    private final AccountDao accountDao;
    private final BankCardDao bankCardDao;
    private final LockDataDao lockDataDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned before its identity scope is set, so the entity cache lives in this
        // session's copy and not in the map shared by every session that DaoMaster opens.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);
        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);
        bankCardDaoConfig = daoConfigMap.get(BankCardDao.class).clone();
        bankCardDaoConfig.initIdentityScope(type);
        lockDataDaoConfig = daoConfigMap.get(LockDataDao.class).clone();
        lockDataDaoConfig.initIdentityScope(type);

        userDao = new UserDao(userDaoConfig, this);
        accountDao = new AccountDao(accountDaoConfig, this);
        bankCardDao = new BankCardDao(bankCardDaoConfig, this);
        lockDataDao = new LockDataDao(lockDataDaoConfig, this);

        // Registration maps the entity class to its DAO; an entity whose class is not registered
        // here has no DAO in this session.
        registerDao(User.class, userDao);
        registerDao(Account.class, accountDao);
        registerDao(BankCard.class, bankCardDao);
        registerDao(LockData.class, lockDataDao);
    }

    /**
     * Empties the entity cache of each of the four DAOs, so later reads build fresh objects from
     * the rows; the rows themselves are not touched.
     */
    public void clear() {
        userDaoConfig.getIdentityScope().clear();
        accountDaoConfig.getIdentityScope().clear();
        bankCardDaoConfig.getIdentityScope().clear();
        lockDataDaoConfig.getIdentityScope().clear();
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    public BankCardDao getBankCardDao() {
        return bankCardDao;
    }

    public LockDataDao getLockDataDao() {
        return lockDataDao;
    }
}
