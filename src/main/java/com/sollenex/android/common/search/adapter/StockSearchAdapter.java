/*
 * Adapter for stock search results in which each row holds a StockSearchView. Setters store the
 * highlighting, follow display and price display choices, and every bind pushes them into the view
 * before bindStock. Rows already on screen keep their old settings until they are bound again.
 */
package com.sollenex.android.common.search.adapter;

import android.app.Activity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.common.search.view.StockSearchView;
import com.sollenex.temp.stock.Stock;

public class StockSearchAdapter extends BaseQuickAdapter<Stock, StockSearchAdapter.ViewHolder> {
    private Activity activity;
    private boolean showFollow;
    private boolean showPrice;
    private boolean highlight;
    private String keyword;

    public StockSearchAdapter(Activity activity) {
        super(R.layout.item_search_stock);
        this.activity = activity;
    }

    public void setHighlight(boolean highlight, String keyword) {
        this.highlight = highlight;
        this.keyword = keyword;
    }

    public void setShowFollow(boolean showFollow) {
        this.showFollow = showFollow;
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    /**
     * The holder is a StockSearchAdapter.ViewHolder: the adapter's holder type, which the base
     * adapter builds for each row.
     */
    @Override
    protected void convert(ViewHolder holder, Stock item) {
        bindStock(holder, item);
    }

    /**
     * The settings are applied ahead of bindStock on every bind, so a recycled view never keeps
     * another row's settings.
     */
    protected void bindStock(ViewHolder holder, Stock item) {
        holder.stockView.setHighlight(highlight, keyword);
        holder.stockView.setDisplayFollow(showFollow);
        holder.stockView.setShowPrice(showPrice);
        holder.stockView.bindStock(item);
    }

    /**
     * Looks up the item_stock view once per row view.
     */
    public static class ViewHolder extends BaseViewHolder {
        StockSearchView stockView;

        public ViewHolder(View itemView) {
            super(itemView);
            stockView = itemView.findViewById(R.id.item_stock);
        }
    }
}
