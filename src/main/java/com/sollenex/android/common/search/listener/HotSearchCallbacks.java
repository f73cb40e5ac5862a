/*
 * Contracts for the hot-search page. HotResultCallback is told about loaded hot searches, the
 * banner image, history, hot topics, empty data, and loading and visibility changes.
 * HotLoadCallback is a Presenter that adds no methods of its own.
 */
package com.sollenex.android.common.search.listener;

import android.graphics.Bitmap;

import com.sollenex.android.common.model.SearchHots;
import com.sollenex.android.community.model.HotTopicNew;
import com.sollenex.temp.classes.Presenter;

import java.util.List;

public interface HotSearchCallbacks {
    interface HotResultCallback {
        void onHotSearchesLoaded(List<SearchHots> searchHots);
        void setLoading(boolean loading);

        // 更新Banner
        void onHotBannerLoaded(boolean isFromCache, Bitmap bmp, String url, long time, boolean load);

        // 更新历史
        void onHistoryLoaded(List<String> histories);
        void setHistoryVisible(boolean visible);

        // 数据缺失
        void onDataEmpty();

        // 更新热门话题
        void onHotTopicsLoaded(List<HotTopicNew> searchHots);
        void setHotTopicsVisible(boolean visible);
    }

    interface HotLoadCallback extends Presenter {
    }
}
