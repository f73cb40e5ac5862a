/*
 * Decides whether an unlock page must be shown, and opens it, through one shared instance. Callers
 * record a pause time. updateNeedCheckLock compares the elapsed time with lockTimeout and raises
 * needCheckLock. checkLock then either opens one of three lock pages via RouteManager or answers
 * the callback with 2 at once. For a logged-in user the timeout is also stored in UserSettings
 * under the uid. Once raised, needCheckLock stays true until setNeedCheckLock changes it.
 */
package com.sollenex.fund.commonlib.manager.lock.lock;

import android.os.Bundle;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.config.AppConfig;
import com.sollenex.fund.commonlib.db.account.AccountDaoHelper;
import com.sollenex.fund.commonlib.db.lock.LockDaoHelper;
import com.sollenex.fund.commonlib.fundwindow.ActivityHandler;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.LoginManager;
import com.sollenex.fund.commonlib.model.LockData;
import com.sollenex.fund.commonlib.prefs.UserSettings;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;

public class LockManager {
    private static LockManager instance = new LockManager();

    /**
     * -1 means no pause has been recorded, which makes updateNeedCheckLock skip the time
     * comparison.
     */
    private long lastPauseTime = -1;
    /**
     * Milliseconds: 3 × 60 × 60 × 1000 = 10,800,000, which fits in int arithmetic before widening
     * to long.
     */
    private long lockTimeout = 3 * 60 * 60 * 1000;//3小时
    private boolean needCheckLock = false;

    public long getLockTimeout() {
        if (LoginManager.getInstance().isLoggedIn()) {
            // Replaces the cached field with the stored per-user value, so a saved setting wins
            // over one set while logged out. updateNeedCheckLock reads the field directly and only
            // sees this after a getter call.
            lockTimeout = UserSettings.getInstance().getOnlineTime(LoginManager.getInstance().getUid());
        }
        return lockTimeout;
    }

    public void setLockTimeout(long lockTimeout) {
        // Persisted only when logged in; otherwise the new value lives in memory until a logged-in
        // getLockTimeout overwrites it.
        if (LoginManager.getInstance().isLoggedIn()) {
            UserSettings.getInstance().setOnlineTime(LoginManager.getInstance().getUid(), lockTimeout);
        }
        this.lockTimeout = lockTimeout;
    }

    public void setLastPauseTime(long lastPauseTime) {
        this.lastPauseTime = lastPauseTime;
    }

    public boolean isNeedCheckLock() {
        return needCheckLock;
    }

    public void setNeedCheckLock(boolean needCheckLock) {
        this.needCheckLock = needCheckLock;
    }

    public static LockManager getInstance() {
        return instance;
    }

    public boolean updateNeedCheckLock() {
        // Example: paused at 1,000,000 with the default timeout, a call at 11,800,001 sets the
        // flag; at exactly 11,800,000 it does not, since the test is strictly greater.
        if (lastPauseTime != -1) {
            if ((System.currentTimeMillis() - lastPauseTime) > lockTimeout) {
                needCheckLock = true;
            }
        }
        return needCheckLock;
    }

    public void checkLock(final LockCallback callback) {
        Logger.log("lock_lg", "needCheckLock = " + needCheckLock);
        // Both must hold; with the lock disabled in AppConfig, no opened trade account or no
        // pending check, the callback gets 2 and no page opens. A null callback is allowed.
        if (isTradeAccountOpened() && needCheckLock) {
            showLockPage(callback);
        } else {
            if (callback != null) {
                callback.onResult(2);
            }
        }
    }

    /**
     * @return 是否有登陆，并开户
     */
    public boolean isTradeAccountOpened() {
        if(AppConfig.getInstance().isLockDisabled()) {
            return false;
        }
        Logger.log("lock_lg", "login? " + LoginManager.getInstance().isLoggedIn());
        Logger.log("lock_lg", "account? " + (AccountDaoHelper.getInstance().getAccount(LoginManager.getInstance().getUid()) != null));
        if (LoginManager.getInstance().isLoggedIn() && AccountDaoHelper.getInstance().getAccount(LoginManager.getInstance().getUid()) != null) {
            Logger.log("lock_lg", "openTrade? " + AccountDaoHelper.getInstance().getAccount(LoginManager.getInstance().getUid()).getOpenTrade());
            return AccountDaoHelper.getInstance().getAccount(LoginManager.getInstance().getUid()).getOpenTrade();
        } else {
            return false;
        }
    }

    private void showLockPage(final LockCallback callback) {

        WindowController controller = ActivityHandler.getInstance().getHostActivity().getWindowController();

        Bundle bundle = new Bundle();
        bundle.putInt("key_type", 2);

        FunctionPage.ResultListener resultListener = new FunctionPage.ResultListener() {
            @Override
            public void onResult(Bundle bundle) {
                // A null bundle or result 2 maps to 2. A bundle without a "result" key reads as 0
                // from Bundle.getInt and reports 0. Any other value, such as 3, triggers no
                // callback.
                if (bundle != null && bundle.getInt("result") != 2) {
                    if (bundle.getInt("result") == 0) {
                        if (callback != null) {
                            callback.onResult(0);
                        }
                    } else if (bundle.getInt("result") == 1) {
                        if (callback != null) {
                            callback.onResult(1);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(2);
                    }
                }
            }
        };
        // Checked in order: page 66, then the set-lock page 32, else page 174; isFingerprintLockOn
        // returns false, so the first branch is not taken.
        if (isFingerprintLockOn()) {
            // 指纹锁页面
            if (controller.hasPage(66)) {
                // If that page is already open, this returns without opening another or calling
                // the callback.
                return;
            }
            RouteManager.getInstance().openPageById(controller, 66, bundle, resultListener, false);
        } else if (isLockEnabled()) {
            // 已设置的锁页面
            if (controller.hasPage(32)) {
                return;
            }
            RouteManager.getInstance().openPageById(controller, 32, bundle, resultListener, false);
        } else {
            // 未设置锁时的页面
            if (controller.hasPage(174)) {
                return;
            }
            RouteManager.getInstance().openPageById(controller, 174, bundle, resultListener, false);
        }
    }

    public interface LockCallback {
        /**
         * 提供锁的结果
         *
         * @param result 0、1为锁页面返回的结果，2无需解锁
         */
        void onResult(int result);
    }


    /**
     * Writes UserSettings.setFingerprintLock; isLockEnabled reads LockData instead, and
     * isFingerprintLockOn does not read this setting.
     */
    public void setLockEnabled(boolean enabled) {
        UserSettings.getInstance().setFingerprintLock(enabled);
    }

    public boolean isLockEnabled() {
        LockData lockData = LockDaoHelper.getInstance().getLockData(LoginManager.getInstance().getUid());
        // True only when the current uid has a LockData record that is open and has a non-null
        // password.
        return lockData != null && lockData.getOpen() && lockData.getLockpassword() != null;
    }

    public boolean isFingerprintLockOn() {
        return false;
    }
}
