/*
 * Loads holding records for the quote's symbol in pages of 100, using the timestamp of the last
 * shown record as the cursor for the next page. refresh rebuilds the shared beans list as a blank
 * leading bean followed by one bean per record, and loadMore appends the next page. holdingBean
 * holds the latest refresh response, and loadMore sends nothing while it is null. hasMore stays
 * true only while each page comes back full.
 */
package com.sollenex.android.stockmodule.stockdetail.fund;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.FundBaseBean;
import com.sollenex.android.stockmodule.model.ShareHoldingBean;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

public class ShareHoldingLoader {

    /**
     * Set by every refresh response, even a null or empty one.
     */
    public ShareHoldingBean holdingBean; //持股
            StockQuote quote;    //股票
        BaseQuickAdapter adapter; //适配器

        boolean hasMore = true; //是否更多
                ArrayList<FundBaseBean> beans;

        private int pageSize = 100;

        public ShareHoldingLoader(ArrayList<FundBaseBean> beans, StockQuote quote, BaseQuickAdapter adapter) {
        this.beans = beans;
        this.quote = quote;
        this.adapter = adapter;
    }

        /**
         * 刷新数据
         */
        public void refresh() {
        // The first page starts from the current time, and the page size is passed negated.
        StockModuleManager.getInstance().getBasicApi().getShareHolding(quote.symbol, System.currentTimeMillis(), -pageSize, new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((ShareHoldingBean) o);
            }

            void handleResponse(ShareHoldingBean response) {
                holdingBean = response;
                // A missing or empty page leaves the current rows untouched.
                if (response == null || response.getItems() == null || response.getItems().size() <= 0) {
                    return;
                }
                beans.clear();
                // This first bean has no shareHolding; loadMore depends on that to skip paging
                // while no record row follows it.
                beans.add(new FundBaseBean());
                for(ShareHoldingBean.ShareHolding Item : response.getItems()) {
                    FundBaseBean bean = new FundBaseBean();
                    bean.shareHolding = Item;
                    beans.add(bean);
                }
                adapter.setNewData(beans);
                // A full page of 100 keeps hasMore true; a page of 37 sets it to false.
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
        if (holdingBean != null && adapter != null
                && adapter.getData().size() != 0) {

            // The cursor comes from the adapter's last row; if that row is the blank leading bean
            // its shareHolding is null and no request is made.
            final ShareHoldingBean.ShareHolding lastShareHolding
                    = ((FundBaseBean)adapter.getData().get(adapter.getData().size() - 1)).shareHolding;
            //非法数据，无视本次请求
            if (lastShareHolding == null) {
                return;
            }

            StockModuleManager.getInstance().getBasicApi().getShareHolding(quote.symbol,lastShareHolding.getTimestamp(), -pageSize, new ResponseListener() {
                @Override
                public void onResponse(Object o) {
                    handleResponse((ShareHoldingBean) o);
                }

                void handleResponse(ShareHoldingBean response) {
                    adapter.loadMoreComplete();
                    if (response == null || response.getItems() == null || response.getItems().size() <= 0) {
                        return;
                    }
                    boolean listSizeZero = beans.size() == 0;
                    // Rows are appended only when beans is empty or the first returned timestamp
                    // is not later than the last stored one. Example: last stored 1000 with first
                    // returned 900 appends the page; first returned 1100 appends nothing.
                    boolean areTimestampOutOfDate = !listSizeZero && beans.get(beans.size() - 1).shareHolding != null
                            && beans.get(beans.size() - 1).shareHolding.getTimestamp() >= response.getItems().get(0).getTimestamp();
                    if (listSizeZero || areTimestampOutOfDate) {
                        for(ShareHoldingBean.ShareHolding Item : response.getItems()) {
                            FundBaseBean bean = new FundBaseBean();
                            bean.shareHolding = Item;
                            beans.add(bean);
                        }
                    }

                    // hasMore follows the returned page size even when no rows were appended.
                    adapter.notifyDataSetChanged();
                    hasMore = response.getItems().size() >= pageSize;

                }

                @Override
                public void onErrorResponse(SNBFClientException exception) {
                    exception.printStackTrace();
                    adapter.loadMoreComplete();
                }
            });
        }
    }
}
