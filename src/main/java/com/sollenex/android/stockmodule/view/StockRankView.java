/*
 * Runs a paged, sortable ranking list of stock quotes inside a host view: it binds two sortable
 * headers, a pull-to-refresh layout and a RecyclerView, then fetches pages from the module's basic
 * API. The constructor calls initData, bindViews and start in that order, so the first page is
 * requested as soon as the object exists. Refresh, load-more, loadDataIfEmpty and header clicks
 * all go through loadNextPage, whose shared page, reloading and hasMore flags decide whether a
 * response replaces or extends the list. Each accepted response is parsed in bindData, reported to
 * the SortChangeListener as two formatted date strings, and then closes the refresh and load-more
 * indicators.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.widget.ListDividerDecoration;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.quotecenter.adapter.RankListAdapter;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Not a View itself: it wraps a view hierarchy supplied by the caller and handles clicks on the
 * two sortable column headers.
 */
public class StockRankView implements View.OnClickListener{
    private View emptyView;


    private TextView priceTitle;


    private TextView percentTitle;

    /**
     * These order strings are sent to the API unchanged, and updateSortArrows uses them as switch
     * case labels, which works because they are final fields initialised with literals.
     */
    private final String descOrder = "desc";
    private final String ascOrder = "asc";
    private final String initialOrder = descOrder;
    private String sortKey;
    private String sortOrder;

    /**
     * Sort field for the price column; updateSortArrows checks sortKey against it to pick the
     * header that shows the arrow.
     */
    @NonNull
    private final String currentKey = "current";
    @NonNull
    private final String percentKey = "percent";
    @NonNull
    private final String percentField = "percent";

    private String listType;

    private FrameLayout contentLayout;
    /**
     * loading drops extra load-more requests while one is pending; requestSeq numbers every
     * request so only the newest one's callbacks act.
     */
    private boolean loading = false;
    private int requestSeq = 0;
    private List<StockQuote> quotes;

    /**
     * page counts from 1; hasMore turns false once a page brings back fewer than pageSize (50)
     * rows.
     */
    private int page;
    private boolean reloading;
    private boolean hasMore;
    private final int pageSize = 50;
    private RankListAdapter adapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private Context context;
    private SortChangeListener sortListener;

    /**
     * initData must run before bindViews because bindViews attaches the adapter it creates, and
     * both must run before start so a response finds the views and the refresh layout.
     */
    public StockRankView(View view, String listType, Context context) {
        this.context = context;
        this.listType = listType;
        initData();
        bindViews(view);
        start();
    }

    private void initData(){
        sortKey = percentKey;
        sortOrder = initialOrder;

        // With reloading set, the first loadNextPage asks for page 1 without incrementing it.
        page = 1;
        reloading = true;
        hasMore = true;
        quotes = new ArrayList<>();
        adapter = new RankListAdapter(quotes);
        adapter.setOnItemClickListener(itemClickListener);


    }

    private void bindViews(View view){

        // For a null view nothing is bound, and the header, list and refresh fields stay null.
        if(null == view){
            return;
        }
        priceTitle = view.findViewById(R.id.list_title_price);
        percentTitle = view.findViewById(R.id.list_title_percent);

        emptyView = view.findViewById(R.id.empty_view);
        recyclerView = view.findViewById(R.id.recycler_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        contentLayout = view.findViewById(R.id.refresh_layout_content);

        priceTitle.setOnClickListener(this);
        percentTitle.setOnClickListener(this);

        // Both stay hidden until the first response or error calls updateEmptyState.
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        //配置下拉刷新
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(refreshListener);

        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableOverScrollDrag(false);
        refreshLayout.setDragRate(0.5f);
        refreshLayout.setHeaderMaxDragRate(1.0f);
        // Load-more fires only on an explicit pull-up, but it is still offered when the list is
        // shorter than the screen.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);


        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(),
                RecyclerView.VERTICAL, false));
        ListDividerDecoration dividerDecoration = new ListDividerDecoration(DisplayUtils
                .getThemeColor(R.attr.attr_toolbar_line_color, recyclerView.getContext()));
        // 12dp horizontal inset, converted to pixels.
        dividerDecoration.setInsets((int) DisplayUtils.dipToPxFloat(12), 0);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setAdapter(adapter);

