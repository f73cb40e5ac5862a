/*
 * Loads two short-selling lists for the quote's symbol, deals and positions, into the
 * HKShortSellings lists of the first bean, deals at index 0 and positions at index 1. refresh
 * clears the cursor history, fetches the newest 100 deals and, only once those arrive, the newest
 * 100 positions. loadMoreDeal and loadMorePosition page each list from its last row's timestamp,
 * and a cursor is not sent again while its request is pending or after it succeeded. Every change
 * ends with notifyDataSetChanged on the shared adapter.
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
 * 港股沽空
 */
public class ShortSellingLoader {
    /**
     * Set from the first page of each list in refresh; the load-more methods take their cursors
     * from the row lists instead.
     */
    public ShortSellingBean positionBean; //持仓
    public ShortSellingBean dealBean;  //成交


    private int pageIndex = 1;  //分页
    
    boolean hasMore = true;  //加载更多

    private int pageSize = 100; //分页

    private StockQuote quote;//股票

    private com.sollenex.android.stockmodule.stockdetail.fund.fragment.SDPageFundFragment.FundPageAdapter adapter;

    /**
     * Cursors already requested, one list per tab. Each timestamp is requested at most once until
     * refresh clears the lists or its request fails, so repeated scroll events send no duplicate
     * pages.
     */
    private ArrayList<Long> dealTimestamps = new ArrayList<>(); //成交数组

    private ArrayList<Long> positionTimestamps = new ArrayList<>(); //持仓数组

    ArrayList<FundBaseBean> beans;

    public ShortSellingLoader(ArrayList<FundBaseBean> beans, StockQuote quote,
                      com.sollenex.android.stockmodule.stockdetail.fund.fragment.SDPageFundFragment.FundPageAdapter adapter) {
        this.beans = beans;
        this.quote = quote;
        this.adapter = adapter;
    }

    /**
     * 刷新数据
     */
    public void refresh() {

        dealTimestamps.clear();
        positionTimestamps.clear();
        // beans must already hold at least one bean, and this flag is set before the request,
        // whether or not it succeeds.
        beans.get(0).needRestoreIndexRange = true;
        StockModuleManager.getInstance().getBasicApi().getShortSellingData(quote.symbol,"deal",System.currentTimeMillis(), -pageSize, new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((ShortSellingBean) o);
            }

            void handleResponse(ShortSellingBean response) {
                if (response == null || response.getItems() == null || response.getItems().size() <= 0) {
                    return;
                }

                // The old lists are cleared only after a non-empty deal page arrives, so a failed
                // or empty refresh keeps the previous rows.
                beans.get(0).HKShortSellings.clear();
                dealBean = response;
                beans.get(0).HKShortSellings.add(0, response.getItems());
                adapter.notifyDataSetChanged();
                // Fetching positions only from here means index 0 is filled before index 1 is
                // inserted; an empty or failed deal response skips positions entirely.
                fetchPosition();
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {

            }
        });
    }


    private void fetchPosition() {
        StockModuleManager.getInstance().getBasicApi().getShortSellingData(quote.symbol,"position",System.currentTimeMillis(), -pageSize, new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((ShortSellingBean) o);
            }

            void handleResponse(ShortSellingBean response) {
                if (response == null || response.getItems() == null || response.getItems().size() <= 0) {
                    return;
                }
                positionBean = response;
                // Inserted at index 1, behind the deal list; if the position page is empty nothing
                // is added and loadMorePosition stays idle.
                beans.get(0).HKShortSellings.add(1, response.getItems());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {

            }
        });
    }

    /**
     * 加载更多成交的数据
     */
    public void loadMoreDeal() {

        if (adapter == null || adapter.getData() == null || adapter.getData().size() <= 0) {
            return;
        }
        // Both tab lists live on the adapter's first row bean.
        final ArrayList<ArrayList<ShortSellingBean.ShortSelling>> sellings 
                = ((FundBaseBean)adapter.getData().get(0)).HKShortSellings;
        if (sellings.get(0) == null 
                || sellings.get(0).size() <= 0 
                || sellings.get(0).get(sellings.get(0).size() -1) == null) {
            return;
        }
        final Long timestamp = sellings.get(0).get(sellings.get(0).size() -1).getTimestamp();
        if (timestamp == null) {
            return;
        }
        //如果之前已经请求过，不再请求
        if (dealTimestamps.contains(timestamp)) {
            return;
        }
        // Recorded before the request is sent, so another scroll event while it is pending returns
        // early.
        dealTimestamps.add(timestamp);
        // The cursor is one below the last row's timestamp, e.g. a last row at 5000 asks from
        // 4999, with the same negated page size.
        StockModuleManager.getInstance().getBasicApi().getShortSellingData(quote.symbol,"deal",timestamp - 1, -pageSize, new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((ShortSellingBean) o);
            }

            void handleResponse(ShortSellingBean response) {
                if (response == null || response.getItems() == null || response.getItems().size() <= 0) {
                    return;
                }
                ArrayList<ShortSellingBean.ShortSelling> items = response.getItems();

                // The page is appended unless containsAll finds every item already present; a
                // partial overlap is appended whole.
                if(!sellings.get(0).containsAll(items)) {
                    sellings.get(0).addAll(items);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // Forgetting the cursor on failure lets the same page be asked for again.
                dealTimestamps.remove(timestamp);
            }
        });
    }

    /**
     * 加载更多持仓的数据
     */
    public void loadMorePosition() {

        if (adapter == null || adapter.getData() == null || adapter.getData().size() <= 0) {
            return;
        }
        final ArrayList<ArrayList<ShortSellingBean.ShortSelling>> sellings
                = ((FundBaseBean)adapter.getData().get(0)).HKShortSellings;
        // Also requires the position list to exist, since it is added only after both the deal
        // page and the position page arrive.
        if (sellings.size() < 2 || sellings.get(1) == null
                || sellings.get(1).size() <= 0
                || sellings.get(1).get(sellings.get(1).size() -1) == null) {
            return;
        }
        final Long timestamp = sellings.get(1).get(sellings.get(1).size() -1).getTimestamp();
        if (timestamp == null) {
            return;
        }
        //如果之前已经请求过，不再请求
        if (positionTimestamps.contains(timestamp)) {
            return;
        }
        positionTimestamps.add(timestamp);
        StockModuleManager.getInstance().getBasicApi().getShortSellingData(quote.symbol,"position",timestamp - 1, -pageSize, new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((ShortSellingBean) o);
            }

            void handleResponse(ShortSellingBean response) {
                if (response == null || response.getItems() == null || response.getItems().size() <= 0) {
                    return;
                }
                ArrayList<ShortSellingBean.ShortSelling> items = response.getItems();

                if(!sellings.get(1).containsAll(items)) {
                    sellings.get(1).addAll(items);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                positionTimestamps.remove(timestamp);
            }
        });
    }


}
