/*
 * Keeps a process-wide record of recently mentioned users and recent items, backed by JSON strings
 * in SnowballPrefs. The singleton's constructor loads both lists once. recordUser keeps the user
 * list as a most-recent-last queue of at most 10 and writes it back after each change.
 */
package com.sollenex.android.community;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.community.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserHistoryManager {
    private Gson gson;
    private List<User> users = new ArrayList<User>();
    /**
     * Loaded from the recently-mentioned-stock preference; nothing in this class writes it back.
     */
    private List<Map<String, String>> recentItems = new ArrayList<Map<String, String>>();
    // 单例
    private static UserHistoryManager instance;
    private UserHistoryManager() {
        loadHistory();
    }

    /**
     * 加载用户信息
     */
    private void loadHistory() {
        // The Gson instance must exist before the loads below, since both parse with it.
        gson = new Gson();
        loadUsers();
        loadRecentItems();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance, which also means prefs
     * are read only once.
     */
    public synchronized static UserHistoryManager getInstance() {
        if (instance == null) {
            instance = new UserHistoryManager();
        }

        return instance;
    }

    public void recordUser(User user) {
        if (user == null) {
            return;
        }
        // 处理当前User列表
        if (users.contains(user)) {
            users.remove(user);
        } else if (users.size() >= 10) {
            users.remove(0); // 移除最旧的
        }
        users.add(user);

        saveUsers();
    }

    /**
     * 保存用户信息到本地
     */
    private void saveUsers() {
        SnowballPrefs.setRecentlyMentionedUserNew(
                AppEngine.getInstance().getContext(), gson.toJson(users));
    }

    public List<User> loadUsers() {
        String usersJson =
                SnowballPrefs.getRecentlyMentionedUserNew(
                        AppEngine.getInstance().getContext(), null);

        // A missing or null JSON string parses to null, so the list falls back to an empty
        // ArrayList instead of being left null.
        if (gson.fromJson(usersJson,new
                TypeToken<List<User>>(){}.getType()
        ) != null) {
            users = gson.fromJson(usersJson, new TypeToken<List<User>>() {}
                    .getType());
        } else {
            users = new ArrayList<>();
        }
        return users;
    }

    private List<Map<String, String>> loadRecentItems() {
        String itemsJson =
                SnowballPrefs.getRecentlyMentionedStock(
                        AppEngine.getInstance().getContext(), null);

        if (gson.fromJson(itemsJson,new
                TypeToken<List<Map<String,String>>>(){}.getType()
        ) != null) {
            recentItems = gson.fromJson(itemsJson, new TypeToken<List<Map<String, String>>>() {}
                    .getType());
        } else {
            recentItems = new ArrayList<>();
        }
        return recentItems;
    }
}
