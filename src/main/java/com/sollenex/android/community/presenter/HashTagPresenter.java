package com.sollenex.android.community.presenter;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.parser.PagedGroupParser;
import com.sollenex.android.client.parser.ResponseParser;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.community.HashTagSearchActivity;
import com.sollenex.android.community.model.HotEvent;
import com.sollenex.android.community.model.Topics;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feeds the hashtag picker: on start the topics the user took part in lately and the hot topics
 * (the default list, kept for clear()), and the topics matching a typed keyword. The requests go
 * to the paths the topic search's requests use (CommunityHttpApi: /statuses/hashtag/recently,
 * /hot_event/list, /statuses/tags/search) and read them into the picker's HotEvent and Topics.
 */
public class HashTagPresenter implements Presenter {

    private final HashTagSearchActivity activity;
    private PagedList<HotEvent> history;
    private List<HotEvent> hotEvents;
    /** The keyword searched last; null while the search text is empty. */
    private String keyword;

    public HashTagPresenter(HashTagSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void start() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("size", "3");
        FoundationConfig.getInstance().getHttpService().get("/statuses/hashtag/recently", params,
                new HostBoundListener<PagedList<HotEvent>>(activity) {
                    @Override
                    public void onResponse(PagedList<HotEvent> response) {
                        history = response;
                        loadHotEvents();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        ToastUtils.showError(exception);
                    }
                }, new ResponseParser<PagedList<HotEvent>>(new TypeToken<PagedList<HotEvent>>() {
                }.getType()));
    }

    private void loadHotEvents() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("count", "50");
        FoundationConfig.getInstance().getHttpService().get("/hot_event/list", params,
                new HostBoundListener<ArrayList<HotEvent>>(activity) {
                    @Override
                    public void onResponse(ArrayList<HotEvent> response) {
                        hotEvents = response;
                        // a search typed meanwhile keeps its results
                        if (keyword == null) {
                            activity.showDefaultList(history, hotEvents);
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        ToastUtils.showError(exception);
                    }
                }, new PagedGroupParser<ArrayList<HotEvent>>("list", new TypeToken<ArrayList<HotEvent>>() {
                }.getType()));
    }

    public void search(final String keyword) {
        this.keyword = keyword;
        Map<String, String> params = new HashMap<>();
        params.put("q", keyword);
        FoundationConfig.getInstance().getHttpService().get("/statuses/tags/search", params,
                new HostBoundListener<List<Topics>>(activity) {
                    @Override
                    public void onResponse(List<Topics> response) {
                        activity.showTopics(response, keyword);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        ToastUtils.showError(exception);
                    }
                }, new ResponseParser<List<Topics>>("list", new TypeToken<List<Topics>>() {
                }.getType()));
    }

    /** Back to the default list once the search text is gone (nothing while it has not come). */
    public void clear() {
        keyword = null;
        if (history != null && hotEvents != null) {
            activity.showDefaultList(history, hotEvents);
        }
    }

    @Override
    public void destroy() {
    }
}
