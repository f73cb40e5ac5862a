/*
 * Loads the topic list for one topic type and turns it into rows for TopicsView. loadData first
 * shows any cached list for that type, then fetches from the notice API. Both paths go through
 * showDiscoveries, which maps each IndexDiscovery to an ImageTopicData card and always appends one
 * tail row. Fresh results are cached under the same key, and openUrl tags a URL with the bundle's
 * source before routing it.
 */
package com.sollenex.fund.quoation.topic;

import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.sollenex.fund.commonlib.fundutils.FundUrlUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.IndexDiscovery;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.CacheManager;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.djbasiclib.utils.callback.ResultCallback;
import com.sollenex.fund.quoation.topic.component.ImageTopicComponent;
import com.sollenex.fund.quoation.topic.component.TopicsTailDelegate;

import java.util.ArrayList;
import java.util.List;

public class TopicsPresenterImpl extends TopicsContract.TopicsPresenter {

    /**
     * ttype selects both the cache key and the API request, while source is appended to every URL
     * opened from this list.
     */
    String ttype;
    String source;

    public TopicsPresenterImpl(Bundle bundle){
        ttype = bundle.getString("ttype");
        source = bundle.getString("source");
    }

    @Override
    public void loadData() {
        // One cache slot per topic type; for example, ttype "abc" gives key_cache_topics_abc.
        final String cacheKey = "key_cache_topics_" + ttype;
        // getView() is dereferenced here without a null check, so loadData must be called while
        // the view is attached.
        CacheManager.getInstance(getView().getHostContext().getApplicationContext()).getWithCallback(cacheKey,
                new TypeToken<List<IndexDiscovery>>() {
        }.getType(), new ResultCallback<List<IndexDiscovery>>() {
            @Override
            public void onSuccess(List<IndexDiscovery> result) {
                showDiscoveries(result);
            }

            // A cache miss is ignored; the network request below still runs.
            @Override
            public void onFailure(Exception e) {
            }
        });

        HttpSubscriber<List<IndexDiscovery>> subscriber = new HttpSubscriber<List<IndexDiscovery>>(){
            @Override
            public void onNext(List<IndexDiscovery> indexDiscoveries) {
                handleDiscoveries(indexDiscoveries);
            }

            void handleDiscoveries(List<IndexDiscovery> discoveryDatas){
                showDiscoveries(discoveryDatas);

                // The view may have detached before the response arrives; in that case the result
                // is shown nowhere and is not cached.
                if (getView() != null) {
                    CacheManager.getInstance(getView().getHostContext().getApplicationContext()).put(cacheKey, discoveryDatas);
                }
            }
        };
        FundHttpManager.getInstance().getNoticeApi().loadTopics(ttype,subscriber);
    }

    private void showDiscoveries(List<IndexDiscovery> result) {
        List<Object> list = new ArrayList<>();

        if (result != null) {
            for (IndexDiscovery indexDiscovery : result) {
                // Called on each entry before its topic fields are read.
                indexDiscovery.processDataByType();

                ImageTopicComponent.ImageTopicData topicsData = new ImageTopicComponent.ImageTopicData();
                topicsData.title = indexDiscovery.topic.title;
                topicsData.imageUrl = indexDiscovery.topic.coverImg;
                // The jump URL is built from the topic id by FundUrlUtils rather than taken from
                // the response.
                topicsData.jumpUrl = FundUrlUtils.buildTopicUrl(indexDiscovery.topic.id);
                list.add(topicsData);
            }
        }

        // The tail row is added even when the result is null or empty, so the list is never empty;
        // for example, 3 discoveries give 4 rows.
        list.add(new TopicsTailDelegate.TopicsTailData());

        // With no attached view, the built list is dropped.
        if (getView() != null) {
            getView().showTopics(list);
        }
    }

    @Override
    public void openUrl(WindowController windowController, String url) {
        // Adds the bundle's source value under the query key "source" before routing, through
        // NumberFormatUtils' appendQueryParam.
        String urlWithSource = NumberFormatUtils.appendQueryParam(url, "source", source);
        RouteManager.getInstance().openUrlSimple(windowController, urlWithSource);
    }
}
