/*
 * Searches topics for a keyword and delivers the results to a TopicListCallback, timing each
 * response that arrives. start loads the stored history and then requests page 1 with size 20 for
 * the constructor keyword. Each request passes its keyword back with the results, so the view can
 * match answers to the query that produced them.
 */
package com.sollenex.android.common.search.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.common.model.SearchInfo;
import com.sollenex.android.common.search.listener.TopicSearchCallbacks;
import com.sollenex.android.cube.model.TopicModel;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题搜索Presenter
 *
 */
public class TopicSearchPresenter implements TopicSearchCallbacks.TopicLoadCallback {


    private TopicSearchCallbacks.TopicListCallback callback;

    private String keyword;
    private long searchStartTime;
    private ArrayList<TopicModel> topicHistory;

    public TopicSearchPresenter(TopicSearchCallbacks.TopicListCallback callback, String mKeyword) {
        this.callback = callback;
        this.keyword = mKeyword;
    }

    @Override
    public void start() {
        loadHistory();
        loadTopics(keyword, 1, 20, false);
    }

    @Override
    public void loadTopics(final String keyword, int page, int size, final boolean loadMore) {
        // An empty keyword sends no request and gives the callback nothing at all, not even a null
        // list.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        // searchStartTime is one field, so overlapping requests overwrite it and an earlier
        // request's duration is measured from the later start.
        searchStartTime = System.currentTimeMillis();
        ApiManager.getInstance();
        ApiManager.getHttpClient().search(keyword, 5, "1", page, size, new ResponseListener<SearchInfo>() {
            @Override
            public void onResponse(SearchInfo searchInfo) {
                // A null response produces no callback but is still timed and reported.
                if (searchInfo != null) {
                    callback.onTopicsLoaded(keyword, searchInfo.getTopicList(), loadMore);
                }
                // 搜索时间上报
                TrackEvent event = new TrackEvent(2200, 11);
                event.addProperty("duration", String.valueOf(System.currentTimeMillis() - searchStartTime));
                event.addProperty("search_tab_name", "话题");
                EventFacade.report(event);
            }

            @Override
            public void onErrorResponse(SNBFClientException snbfClientException) {
                // On error the callback gets a null list with the same loadMore flag, and no
                // timing event is sent.
                callback.onTopicsLoaded(keyword, null, loadMore);
            }
        });

    }


    @Override
    public void destroy() {

    }

    public void loadHistory() {
        topicHistory =  this.readHistory();
    }

    /**
     * Parse errors are not caught and reach the caller, which is start.
     */
    private ArrayList<TopicModel> readHistory() {
        String history = PreferenceHelper.getString("search_stock_history", "");
        return new Gson().fromJson(history, new TypeToken<List<TopicModel>>() {
        }.getType());
    }
}
