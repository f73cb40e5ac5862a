/*
 * Lists the stocks of an industry ranked by one metric, with each row drawn by a single
 * IndustryCompareProvider. The selected metric key is held both here and in the provider.
 * updateCompareData changes the key and the data together.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.sollenex.android.stockmodule.model.F10IndustryCompareBean;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

public class F10CNIndustryCompareAdapter extends MultipleItemRvAdapter {

    private StockQuote stockQuote;
    private String compareKey;
    /**
     * Points at the current provider and is replaced each time registerItemProvider runs.
     */
    private IndustryCompareProvider industryProvider;

    public F10CNIndustryCompareAdapter(StockQuote stockQuote, String compareKey) {
        super(new ArrayList());
        this.stockQuote = stockQuote;
        this.compareKey = compareKey;
        finishInitialize();
    }

    public void updateCompareData(@Nullable List<F10IndustryCompareBean.ItemBean> data, String compareKey) {
        // Stored before setNewData, because setNewData reruns the provider setup and the new
        // provider is built from this field.
        this.compareKey = compareKey;
        if (industryProvider != null) {
            industryProvider.setCompareKey(compareKey);
        }
        setNewData(data);
    }

    @Override
    public void setNewData(@Nullable List data) {
        super.setNewData(data);
        // Reruns the provider setup after the list is replaced, which creates a new
        // IndustryCompareProvider through registerItemProvider.
        finishInitialize();
    }


    @Override
    protected int getViewType(Object t) {
        // Every item is cast to ItemBean; an object of another class throws ClassCastException.
        return getBeanViewType((F10IndustryCompareBean.ItemBean) t);
    }

    protected int getBeanViewType(F10IndustryCompareBean.ItemBean item) {
        // Always 1, the type IndustryCompareProvider declares.
        return 1;
    }

    @Override
    public void registerItemProvider() {
        industryProvider = new IndustryCompareProvider(stockQuote, compareKey);
        mProviderDelegate.registerProvider(industryProvider);
    }
}
