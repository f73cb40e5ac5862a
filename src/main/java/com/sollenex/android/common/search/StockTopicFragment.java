/*
 * Shows topic results for a search keyword in a paged list and opens the chosen topic. onSearch
 * resets to page 1 and asks the presenter for 20 topics, while the load-more gesture asks for the
 * current page. onTopicsLoaded drops results for an older keyword, replaces or appends rows, and
 * moves page forward only after a full page of 20. onSearch does nothing until the list, adapter
 * and presenter exist.
 */
package com.sollenex.android.common.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.android.R;
import com.sollenex.android.common.search.adapter.TopicSearchAdapter;
import com.sollenex.android.common.search.listener.TopicSearchCallbacks;
import com.sollenex.android.common.search.presenter.TopicSearchPresenter;
import com.sollenex.android.community.topic.TopicWordActivity;
import com.sollenex.android.cube.model.TopicModel;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.classes.Presenter;

import java.util.ArrayList;

public class StockTopicFragment extends BaseSearchFragment
        implements TopicSearchCallbacks.TopicListCallback {

    @BindView(R.id.layout_refresh)
    SmartRefreshLayout refreshLayout;

    @BindView(R.id.list)
    RecyclerView listView;

    private View rootView;
    private TopicSearchAdapter adapter;

    /**
     * Next page to request, advanced only by onTopicsLoaded after a full page arrives.
     */
    private int page = 1;
    /**
     * When true, a tap returns the topic's tag to the host activity instead of opening the topic
     * screen.
     */
    private boolean quickFollow = false;

    @Override
    public Presenter createPresenter() {
        return createTopicPresenter();
    }

    /**
     * Later calls reuse the first inflated view, so binding and adapter setup run once per
     * fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_search_topic, container, false);
        ButterKnife.bind(this, rootView);
        setupEmptyView(rootView);
        return rootView;
    }

    /**
     * Takes the initial keyword from the arguments under extra_keyword; with no arguments the
     * keyword is left as it was.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("extra_keyword");
        }
    }

    /**
     * Builds the list, the adapter and the load-more hook. The adapter highlights the current
     * keyword and shows the base class's empty view when it has no rows.
     */
    @Override
    protected void setupEmptyView(View view) {
        super.setupEmptyView(view);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        adapter = new TopicSearchAdapter();
        adapter.setHighlight(true, keyword);
        listView.setAdapter(adapter);
        adapter.setEmptyView(emptyView);
        adapter.setOnItemClickListener(this::onItemClick);
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) this::onLoadMore);
        setupTouchHideKeyboard(listView);
    }

    /**
     * A missing topic or blank tag does nothing. Otherwise the click is reported and the topic
     * screen opens with the tag wrapped in hashes, so tag abc becomes #abc#.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        TopicModel topic = (TopicModel) adapter.getItem(position);
        if (quickFollow && topic != null) {
            finishWithResult(topic.getTag());
        } else {
            if (topic == null || TextUtils.isEmpty(topic.getTag())) {
                return;
            }
            if (searchListener != null) {
                searchListener.onTrackEvent(6, 8, topic.getTag(), 0L, position);
            }
            StringBuffer sb = new StringBuffer().append("#").append(topic.getTag()).append("#");
            Intent intent = new Intent(getContext(), TopicWordActivity.class);
            intent.putExtra("extra_tag", sb.toString());
            startActivity(intent);
        }
    }

    /**
     * Requests the page that onTopicsLoaded last advanced to, flagged as load-more so that the
     * rows are appended.
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        ((TopicSearchCallbacks.TopicLoadCallback) presenter).loadTopics(keyword, page, 20, true);
    }

    public TopicSearchCallbacks.TopicLoadCallback createTopicPresenter() {
        return new TopicSearchPresenter(this, keyword);
    }

    /**
     * Scrolls to the top, re-enables load-more and fetches page 1 as a fresh search for the new
     * keyword.
     */
    @Override
    public void onSearch(String keyword) {
        if (listView == null || adapter == null) {
            return;
        }
        if (presenter == null) {
            return;
        }
        listView.scrollToPosition(0);
        this.keyword = keyword;
        page = 1;
        refreshLayout.setEnableLoadMore(true);
        adapter.setHighlight(true, this.keyword);
        ((TopicSearchCallbacks.TopicLoadCallback) presenter).loadTopics(keyword, page, 20, false);
    }

    /**
     * A reply for ab that arrives after the keyword became abc is dropped. A fresh reply clears
     * the old rows first, and an empty fresh reply leaves the list empty. With 20 topics, page
     * moves from 1 to 2 and load-more stays on; with 7 topics or null, load-more is turned off.
     */
    @Override
    public void onTopicsLoaded(String keyword, ArrayList<TopicModel> topics, boolean isLoadMore) {
        if (this.keyword != null && !this.keyword.equals(keyword)) {
            return;
        }
        if (!isLoadMore) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            if (searchListener != null) {
                searchListener.onSearchLoading(true);
            }
        }
        if ((topics == null || topics.size() == 0) && !isLoadMore) {
            refreshLayout.finishLoadMore(0);
        } else {
            if (topics != null) {
                adapter.addData(topics);
            }
            if (topics == null || topics.size() < 20) {
                refreshLayout.finishLoadMore(false);
                refreshLayout.setEnableLoadMore(false);
            } else {
                page += 1;
                refreshLayout.finishLoadMore(0);
                refreshLayout.setEnableLoadMore(true);
            }
        }
    }

    /**
     * Returns the tag as RESULT_OK under extra_quick_follow_stock_code and closes the host with
     * fade animations. The host must be an AppBaseActivity for the cast.
     */
    private void finishWithResult(String code) {
        final Intent intent = new Intent();
        intent.putExtra("extra_quick_follow_stock_code", code);
        final AppBaseActivity activity = (AppBaseActivity) getActivity();
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finishWithAnimation(R.anim.default_fade_in, R.anim.default_fade_out);
    }
}
