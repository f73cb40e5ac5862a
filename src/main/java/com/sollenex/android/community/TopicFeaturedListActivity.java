/*
 * Presents featured topics as a header of topic rows above a pull-to-refresh list of topic infos.
 * The presenter drives the screen through the TopicCallback methods. showTopics rebuilds the
 * header. showTopicInfos replaces the list or appends a page to it. setHasMore and setRefreshing
 * control the list's more button and spinner. Pulling down asks the presenter for the featured
 * topics again, and the more button asks for the next page.
 */
package com.sollenex.android.community;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.adapter.TopicAdapter;
import com.sollenex.android.community.adapter.TopicInfoAdapter;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.presenter.TopicFeaturedPresenter;
import com.sollenex.android.community.profile.TopicCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * The featured topics (TopicFeaturedPresenter): the hot topics on top, then the special topic
 * pages ten at a time. Pulling down reloads both; the more button asks for the next page.
 */
public class TopicFeaturedListActivity extends MVPBaseActivity<TopicFeaturedPresenter> implements TopicCallbacks.TopicCallback {

    private SNBPullToRefreshListView listView;
    private LinearLayout topicsHeader;
    private TopicAdapter topicAdapter;
    private TopicInfoAdapter topicInfoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_snowball_list);
        listView = findViewById(R.id.sw_list);
        topicsHeader = new LinearLayout(this);
        topicsHeader.setOrientation(LinearLayout.VERTICAL);
        // The header is added before setAdapter because ListView on older Android releases rejects
        // header views added after an adapter is set.
        listView.getRefreshableView().addHeaderView(topicsHeader);
        // This adapter is never attached to a list. It only produces the row views that showTopics
        // copies into the header.
        topicAdapter = new TopicAdapter(this, "source_more_topic");
        topicInfoAdapter = new TopicInfoAdapter(this);
        listView.setAdapter(topicInfoAdapter);
        listView.setOnRefreshListener(() -> presenter.loadFeaturedTopics());
        listView.setOnMoreClickListener(v -> presenter.loadTopics(true));
    }

    @Override
    public TopicFeaturedPresenter createPresenter() {
        return new TopicFeaturedPresenter(this);
    }

    @Override
    public void showTopics(List<Topic> topics) {
        // The adapter gets its own copy, so later changes to the caller's list do not reach it.
        topicAdapter.setItems(new ArrayList<>(topics));
        // The header is cleared first so repeated calls do not stack rows. Each row is then built
        // fresh with no recycled view.
        topicsHeader.removeAllViews();
        for (int i = 0; i < topicAdapter.getCount(); i++) {
            topicsHeader.addView(topicAdapter.getView(i, null, topicsHeader));
        }
    }

    @Override
    public void showTopicInfos(boolean loadMore, ArrayList<TopicInfo> topicInfos) {
        // A load-more result is appended after the rows already shown, while a refresh replaces
        // them.
        if (loadMore) {
            topicInfoAdapter.appendData(topicInfos);
        } else {
            topicInfoAdapter.setItems(topicInfos);
        }
        // The spinner is stopped for both kinds of result.
        listView.stopRefreshing();
    }

    @Override
    public void setHasMore(boolean hasMore) {
        listView.setLoadMoreEnabled(hasMore);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            listView.setRefreshing(true);
        } else {
            listView.stopRefreshing();
        }
    }

    /** Clears both lists before they are filled again (or when the topics could not be had). */
    @Override
    public void onEmpty() {
        topicsHeader.removeAllViews();
        topicInfoAdapter.setItems(new ArrayList<>());
    }
}
