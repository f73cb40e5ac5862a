/*
 * Declares the contract for a single status screen: an empty Presenter-derived interface and the
 * view callbacks. Callbacks show the status, related news, rewards, original, offer and extras.
 * They switch the repost, like, comment, forward, favorite and reward flags. They also update a
 * count and scroll rates, and show or hide loading with a retry hook.
 */
package com.sollenex.android.community.profile;

import android.widget.TextView;

import com.sollenex.business.community.model.Offer;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.RewardCash;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.StatusNews;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface StatusActionCallbacks {

    interface StatusActionBaseCallback extends Presenter {

    }

    interface StatusActionCallback {

        void showStatus(Status status);

        void showNews(StatusNews news, Status relatedStatus);

        void showRewards(Status status, ArrayList<RewardCash> rewards);

        void showRewardList(List<RewardCash> rewards);

        void showOriginal(Original original);

        /**
         * Extras arrive as string key-value pairs together with an int type.
         */
        void showExtras(int type, Map<String, String> extras);

        void setStatusFlagged(Status status, boolean flag);

        void setButtonStates(boolean on, boolean animate);

        void setRepostable(boolean repostable);

        void setLikeable(boolean likeable);

        void setCommentable(boolean commentable);

        void setForwardable(boolean forwardable);

        void setCount(int count);

        void setFavorite(boolean favorite);

        void setRewardEnabled(boolean enable);

        void showOffer(Offer offer);

        void setRate(float rate);

        /**
         * How far the comment list has scrolled past the status header: 0 while it shows, 1 past it.
         */
        void showRate(float rate);

        /**
         * Takes a TextView so the implementation fills or styles that label itself.
         */
        void bindLabel(TextView label);

        void showLoading();

        void hideLoading();

        void onRetry();
    }

}
