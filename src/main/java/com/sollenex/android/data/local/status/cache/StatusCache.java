package com.sollenex.android.data.local.status.cache;

import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.community.model.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * The statuses kept on the device between launches: the recommend timeline's first page, which
 * RecommendTimelinePresenter stores under "recommend_timeline_cache_key" as a home.recommend.StatusCache.
 * A deleted status is dropped from it so it does not show again from the cache.
 */
public class StatusCache {
    private static final String RECOMMEND_TIMELINE_CACHE_KEY = "recommend_timeline_cache_key";
    private static final StatusCache INSTANCE = new StatusCache();

    public static StatusCache getInstance() {
        return INSTANCE;
    }

    public synchronized void removeStatus(long statusId) {
        String json = PreferenceHelper.getString(RECOMMEND_TIMELINE_CACHE_KEY, null);
        if (json == null) {
            return;
        }
        com.sollenex.android.community.home.recommend.StatusCache cache;
        try {
            cache = GsonHolder.gson.fromJson(json, com.sollenex.android.community.home.recommend.StatusCache.class);
        } catch (RuntimeException e) {
            return;
        }
        if (cache == null || cache.getStatusList() == null) {
            return;
        }
        List<Status> kept = new ArrayList<>();
        for (Status status : cache.getStatusList()) {
            if (status.getStatusId() != statusId) {
                kept.add(status);
            }
        }
        if (kept.size() != cache.getStatusList().size()) {
            PreferenceHelper.putString(RECOMMEND_TIMELINE_CACHE_KEY, GsonHolder.gson.toJson(
                    new com.sollenex.android.community.home.recommend.StatusCache(cache.getCacheTime(), kept)));
        }
    }
}
