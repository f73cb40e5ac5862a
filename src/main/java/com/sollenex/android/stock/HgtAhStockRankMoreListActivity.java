/*
 * Paged ranking of AH stock quotes ordered by "price_ratio". PagedListController calls
 * loadFirstPage and loadNextPage, which adjust pageIndex and build 20-row requests, and it reports
 * each result to onPageLoaded. Tapping the fourth column header changes orderType through
 * StockRank, reloads from page 1 and records a tracking event. Tapping a row opens stock detail
 * with the whole loaded list.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.EventTracker;
import com.sollenex.android.base.util.IntentUtil;
import com.sollenex.android.base.util.MarketUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.ViewUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.PagedListController;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.stock.adapter.HgtAhStockRankListAdapter;
import com.sollenex.android.stock.model.AHStockQuote;
import com.sollenex.android.stock.model.StockRank;

import java.util.ArrayList;

/**
 * more hgt AH rank list
 */
public class HgtAhStockRankMoreListActivity extends BaseActivity implements PagedListController.PageDataSource<AHStockQuote> {

    /**
     * 1-based page number: it is incremented before each next-page request and rolled back when
     * that request fails.
     */
    private int pageIndex = 1;
    private PagedListController<AHStockQuote> listHelper = null;

    private HgtAhStockRankListAdapter adapter = null;

    /**
     * In buildRequest, 97 selects "desc" and any other value selects "asc".
     */
    private int orderType = 97;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stock_rank_ah_list_view);

        setTitle(R.string.rank_hgt_ah);

        setupListView();

        // Loading must start after setupListView, because listHelper is created there.
        listHelper.startLoading();
    }

    private void setupListView() {
        adapter = new HgtAhStockRankListAdapter(this);
        SNBPullToRefreshListView listView = (SNBPullToRefreshListView)findViewById(R.id.sw_list);
        listHelper = new PagedListController<AHStockQuote>(listView, this);
        listHelper.setAdapter(adapter);

        listHelper.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // listview include header
                int index = i - listHelper.getListView().getHeaderViewsCount();
                // The detail screen receives every loaded quote converted to a stock list, plus
                // the tapped position with the header offset removed, so it can page through the
                // neighbouring rows.
                Intent intent = IntentUtil.buildStockDetailIntent(HgtAhStockRankMoreListActivity.this,
                        MarketUtils.toStockList(listHelper.getAdapter().getData()), index);
                startActivity(intent);
            }
        });

        // bind column titles

        StockRankColumns.ColumnTitles columns = StockRankColumns.getColumnTitles(97, null, this);
        TextView textView = (TextView)findViewById(R.id.column_title_one);
        textView.setText(columns.titleOne);

        textView = (TextView)findViewById(R.id.column_title_two);
        textView.setText(columns.titleTwo);

        textView = (TextView)findViewById(R.id.column_title_three);
        textView.setText(columns.titleThree);

        // Only the fourth column is sortable; textView still refers to it in the check below.
        textView = (TextView)findViewById(R.id.column_title_four);
        textView.setText(columns.titleFour);

        // The sort arrow and click handler are attached only when StockRank allows the order of
        // this type to change.
        if (StockRank.supportUpdateOrder(orderType)) {
            updateSortArrow(textView, orderType);
            textView.setOnClickListener(orderClickListener);
        }
    }

    private void updateSortArrow(TextView textView, int type) {
        // Rise-rank types show the down arrow and all other types show the up arrow.
        int drawable = StockRank.isRiseRankType(type) ? R.drawable.arrow_down_sort : R.drawable.arrow_up_sort;
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, ViewUtil.getDrawable(getResources(), drawable), null);
    }

    @Override
    public void onPageLoaded(ArrayList<AHStockQuote> data, Throwable error, boolean noMoreData) {
        // Null data means the request failed. An empty list is substituted so the check below
        // still runs, and pageIndex is rolled back so the next loadNextPage asks for the same page
        // again. The clamp keeps it at 1 or above, so a first-page failure goes 1 → 0 → 1.
        if (data == null) {
            ToastUtil.showError(error);
            data = new ArrayList<AHStockQuote>();

            pageIndex--;
            if (pageIndex < 1) {
                pageIndex = 1;
            }
        }
        // Load-more is enabled only when the page returned rows and the server did not report the
        // end.
        if (!noMoreData && data.size() > 0) {
            listHelper.enableLoadMore();
        }
    }

    @Override
    public HttpRequest<ArrayList<AHStockQuote>> loadFirstPage(HttpCallback<ArrayList<AHStockQuote>> callback) {
        // A refresh always restarts from page 1.
        pageIndex = 1;
        HttpRequest<ArrayList<AHStockQuote>> request = buildRequest(callback);
        return request;
    }

    @Override
    public HttpRequest<ArrayList<AHStockQuote>> loadNextPage(HttpCallback<ArrayList<AHStockQuote>> callback) {
        pageIndex++;
        HttpRequest<ArrayList<AHStockQuote>> request = buildRequest(callback);
        return request;
    }

    private HttpRequest<ArrayList<AHStockQuote>> buildRequest(HttpCallback<ArrayList<AHStockQuote>> callback) {
        String order = "desc";
        if (orderType == 97) {
            order = "desc";
        } else {
            order = "asc";
        }

        // Always 20 rows per page, ranked by price_ratio in the direction chosen above.
        HttpRequest<ArrayList<AHStockQuote>> request = getApiClient()
                .fetchAhStockRank("price_ratio", order,
                        pageIndex, 20, callback);
        return request;
    }

    private View.OnClickListener orderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The new type also drives the arrow and the "asc"/"desc" choice in buildRequest.
            int newOrderType = StockRank.nextOrderType(orderType);
            orderType = newOrderType;
            updateSortArrow((TextView)view, orderType);

            // Resetting the controller to page 1 before reloading makes the re-sorted data start
            // from the top.
            listHelper.setPage(1);
            listHelper.reload(false);

            // The tracking event records the screen title as the board name.
            TrackEvent event = new TrackEvent(2800, 16);
            event.addProperty("board_name", HgtAhStockRankMoreListActivity.this.getTitle().toString());
            EventTracker.getInstance().track(event);
        }
    };
}
