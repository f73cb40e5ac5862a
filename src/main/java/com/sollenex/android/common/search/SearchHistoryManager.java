/*
 * Keeps up to 30 search terms, oldest first, in a lazily created singleton that reads them from
 * SnowballPrefs as a JSON array when built and writes the whole list back after each change. The
 * in-memory list is shared by all callers, and load replaces it from storage.
 */
package com.sollenex.android.common.search;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.SnowballPrefs;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryManager {

    private static SearchHistoryManager instance;

    private List<String> history = new ArrayList<>();

    private Gson gson = new Gson();

    private SearchHistoryManager() {
        init();
    }

    private void init() {
        load();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static SearchHistoryManager getInstance() {
        if (instance == null) {
            instance = new SearchHistoryManager();
        }

        return instance;
    }

    /**
     * Null or empty records are ignored. A repeated term moves to the end instead of duplicating:
     * ["a","b","c"] plus "a" gives ["b","c","a"]. With 30 distinct terms stored, a new one first
     * drops index 0, so the size stays 30.
     */
    public void addRecord(String record) {
        if (TextUtils.isEmpty(record)) return;

        if (history.contains(record)) {
            history.remove(record);
        } else if (history.size() >= 30) {
            history.remove(0);
        }

        history.add(record);
        save();
    }

    private void save() {
        SnowballPrefs.setSearchHistory(AppEngine.getInstance().getContext(), gson.toJson(history));
    }

    public void clear() {
        LogManager.INSTANCE.debug("clearSearchRecord");
        history.clear();
        save();
    }

    /**
     * When nothing is stored or the JSON parses to null, history becomes a new empty list, so it
     * is never left null. The returned list is the field itself.
     */
    public List<String> load() {
        String json = SnowballPrefs.getSearchHistory(AppEngine.getInstance().getContext(), null);
        if (gson.fromJson(json, new TypeToken<List<String>>() {
        }.getType()) != null) {
            history = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
        } else {
            history = new ArrayList<>();
        }
        return history;
    }
}
