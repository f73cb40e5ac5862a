/*
 * Shows a paged list of A/H stock quotes ranked by premium, twenty rows per request, under a
 * header whose fourth column can switch the sort direction. PagedListController drives loading: it
 * calls requestFirstPage on refresh and requestNextPage on load-more, and hands each result back
 * through onDataLoaded. pageIndex and orderType are shared state. The page methods set pageIndex
 * before requestPage reads it together with orderType. The sort listener changes orderType before
 * clearing and refreshing the list. Tapping a row opens the stock detail screen over all loaded
 * rows.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sollenex.android.base.EventTracker;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.theme2.DrawableUtil;
import com.sollenex.android.common.PagedListController;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.util.RankColumnHelper;
import com.sollenex.android.stockmodule.util.StockListUtil;
import com.sollenex.android.stockmodule.model.AHStockQuote;
import com.sollenex.android.stockmodule.model.StockRank;
import com.sollenex.android.stock.adapter.HgtAhStockRankListAdapter;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;

public class HgtAhStockRankMoreListActivity extends StockModuleBaseActivity implements PagedListController.DataSource<AHStockQuote> {

    /**
     * One-based page number sent with each request; requestFirstPage resets it, requestNextPage
     * advances it, and a failed load steps it back.
     */
    private int pageIndex = 1;
    private PagedListController<AHStockQuote> listHelper = null;
    private HgtAhStockRankListAdapter adapter = null;
    /**
     * Current sort code; 97 makes requestPage ask for descending premium, and any other value asks
     * for ascending.
     */
    private int orderType = 97;

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The new code drives both the arrow drawn below and the direction requestPage sends
            // on the refresh.
            orderType = StockRank.nextOrderType(orderType);

            applySortArrow((TextView) v, orderType);
            // Drop the rows held before refreshing so the re-sorted list loads from its start.
            listHelper.clearAdapterCache();
            listHelper.refresh();

            TrackEvent event = new TrackEvent(2800, 16);
            event.addProperty("board_name", getTitle().toString());
            EventTracker.track(event);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_rank_ah_list_view);
        setTitle(R.string.rank_hgt_ah);
        initList();
        listHelper.refresh();
    }

    private void initList() {
        adapter = new HgtAhStockRankListAdapter(this);
        SNBPullToRefreshListView listView = (SNBPullToRefreshListView) findViewById(R.id.sw_list);

        listHelper = new PagedListController<>(listView, this);
        listHelper.setAdapter(adapter);
        listHelper.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include the header view, so subtracting the header count gives
                // the adapter index; with one header, tapping position 1 opens item 0.
                position = position - listHelper.getListView().getHeaderViewsCount();
                ArrayList<Stock> list = StockListUtil.toStockList(listHelper.getAdapter().getItems());
                // Passes the whole loaded list with the tapped index, plus the current order type
                // mapped by StockCodeMapper.
                StockDetailNavigator.openStockDetailList(HgtAhStockRankMoreListActivity.this, list, position, "extra_come_from_type",
                        StockCodeMapper.getStockTypeCode(orderType), null);
            }
        });

        View headerView = LayoutInflater.from(this).inflate(R.layout.ah_stock_rank_more_list_header, listHelper.getListView(), false);
        listHelper.getListView().addHeaderView(headerView);
        // Titles are looked up with the fixed code 97 rather than orderType, so the labels stay
        // the same when the sort flips.
        RankColumnHelper.ColumnTitles titles = RankColumnHelper.getColumns(97, null, this);
        ((TextView) headerView.findViewById(R.id.column_title_one)).setText(titles.titleOne);
        ((TextView) headerView.findViewById(R.id.column_title_two)).setText(titles.titleTwo);
        ((TextView) headerView.findViewById(R.id.column_title_three)).setText(titles.titleThree);
        TextView columnTitleFourText = ((TextView) headerView.findViewById(R.id.column_title_four));
        columnTitleFourText.setText(titles.titleFour);

        // Only order types that StockRank reports as updatable get the arrow and the click
        // listener; otherwise the column stays static.
        if (StockRank.supportUpdateOrder(orderType)) {
            applySortArrow(columnTitleFourText, orderType);
            columnTitleFourText.setOnClickListener(sortClickListener);
        }
    }

    private void applySortArrow(TextView columnTitleFourText, int orderType) {
        // Rise-rank codes show the down arrow and all other codes show the up arrow.
        int drawableId = StockRank.isRiseRankType(orderType)
            ? R.drawable.arrow_down_sort_new : R.drawable.arrow_up_sort_new;

        columnTitleFourText.setCompoundDrawablesWithIntrinsicBounds(null, null,
            DrawableUtil.getDrawable(getResources(), drawableId), null);
    }

    @Override
    public void onDataLoaded(ArrayList<AHStockQuote> result, Throwable ex, boolean isLoadingMore) {
        // A null result marks a failed request: the error is shown and an empty list stands in.
        // pageIndex is undone so the next load-more asks for the same page again; for example,
        // failing page 3 returns it to 2, and the retry requests 3. The clamp keeps a failed first
        // page at 1.
        if (result == null) {
            ErrorNotifier.showError(ex);
            result = new ArrayList<>();
            pageIndex--;
            if (pageIndex < 1)
                pageIndex = 1;
        }

        // Only a load-more with rows keeps the load-more footer on; refreshes and empty pages skip it.
        if (isLoadingMore && result.size() > 0) {
            listHelper.setLoadMoreEnabled(true);
        }
    }

    @Override
    public HttpRequest<ArrayList<AHStockQuote>> requestFirstPage(ResponseListener<ArrayList<AHStockQuote>> callback) {
        pageIndex = 1;
        return requestPage(callback);
    }

    @Override
    public HttpRequest<ArrayList<AHStockQuote>> requestNextPage(ResponseListener<ArrayList<AHStockQuote>> callback) {
        pageIndex++;
        return requestPage(callback);
    }

    private HttpRequest<ArrayList<AHStockQuote>> requestPage(ResponseListener<ArrayList<AHStockQuote>> callback) {
        // For example, orderType 97 sends "desc"; the code reached after a sort toggle sends "asc"
        // unless it is 97 again.
        String orderDir = orderType == 97 ? "desc" : "asc";
        // The request sorts on the "premium" field, asks for the current pageIndex, and uses a
        // fixed page size of 20.
        return StockModuleManager.getInstance().getBasicApi()
                .getAhStockCompare("", "premium", orderDir, pageIndex, 20, callback);
    }
}
