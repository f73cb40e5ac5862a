/*
 * Declares the profile screen contract: an empty Presenter-derived interface and the view
 * callbacks. The view receives recommended users, a fund summary, common attention and live state.
 * It also toggles loading, editing and followed state, shows an empty state, and handles a
 * more-click and a refresh.
 */
package com.sollenex.android.community.profile;

import com.sollenex.android.community.model.AnchorLiveState;
import com.sollenex.android.community.model.MutualFundInfo;
import com.sollenex.android.community.model.RecommendUser;
import com.sollenex.android.community.model.SimpleFundCube;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserProfileCommonAttention;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.stockmodule.model.SimplePrivateFund;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;

public interface ProfileCallbacks {

    interface ProfileBaseCallback extends Presenter {

    }

    interface ProfileCallback {
        void onMoreClick();

        void setLoading(boolean loading);

        void showRecommendUsers(ArrayList<RecommendUser> recommendUsers);

        /**
         * All fund data arrives in one call as five separate lists, so an implementation gets
         * every fund section at once rather than one by one.
         */
        void showFundSummary(ArrayList<SimplePrivateFund> privateFunds,
                             ArrayList<MutualFundInfo> mutualFunds,
                             ArrayList<Cube> newCubes,
                             ArrayList<SimpleFundCube> simpleFundCubes,
                             ArrayList<Cube> followedCubes);

        void showEmptyState();

        void setUserFollowed(User user, boolean isFollowed);

        void setEditable(boolean editable);

        void onRefresh();

        void showCommonAttention(UserProfileCommonAttention attention);

        void showLiveState(AnchorLiveState liveState);
    }

}
