/*
 * User search contracts. UserLoadCallback is a Presenter that loads users for a keyword, and
 * UserListCallback receives the list with its key and hasNext flag.
 */
package com.sollenex.android.common.search.listener;

import com.sollenex.android.community.model.User;
import com.sollenex.temp.classes.Presenter;

import java.util.List;

public class UserSearchCallbacks {
    public interface UserListCallback {
        void onUsersLoaded(String key, List<User> users, boolean hasNext);
    }

    public interface UserLoadCallback extends Presenter {
        // 载入新搜索结果
        void loadUsers(String keyword, int rows, int requestType, boolean local);
    }
}
