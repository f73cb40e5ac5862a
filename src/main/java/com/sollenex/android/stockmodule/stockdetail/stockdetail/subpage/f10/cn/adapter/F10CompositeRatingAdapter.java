/*
 * Shows stock reports in a list with a single row type, drawn by a CompositeReportItemProvider
 * built with the given quote.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.sollenex.android.stockmodule.model.StockReport;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

public class F10CompositeRatingAdapter extends MultipleItemRvAdapter {

    private StockQuote stockQuote;

    public F10CompositeRatingAdapter(StockQuote stockQuote) {
        super(new ArrayList());
        this.stockQuote = stockQuote;
        finishInitialize();
    }

    @Override
    public void setNewData(@Nullable List data) {
        super.setNewData(data);
        // The provider setup runs again after each list replacement, building a new provider.
        finishInitialize();
    }


    @Override
    protected int getViewType(Object t) {
        // Items must be StockReport; any other class fails the cast with ClassCastException.
        return getReportViewType((StockReport) t);
    }

    protected int getReportViewType(StockReport report) {
        // CompositeReportItemProvider is the only registered provider, so this value has to be the
        // type it declares.
        return 1;
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new CompositeReportItemProvider(stockQuote));
    }
}
