/*
 * Fills the default screen shown before a search: hot searches, search history, a banner ad and
 * hot topics, all pushed to a HotResultCallback. start fires all four loads and refreshes
 * AdClickReporter. The network loads build HostBoundListener from the callback cast to
 * SearchDefaultFragment. loadAd picks the banner source, either the ad engine's stored Content
 * JSON or AdClickReporter's cached JSON; either way a bitmap is made only from an image already in
 * ImageLoader's cache file. SearchHistoryManager keeps the search history, which is shown in
 * reverse of its stored order.
 */
package com.sollenex.android.common.search.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rensara.framework.AppContext;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest2;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.base.AdClickReporter;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.legacy.SnowballPrefs;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.ad.AdEngine;
import com.sollenex.android.common.ad.creative.element.Content;
import com.sollenex.android.common.model.SearchHots;
import com.sollenex.android.common.search.SearchDefaultFragment;
import com.sollenex.android.common.search.SearchHistoryManager;
import com.sollenex.android.common.search.listener.HotSearchCallbacks;
import com.sollenex.android.community.model.HotTopicNew;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.util.JsonFieldReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索默认Presenter
 *
 */
public class SearchDefaultPresenter implements HotSearchCallbacks.HotLoadCallback {

    /**
     * loadHotSearches and loadHotTopics cast this to SearchDefaultFragment, so any other
     * implementation throws ClassCastException there.
     */
    private HotSearchCallbacks.HotResultCallback callback;

    public SearchDefaultPresenter(HotSearchCallbacks.HotResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        loadHotSearches();
        loadSearchHistory();
        loadAd(true);
        loadHotTopics();

        AdClickReporter.getInstance().refresh();
    }

    @Override
    public void destroy() {

    }

