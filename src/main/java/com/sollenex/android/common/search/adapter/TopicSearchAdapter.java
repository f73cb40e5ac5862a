/*
 * Adapter for topic search results. Each row wraps a TopicSearchView, which receives the stored
 * highlight flag and keyword before the TopicModel is bound.
 */
package com.sollenex.android.common.search.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.common.search.view.TopicSearchView;
import com.sollenex.android.cube.model.TopicModel;

/**
 * 话题搜索结果Adapter
 */
public class TopicSearchAdapter extends BaseQuickAdapter<TopicModel, TopicSearchAdapter.ViewHolder> {

    private boolean highlight;
    private String keyword;

    public TopicSearchAdapter() {
        super(R.layout.item_search_topic);
    }

    /**
     * Flag and keyword are stored together and read on each bind, so rows already bound change
     * only when rebound.
     */
    public void setHighlight(boolean highlight, String keyword) {
        this.highlight = highlight;
        this.keyword = keyword;
    }

    /**
     * The holder is a TopicSearchAdapter.ViewHolder: the adapter's holder type, which the base
     * adapter builds for each row.
     */
    @Override
    protected void convert(ViewHolder helper, TopicModel item) {
        bindTopic(helper, item);
    }

    protected void bindTopic(ViewHolder holder, TopicModel item) {
        // Set on every bind because holder views are reused across topics.
        holder.topicView.setHighlight(highlight, keyword);
        holder.topicView.bindModel(item);
    }

    /**
     * Finds the item_topic view once per row view.
     */
    public static class ViewHolder extends BaseViewHolder {
        TopicSearchView topicView;

        public ViewHolder(View itemView) {
            super(itemView);
            topicView = itemView.findViewById(R.id.item_topic);
        }
    }
}
