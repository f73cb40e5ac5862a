/*
 * Extends ScrollableTable with a pull-to-refresh wrapper and an empty-state view inflated on
 * demand into the table container. setEmptyViewResId picks the empty layout, and
 * setContentVisibility toggles the empty view against the table header and body. showEmptyState
 * fills the empty view with texts and click targets that open the hot stock list, search, or the
 * add-to-portfolio screen. The empty view is created on the first setContentVisibility call, and
 * showEmptyState does nothing before then.
 */
package com.sollenex.android.stock.view.scrollabletable;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.stock.AddPortfolioItemActivity;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.quotecenter.activity.QuoteCenterHotStockListActivity;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable;
import com.sollenex.stock.data.PortfolioStockManager;
import com.sollenex.temp.stock.PortfolioStock;

import java.util.ArrayList;

public class AddStockRefreshableScrollTable extends ScrollableTable {
    /**
     * -1 means no layout chosen; each constructor sets it after super returns, and
     * inflateEmptyView replaces it with the default layout.
     */
    private int emptyLayoutResId;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private View dividerView;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
    }

    @Override // com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable
    protected int getResId() {
        // The inflated view tree must contain divider_horizontal, refresh_layout and
        // table_container, which this class looks up by id.
        return R.layout.refreshable_scroll_table;
    }

    public AddStockRefreshableScrollTable(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.emptyLayoutResId = -1;
    }

    public AddStockRefreshableScrollTable(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.emptyLayoutResId = -1;
    }

    public AddStockRefreshableScrollTable(Context context) {
        super(context);
        this.emptyLayoutResId = -1;
    }

    @Override // com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable
    protected void initViews() {
        super.initViews();
        this.dividerView = findViewById(R.id.divider_horizontal);
        this.refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
    }

    public SmartRefreshLayout getSmartRefreshLayout() {
        return this.refreshLayout;
    }

    public void setEmptyViewResId(int i) {
        // Only matters before the empty view is first inflated; after that the stored view is
        // reused and a new id has no effect.
        this.emptyLayoutResId = i;
    }

    private void setEmptyViewVisible(boolean z) {
        if (this.emptyView == null) {
            inflateEmptyView();
        }
        // 0 and 8 are the values of View.VISIBLE and View.GONE.
        this.emptyView.setVisibility(z ? 0 : 8);
    }

    public void setContentVisibility(boolean z, boolean z2) {
        // The first flag controls the empty view and the second the table header and body, so
        // (true, false) shows only the empty state; the empty view is inflated on first use.
        setEmptyViewVisible(z);
        this.tableHeader.setVisibility(z2 ? 0 : 8);
        this.tableBody.setVisibility(z2 ? 0 : 8);
    }

    // Falls back to the default empty layout when none was set.
    private void inflateEmptyView() {
        if (this.emptyLayoutResId < 0) {
            this.emptyLayoutResId = R.layout.stock_portfolio_item_empty;
        }
        // With a null parent the root's XML layout params are not applied; addView then gives the
        // view the FrameLayout container's default params.
        this.emptyView = LayoutInflater.from(getContext()).inflate(this.emptyLayoutResId, null, false);
        ((FrameLayout) findViewById(R.id.table_container)).addView(this.emptyView);
    }

    public void showEmptyState(final int category, long userId, final Portfolio portfolio) {
        // Nothing happens until the empty view exists, so setContentVisibility must run first; any
        // category other than 1 just hides the view.
        if (this.emptyView != null) {
            if (category == 1) {
                this.emptyView.setVisibility(View.VISIBLE);
                TextView descView = (TextView) this.emptyView.findViewById(R.id.tv_des);
                TextView buttonOneView = (TextView) this.emptyView.findViewById(R.id.tv_one);
                TextView buttonTwoView = (TextView) this.emptyView.findViewById(R.id.tv_two);
                LinearLayout searchRemindLayout = (LinearLayout) this.emptyView.findViewById(R.id.ll_search_remind);
                ((TextView) this.emptyView.findViewById(R.id.tv_search_remind)).setText(R.string.stock_stock_search_remind_txt);
                // Type -1 differs only in where the search-remind row leads: general search here,
                // the add-item screen for other types. The portfolio must be non-null whenever the
                // category is 1.
                if (portfolio.getType() == -1) {
                    descView.setText(getContext().getString(R.string.stock_stock_empty_des));
                    buttonTwoView.setText(R.string.stock_stock_button1_txt);
                    // Only the second button is used, and it opens the hot stock list.
                    buttonOneView.setVisibility(View.GONE);
                    buttonTwoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AddStockRefreshableScrollTable.this.getContext().startActivity(new Intent(AddStockRefreshableScrollTable.this.getContext(), QuoteCenterHotStockListActivity.class));
                        }
                    });
                    searchRemindLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AddStockRefreshableScrollTable.this.getContext().startActivity(new Intent(AddStockRefreshableScrollTable.this.getContext(), USearchActivity.class));
                        }
                    });
                    return;
                }
                descView.setText(R.string.stock_stock_empty_des);
                buttonTwoView.setText(R.string.stock_stock_button1_txt);
                buttonOneView.setVisibility(View.GONE);
                buttonTwoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AddStockRefreshableScrollTable.this.getContext().startActivity(new Intent(AddStockRefreshableScrollTable.this.getContext(), QuoteCenterHotStockListActivity.class));
                    }
                });
                searchRemindLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(AddStockRefreshableScrollTable.this.getContext(), AddPortfolioItemActivity.class);
                        // category is always 1 here, since this branch runs only for category 1.
                        intent.putExtra("extra_category", category);
                        intent.putExtra("extra_portfolio", portfolio);
                        // The pending stocks are reset to a new empty list before the add screen
                        // starts.
                        PortfolioStockManager.getInstance().setPendingStocks(new ArrayList<PortfolioStock>());
                        AddStockRefreshableScrollTable.this.getContext().startActivity(intent);
                    }
                });
                return;
            }
            this.emptyView.setVisibility(View.GONE);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
