/*
 * Searches live content for a keyword and splits each response into future predictions and history
 * results on a LiveResultCallback. start reads stored history from search_live_stock_history, then
 * loads page 1 with size 20. An empty keyword returns that stored history instead of calling the
 * server. onSearchDone is raised only for page 1, when the response has no results, is null, or
 * the request fails.
 */
package com.sollenex.android.common.search.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.common.search.listener.LiveSearchCallbacks;
import com.sollenex.android.cube.model.LivePredictionModel;
import com.sollenex.android.cube.model.LiveSearchModel;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播的搜索 Presenter
 *
 */
public class LiveSearchPresenter implements LiveSearchCallbacks.LiveLoadCallback {
    private LiveSearchCallbacks.LiveResultCallback callback;

    private String keyword;

    private long searchStartTime;
    private ArrayList<LiveSearchModel> liveHistory;

    public LiveSearchPresenter(LiveSearchCallbacks.LiveResultCallback callback, String keyword) {
        this.callback = callback;
        this.keyword = keyword;
    }

    @Override
    public void start() {
        loadHistory();
        loadLives(keyword, 1, 20, false);
    }

    @Override
    public void loadLives(final String keyword, final int page, int size, final boolean loadMore) {
        if (TextUtils.isEmpty(keyword)) {
            callback.onLivesReceived(liveHistory);
            return;
        }

        searchStartTime = System.currentTimeMillis();
        ApiManager.getInstance();
        ApiManager.getHttpClient().searchLive(keyword, page, size, new ResponseListener<LivePredictionModel>() {
            @Override
            public void onResponse(LivePredictionModel response) {
                if (response != null) {
                    // An empty future list is turned into null, so the callback sees a single
                    // value meaning no predictions.
                    if (response.getFuture() != null && response.getFuture().size() > 0) {
                        callback.onFuturePredictions(keyword, response.getFuture());
                    } else {
                        callback.onFuturePredictions(keyword, null);
                    }
                    // History results go to the callback unchanged and may be null or empty.
                    callback.onLivesLoaded(keyword, response.getHistory(), loadMore);
                    // Both lists must be null or empty for onSearchDone: future=[] with
                    // history=[a] does not trigger it, and later pages never do.
                    if (page == 1 && (response.getFuture() == null || response.getFuture().size() == 0)
                            && (response.getHistory() == null || response.getHistory().size() == 0)) {
                        callback.onSearchDone();
                    }
                } else if (page == 1) {
                    callback.onSearchDone();
                }
                // 搜索时间上报
                TrackEvent event = new TrackEvent(2200, 11);
                event.addProperty("duration", String.valueOf(System.currentTimeMillis() - searchStartTime));
                event.addProperty("search_tab_name", "直播");
                EventFacade.report(event);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // On failure the callback gets a null list, page 1 also ends the search, and no
                // timing event is sent.
                callback.onLivesLoaded(keyword, null, loadMore);
                if (page == 1) {
                    callback.onSearchDone();
                }
            }
        });
    }

    @Override
    public void destroy() {

    }

    public void loadHistory() {
        // readHistory has no exception handling, so an error while parsing the stored JSON reaches
        // the caller, which is start.
        liveHistory =  this.readHistory();
    }

    private ArrayList<LiveSearchModel> readHistory() {
        String history = PreferenceHelper.getString("search_live_stock_history", "");
        return new Gson().fromJson(history, new TypeToken<List<LiveSearchModel>>() {
        }.getType());
    }
}
