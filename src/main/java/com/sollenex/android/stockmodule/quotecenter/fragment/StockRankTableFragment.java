/*
 * Shows a stock ranking table whose rows are fetched as quotes for a list of symbols, in requests
 * of at most 50 symbols each. Each page's reply is stored by page index, and the pages are merged
 * in order once all of them have arrived. A generation counter drops replies from requests that a
 * newer one has replaced, and a pending counter decides when the completion pass runs. That pass
 * removes duplicate symbols, copies hot-stock and portfolio fields onto matching quotes, sorts the
 * rows if sorting is allowed, trims Hong Kong rows and redraws. The adapter holds the same quotes
 * list, so the table shows whatever is changed in that list in place.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.content.Context;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArraySet;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.DelayModel;
import com.sollenex.android.stockmodule.model.HotStocksBean;
import com.sollenex.android.stockmodule.model.Market;
import com.sollenex.android.stockmodule.model.OldPortFolio;
import com.sollenex.android.stockmodule.quotecenter.activity.StockRankMoreTableActivity;
import com.sollenex.android.stockmodule.quotecenter.adapter.StockRankTableAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable;
import com.sollenex.android.stockmodule.util.NumberFormatUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.temp.stock.StockQuote;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * 股票排行表格：按每页 50 个代码分页请求行情，合并后去重、排序并展示
 */
public class StockRankTableFragment extends ThemedFragment {

    private static final String ARG_ORDER_BY_LIST = "ARG_ORDER_BY_LIST";
    private static final String ARG_HEADER_LIST = "ARG_HEADER_LIST";
    private static final String ARG_NO_SORT_COLUMN = "ARG_NO_SORT_COLUMN";
    private static final String ARG_SELECTED_COLUMN = "ARG_SELECTED_COLUMN";
    private static final String ARG_SORT_TYPE = "ARG_SORT_TYPE";
    /**
     * Created in onCreateView around the adapter, so it is null until the view exists.
     */
    RefreshableScrollTable scrollTable;
    private List<String> headers;
    /**
     * Maps each column index to the key that createComparator switches on, for example index 2 to
     * whatever the third entry of the order-by list is.
     */
    private SparseArray<String> orderByKeys;
    /**
     * Key of the column currently sorted, looked up from orderByKeys; the header click handler
     * updates it.
     */
    private String sortColumn;
    /**
     * Only the exact value "desc" sorts descending; any other value, including null, sorts
     * ascending.
     */
    private String sortType;
    /**
     * Holds each page's reply under its page index until every page has answered; it is replaced
     * on each new request and set to null after the completion pass.
     */
    private SparseArray<List<StockQuote>> pagedQuotes;
    private int pageCount;
    /**
     * Counts down once for each reply, success or error, from the current generation; the
     * completion pass in onPageLoaded runs only when it reaches zero.
     */
    private int pendingRequests;
    /**
     * Incremented by every requestQuotes call; each loadPage callback compares its captured copy
     * with this value and ignores stale replies.
     */
    private int requestGeneration;
    private StockRankTableAdapter adapter;
    private EmptyStateListener emptyListener;
    private boolean sortable;
    /**
     * When true, the merged rows replace the old ones and the table scrolls to the top; when
     * false, they are appended to the existing rows.
     */
    private boolean replaceData;
    /**
     * This same list instance is handed to the adapter and is never reassigned, so every change
     * must be made to it in place.
     */
    private List<StockQuote> quotes;
    /**
     * requestQuotes also divides by a literal 50 to get the page count, so that number and this
     * one must change together.
     */
    private final int PAGE_SIZE = 50;
    /**
     * The click handlers in setupTable call these listeners without a null check, so both must be
     * set before the table can be clicked.
     */
    private ColumnClickListener headerClickListener;
    private ColumnClickListener rowClickListener;
    private List<HotStocksBean.ItemsBean> hotStocks;
    private List<OldPortFolio> portfolios;


    public StockRankTableFragment() {
    }

