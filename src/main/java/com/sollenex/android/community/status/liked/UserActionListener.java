/*
 * Callbacks a liked-user row makes for a tap on the user, on follow, or on unfollow.
 */
package com.sollenex.android.community.status.liked;

import com.sollenex.android.community.model.User;

public interface UserActionListener {

    void onUserClick(User user);
    void onFollowClick(User user);
    void onUnfollowClick(User user);
}
