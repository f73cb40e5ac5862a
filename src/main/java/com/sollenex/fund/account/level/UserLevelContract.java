/*
 * Pairs a presenter whose package-private load() fetches the user level with a view that displays
 * it and supplies the Context used for cache access.
 */
package com.sollenex.fund.account.level;

import android.content.Context;

import com.sollenex.fund.commonlib.basePages.mvp.BasePresenter;
import com.sollenex.fund.commonlib.basePages.mvp.BaseView2;
import com.sollenex.fund.commonlib.model.UserLevel;

public interface UserLevelContract {

    public static abstract class UserLevelPresenter extends BasePresenter<UserLevelView> {
        abstract void load();
    }

    public static interface UserLevelView extends BaseView2 {
        public void showUserLevel(final UserLevel level);
        public Context getHostContext();
    }
}