    public void loadHotSearches() {
        HostBoundListener listener = new HostBoundListener((SearchDefaultFragment) callback) {
            @Override
            public void onResponse(Object response) {
                // The response is cast unchecked to List<SearchHots>; a different element type
                // would fail only when the list is used.
                onHotSearches((List<SearchHots>) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                LogManager.INSTANCE.debug("onErrorResponse error = " + (error != null ? error.getMessage() : ""));
                // A failed hot-search load hides the history section and shows an error toast; a
                // successful one shows the section again.
                callback.setHistoryVisible(false);
                ToastUtils.showError(error);
            }

            public void onHotSearches(List<SearchHots> hots) {
                LogManager.INSTANCE.debug("onResponse response = " + hots);
                callback.setHistoryVisible(true);
                callback.onHotSearchesLoaded(hots);
            }
        };
        ApiManager.getInstance();
        ApiManager.getHttpClient().fetchHotSearches(listener);
    }

    public void loadHotTopics() {

        HostBoundListener listener = new HostBoundListener((SearchDefaultFragment) callback) {
            @Override
            public void onResponse(Object response) {
                onHotTopics((List<HotTopicNew>) response);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // Topics stay visible even on error, with a null list, so the view shows an empty
                // topic area rather than hiding it.
                callback.setHotTopicsVisible(true);
                callback.onHotTopicsLoaded(null);
            }

            public void onHotTopics(List<HotTopicNew> hotTopics) {
                callback.setHotTopicsVisible(true);
                callback.onHotTopicsLoaded(hotTopics);
            }
        };
        ApiManager.getInstance();
        ApiManager.getHttpClient().getHotTopics(listener);
    }

    /**
     * Used with a per-user suffix: for user id 42 the preference key is
     * ad_search_banner_json_new_42.
     */
    private static final String KEY_AD_SEARCH_BANNER_JSON_NEW = "ad_search_banner_json_new";

    private void loadBanner() {
        String userId = AppEngine.getInstance().getUserId();
        String json = SnowballPrefs.getString(AppContext.get(), KEY_AD_SEARCH_BANNER_JSON_NEW + "_" + userId, null);
        // With no stored JSON for this user, the callback is told there is no banner.
        if (TextUtils.isEmpty(json)) {
            callback.onHotBannerLoaded(false, null, null, 0, false);
        } else {
            Content content = new Gson().fromJson(json, Content.class);

            // Only the first image and the first landing page are used; each falls back to an
            // empty string when its list is missing or empty.
            String imgUrl = "";
            if (content.getImages() != null && content.getImages().size() > 0) {
                imgUrl = content.getImages().get(0).getUrl();
            }
            String adLink = "";
            if (content.getLandingPages() != null && content.getLandingPages().size() > 0) {
                adLink = content.getLandingPages().get(0).getUrl();
            }
            ImageRequest2 request = new ImageRequest2().setUrl(imgUrl);
            // Nothing is downloaded here: if the image is not already a cached file, no banner is
            // reported.
            File file = ImageLoader.INSTANCE.getCacheFile(request);
            if (file != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                // The last callback argument is true only when the content has a control part
                // whose ad mark equals 1.
                boolean hasImage = content.getControl() != null && content.getControl().getAdMark() == 1;
                callback.onHotBannerLoaded(true, bitmap, adLink, 0, hasImage);
            } else {
                callback.onHotBannerLoaded(false, null, null, 0, false);
            }
        }
    }

    private static final String KEY_AD_SEARCH_BANNER_JSON = "ad_search_banner_json";

    /**
     * If a cache entry exists but yields no cached image file, the method returns without calling
     * the callback at all; with no cache entry, the callback gets false, null bitmap, null link
     * and id 0.
     */
    private void loadCachedBanner() {
        Bitmap bitmap = null;
        String adLink = null;
        long promotionId = 0;
        boolean hasCache = AdClickReporter.getInstance().hasCache(KEY_AD_SEARCH_BANNER_JSON);
        if (hasCache) {
            JsonObject jsonData = AdClickReporter.getInstance().getCache(KEY_AD_SEARCH_BANNER_JSON);
            File file = null;
            if (jsonData.has("image")) {
                String imgUrl = JsonFieldReader.getString(jsonData, "image");
                if (!TextUtils.isEmpty(imgUrl)) {

                    ImageRequest2 request = new ImageRequest2().setUrl(imgUrl);
                    file = ImageLoader.INSTANCE.getCacheFile(request);
                }
            }
            if (jsonData.has("link")) {
                adLink = JsonFieldReader.getString(jsonData, "link");
            }
            // The promotion id is read before the file check, but it is only delivered when a
            // cached image file was found.
            promotionId = JsonFieldReader.getLong(jsonData, "promotion_id");
            if (file == null) {
                return;
            }
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        callback.onHotBannerLoaded(hasCache, bitmap, adLink, promotionId, false);
    }

    /**
     * show=false clears the banner; otherwise an enabled ad engine uses the per-user Content JSON,
     * and a disabled one falls back to AdClickReporter's cache.
     */
    public void loadAd(boolean show) {
        if (!show) {
            //不显示直接返回
            callback.onHotBannerLoaded(false, null, null, 0, false);
        } else if (AdEngine.INSTANCE.isAdEnabled()) {
            loadBanner();
        } else {
            loadCachedBanner();
        }
    }


    /**
     * onDataEmpty clears the view before the list is reloaded, so the new record appears in a
     * freshly refilled history.
     */
    public void addSearchHistory(String keyword) {
        SearchHistoryManager.getInstance().addRecord(keyword);
        callback.onDataEmpty();
        loadSearchHistory();
    }

    public List<String> loadSearchHistory() {
        List<String> history = SearchHistoryManager.getInstance().load();
        if (history != null && history.size() > 0) {
            List<String> historyList = new ArrayList<String>();
            // The list is reversed, so the last stored entry comes first: stored [a, b, c] is
            // shown as [c, b, a].
            for (int i = history.size() - 1; i >= 0; i--) {
                historyList.add(history.get(i));
            }
            // Loading is set true only when there is history to show; with none, the method
            // returns null and the callback gets no list.
            callback.setLoading(true);
            callback.onHistoryLoaded(historyList);
            return historyList;
        } else {
            callback.setLoading(false);
        }
        return null;
    }

    /**
     * After clearing, the view is told there is nothing to load and no data, matching the empty
     * branch of loadSearchHistory.
     */
    public void clearSearchHistory() {
        SearchHistoryManager.getInstance().clear();
        callback.setLoading(false);
        callback.onDataEmpty();
    }
}
