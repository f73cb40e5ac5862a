/*
 * Pages margin-trading detail for a stock through getMarginDetail into a shared list of
 * FundBaseBean rows on a BaseQuickAdapter. loadFirstPage rebuilds the list from page 1 and resets
 * paging. loadNextPage asks for pageNum + 1 and appends; an empty or missing page sets hasMore to
 * false, so later calls end loading without a request. Every item row carries the inclusion_date
 * of the response it came from.
 */
package com.sollenex.android.stockmodule.quotecenter.fundlist;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.FundBaseBean;
import com.sollenex.android.stockmodule.model.FundMarginTradingBean;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

public class FundMarginTradingLoader {

    private StockQuote quote;
    private BaseQuickAdapter adapter;
    private int pageNum = 1;
    boolean hasMore = true;
    ArrayList<FundBaseBean> dataList;

    public FundMarginTradingLoader(ArrayList<FundBaseBean> dataList, StockQuote quote, BaseQuickAdapter adapter) {
        this.dataList = dataList;
        this.quote = quote;
        this.adapter = adapter;
    }

    public void loadFirstPage(){
        StockModuleManager.getInstance().getBasicApi().getMarginDetail(quote.symbol, 1, new ResponseListener<FundMarginTradingBean>() {
            @Override public void onResponse(FundMarginTradingBean responseData) {
                dataList.clear();
                // A null response, a null item list and an empty item list all count as no data.
                if (responseData != null && responseData.marginTradingItemList != null && responseData.marginTradingItemList.size() > 0) {
                    // Row 0 is a FundBaseBean with no item set, so item rows start at index 1; a
                    // first page of 3 items gives 4 rows.
                    dataList.add(new FundBaseBean());
                    dataList.addAll(toBaseBeans(responseData.marginTradingItemList, responseData.inclusion_date));
                    adapter.setNewData(dataList);
                    pageNum = 1;
                    hasMore = true;
                }else{
                    // With no data the adapter still gets the now-empty list, and hasMore false
                    // stops further page requests.
                    adapter.setNewData(dataList);
                    pageNum = 1;
                    hasMore = false;
                }
            }

            @Override public void onErrorResponse(SNBFClientException exceptionData) {
                // On error the list and the paging state are left untouched.
                exceptionData.printStackTrace();
            }
        });
    }

    public void loadNextPage(){
        if (!hasMore) {
            adapter.loadMoreEnd(true);
        }else{
            StockModuleManager.getInstance().getBasicApi().getMarginDetail(quote.symbol, pageNum + 1, new ResponseListener<FundMarginTradingBean>() {
                @Override public void onResponse(FundMarginTradingBean responseData) {
                    // The load-more state ends before the data check, which covers both outcomes.
                    adapter.loadMoreComplete();

                    if (responseData != null && responseData.marginTradingItemList != null && responseData.marginTradingItemList.size() > 0) {
                        adapter.addData(toBaseBeans(responseData.marginTradingItemList, responseData.inclusion_date));
                        pageNum = pageNum + 1;
                        hasMore = true;
                    }else{
                        hasMore = false;
                    }
                }

                @Override public void onErrorResponse(SNBFClientException exceptionData) {
                    exceptionData.printStackTrace();
                    adapter.loadMoreComplete();
                }
            });
        }
    }

    /**
     * Wraps each item, in order, in a new FundBaseBean that holds the item and the given
     * inclusion_date.
     */
    public ArrayList<FundBaseBean> toBaseBeans(ArrayList<FundMarginTradingBean.FundMarginTradingItem> dataList, Long inclusion_date) {
        ArrayList<FundBaseBean> baseBeansList = new ArrayList<>();
        for(FundMarginTradingBean.FundMarginTradingItem tmpItem: dataList) {
            FundBaseBean tmpBaseBean = new FundBaseBean();
            tmpBaseBean.inclusion_date = inclusion_date;
            tmpBaseBean.fundMarginTradingItem = tmpItem;
            baseBeansList.add(tmpBaseBean);
        }
        return baseBeansList;
    }

}
