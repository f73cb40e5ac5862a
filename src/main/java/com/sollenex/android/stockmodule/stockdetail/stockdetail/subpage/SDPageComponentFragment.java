/*
 * Shows a paged, sortable list of quotes tied to stockQuote, fetched through
 * screenStockQuotesByIndex with the current sort key, order and page. A reload from first view or
 * a sort change sets loading, so the next response replaces topList. A load-more from the parent
 * StockDetailFragment's refresh layout clears loading, so responses are appended. Rows are
 * deduplicated by symbol, sorted locally once more than one page is held, and shown by
 * TopListAdapter; requestSeq lets only the newest request's callback apply. Row taps open the
 * stock detail list, and the fullscreen button opens a horizontal activity carrying the same sort.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.FinanceNameLabels;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.common.ui.fragment.SimpleBaseFragment;
import com.sollenex.android.stockmodule.model.TopListQuote;
import com.sollenex.android.stockmodule.quotecenter.widget.CommonLinearLayoutManager;
import com.sollenex.android.stockmodule.stockdetail.activity.SDPageComponentHorizontalActivity;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailFragment;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Set;

public class SDPageComponentFragment extends SimpleBaseFragment {

    private BaseQuickAdapter adapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Backing data of TopListAdapter. handleList edits it in place and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<TopListQuote> topList = new ArrayList<>();
    private ArrayList<StockQuote> stockQuotes = new ArrayList<>();

    private TextView percentSortView;
    private TextView currentSortView;

    /**
     * Starts from the shared defaults in FinanceNameLabels, which updateSortState writes back on
     * every user sort change.
     */
    private String sortKey = FinanceNameLabels.defaultSortField;
    private String sortOrder = FinanceNameLabels.defaultSortOrder;

    private View emptyView;

    /**
     * One-based page number sent with each request. sortBy resets it and onLoadMore raises it by
     * one.
     */
    private int page = 1;
    private final int pageSize = 50;
    /**
     * When true, the next non-empty response clears topList before adding rows. reloadList sets it
     * and resetAndLoad clears it.
     */
    private boolean loading = false;
    private boolean hasMore = true;
    private int offset = 0;
    /**
     * Raised for every request; callbacks carrying an older value are ignored.
     */
    private int requestSeq = 0;


    public static SDPageComponentFragment newInstance(StockQuote stockQuote, TabTitle componentType) {
        SDPageComponentFragment fragment = new SDPageComponentFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote",stockQuote);
        args.putString("title", componentType.value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.stock_detail_page_component_fragment;
    }

    @Override
    public void loadData() {

        recyclerView = (RecyclerView) findView(R.id.nested_list_view);
        CommonLinearLayoutManager layoutManager = new CommonLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TopListAdapter(this.topList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (getContext() != null) {
                    ArrayList<Stock> stockList = new ArrayList<Stock>();
                    // Every row in the adapter becomes a Stock, so the detail screen can page
                    // through the whole list starting at the tapped position. Both StockQuote and
                    // TopListQuote rows are accepted.
                    for (int idx = 0; idx < adapter.getData().size(); idx++) {
                        Object item = adapter.getData().get(idx);
                        if (item instanceof StockQuote) {
                            stockList.add(new Stock(((StockQuote) item)));
                        } else if (item instanceof TopListQuote) {
                            TopListQuote topListQuote = (TopListQuote) item;
                            stockList.add(new Stock(topListQuote.getName(), topListQuote.getSymbol()));
                        }
                    }
                    // The come-from code and the tracked type differ for index quotes versus other
                    // quotes.
                    String comeFrom = StockUtils.isIndex(stockQuote.type) ? "0702" : "0705";

                    StockDetailNavigator.openStockDetailList(getContext(), stockList, position, "extra_come_from_type", comeFrom, null);
                    TrackEvent event = new TrackEvent(1600, 183);
                    event.addProperty("type", StockUtils.isIndex(stockQuote.type) ? "2" : "1");
                    EventFacade.report(event);
                }

            }
        });

        emptyView = findView(R.id.empty_view);
        // updateSortState at the end of loadData sets arrow icons on these views, so they must be
        // found first.
        percentSortView = (TextView) findView(R.id.title_colum_two);
        currentSortView = (TextView) findView(R.id.title_colum_three);
        percentSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortBy("percent");
            }
        });
        currentSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortBy("current");
            }
        });
        findView(R.id.turn_to_fullscreen).setOnClickListener(v -> onFullscreenClick(v));
        // Load-more exists only when the parent is a StockDetailFragment. Otherwise refreshLayout
        // stays null and finishRefresh does nothing.
        if (getParentFragment() instanceof StockDetailFragment) {
            refreshLayout = ((StockDetailFragment) getParentFragment()).getRefreshLayout();
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.setOnLoadMoreListener(layout -> onLoadMore(layout));
        }
        // change is false, so only the arrow icons are drawn from the inherited sort state.
        updateSortState(sortKey, false);
    }

    private void onFullscreenClick(View btn) {
        openHorizontalPage();
    }

    private void onLoadMore(RefreshLayout layout) {
        // Asks for the next page. resetAndLoad clears loading so the rows are appended, and a
        // failed request steps page back in onErrorResponse.
        page += 1;
        resetAndLoad();
    }


    private void openHorizontalPage() {
        Intent i = new Intent(getContext(), SDPageComponentHorizontalActivity.class);
        i.putExtra("KEY_QUOTE", stockQuote);
        // Passes the current sort so the horizontal page opens with the same ordering.
        i.putExtra("KEY_ORDER", sortOrder);
        i.putExtra("KEY_ORDER_BY", sortKey);
        getContext().startActivity(i);

        TrackEvent event = new TrackEvent(1600, 184);
        event.addProperty("type", StockUtils.isIndex(stockQuote.type) ? "2" : "1");
        EventFacade.report(event);
    }

    private void sortBy(String key) {
        // A new sort starts from page 1, and reloadList sets loading so the result replaces the
        // list instead of appending.
        page = 1;
        updateSortState(key, true);
        reloadList();
        TrackEvent event = new TrackEvent(1600, 186);
        event.addProperty("type", StockUtils.isIndex(stockQuote.type) ? "2" : "1");
        event.addProperty("name", key);
        EventFacade.report(event);
    }


    private void updateSortState(String key, boolean change) {
        if (change) {
            // Tapping the active column flips its order; tapping the other column switches to it
            // in descending order. Example: percent desc, tap percent gives percent asc, then tap
            // current gives current desc.
            if (key.equals(sortKey)) {
                this.sortOrder = "desc".equals(sortOrder) ? "asc" : "desc";
            } else {
                this.sortKey = key;
                this.sortOrder = "desc";
            }
            // Written back to the shared defaults, so a fragment created later initialises its
            // fields with this sort.
            FinanceNameLabels.defaultSortField = this.sortKey;
            FinanceNameLabels.defaultSortOrder = this.sortOrder;
        }

        int sortIcon = "desc".equals(sortOrder) ? R.drawable.arrow_down_sort_new : R.drawable.arrow_up_sort_new;

        // Only the active column shows a direction arrow, and the other shows the neutral icon.
        // Any key other than current is drawn as percent.
        if (sortKey.equals("current")) {
            currentSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortIcon, 0);
            percentSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_no_sort_new, 0);
        } else {
            percentSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortIcon, 0);
            currentSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_no_sort_new, 0);

        }
    }

    private void resetAndLoad() {
        // hasMore is reset before the request; finishRefresh then enables load-more from the value
        // that handleList leaves.
        this.loading = false;
        this.hasMore = true;
        requestData();
    }

    private void reloadList() {
        // The request is sent first, then the list scrolls to the top at once without waiting for
        // the response.
        loading = true;
        requestData();
        loadContent();
    }

    @Override
    public void initView() {
        reloadList();
    }

    /**
     * 请求数据并滚动到顶部
     */
    @Override
    public void onFirstVisible() {
        // Each reloadList call sends a new request, so if both initView and onFirstVisible run,
        // requestSeq lets only the later response apply.
        reloadList();
    }

    /**
     * 滚动到顶部
     */
    @Override
    public void loadContent() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    private void updateEmptyView() {
        // Visible only when both lists are empty, so a failed or empty first load keeps it shown.
        emptyView.setVisibility(this.topList.isEmpty() && this.stockQuotes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void requestData() {
        // seq is captured for this request. A request started later raises requestSeq, so an
        // earlier callback returns without touching the list; for example, a slow page-2 response
        // arriving after a sort change is dropped.
        final int seq = ++requestSeq;
        StockModuleManager.getInstance().getBasicApi().screenStockQuotesByIndex(getMarketType(stockQuote.type), stockQuote.symbol, sortKey, sortOrder, page, pageSize, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                if (seq != requestSeq) {
                    return;
                }
                handleList((ArrayList<TopListQuote>) response);
            }

            public void handleList(ArrayList<TopListQuote> response) {
                // A null or empty response leaves the rows as they are.
                if (response != null && !response.isEmpty()) {
                    if (loading) {
                        topList.clear();
                    }
                    topList.addAll(response);
                    // Dedup runs over the whole list after appending, so a symbol repeated on a
                    // later page keeps only its newest position.
                    removeDuplicates(topList);

                    // With 50 rows per page, local sorting starts once a second page is appended,
                    // since 50 + 50 = 100 > 50. This keeps appended rows in the current order.
                    if (topList.size() > pageSize) {
                        sortList();
                    }
                    adapter.notifyDataSetChanged();
                }
                if (response != null) {
                    // An empty page ends paging, while a null response leaves hasMore unchanged.
                    hasMore = !response.isEmpty();
                }
                finishRefresh();
                updateEmptyView();
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                if (seq != requestSeq) {
                    return;
                }
                // On error the existing rows and hasMore stay as they were. Only the refresh state,
                // the empty view and a load-more page number are updated.
                if (!loading && page > 1) {
                    // Steps back a failed load-more so the next load-more asks for the same page
                    // again. For example, a failed page 3 leaves page at 2.
                    page -= 1;
                }
                finishRefresh();
                updateEmptyView();
            }
        });
    }

    private void removeDuplicates(ArrayList<TopListQuote> quotes) {
        if (quotes == null || quotes.isEmpty()) {
            return;
        }
        Set<String> tmp = new HashSet<>();
        // Walks from the end and keeps the first copy met there, so the last occurrence of each
        // symbol survives. Example: symbols [A, B, A] become [B, A].
        ListIterator<TopListQuote> it = quotes.listIterator(quotes.size());
        while (it.hasPrevious()) {
            TopListQuote item = it.previous();
            if (tmp.contains(item.getSymbol())) {
                it.remove();
            }
            tmp.add(item.getSymbol());
        }
    }

    private void finishRefresh() {
        if (refreshLayout != null) {
            // Load-more stays enabled only while the last page was not empty and some rows are
            // shown.
            refreshLayout.setEnableLoadMore(hasMore && (!this.topList.isEmpty() || !this.stockQuotes.isEmpty()));
            refreshLayout.finishLoadMore();
        }
    }

    private void sortList() {
        // A null comparator, for a sort key with no case, leaves the list unsorted. An exception
        // from sorting is logged instead of thrown.
        Comparator<TopListQuote> comparator = createComparator();
        try {
            if (comparator != null) {
                Collections.sort(topList, comparator);
            }
        } catch (Exception ex) {
            LogManager.INSTANCE.error(ex);
        }
    }

    private Comparator<TopListQuote> createComparator() {
        String key = this.sortKey;
        switch (key) {
            case "current":
                return new Comparator<TopListQuote>() {
                    @Override
                    public int compare(TopListQuote o1, TopListQuote o2) {
                        // sortOrder is read on each compare, so the comparator follows the order
                        // current at sort time.
                        boolean order = "desc".equals(sortOrder);
                        // direction is -1 for desc. Example: desc with 3 and 5 gives compare(3, 5)
                        // * -1 = 1, so this returns 1 and 5 sorts first.
                        int direction = order ? -1 : 1;
                        // A null price is compared as 0. Example: asc with null and 5 gives
                        // compare(0, 5) = -1, so the null row comes first; desc puts it after.
                        if (o1.getCurrent() == null && o2.getCurrent() == null) {
                            return 0;
                        }
                        if (o1.getCurrent() == null && o2.getCurrent() != null) {
                            return Double.compare(0, o2.getCurrent()) * direction;
                        }
                        if (o1.getCurrent() != null && o2.getCurrent() == null) {
                            return Double.compare(o1.getCurrent(), 0) * direction;
                        }
                        return Double.compare(o1.getCurrent(), o2.getCurrent()) * direction;
                    }
                };
            case "percent":
                return new Comparator<TopListQuote>() {
                    @Override
                    public int compare(TopListQuote o1, TopListQuote o2) {
                        boolean order = "desc".equals(sortOrder);
                        int direction = order ? -1 : 1;
                        // Follows the same rules as the current comparator, applied to percent:
                        // null counts as 0 and desc negates the result.
                        if (o1.getPercent() == null && o2.getPercent() == null) {
                            return 0;
                        }
                        if (o1.getPercent() == null && o2.getPercent() != null) {
                            return Double.compare(0, o2.getPercent()) * direction;
                        }
                        if (o1.getPercent() != null && o2.getPercent() == null) {
                            return Double.compare(o1.getPercent(), 0) * direction;
                        }
                        return Double.compare(o1.getPercent(), o2.getPercent()) * direction;
                    }
                };
        }
        // Keys other than current and percent have no comparator, and sortList then skips sorting.
        return null;
    }

    public class TopListAdapter extends BaseQuickAdapter<TopListQuote, BaseViewHolder> {

        private PrivilegeConfig colorProvider;

        public TopListAdapter(ArrayList<TopListQuote> topList) {
            super(R.layout.stock_detail_page_component_item, topList);
            colorProvider = PrivilegeConfig.getInstance();
        }

        @Override
        protected void convert(BaseViewHolder holder, TopListQuote item) {
            bindQuote(holder, item);
        }

        protected void bindQuote(BaseViewHolder holder, TopListQuote item) {
            holder.setText(R.id.stock_name, item.getName());
            holder.setText(R.id.stock_code, item.getSymbol());
            // The percent is formatted by the nullable formatter with precision 2. Both number
            // columns are coloured from the percent.
            holder.setText(R.id.column_change, TextFormatter.formatSignedPercentNullable(item.getPercent(), 2));
            holder.setTextColor(R.id.column_change, colorProvider.resolveCode(item.getPercent()));
            // A missing tick size falls back to 0.01 for price formatting.
            double tickSize = item.getTickSize() == null ? 0.01 : item.getTickSize();
            holder.setText(R.id.column_price, StockUtils.formatPrice(tickSize, item.getCurrent()));
            holder.setTextColor(R.id.column_price, colorProvider.resolveCode(item.getPercent()));
            int type = item.getType();

            // The else branch clears the tag because rows are recycled; without it, a row could
            // keep a US or HK tag from an earlier quote.
            if (StockUtils.isUsStock(type)) {
                ((TextView) holder.getView(R.id.stock_code)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0);
            } else if (StockUtils.isHkStock(type)) {
                ((TextView) holder.getView(R.id.stock_code)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
            } else {
                ((TextView) holder.getView(R.id.stock_code)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

    }

    public class ComponentAdapter extends BaseQuickAdapter<StockQuote, BaseViewHolder> {

        private PrivilegeConfig colorProvider;

        protected ComponentAdapter() {
            super(0);
        }

        @Override
        protected void convert(BaseViewHolder holder, StockQuote item) {
            bindQuote(holder, item);
        }

        /**
         * Binds the same view ids from StockQuote's public fields and uses the quote's own
         * tickSize with no fallback.
         */
        protected void bindQuote(BaseViewHolder holder, StockQuote item) {
            holder.setText(R.id.stock_name, item.name);
            holder.setText(R.id.stock_code, item.symbol);
            holder.setText(R.id.column_change, TextFormatter.formatSignedPercent(item.percent, 2));
            holder.setTextColor(R.id.column_change, colorProvider.resolveCode(item.percent));
            holder.setText(R.id.column_price, StockUtils.formatPrice(item.tickSize, item.current));
            holder.setTextColor(R.id.column_price, colorProvider.resolveCode(item.percent));
            int type = item.type;
            if (StockUtils.isUsStock(type)) {
                ((TextView) holder.getView(R.id.stock_code)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0);
            } else if (StockUtils.isHkStock(type)) {
                ((TextView) holder.getView(R.id.stock_code)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
            } else {
                ((TextView) holder.getView(R.id.stock_code)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

    }

    /**
     * Maps the quote's stock type to the market string sent with the request. Types 3 and 8 give
     * us, 31 and 35 give hk, and every other type falls back to sh_sz.
     */
    public static String getMarketType(int stockType) {
        switch (stockType) {
            case 3:
            case 8:
                return "us";
            case 31:
            case 35:
                return "hk";
            default:
                return "sh_sz";
        }
    }
}
