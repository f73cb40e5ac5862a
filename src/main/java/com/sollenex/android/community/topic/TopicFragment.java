/*
 * Shows one topic category as a list. newInstance stores the group and whether its page is shown
 * first in the arguments. onCreateView builds the list and adapter and loads at once only for that
 * first page. setUserVisibleHint loads the other pages when they become visible. The loaded flag
 * allows one request per created view, and a failed request clears it so that the next time the
 * page is shown it tries again.
 */
package com.sollenex.android.community.topic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.community.adapter.TopicAdapter;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.UserGroup;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseFragment;

import java.util.ArrayList;

/**
 * One tab of TopicDetailActivity: the topics of its group, read by the group id as the topic
 * category (the tree's only request listing topics by a group of them,
 * /statuses/hashtag/list_by_category). The page shown first loads at once, the others when they
 * are first shown.
 */
public class TopicFragment extends AppBaseFragment {

    private static final String ARG_GROUP = "arg_group";
    private static final String ARG_SELECTED = "arg_selected";

    private TopicAdapter adapter;
    private boolean loaded;

    public static TopicFragment newInstance(UserGroup group, boolean isSelected) {
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GROUP, group);
        args.putBoolean(ARG_SELECTED, isSelected);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new TopicAdapter(inflater.getContext(), "source_more_topic");
        // The flag is reset with each new view and adapter, so a recreated view fetches its topics
        // again.
        loaded = false;
        listView.setAdapter(adapter);
        if (getArguments().getBoolean(ARG_SELECTED)) {
            loadTopics();
        }
        return listView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The adapter is null until onCreateView runs, so a hint that arrives before the view
        // exists loads nothing here.
        if (isVisibleToUser && adapter != null) {
            loadTopics();
        }
    }

    private void loadTopics() {
        if (loaded) {
            return;
        }
        // The flag is set before the request is sent, so a second call while the request is still
        // running sends nothing.
        loaded = true;
        UserGroup group = getArguments().getParcelable(ARG_GROUP);
        // This requests the first page of the category, up to 50 topics, with the group id as the
        // category.
        ApiManager.getHttpClient().getTopicsByCategory((int) group.getGroupId(), 1, 50, new HostBoundListener<ArrayList<Topic>>(this) {
            @Override
            public void onResponse(ArrayList<Topic> topics) {
                adapter.setItems(topics);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // Clearing the flag lets the next call to loadTopics, when the page is shown
                // again, retry the request.
                loaded = false;
                ToastUtils.showError(exception);
            }
        });
    }
}
