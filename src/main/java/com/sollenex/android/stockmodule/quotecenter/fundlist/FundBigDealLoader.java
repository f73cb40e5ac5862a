/*
 * Pages block-trade records for one stock's symbol through getBlockTrades and feeds them to a
 * list. Each constructor sets up one of two modes. The FundPageAdapter mode wraps each record in a
 * FundBaseBean and is driven by loadFirstPage and loadNextPage. The BigDealAdapter mode keeps raw
 * records and is driven by refreshData and loadMoreData with a SmartRefreshLayout. Use a loader
 * only through the pair that matches its constructor, since the other pair's list and adapter
 * fields stay null. Both modes share pageNum and hasMore: a first-page load resets them, and a
 * further page is requested only while hasMore is true.
 */
package com.sollenex.android.stockmodule.quotecenter.fundlist;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.FundBaseBean;
import com.sollenex.android.stockmodule.model.FundBigDealBean;
import com.sollenex.android.stockmodule.quotecenter.adapter.BigDealAdapter;
import com.sollenex.android.stockmodule.stockdetail.fund.fragment.SDPageFundFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

public class FundBigDealLoader {

    private StockQuote quote;
    private BigDealAdapter adapter;
    private SDPageFundFragment.FundPageAdapter pageAdapter;
    /**
     * Last page loaded successfully; the next request asks for pageNum + 1. For example, after the
     * first page pageNum is 1, a non-empty page 2 makes it 2, and an empty page 3 leaves it at 2.
     */
    private int pageNum = 1;
    /**
     * Becomes false only when a further-page request returns an empty list; loadFirstPage and
     * refreshData set it back to true on success.
     */
    boolean hasMore = true;
    private ArrayList<FundBigDealBean> bigDealList;
    private ArrayList<FundBaseBean> dataList;

    public FundBigDealLoader(ArrayList<FundBaseBean> dataList, StockQuote quote, SDPageFundFragment.FundPageAdapter pageAdapter) {
        this.dataList = dataList;
        this.quote = quote;
        this.pageAdapter = pageAdapter;
    }


    public FundBigDealLoader(ArrayList<FundBigDealBean> bigDealList, StockQuote quote, BigDealAdapter adapter) {
        this.bigDealList = bigDealList;
        this.quote = quote;
        this.adapter = adapter;
    }

    public void loadFirstPage(){
        StockModuleManager.getInstance().getBasicApi().getBlockTrades(quote.symbol, 1, new ResponseListener<ArrayList<FundBigDealBean>>() {
            @Override public void onResponse(ArrayList<FundBigDealBean> responseData) {
                // Clearing and refilling keeps the same list object the caller passed in rather
                // than replacing it.
                dataList.clear();
                dataList.addAll(toBaseBeans(responseData));
                pageAdapter.setNewData(dataList);
                // Paging resets only on success; an error leaves the list, pageNum and hasMore as
                // they were.
                pageNum = 1;
                hasMore = true;
            }

            @Override public void onErrorResponse(SNBFClientException exceptionData) {
                exceptionData.printStackTrace();
            }
        });
    }

    public void loadNextPage(){
        if (!hasMore) {
            // With no more pages no request is sent, and the adapter is told that loading has
            // ended.
            pageAdapter.loadMoreEnd(true);
        }else{
            StockModuleManager.getInstance().getBasicApi().getBlockTrades(quote.symbol, pageNum + 1, new ResponseListener<ArrayList<FundBigDealBean>>() {
                @Override public void onResponse(ArrayList<FundBigDealBean> responseData) {
                    // The adapter leaves its loading state before the data check, so this happens
                    // for empty and non-empty pages alike.
                    pageAdapter.loadMoreComplete();

                    if (responseData.size() > 0) {
                        pageAdapter.addData(toBaseBeans(responseData));
                        pageNum = pageNum + 1;
                        hasMore = true;
                    }else{
                        hasMore = false;
                    }
                }

                // A failed page leaves pageNum and hasMore unchanged, so the next call asks for
                // the same page again.
                @Override public void onErrorResponse(SNBFClientException exceptionData) {
                    exceptionData.printStackTrace();
                    pageAdapter.loadMoreComplete();
                }
            });
        }
    }

    /**
     * Wraps each record, in order, in a new FundBaseBean with only fundBigDealBean set; an empty
     * input gives an empty list.
     */
    public ArrayList<FundBaseBean> toBaseBeans(ArrayList<FundBigDealBean> dataList) {
        ArrayList<FundBaseBean> baseBeansList = new ArrayList<>();
        for(FundBigDealBean tmpItem: dataList) {
            FundBaseBean tmpBaseBean = new FundBaseBean();
            tmpBaseBean.fundBigDealBean = tmpItem;
            baseBeansList.add(tmpBaseBean);
        }
        return baseBeansList;
    }

    public void refreshData(final SmartRefreshLayout refreshLayout) {
        StockModuleManager.getInstance().getBasicApi().getBlockTrades(quote.symbol, 1, new ResponseListener<ArrayList<FundBigDealBean>>() {
            @Override public void onResponse(ArrayList<FundBigDealBean> responseData) {
                bigDealList.clear();
                bigDealList.addAll(responseData);
                adapter.notifyDataSetChanged();
                pageNum = 1;
                hasMore = true;
                // Re-enables load-more, which loadMoreData turns off once hasMore has gone false.
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.finishRefresh();
            }

            // refreshLayout.finishRefresh() runs on both paths. On success it runs after paging is reset to
            // page 1.
            @Override public void onErrorResponse(SNBFClientException exceptionData) {
                exceptionData.printStackTrace();
                refreshLayout.finishRefresh();
            }
        });

    }

    public void loadMoreData(final SmartRefreshLayout refreshLayout) {
        // While hasMore is false, no request is made and finishLoadMore() and setEnableLoadMore(false) run instead.
        if (!hasMore) {
            refreshLayout.finishLoadMore();
            refreshLayout.setEnableLoadMore(false);
        }else{
            refreshLayout.setEnableLoadMore(true);
            StockModuleManager.getInstance().getBasicApi().getBlockTrades(quote.symbol, pageNum + 1, new ResponseListener<ArrayList<FundBigDealBean>>() {
                @Override public void onResponse(ArrayList<FundBigDealBean> responseData) {
                    // Same paging rule as loadNextPage: pageNum moves only on a non-empty page,
                    // and finishLoadMore() runs on every outcome.
                    if (responseData.size() > 0) {
                        adapter.appendData(responseData);

                        pageNum = pageNum + 1;
                        hasMore = true;
                    }else{
                        hasMore = false;
                    }
                    refreshLayout.finishLoadMore();
                }

                @Override public void onErrorResponse(SNBFClientException exceptionData) {
                    exceptionData.printStackTrace();
                    refreshLayout.finishLoadMore();
                }
            });
        }
    }
}
