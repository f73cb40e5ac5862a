/*
 * Adapter for live search results in which each row holds a LiveSearchView. The stored highlight
 * flag and keyword are handed to that view before its model is bound, so rows bound after
 * setHighlight use the new settings.
 */
package com.sollenex.android.common.search.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.common.search.view.LiveSearchView;
import com.sollenex.android.cube.model.LiveSearchModel;

/**
 * 直播搜索结果 Adapter
 */
public class LiveSearchAdapter extends BaseQuickAdapter<LiveSearchModel, BaseViewHolder> {
    private boolean highlight;
    private String keyword;

    public LiveSearchAdapter() {
        super(R.layout.item_search_live);
    }

    public void setHighlight(boolean highlight, String keyword) {
        this.highlight = highlight;
        this.keyword = keyword;
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveSearchModel item) {
        bindLiveItem(helper, item);
    }

    protected void bindLiveItem(BaseViewHolder holder, LiveSearchModel item) {
        // The item_live view must be a LiveSearchView, or the cast fails.
        LiveSearchView liveView = (LiveSearchView) holder.getView(R.id.item_live);
        liveView.setHighlight(highlight, keyword);
        liveView.bindModel(item);
    }

}
