/*
 * Shows a stock's news feed ten items at a time, queried with the quote's symbol and the news
 * source parameter. loadFirstPage replaces the adapter's list with page 1 and resets currentPage.
 * The load-more listener attached in loadData asks for currentPage + 1, appends what comes back
 * and advances the counter only when a page arrives non-empty. Both paths act on the adapter field
 * inherited from the base fragment.
 */
package com.sollenex.android.stock.stockdetail.tabs;

import android.os.Bundle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;

/**
 * Stock-detail news tab. Page 1 comes from loadFirstPage and later pages from the load-more
 * listener, both queried with the stock's symbol.
 */
public class NewsTabFragment extends StockTimelineFragment {

    /**
     * Last page number that arrived with items, so the next load-more request always targets the
     * page after it.
     */
    private int currentPage = 1;

    /**
     * Packs the quote and title into the arguments under the keys "quote" and "title", the same
     * keys every tab factory here uses.
     */
    public static NewsTabFragment newInstance(StockQuote stockQuote, String title) {
        NewsTabFragment fragment = new NewsTabFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", stockQuote);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView() {
        loadFirstPage();
    }

    @Override
    public void onFirstVisible() {
        loadFirstPage();
    }

    @Override
    public void loadData() {
        // Runs the base setup first, because the paging calls below act on the inherited adapter.
        super.loadData();

        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: with currentPage at 1 this asks for page 2 of size 10, and currentPage
                // becomes 2 only if that page has items.
                ApiManager.getInstance().getHttpClient().getStockStatuses(stockQuote.symbol, getString(R.string.stock_status_source_param_news), currentPage + 1, 10, new ResponseListener<ArrayList<Status>>() {
                    @Override
                    public void onResponse(ArrayList<Status> response) {
                        if (response != null && response.size() != 0) {
                            adapter.loadMoreComplete();
                            adapter.addData(response);

                            currentPage++;
                        } else {
                            // A null or empty page marks the end, so the adapter shows its end
                            // state and stops requesting more.
                            adapter.loadMoreEnd();
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        // Stops the loading indicator and then turns paging off, so scrolling does
                        // not keep retrying the failed page.
                        adapter.loadMoreComplete();
                        adapter.setEnableLoadMore(false);
                    }
                });

                // event report
                EventFacade.report(buildTrackEvent(1600, 126));
            }
        });
    }

    private void loadFirstPage() {
        ApiManager.getInstance().getHttpClient().getStockStatuses(stockQuote.symbol, getString(R.string.stock_status_source_param_news), 1, 10, new ResponseListener<ArrayList<Status>>() {
            @Override
            public void onResponse(ArrayList<Status> response) {
                // An empty first page ends paging at once; items already in the list stay and
                // currentPage keeps its old value.
                if (response == null || response.size() == 0) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.setStatuses(response);

                    currentPage = 1;
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
            }
        });
    }

    private String getQuerySymbol() {
        String symbol = stockQuote.symbol;

        if (StockUtils.hasUnderlying(stockQuote.type)) {
            symbol = stockQuote.underlyingSymbol;
        }

        return symbol;
    }
}
