package com.sollenex.android.data.db.user.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensara.framework.AppContext;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.community.model.User;
import com.sollenex.gear.account.AccountSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The users last fetched, kept on this device by id (their JSON in the "user_cache" preferences),
 * so that screens can show a user before the server answers.
 */
public class UserCacheManager {
    private static UserCacheManager instance;

    public static synchronized UserCacheManager getInstance() {
        if (instance == null) {
            instance = new UserCacheManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("user_cache", Context.MODE_PRIVATE);
    }

    public void saveUser(User user) {
        prefs().edit().putString(String.valueOf(user.getUserId()), GsonHolder.getGson().toJson(user)).apply();
    }

    public void saveUsers(List<User> users) {
        for (User user : users) {
            saveUser(user);
        }
    }

    /**
     * The stored user with this id, or null.
     */
    public User getUser(long userId) {
        String json = prefs().getString(String.valueOf(userId), null);
        return json == null ? null : GsonHolder.getGson().fromJson(json, User.class);
    }

    /** The stored copy of the signed-in user, or null. */
    public User getCurrentUser() {
        return getUser(AccountSession.getInstance().getTokenTime());
    }

    /** Every stored user, in no particular order. */
    public List<User> getUsers() {
        List<User> users = new ArrayList<>();
        for (Object json : prefs().getAll().values()) {
            if (json instanceof String) {
                users.add(GsonHolder.getGson().fromJson((String) json, User.class));
            }
        }
        return users;
    }
}