        // Headers and arrows start out showing the initial percent / desc sort set in initData.
        updateTitles();
        updateSortArrows();
    }

    private void updateTitles(){

        // Only the exact value "pre" selects the "before" header strings; any other value, null
        // included, selects the "after" strings.
        if ("pre".equals(listType)) {
            priceTitle.setText(context.getString(R.string.us_ext_rank_item_title_price_before));
            percentTitle.setText(context.getString(R.string.us_ext_rank_item_title_percent_before));
        }
        else {
            priceTitle.setText(context.getString(R.string.us_ext_rank_item_title_price_after));
            percentTitle.setText(context.getString(R.string.us_ext_rank_item_title_percent_after));

        }
    }

    private void start(){
        loadNextPage();
    }



    public void refresh(){
        // Starts the layout's refresh animation, which calls onRefresh and therefore
        // reloadFirstPage.
        refreshLayout.autoRefresh();
    }


    public void loadDataIfEmpty(){
        loadIfEmpty();
    }


    // refresh load more
    //设置刷新以后的的回调，进行网络请求加载数据
    private OnRefreshLoadMoreListener refreshListener = new OnRefreshLoadMoreListener() {

        //刷新加载更多
        @Override
        public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
            loadNextPage();
        }

        //刷新
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            reloadFirstPage();
        }
    };


    /**
     * Setting page to 1 together with reloading makes loadNextPage skip the increment; reloading
     * also lets requestList pass its loading guard, so a sort change replaces a load-more that is
     * still pending.
     */
    private void reloadFirstPage() {
        reloading = true;
        hasMore = true;
        page = 1;
        loadNextPage();
    }


    private void loadIfEmpty() {
        if (quotes.isEmpty()) {
            // reloading keeps the current page number and makes bindData replace the list instead
            // of extending it.
            reloading = true;
            loadNextPage();
        }
    }

    private void loadNextPage() {
        // Example: after a full page 1 of 50 rows, hasMore is true and reloading false, so page
        // becomes 2; after a page of 30 rows, a load-more does nothing until a reload.
        if (hasMore || reloading) {
            if (!reloading) {
                page++;
            }
            requestList(listType, sortKey, sortOrder, page);
        }
    }


    //根据排序请求列表

    private void requestList(@NonNull String type,
                             @NonNull String sortField,
                             @NonNull String order,
                             int page) {

        //多次点击只启动一次；
        if (loading && !reloading) {
            // A load-more that arrives while a request is pending is dropped. A reload goes ahead,
            // and its higher sequence number makes the older response be ignored.
            return;
        }

        // loading is cleared in both callbacks of the latest request before the context check, so
        // one finished request always frees the next. Responses of superseded requests are ignored.
        loading = true;
        // The callbacks capture seq; a response whose seq no longer equals requestSeq belongs to a
        // superseded request.
        final int seq = ++requestSeq;

        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(Object responseData) {
                // The raw Object is cast to JsonObject; the sequence check happens inside
                // handleResponse.
                handleResponse((JsonObject) responseData);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                if (seq != requestSeq) {
                    return;
                }
                loading = false;
                if (context == null) {
                    return;
                }
                // A failed load-more steps page back so the same page is requested again.
                if (!reloading) {
                    StockRankView.this.page--;
                }
                // reloading is cleared only after the page step-back, because that check needs the
                // flag as it was for this request.
                reloading = false;
                ErrorNotifier.showError(e);
                //完成下拉刷新
                completeRefresh();
                //完成将拉加载更多
                completeLoadMore();
                //展示空数据
                updateEmptyState();
            }

            public void handleResponse(JsonObject responseData) {
                if (seq != requestSeq) {
                    return;
                }
                loading = false;

                if (context == null) {
                    return;
                }

                // A null or empty object leaves the current quotes unchanged but still ends the
                // reload, so the indicators close normally.
                if (responseData == null || responseData.isJsonNull() ||
                        responseData.entrySet().size() <= 0) {
                    reloading = false;
                } else {
                    bindData(responseData);
                }

                //完成下拉刷新
                completeRefresh();
                //完成将拉加载更多
                completeLoadMore();
                //展示空数据
                updateEmptyState();
            }
        };

        ResponseListener listener = responseListener;


        StockModuleManager.getInstance().getBasicApi().getUsRank(
                type
                , sortField
                , order
                , page
                , pageSize
                , listener);
    }


    //请求成功以后绑定数据

    private void bindData(JsonObject responseData) {
        // Each label stays null when its field is missing, JSON null or an empty string, and the
        // listener then receives null for it.
        String date1 = null, date2 = null;
        if (responseData.has("pre_date") && !responseData.get("pre_date").isJsonNull()) {
            String tmp = responseData.get("pre_date").getAsString();
            if (!TextUtils.isEmpty(tmp)) {
                date1 = String.format(context.getString(R.string.us_ext_rank_before_title_val), tmp);
            }
        }
        if (responseData.has("after_date") && !responseData.get("after_date").isJsonNull()) {
            String tmp = responseData.get("after_date").getAsString();
            if (!TextUtils.isEmpty(tmp)) {
                date2 = String.format(context.getString(R.string.us_ext_rank_after_title_val), tmp);
            }
        }

        // sortListener is only ever assigned through setSortListener.
        sortListener.onSortChanged(date1, date2);


        // The "list" element is turned back into JSON text and parsed as a typed list; this local
        // listType hides the field of the same name.
        String list = responseData.get("list").toString();
        Gson gson = GsonHolder.GsonProvider.getGson();
        Type listType = new TypeToken<List<StockQuote>>() {
        }.getType();
        List<StockQuote> quotes1 = gson.fromJson(list, listType);

        //处理数据
        if (quotes1 != null) {
            // quotes is the list given to the adapter in initData. It is changed in place and
            // never reassigned, so a single notifyDataSetChanged updates the rows.
            if (reloading) {
                this.quotes.clear();
            }
            this.quotes.addAll(quotes1);
            // Example: a page of 50 rows keeps hasMore true; a page of 49 sets it false and
            // disables further load-more.
            if (quotes1.size() < pageSize) {
                hasMore = false;
            } else {
                hasMore = true;
            }

            if(reloading){
                recyclerView.scrollToPosition(0);
            }
            adapter.notifyDataSetChanged();
        }
        // Cleared even when parsing gives null, so the next load-more moves to the following page.
        reloading = false;

    }


    //空数据展示

    private void updateEmptyState() {
        boolean isEmpty = quotes.isEmpty();
        // The content area becomes visible after the first response whatever the result; the empty
        // view shows only when no quotes are held.
        contentLayout.setVisibility(View.VISIBLE);
        int emptyIdVisibity = isEmpty ? View.VISIBLE : View.GONE;

        emptyView.setVisibility(emptyIdVisibity);

    }


     //完成上拉加载更多
    private void completeLoadMore() {
        // Load-more stays enabled only while hasMore is true, so after a short page the footer
        // stops offering more.
        if (hasMore) {
            //如果有更多数据
            //更新上拉的状态为加载中
            refreshLayout.setEnableLoadMore(hasMore);
            refreshLayout.finishLoadMore();

        } else {
            //没有数据显示——没有更多数据
            refreshLayout.setEnableLoadMore(hasMore);
            refreshLayout.finishLoadMore();

        }

    }

    /**
     * 完成下拉刷新
     */
    private void completeRefresh() {
        refreshLayout.finishRefresh();
    }




    private void updateSortArrows() {
        // Both headers go back to the neutral arrow first, so the header that was sorted before
        // loses its arrow.
        priceTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_no_sort_new, 0);
        percentTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_no_sort_new, 0);

        int id = R.drawable.arrow_no_sort_new;
        switch (sortOrder) {
            case ascOrder:
                id = R.drawable.arrow_up_sort_new;
                break;
            case descOrder:
                id = R.drawable.arrow_down_sort_new;
                break;
            default:
                break;
        }

        TextView textView;
        // Any key other than currentKey puts the arrow on the percent header.
        if (currentKey.equals(sortKey)) {
            textView = priceTitle;
        } else {
            textView = percentTitle;
        }

        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);

    }


    private void sortByPrice() {
        // The old key is passed before it is overwritten so toggleSort can tell a repeat tap from
        // a column change; the reload then starts the new order at page 1.
        toggleSort(sortKey, currentKey);
        updateSortArrows();
        reloadFirstPage();
    }



    private void sortByPercent() {

        toggleSort(sortKey, percentKey);
        updateSortArrows();
        reloadFirstPage();


    }

    /**
     * Example: sorting by percent desc, a tap on percent gives asc, another tap gives desc; a tap
     * on price gives price desc.
     */
    private void toggleSort(String oldKey, String newKey) {
        sortKey = newKey;
        if (newKey.equals(oldKey)) {
            // 同一Key，切换排序；
            sortOrder = nextOrder(sortOrder);
        } else {
            // 不同排序列，规则按通常习惯来；
            sortOrder = descOrder;
        }
    }

    /**
     * Any value other than desc, null included, yields desc.
     */
    private String nextOrder(String lastOrder) {

        if (descOrder.equals(lastOrder)) {
            return ascOrder;
        } else {
            return descOrder;
        }
    }



    private RankListAdapter.OnItemClickListener itemClickListener = new RankListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(StockQuote quote, int position) {
            if(context == null){
                return;
            }
            // The whole loaded list is converted so the detail screen gets every row, and position
            // indexes into it.
            ArrayList<Stock> stocks = toStocks(quotes);
            StockDetailNavigator.openStockDetailList(context, stocks, position, "extra_come_from_type", "03070202", null);
        }
    };

    /**
     * Keeps order and size, so the clicked adapter position still points at the same stock.
     */
    private ArrayList<Stock> toStocks(List<StockQuote> quotes) {
        ArrayList<Stock> stocks = new ArrayList<>(quotes.size());
        for (int i = 0; i < quotes.size(); i++) {
            Stock s = new Stock(quotes.get(i));
            stocks.add(s);
        }
        return stocks;
    }

    public void setSortListener(SortChangeListener l){
        sortListener = l;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.list_title_price) {
            sortByPrice();
        } else if (viewId == R.id.list_title_percent) {
            sortByPercent();
        }
    }

    /**
     * date1 carries the "before" label and date2 the "after" label; either can be null.
     */
    public interface SortChangeListener{
        public void onSortChanged(String date1, String date2);
    }
}