    /**
     * selectedColumn indexes orderByList to choose the first sort key, and noSortColumns is passed
     * unchanged to the adapter.
     */
    public static StockRankTableFragment newInstance(ArrayList<String> orderByList,
                                                     ArrayList<String> headerList,
                                                     int[] noSortColumns,
                                                     int selectedColumn,
                                                     String sortType) {
        StockRankTableFragment fragment = new StockRankTableFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_ORDER_BY_LIST, orderByList);
        args.putStringArrayList(ARG_HEADER_LIST, headerList);
        args.putIntArray(ARG_NO_SORT_COLUMN, noSortColumns);
        args.putInt(ARG_SELECTED_COLUMN, selectedColumn);
        args.putString(ARG_SORT_TYPE, sortType);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The arguments are read here so that the adapter exists before onCreateView passes it to the
     * table.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollTable = new RefreshableScrollTable(getContext(), adapter);

        setupTable(inflater.getContext());
        return scrollTable;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((StockRankMoreTableActivity) getActivity()).bindRefreshLayout();
    }

    /**
     * Draws a one-pixel divider in the theme's toolbar line colour between rows, inset 48 pixels
     * from the left, and connects header and row clicks.
     */
    private void setupTable(Context context) {

        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicHeight(1);
        shapeDrawable.getPaint().setColor(DisplayUtils.getThemeColor(R.attr.attr_toolbar_line_color, context));
        InsetDrawable insetDrawable = new InsetDrawable(shapeDrawable, 48, 0, 0, 0);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(insetDrawable);
        scrollTable.recyclerView.addItemDecoration(itemDecoration);

        scrollTable.setHeaderClickListener(new ScrollableTable.HeaderClickListener() {
            @Override
            public void onClick(int column, View header) {
                // The adapter changes its own sort state and returns the new sort type, which is
                // stored so that a later sortQuotes call uses this column and direction.
                String sortKey = adapter.toggleSort(column);
                sortType = sortKey;
                sortColumn = orderByKeys.get(column);

                // Only the header is redrawn here; the rows are not resorted until sortQuotes runs
                // again.
                scrollTable.refreshHeader();
                headerClickListener.onColumnClick(column, sortKey);
            }
        });

        scrollTable.setRowClickListener(new ScrollableTable.RowClickListener() {
            @Override
            public void onClick(int row) {
                // The row index is passed in the column argument, with a null key that tells it
                // apart from a header click.
                rowClickListener.onColumnClick(row, null);
            }
        });
    }

    /**
     * The order-by list must be present, as its size is read without a check. The selected column
     * defaults to 2 when no value was stored. Until the first setData call, rows are not sortable
     * and new data replaces old data.
     */
    private void loadArguments() {
        List<String> orderByList = getArguments().getStringArrayList(ARG_ORDER_BY_LIST);
        headers = getArguments().getStringArrayList(ARG_HEADER_LIST);
        int[] noSortColumn = getArguments().getIntArray(ARG_NO_SORT_COLUMN);
        int selectedColumn = getArguments().getInt(ARG_SELECTED_COLUMN, 2);
        sortType = getArguments().getString(ARG_SORT_TYPE);

        orderByKeys = new SparseArray<>();
        for (int i = 0; i < orderByList.size(); i++) {
            orderByKeys.put(i, orderByList.get(i));
        }
        // If selectedColumn has no entry in the list, SparseArray returns null here.
        sortColumn = orderByKeys.get(selectedColumn);

        sortable = false;
        replaceData = true;
        quotes = new ArrayList<>();
        adapter = new StockRankTableAdapter(quotes,
                headers,
                orderByKeys,
                noSortColumn,
                selectedColumn,
                sortType);

    }

    /**
     * The two flags are kept in fields because the completion pass, which runs asynchronously,
     * reads them.
     */
    public void setData(List<String> symbols, boolean replaceData, boolean sortable) {
        this.replaceData = replaceData;
        this.sortable = sortable;

        requestQuotes(symbols);
    }

    /**
     * The hot-stock items are kept until the completion pass, which copies each item's increment
     * onto the quote with the same code.
     */
    public void setHotStockData(List<String> symbols, boolean replaceData, List<HotStocksBean.ItemsBean> data, boolean sortable) {
        this.replaceData = replaceData;
        this.sortable = sortable;

        if (hotStocks == null) {
            hotStocks = new ArrayList<>();
        }
        // Without replaceData, new items are appended, matching how quotes are appended.
        if (replaceData) {
            hotStocks.clear();
        }
        hotStocks.addAll(data);
        requestQuotes(symbols);
    }

    public void setPortfolioData(List<String> symbols, boolean replaceData, List<OldPortFolio> data, boolean sortable) {
        this.replaceData = replaceData;
        this.sortable = sortable;

        if (portfolios == null) {
            portfolios = new ArrayList<>();
        }
        if (replaceData) {
            portfolios.clear();
        }
        portfolios.addAll(data);
        requestQuotes(symbols);
    }

    /**
     * Each quote takes values from the first item whose key matches its symbol. Duplicates are
     * removed before this runs, so at most one match exists per symbol.
     */
    private void applyExtraFields() {
        // Rows are matched by symbol. A hot stock item's code is compared with the quote symbol,
        // and a portfolio's symbol with the quote symbol.
        if (hotStocks != null && !hotStocks.isEmpty()) {
            for (int i = 0; i < quotes.size(); i++) {
                for (HotStocksBean.ItemsBean item : hotStocks) {
                    if (TextUtils.equals(item.getCode(), quotes.get(i).getSymbol())) {
                        quotes.get(i).setIncrement(item.getIncrement());
                        break;
                    }
                }
            }
        }
        if (portfolios != null && !portfolios.isEmpty()) {
            for (int i = 0; i < quotes.size(); i++) {
                for (OldPortFolio portFolio : portfolios) {
                    if (TextUtils.equals(portFolio.getSymbol(), quotes.get(i).getSymbol())) {
                        applyPortfolio(quotes.get(i), portFolio);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Overwrites the quote's market fields with the portfolio's values. For the type and P/E
     * fields, the portfolio gives strings that are parsed; if parsing fails, the quote keeps its
     * earlier value.
     */
    private void applyPortfolio(StockQuote DelayEventoldPortFolio, OldPortFolio portFolio) {
        DelayEventoldPortFolio.setAmount(portFolio.getAmount());
        DelayEventoldPortFolio.setChange(portFolio.getChange());
        DelayEventoldPortFolio.setPercent5m(portFolio.getPercent5m());

        // Percentage is narrowed to float to fit StockQuote's setter.
        DelayEventoldPortFolio.setPercent((float) portFolio.getPercentage());
        DelayEventoldPortFolio.setYearChange(portFolio.getCurrentYearPercent());
        DelayEventoldPortFolio.setTickSize(portFolio.getTickSize());
        DelayEventoldPortFolio.setVolume(portFolio.getVolume());
        DelayEventoldPortFolio.setVolumeRatio(portFolio.getVolumeRatio());

        DelayEventoldPortFolio.setCurrent(portFolio.getCurrent());
        DelayEventoldPortFolio.setAmplitude(portFolio.getAmplitude());
        // Turnover rate is stored as text, which the turnover_rate comparator removes any "%" from
        // and parses again.
        DelayEventoldPortFolio.setTurnoverRate(String.valueOf(portFolio.getTurnoverRate()));
        DelayEventoldPortFolio.setMarketCapital(portFolio.getMarketCapital());
        try {
            DelayEventoldPortFolio.setType(Integer.parseInt(portFolio.getType()));
        } catch (Exception ignore) {
        }
        try {
            DelayEventoldPortFolio.setPeTtm(Double.parseDouble(portFolio.getPe_ttm()));
        } catch (Exception ignore) {
        }
    }

    /**
     * The empty-state listener is told after every redraw, including after errors, whether any
     * rows remain.
     */
    public void refreshTable() {
        if (replaceData) {
            scrollTable.scrollToPosition(0);
        }
        scrollTable.notifyDataChanged();
        if (emptyListener != null) {
            emptyListener.onEmptyState(quotes.isEmpty());
        }
    }

    /**
     * A null list returns without changing any counters or redrawing the table.
     */
    private void requestQuotes(List<String> symbols) {
        if (symbols == null) {
            return;
        }
        // Integer division gives the page count: 120 symbols give (119 / 50) + 1 = 3 pages, 50
        // give 1 and 51 give 2. An empty list still gives 1 page, because -1 / 50 truncates to 0.
        // An empty list sends no request and runs the completion pass at once with no rows.
        pageCount = (symbols.size() - 1) / 50 + 1;
        pendingRequests = pageCount;
        pagedQuotes = new SparseArray<>(pendingRequests);
        // Raising the generation makes every reply still in flight from an earlier call be
        // ignored.
        requestGeneration++;
        if (symbols.isEmpty()) {
            pendingRequests = 0;
            onPageLoaded(new ArrayList<StockQuote>(), 0);
            return;
        }

        // All pages are requested together, so their replies can arrive in any order; onPageLoaded
        // puts them back in page order.
        for (int page = 0; page < pageCount; page++) {
            loadPage(joinPageSymbols(symbols, page), page);
        }
    }

    /**
     * symbol is a comma-separated list of up to 50 symbols built by joinPageSymbols.
     */
    private void loadPage(final String symbol, final int page) {
        if (TextUtils.isEmpty(symbol)) {
            return;
        }
        // Captured so that the callbacks can tell whether a newer request has started since this
        // one was sent.
        final int generation = requestGeneration;
        StockModuleManager.getInstance().getBasicApi().getStockQuotes(symbol, (DelayModel) null, new ResponseListener<List<StockQuote>>() {
            @Override
            public void onResponse(List<StockQuote> response) {
                if (generation != requestGeneration) {
                    return;
                }
                --pendingRequests;
                onPageLoaded(response, page);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (generation != requestGeneration) {
                    return;
                }
                --pendingRequests;
                ErrorNotifier.showError(error);
                refreshTable();
            }
        });
    }

    /**
     * With one page, the reply goes straight into quotes. With more, each reply waits in
     * pagedQuotes until all the pages are there: for three pages answering in the order 2, 0, 1,
     * the merge happens on the arrival of page 1. A null reply adds nothing.
     */
    private void onPageLoaded(List<StockQuote> response, int page) {
        if (response != null) {
            if (pageCount == 1) {
                if (replaceData) {
                    quotes.clear();
                }
                quotes.addAll(response);
            } else {
                pagedQuotes.put(page, response);
                if (pagedQuotes.size() == pageCount) {
                    if (replaceData) {
                        quotes.clear();
                    }
                    // get(i) looks up by key, and because keys 0 to pageCount − 1 are all present,
                    // this adds the pages in request order, whatever order they arrived in.
                    for (int i = 0; i < pagedQuotes.size(); i++) {
                        quotes.addAll(pagedQuotes.get(i));
                    }
                }
            }
        }
        // The order of these steps matters. Extra fields are copied, by symbol, before sorting,
        // so the sort can use them. The HK trim runs after sorting, so it keeps the top 20 in
        // sorted order.
        if (pendingRequests == 0) {
            removeAllDuplicates();
            applyExtraFields();
            sortQuotes();
            trimHkQuotes();
            refreshTable();
            // Cleared after the pass; the next requestQuotes call creates a new one.
            pagedQuotes = null;
        }
    }

    private void removeAllDuplicates(){
        removeDuplicateQuotes(quotes);
        removeDuplicatePortfolios(portfolios);
        removeDuplicateHotStocks(hotStocks);
    }

    /**
     * Keeps the first quote for each symbol and removes the later ones, so A, B, A becomes A, B;
     * because pages are merged in order, the earlier page wins.
     */
    private void removeDuplicateQuotes(List<StockQuote> quotes) {
        if (quotes == null || quotes.isEmpty()) {
            return;
        }
        Set<String> existedSymbols = new ArraySet<>();
        Iterator<StockQuote> iterator = quotes.iterator();
        while (iterator.hasNext()) {
            StockQuote next = iterator.next();
            if (existedSymbols.contains(next.getSymbol())) {
                // remove duplicate
                iterator.remove();
            }
            existedSymbols.add(next.getSymbol());
        }
    }

    /**
     * Same rule as for quotes, applied to the portfolios held by the fragment, keyed by symbol.
     */
    private void removeDuplicatePortfolios(List<OldPortFolio> quotes) {
        if (quotes == null || quotes.isEmpty()) {
            return;
        }
        Set<String> existedSymbols = new ArraySet<>();
        Iterator<OldPortFolio> iterator = quotes.iterator();
        while (iterator.hasNext()) {
            OldPortFolio next = iterator.next();
            if (existedSymbols.contains(next.getSymbol())) {
                // remove duplicate
                iterator.remove();
            }
            existedSymbols.add(next.getSymbol());
        }
    }

    /**
     * Same rule, applied to hot-stock items and keyed by their code instead of a symbol.
     */
    private void removeDuplicateHotStocks(List<HotStocksBean.ItemsBean> quotes) {
        if (quotes == null || quotes.isEmpty()) {
            return;
        }
        Set<String> existedSymbols = new ArraySet<>();
        Iterator<HotStocksBean.ItemsBean> iterator = quotes.iterator();
        while (iterator.hasNext()) {
            HotStocksBean.ItemsBean next = iterator.next();
            if (existedSymbols.contains(next.getCode())) {
                // remove duplicate
                iterator.remove();
            }
            existedSymbols.add(next.getCode());
        }
    }

    // 港股且没有港股行情权限时，最多只保留前 20 条
    private void trimHkQuotes() {
        if (quotes == null || quotes.isEmpty()) return;
        // The first row's exchange decides for the whole list, so the list is checked once rather
        // than row by row.
        if (Market.HK.toString().equals(quotes.get(0).getExchange())
                && !UserPrivilegeManager.getInstance().isRealtime()) {
            // Removes from the end, so after sorting, the first 20 rows in the sorted order are
            // the ones kept.
            while (quotes.size() > 20) {
                quotes.remove(quotes.size() - 1);
            }
        }
    }

    /**
     * Gives the comma-joined symbols for one page: with 120 symbols, page 2 spans indices 100 to
     * 119, giving 20 symbols.
     */
    private String joinPageSymbols(List<String> symbols, int page) {
        if (symbols.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int pageStart = page * PAGE_SIZE;
        int pageEnd = (page + 1) * PAGE_SIZE;
        if (pageEnd > symbols.size()) {
            pageEnd = symbols.size();
        }

        for (int i = pageStart; i < pageEnd; i++) {
            sb.append("," + symbols.get(i));
        }
        // Each symbol is appended with a leading comma, so the first character is removed to drop
        // the extra one.
        sb.deleteCharAt(0);
        return sb.toString();
    }

    // 如果sortable为false那么不能进行排序
    public void sortQuotes() {
        if (sortable) {
            Comparator<? super StockQuote> comparator = createComparator();
            if (comparator != null) {
                try {
                    Collections.sort(quotes, comparator);
                } catch (Exception e) {
                    LogManager.INSTANCE.info(e.getMessage());
                }
            }
        }
    }

    /**
     * Builds a comparator for sortColumn; an unknown key returns null, and then no sort is done.
     * The numeric comparators return 0 for equal values and otherwise the sign of (lhs − rhs) ×
     * order.
     */
    private Comparator<? super StockQuote> createComparator() {
        int order = "desc".equals(sortType) ? -1 : 1;
        switch (sortColumn) {
            case "current":
                return new Comparator<StockQuote>() {
                    @Override
                    public int compare(StockQuote lhs, StockQuote rhs) {
                        return compareCurrent(lhs, rhs);
                    }

                    public int compareCurrent(StockQuote lhs, StockQuote rhs) {
                        if (lhs.getCurrent() == rhs.getCurrent()) {
                            return 0;
                        } else {
                            // Worked example for descending order: with lhs at 5 and rhs at 3, (2
                            // × −1) < 0 gives −1, so the higher price comes first.
                            return ((lhs.getCurrent() - rhs.getCurrent()) * order) > 0 ? 1 : -1;
                        }
                    }
                };
            case "percent":
                return new Comparator<StockQuote>() {
                    @Override
                    public int compare(StockQuote lhs, StockQuote rhs) {
                        return comparePercent(lhs, rhs);
                    }

                    public int comparePercent(StockQuote lhs, StockQuote rhs) {
                        // A row whose status is 2 compares as greater than a row with another
                        // status whatever the sort direction, so such rows are pushed toward the end.
                        if (lhs.getStatus() == 2 && rhs.getStatus() == 2) {
                            return 0;
                        } else if (lhs.getStatus() == 2) {
                            return 1;
                        } else if (rhs.getStatus() == 2) {
                            return -1;
                        }
                        // Once status is settled, percentages are compared in the same way as the
                        // numeric columns.
                        if (lhs.getPercent() == rhs.getPercent()) {
                            return 0;
                        } else {
                            return ((lhs.getPercent() - rhs.getPercent()) * order) > 0 ? 1 : -1;
                        }
                    }
                };
            case "volume":
                return new Comparator<StockQuote>() {
                    @Override
                    public int compare(StockQuote lhs, StockQuote rhs) {
                        return compareVolume(lhs, rhs);
                    }

                    public int compareVolume(StockQuote lhs, StockQuote rhs) {

                        if (lhs.getVolume() == rhs.getVolume()) {
                            return 0;
                        } else {
                            return ((lhs.getVolume() - rhs.getVolume()) * order) > 0 ? 1 : -1;
                        }

                    }
                };
            case "amount":
                return new Comparator<StockQuote>() {
                    @Override
                    public int compare(StockQuote lhs, StockQuote rhs) {
                        return compareAmount(lhs, rhs);
                    }

                    public int compareAmount(StockQuote lhs, StockQuote rhs) {

                        if (lhs.getAmount() == rhs.getAmount()) {
                            return 0;
                        } else {
                            return ((lhs.getAmount() - rhs.getAmount()) * order) > 0 ? 1 : -1;
                        }

                    }
                };
            case "amplitude":
                return new Comparator<StockQuote>() {
                    @Override
                    public int compare(StockQuote lhs, StockQuote rhs) {
                        return compareAmplitude(lhs, rhs);
                    }

                    public int compareAmplitude(StockQuote lhs, StockQuote rhs) {

                        if (lhs.getAmplitude() == rhs.getAmplitude()) {
                            return 0;
                        } else {
                            return ((lhs.getAmplitude() - rhs.getAmplitude()) * order) > 0 ? 1 : -1;
                        }

                    }
                };
            case "volume_ratio":
                return new Comparator<StockQuote>() {
                    @Override
                    public int compare(StockQuote lhs, StockQuote rhs) {
                        return compareVolumeRatio(lhs, rhs);
                    }

                    public int compareVolumeRatio(StockQuote lhs, StockQuote rhs) {

                        if (lhs.getVolumeRatio() == rhs.getVolumeRatio()) {
                            return 0;
                        } else {
                            return ((lhs.getVolumeRatio() - rhs.getVolumeRatio()) * order) > 0 ? 1 : -1;
                        }

                    }
                };
            case "pe_ttm":
                return new Comparator<StockQuote>() {
                    @Override
                    public int compare(StockQuote lhs, StockQuote rhs) {
                        return comparePeTtm(lhs, rhs);
                    }

                    public int comparePeTtm(StockQuote lhs, StockQuote rhs) {

                        if (lhs.getPeTtm() == rhs.getPeTtm()) {
                            return 0;
                        } else {
                            return ((lhs.getPeTtm() - rhs.getPeTtm()) * order) > 0 ? 1 : -1;
                        }

                    }
                };
            case "pb":
                return new Comparator<StockQuote>() {
                    @Override
                    public int compare(StockQuote lhs, StockQuote rhs) {
                        return comparePb(lhs, rhs);
                    }

                    public int comparePb(StockQuote lhs, StockQuote rhs) {

                        if (lhs.getPb() == rhs.getPb()) {
                            return 0;
                        } else {
                            return ((lhs.getPb() - rhs.getPb()) * order) > 0 ? 1 : -1;
                        }

                    }
                };
            case "market_capital":
                return new Comparator<StockQuote>() {
                    @Override
                    public int compare(StockQuote lhs, StockQuote rhs) {
                        return compareMarketCapital(lhs, rhs);
                    }

                    public int compareMarketCapital(StockQuote lhs, StockQuote rhs) {

                        if (lhs.getMarketCapital() == rhs.getMarketCapital()) {
                            return 0;
                        } else {
                            return ((lhs.getMarketCapital() - rhs.getMarketCapital()) * order) > 0 ? 1 : -1;
                        }

                    }
                };
            case "float_market_capital":
                return new Comparator<StockQuote>() {
                    @Override
                    public int compare(StockQuote lhs, StockQuote rhs) {
                        return compareFloatMarketCapital(lhs, rhs);
                    }

                    public int compareFloatMarketCapital(StockQuote lhs, StockQuote rhs) {

                        if (lhs.getFloatMarketCapital() == rhs.getFloatMarketCapital()) {
                            return 0;
                        } else {
                            return ((lhs.getFloatMarketCapital() - rhs.getFloatMarketCapital()) * order) > 0 ? 1 : -1;
                        }

                    }
                };
            case "turnover_rate":
                return new Comparator<StockQuote>() {
                    @Override
                    public int compare(StockQuote lhs, StockQuote rhs) {
                        return compareTurnoverRate(lhs, rhs);
                    }

                    public int compareTurnoverRate(StockQuote lhs, StockQuote rhs) {
                        // Empty values sort after filled ones, and non-numeric ones after numeric
                        // ones, in both directions. Numeric values are compared exactly with
                        // BigDecimal after any "%" is removed: ascending, "3.5%" against "12"
                        // compares 3.5 with 12 and gives −1.
                        if (lhs == rhs) {
                            return 0;
                        } else {
                            String s = lhs.getTurnoverRate();
                            String s2 = rhs.getTurnoverRate();
                            if (TextUtils.isEmpty(s) && TextUtils.isEmpty(s2)) {
                                return 0;
                            } else if (TextUtils.isEmpty(s)) {
                                return 1;
                            } else if (TextUtils.isEmpty(s2)) {
                                return -1;
                            }
                            if (s.contains("%")) {
                                s = s.replace("%", "");
                            }
                            if (s2.contains("%")) {
                                s2 = s2.replace("%", "");
                            }
                            if (!NumberFormatUtils.isNumeric(s) && !NumberFormatUtils.isNumeric(s2)) {
                                return 0;
                            } else if (!NumberFormatUtils.isNumeric(s)) {
                                return 1;
                            } else if (!NumberFormatUtils.isNumeric(s2)) {
                                return -1;
                            } else {
                                BigDecimal f = new BigDecimal(s);
                                return f.compareTo(new BigDecimal(s2)) * order;
                            }
                        }
                    }
                };
            default:
                return null;
        }
    }

    /**
     * Returns the live list shared with the adapter, not a copy, so any change a caller makes
     * shows in the table.
     */
    public List<StockQuote> getQuotes() {
        return quotes;
    }

    public RefreshableScrollTable getScrollTable() {
        return scrollTable;
    }

    public void setEmptyListener(EmptyStateListener listener) {
        this.emptyListener = listener;
    }

    public void setRowClickListener(ColumnClickListener listener) {
        this.rowClickListener = listener;
    }

    public void setHeaderClickListener(ColumnClickListener listener) {
        this.headerClickListener = listener;
    }

    /**
     * Used for header clicks, with the column index and new sort type, and for row clicks, with
     * the row index and a null key.
     */
    public interface ColumnClickListener {
        void onColumnClick(int column, String key);
    }

    /**
     * Called from refreshTable with true when no rows are left to show.
     */
    public interface EmptyStateListener {
        void onEmptyState(boolean isEmpty);
    }
}
