/*
 * Pages through a list for the quote's symbol ten entries per request and turns each inner list of
 * the response into one row bean in the shared beans list. refresh reloads page 1 and resets the
 * paging state; loadMore requests the page after pageIndex and appends it to the adapter. An empty
 * page sets hasMore to false, and the next loadMore then reports the end to the adapter without
 * sending a request.
 */
package com.sollenex.android.stockmodule.stockdetail.fund;

import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.FundBaseBean;
import com.sollenex.android.stockmodule.model.FundDragonTigerBean;
import com.sollenex.android.stockmodule.stockdetail.fund.fragment.SDPageFundFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

public class FundDragonTigerLoader {


    /**
     * Last page loaded with rows; loadMore asks for pageIndex + 1.
     */
    private int pageIndex = 1;

    boolean hasMore = true;

    private SDPageFundFragment.FundPageAdapter adapter;

    public List<String> keys = new ArrayList<>();

    ArrayList<FundBaseBean> beans;

    private StockQuote quote;

    public FundDragonTigerLoader(ArrayList<FundBaseBean> beans,
                                 StockQuote quote, SDPageFundFragment.FundPageAdapter adapter) {
        this.beans = beans;
        this.quote = quote;
        this.adapter = adapter;
        keys.add("0");
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        StockModuleManager.getInstance().getBasicApi().getLongHuBang(quote.symbol, 1, 10, new ResponseListener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((ArrayList<ArrayList<FundDragonTigerBean>>) o);
            }

            void handleResponse(ArrayList<ArrayList<FundDragonTigerBean>> response) {

                // beans is cleared and refilled in place, so the list passed to the constructor is
                // the same one handed to the adapter.
                beans.clear();
                beans.addAll(toBeans(response));
                adapter.setNewData(beans);
                pageIndex = 1;
                hasMore = true;
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // On failure the current rows and the paging state stay as they were.
                exception.printStackTrace();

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
        StockModuleManager.getInstance().getBasicApi().getLongHuBang(quote.symbol, pageIndex + 1, 10, new ResponseListener() {

            @Override
            public void onResponse(Object o) {
                handleResponse((ArrayList<ArrayList<FundDragonTigerBean>>) o);
            }

            void handleResponse(ArrayList<ArrayList<FundDragonTigerBean>> response) {
                // The adapter leaves its loading state before the result is checked, whether or
                // not the page had rows.
                adapter.loadMoreComplete();
                if (response.size() > 0) {
                    adapter.addData(toBeans(response));
                    // pageIndex advances only on a non-empty page; a failed request leaves it
                    // unchanged, so the next call asks for the same page again.
                    pageIndex = pageIndex + 1;
                    hasMore = true;
                } else {
                    hasMore = false;
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                exception.printStackTrace();
                adapter.loadMoreComplete();

            }
        });
    }

    /**
     * One bean per inner list, in response order; an empty response gives an empty result.
     */
    public ArrayList<FundBaseBean> toBeans(ArrayList<ArrayList<FundDragonTigerBean>> response) {
        ArrayList<FundBaseBean> result = new ArrayList<>();
        for (ArrayList<FundDragonTigerBean> item : response) {
            FundBaseBean bean = new FundBaseBean();
            bean.dragonTigerBeans = item;
            result.add(bean);
        }
        return result;
    }
}
