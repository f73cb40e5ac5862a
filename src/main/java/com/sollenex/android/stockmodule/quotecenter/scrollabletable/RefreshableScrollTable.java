/*
 * A ScrollableTable whose layout adds a SmartRefreshLayout and a divider, which initView looks up
 * after the base setup. The empty view is created lazily on the first setEmptyViewVisible call,
 * from a chosen layout or a default one, and added to the table_container FrameLayout.
 * addContentView puts other views into that same container.
 */
package com.sollenex.android.stockmodule.quotecenter.scrollabletable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.stockmodule.R;

public class RefreshableScrollTable extends ScrollableTable {
    private SmartRefreshLayout refreshLayout;
    private View dividerView;
    /**
     * -1 means no custom empty layout was chosen, and the default is used.
     */
    private int emptyViewResId = -1;
    private View emptyView;

    public RefreshableScrollTable(Context context) {
        super(context);
    }


    public RefreshableScrollTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshableScrollTable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RefreshableScrollTable(Context context, ScrollableTableAdapter2 adapter) {
        super(context, adapter);
    }

    @Override
    protected int getResId() {
        // This layout has to contain refresh_layout, divider_horizontal and table_container, since
        // the code below looks them up.
        return R.layout.refreshable_scroll_table;
    }

    @Override
    protected void initView() {
        super.initView();
        dividerView = findViewById(R.id.divider_horizontal);
        refreshLayout = findViewById(R.id.refresh_layout);
    }

    public SmartRefreshLayout getSmartRefreshLayout() {
        return refreshLayout;
    }

    /**
     * This only matters before the first setEmptyViewVisible call; once the empty view exists, a
     * new id is not used.
     */
    public void setEmptyViewResId(int emptyViewResId) {
        this.emptyViewResId = emptyViewResId;
    }

    public void setEmptyViewVisible(boolean visible) {
        if (emptyView == null) {
            ensureEmptyView();
        }
        emptyView.setVisibility(visible ? VISIBLE : GONE);
    }

    private void ensureEmptyView() {
        if (emptyViewResId < 0) {
            emptyViewResId = R.layout.empty_view_for_list;
        }
        // It is inflated without a parent, so the XML root's layout_ attributes are ignored and
        // addView applies the container's default params.
        emptyView = LayoutInflater.from(getContext()).inflate(emptyViewResId, null, false);
        ((FrameLayout)findViewById(R.id.table_container)).addView(emptyView);
    }

    public void addContentView(View contentView, boolean visible) {
        ((FrameLayout)findViewById(R.id.table_container)).addView(contentView);
        contentView.setVisibility(visible ? VISIBLE : GONE);
    }
}
