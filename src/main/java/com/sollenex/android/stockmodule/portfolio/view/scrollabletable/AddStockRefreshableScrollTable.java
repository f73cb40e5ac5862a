/*
 * A scrollable stock table wrapped in a SmartRefreshLayout, with an empty-state view laid over the
 * table area. The host calls setViewsVisible to switch between data and empty state; the first
 * call inflates the empty view into table_container. showEmptyState then fills that view's texts
 * and buttons for category 1 and hides it for any other category. A custom empty layout takes
 * effect only if setEmptyViewResId runs before that first inflation. The refresh layout is found
 * in initView and handed to the host through getSmartRefreshLayout.
 */
package com.sollenex.android.stockmodule.portfolio.view.scrollabletable;

import com.sollenex.stock.cache.StockCache;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.portfolio.AddPortfolioItemActivity;
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterHotStockListActivity;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable;
import com.sollenex.temp.stock.PortfolioStock;

import java.util.ArrayList;

/**
 * 带 SmartRefreshLayout 和空状态视图的 scrollabletable
 */
public class AddStockRefreshableScrollTable extends ScrollableTable {

    public interface OnItemClickListener {

    }

    /**
     * Found in initView; callers drive pull-to-refresh through getSmartRefreshLayout.
     */
    private SmartRefreshLayout refreshLayout;

    private View emptyView;

    /**
     * -1 means no layout was chosen, so inflateEmptyView falls back to stock_portfolio_item_empty.
     * A value set after the empty view exists has no effect, because inflation happens once.
     */
    private int emptyViewResId = -1;

    private View divider;

    private OnItemClickListener itemClickListener;

    public AddStockRefreshableScrollTable(Context context) {
        super(context);
    }

    public AddStockRefreshableScrollTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AddStockRefreshableScrollTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getResId() {
        return R.layout.refreshable_scroll_table;
    }

    @Override
    protected void initView() {
        super.initView();
        divider = findViewById(R.id.divider_horizontal);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
    }

    public SmartRefreshLayout getSmartRefreshLayout() {
        return refreshLayout;
    }

    public void setEmptyViewResId(int resId) {
        emptyViewResId = resId;
    }

    /**
     * The empty view is created lazily here, so it exists only after setViewsVisible has run once.
     */
    private void setEmptyVisible(boolean visible) {
        if (emptyView == null) {
            inflateEmptyView();
        }
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Empty and data visibility are set independently. Passing (true, false) shows only the empty
     * state, and (false, true) shows only the table and its header.
     */
    public void setViewsVisible(boolean emptyVisible, boolean dataVisible) {
        setEmptyVisible(emptyVisible);
        tableView.setVisibility(dataVisible ? View.VISIBLE : View.GONE);
        headerView.setVisibility(dataVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Inflated with no parent and then added to the table_container FrameLayout, so it stacks over
     * the table in that frame. setEmptyVisible calls this only while emptyView is null, so the
     * view is added just once.
     */
    private void inflateEmptyView() {
        if (emptyViewResId < 0) {
            emptyViewResId = R.layout.stock_portfolio_item_empty;
        }
        emptyView = LayoutInflater.from(getContext()).inflate(emptyViewResId, null, false);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.table_container);
        frameLayout.addView(emptyView);
    }

    /**
     * Returns without effect until setViewsVisible has created the empty view. For category 1,
     * portfolio is read, so it must be non-null there.
     */
    public void showEmptyState(final int category, long id, final Portfolio portfolio) {
        if (emptyView == null) {
            return;
        }

        if (category == 1) {
            emptyView.setVisibility(View.VISIBLE);
            TextView desTv = (TextView) emptyView.findViewById(R.id.tv_des);
            TextView oneTv = (TextView) emptyView.findViewById(R.id.tv_one);
            TextView twoTv = (TextView) emptyView.findViewById(R.id.tv_two);
            LinearLayout linearRemind = (LinearLayout) emptyView.findViewById(R.id.ll_search_remind);
            TextView remindTv = (TextView) emptyView.findViewById(R.id.tv_search_remind);
            // Both branches set the same description, the same hot-stock button and the same
            // search hint, and both hide tv_one. They differ only in the search row. Type -1 opens
            // the "/u_search" route. Any other type opens AddPortfolioItemActivity for this
            // category and portfolio.
            if (portfolio.getType() == -1) {
                desTv.setText(this.getContext().getString(R.string.stock_stock_empty_des));
                twoTv.setText(R.string.stock_stock_button1_txt);
                oneTv.setVisibility(GONE);
                remindTv.setText(R.string.stock_stock_search_remind_txt);
                twoTv.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        getContext().startActivity(new Intent(getContext(), QuoteCenterHotStockListActivity.class));
                    }
                });
                linearRemind.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        DefaultUrlOpener.INSTANCE.open(getContext(), "/u_search");
                    }
                });
            } else {
                desTv.setText(R.string.stock_stock_empty_des);
                twoTv.setText(R.string.stock_stock_button1_txt);
                oneTv.setVisibility(GONE);
                remindTv.setText(R.string.stock_stock_search_remind_txt);
                twoTv.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        getContext().startActivity(new Intent(getContext(), QuoteCenterHotStockListActivity.class));
                    }
                });
                linearRemind.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), AddPortfolioItemActivity.class);
                        // category and portfolio are captured from the method arguments. Passing a
                        // Portfolio as an extra compiles only because it is Parcelable or
                        // Serializable.
                        intent.putExtra("extra_category", category);
                        intent.putExtra("extra_portfolio", portfolio);
                        // The empty list is handed to the stock cache before startActivity, so it
                        // is in place when the add screen starts.
                        StockCache.getInstance().cacheStocks(new ArrayList<PortfolioStock>());
                        getContext().startActivity(intent);
                    }
                });
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
