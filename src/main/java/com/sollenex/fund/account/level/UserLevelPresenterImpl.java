/*
 * Loads the user level from two sources: the value cached under "USER_LEVEL", and a fresh fetch
 * from the portfolio API, which is shown and then written back under the same key.
 */
package com.sollenex.fund.account.level;

import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.UserLevel;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.fund.djbasiclib.utils.callback.ResultCallback;

public class UserLevelPresenterImpl extends UserLevelContract.UserLevelPresenter {

    @Override
    void load() {

        // The cache read needs the view for its Context, so with no view attached it is skipped,
        // but the network fetch still starts.
        if (getView() != null) {
            CacheManager.getInstance(getView().getHostContext().getApplicationContext()).getWithCallback("USER_LEVEL", UserLevel.class, new ResultCallback<UserLevel>() {
                @Override
                public void onSuccess(UserLevel result) {

                    // Rechecked because the view may have been detached before the callback runs;
                    // cache failures are silently ignored.
                    if (getView() != null) {
                        getView().showUserLevel(result);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                }
            });
        }

        HttpSubscriber subscriber = new HttpSubscriber(){
            @Override
            public void onNext(Object o) {

                // The response is cast to UserLevel and shown before it is cached; with no view
                // attached it is neither shown nor cached, since the view supplies the cache's
                // Context.
                showAndCache((UserLevel) o);
            }

            public void showAndCache(UserLevel level) {
                if (getView() != null) {
                    getView().showUserLevel(level);
                    CacheManager.getInstance(getView().getHostContext().getApplicationContext()).put("USER_LEVEL", level);
                }
            }
        };
        FundHttpManager.getInstance().getPortfolioApi().fetchUserLevel(subscriber);
    }
}
