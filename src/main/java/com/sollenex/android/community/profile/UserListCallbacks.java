/*
 * Unlike the other pairs here, the Presenter-derived interface declares methods: it takes follower
 * counts and follow or unfollow requests by user id. The view callback only shows a user list.
 */
package com.sollenex.android.community.profile;

import com.sollenex.android.community.model.User;
import com.sollenex.temp.classes.Presenter;

import java.util.List;

public class UserListCallbacks {

    public interface UserListBaseCallback extends Presenter {
        void updateCounts(int newFollowers, int newFolloweds, int status, boolean followed);
        void onFollow(long id);
        void onUnfollow(long id);
    }

    public interface UserListCallback {
        void showUsers(List<User> users);
    }

}
