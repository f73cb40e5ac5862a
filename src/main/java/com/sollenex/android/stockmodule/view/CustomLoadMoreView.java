/*
 * Supplies the custom load-more footer layout and the ids of its loading and load-failed views to
 * the adapter library. The load-end state has no view id and is reported as gone.
 */
package com.sollenex.android.stockmodule.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.sollenex.android.stockmodule.R;

public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_custom_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return 0;  //不设置底部结束布局
    }

    @Override
    public boolean isLoadEndGone() {
        return true;
    }
}
