/*
 * Drives a mixed list for the F10 detail sections: dividends, additional issues, allotments,
 * business segments and business customers. getViewType maps each item's class to a number. The
 * provider registered with the same viewType then inflates and binds that row. All five providers
 * receive the quote passed to the constructor.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;
import com.sollenex.android.stockmodule.model.F10DividendBean;
import com.sollenex.android.stockmodule.model.f10.BusinessCustomer;
import com.sollenex.android.stockmodule.model.finance.FinanceBean;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

public class F10CNRecyclerAdapter extends MultipleItemRvAdapter<Object, BaseViewHolder> {

    private StockQuote stockQuote;


    public F10CNRecyclerAdapter(StockQuote stockQuote) {
        super(new ArrayList<>());
        this.stockQuote = stockQuote;
        finishInitialize();
    }

    @Override
    public void setNewData(@Nullable List<Object> data) {
        super.setNewData(data);
        // Reruns the provider setup after the list is replaced, which creates new provider objects
        // through registerItemProvider.
        finishInitialize();
    }

    @Override
    protected int getViewType(Object t) {
        if (t instanceof F10DividendBean.DividendItemBean) {
            return 1;
        } else if (t instanceof F10DividendBean.AddtionItemBean) {
            return 2;
        } else if (t instanceof F10DividendBean.AllotItemBean) {
            return 3;
        }else if (t instanceof FinanceBean.BusinessListItem) {
            return 4;
        }else if (t instanceof BusinessCustomer.BusinessCustomerDetail) {
            return 5;
        }
        // No registered provider declares 0, and this is the result for any other item class,
        // including null.
        return 0;
    }

    @Override
    public void registerItemProvider() {
        // Registration order does not decide matching, because each provider is found by its
        // viewType. The five values must stay distinct.
        mProviderDelegate.registerProvider(new DividendProvider(stockQuote));
        mProviderDelegate.registerProvider(new AllotIssueProvider(stockQuote));
        mProviderDelegate.registerProvider(new AdditionalIssueProvider(stockQuote));
        mProviderDelegate.registerProvider(new BusinessAnalysisProvider(stockQuote));
        mProviderDelegate.registerProvider(new BusinessCustomerProvider(stockQuote));
    }
}
