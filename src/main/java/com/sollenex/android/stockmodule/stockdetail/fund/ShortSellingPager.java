/*
 * Pages through position short-selling records for the quote's symbol, 100 per request. refresh
 * rebuilds the shared beans list as a blank leading bean plus one bean per record, and loadMore
 * appends records fetched from just before the last row's timestamp. pageIndex counts loaded
 * pages, and loadMore asks for another page only when the adapter holds at least pageIndex * 100
 * rows and the last page was full.
 */
package com.sollenex.android.stockmodule.stockdetail.fund;

import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.FundBaseBean;
import com.sollenex.android.stockmodule.model.ShortSellingBean;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

/**
 * 沽空
 */
public class ShortSellingPager {
        public ShortSellingBean sellingBean; //沽空实体
        private int pageSize = 100; //分页

        private int pageIndex = 1; //当前页

        boolean hasMore = true; //加载更多

        private StockQuote quote; //股票

        private com.sollenex.android.stockmodule.stockdetail.fund.fragment.SDPageFundFragment.FundPageAdapter adapter;


        ArrayList<FundBaseBean> beans;

        public ShortSellingPager(ArrayList<FundBaseBean> beans, StockQuote quote,
                                 com.sollenex.android.stockmodule.stockdetail.fund.fragment.SDPageFundFragment.FundPageAdapter adapter) {
        this.beans = beans;
        this.quote = quote;
        this.adapter = adapter;
    }

        /**
         * 刷新数据
         */
        public void refresh() {
        StockModuleManager.getInstance().getBasicApi().getShortSellingData(quote.symbol,"position",System.currentTimeMillis(), -pageSize, new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((ShortSellingBean) o);
            }

            void handleResponse(ShortSellingBean response) {
                // pageIndex goes back to 1 even when the response is empty; in that case the
                // existing rows stay.
                sellingBean = response;
                pageIndex = 1;
                if (response == null || response.getItems() == null || response.getItems().size() <= 0) {
                    return;
                }
                beans.clear();
                // Leading bean without a shortSelling.
                beans.add(new FundBaseBean());
                for(ShortSellingBean.ShortSelling Item : response.getItems()) {
                    FundBaseBean bean = new FundBaseBean();
                    bean.shortSelling = Item;
                    beans.add(bean);
                }
                adapter.setNewData(beans);
                // A full page of 100 keeps hasMore true; a shorter page ends paging.
                hasMore = response.getItems().size() >= pageSize;
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {

            }
        });
    }

        /**
         * 加载更多
         */
        public void loadMore() {

        if (!hasMore) {
            adapter.loadMoreEnd(true);
            return;
        }
        // Example: after a refresh with 100 records the adapter holds 101 rows, at least 1 * 100,
        // so paging goes ahead; after one more full page it holds 201 against 2 * 100.
        if (sellingBean == null || adapter == null || adapter.getData().size() < pageIndex * pageSize) {
                 return;
         }
        final ShortSellingBean.ShortSelling shortSelling =
                        ((FundBaseBean)adapter.getData().get(adapter.getData().size() - 1)).shortSelling;
        // A last row without shortSelling is the leading blank bean, so the method only ends the
        // loading state.
        if (shortSelling == null){
            adapter.loadMoreComplete();
            return;
        }
        // The cursor is one below the last row's timestamp, with the page size passed negated.
        StockModuleManager.getInstance().getBasicApi().getShortSellingData(quote.symbol,"position",shortSelling.getTimestamp() - 1, -pageSize, new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((ShortSellingBean) o);
            }

            void handleResponse(ShortSellingBean response) {
                adapter.loadMoreComplete();
                if (response == null || response.getItems() == null || response.getItems().size() <= 0) {
                    return;
                }
                for(ShortSellingBean.ShortSelling Item : response.getItems()) {
                    FundBaseBean bean = new FundBaseBean();
                    bean.shortSelling = Item;
                    beans.add(bean);
                }
                adapter.notifyDataSetChanged();
                // pageIndex advances only after a non-empty page, which keeps the row-count check
                // above in step.
                pageIndex = pageIndex + 1;
                hasMore = response.getItems().size() >= pageSize;

            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                adapter.loadMoreComplete();
            }
        });
    }
}
