/*
 * Declares an empty Presenter-derived interface and list callbacks with paired show and append
 * methods for statuses and comments. It also carries has-more, loading and reward-amount updates.
 */
package com.sollenex.android.community.profile;

import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.temp.classes.Presenter;

import java.util.List;

public interface StatusCallbacks {

    interface StatusBaseCallback extends Presenter {

    }

    interface StatusCallback {

        void setHasMore(boolean hasMore);

        void setLoading(boolean loading);

        void showStatuses(List<Status> statuses);

        void showComments(List<Comment> comments);

        void appendStatuses(List<Status> statuses);

        void appendComments(List<Comment> comments);

        void showRewardAmount(double amount);
    }

}
