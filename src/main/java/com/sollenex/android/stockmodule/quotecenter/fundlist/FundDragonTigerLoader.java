/*
 * Pages grouped records for a stock through getLongHuBang, ten per request, into a shared list of
 * lists shown by a DragonTigerAdapter and driven by a SmartRefreshLayout. refreshData replaces the
 * list with page 1 and resets paging. loadMoreData asks for pageNum + 1 and appends, and stops
 * once an empty page sets hasMore to false.
 */
package com.sollenex.android.stockmodule.quotecenter.fundlist;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.FundDragonTigerBean;
import com.sollenex.android.stockmodule.quotecenter.adapter.DragonTigerAdapter;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

public class FundDragonTigerLoader {

    private StockQuote quote;
    private final DragonTigerAdapter adapter;
    private int pageNum = 1;
    boolean hasMore = true;
    private ArrayList<ArrayList<FundDragonTigerBean>> dragonTigerList;

    public FundDragonTigerLoader(ArrayList<ArrayList<FundDragonTigerBean>> dragonTigerList, StockQuote quote, DragonTigerAdapter adapter) {
        this.dragonTigerList = dragonTigerList;
        this.quote = quote;
        this.adapter = adapter;
    }

    /**
     * The quote parameter, not the quote field, supplies the symbol here and in loadMoreData, so
     * the stock can differ from call to call.
     */
    public void refreshData(final SmartRefreshLayout refreshLayout, StockQuote quote) {
        StockModuleManager.getInstance().getBasicApi().getLongHuBang(quote.symbol, 1, 10, new ResponseListener<ArrayList<ArrayList<FundDragonTigerBean>>>() {
            @Override public void onResponse(ArrayList<ArrayList<FundDragonTigerBean>> responseData) {
                dragonTigerList.clear();
                // Each element of the response is itself a list and is added as one entry.
                dragonTigerList.addAll(responseData);
                adapter.notifyDataSetChanged();
                pageNum = 1;
                hasMore = true;
                refreshLayout.finishRefresh();
            }

            @Override public void onErrorResponse(SNBFClientException exceptionData) {
                exceptionData.printStackTrace();
                refreshLayout.finishRefresh();
            }
        });

    }

    public void loadMoreData(final SmartRefreshLayout refreshLayout, StockQuote quote) {
        // This branch only finishes the load-more action and leaves load-more enabled, unlike the
        // block-trade loader.
        if (!hasMore) {
            refreshLayout.finishLoadMore();
        }else{
            StockModuleManager.getInstance().getBasicApi().getLongHuBang(quote.symbol, pageNum + 1, 10, new ResponseListener<ArrayList<ArrayList<FundDragonTigerBean>>>() {
                @Override public void onResponse(ArrayList<ArrayList<FundDragonTigerBean>> responseData) {
                    // Only a non-empty page advances pageNum; an empty one sets hasMore to false,
                    // and an error keeps both so the same page is retried.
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
