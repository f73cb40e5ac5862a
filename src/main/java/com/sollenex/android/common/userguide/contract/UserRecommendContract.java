/*
 * Pairs a presenter that can follow users in a batch by id and signal completion with a view that
 * shows users recommended for a stock and hides a loading state.
 */
package com.sollenex.android.common.userguide.contract;

import com.sollenex.android.common.userguide.RecommendUserByStock;

import java.util.List;

public interface UserRecommendContract {

    interface Presenter extends com.sollenex.temp.classes.Presenter {

        void followUsers(List<Long> uids);

        /**
         * RecommendUserPresenter calls this after a follow request ends, whether it succeeded or
         * failed.
         */
        void onFollowDone();
    }

    interface View2 {
        void showRecommendUsers(List<RecommendUserByStock> userList);

        void hideLoading();
    }
}
