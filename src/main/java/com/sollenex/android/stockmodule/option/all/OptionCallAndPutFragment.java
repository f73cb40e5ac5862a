/*
 * Shows one expiration's option chain for an underlying stock as a list with a fixed first column
 * and a horizontally scrolling body, and opens a chart or detail screen when a row is tapped.
 * newInstance packs the quote, call/put type and a route flag into arguments, and onViewCreated
 * reads them back and builds the header, divider and horizontal list inside a pull-to-refresh
 * container. loadOptions stores its query in fields, requests the chain, flattens the reply into
 * one row per contract, optionally filters it by the current price, hands it to the adapter and
 * scrolls once toward that price. While the fragment is resumed and marked visible, a task on an
 * IO worker repeats the stored query every five seconds, but only once a first response has set
 * loaded.
 */
package com.sollenex.android.stockmodule.option.all;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.widget.HorizontalPortfolioListView;
import com.sollenex.android.commonui.widget.NewPortfolioListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.OptionInfos;
import com.sollenex.android.stockmodule.option.adapter.OptionCallAdapter;
import com.sollenex.android.stockmodule.option.filter.OptionFilter;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.stock.cache.StockCache;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class OptionCallAndPutFragment extends AppBaseFragment {

    private LinearLayout contentLayout;
    private NewPortfolioListView portfolioList;
    private View emptyView;
    private View networkErrorView;
    private View emptyDataView;
    private HorizontalPortfolioListView horizontalList;
    private View headView;
    private LinearLayout headLayout;
    private OptionCallAdapter adapter;
    /**
     * Source of the symbol at creation and of the current price used by the filter and by
     * scrollToCurrentPrice; refreshAdapterQuote does not change it, only setQuote does.
     */
    private StockQuote quote;
    /**
     * These three, with refreshAll and forceRefresh, hold the last query passed to loadOptions so
     * the polling task can repeat it unchanged.
     */
    private String symbol;
    private String expiration;
    private String callPutType;
    /**
     * Rows currently shown, kept in the same order as the adapter's data so click positions index
     * into it directly.
     */
    private List<OptionInfos> optionInfos;
    /**
     * Chooses the row-click route: true opens the big chart, false opens the stock detail screen.
     */
    private boolean orientation;
    /**
     * Last value from setUserVisibleHint; read only in onResume, so a change takes effect on the
     * next resume.
     */
    private boolean userVisible;
    private static final int AUTO_REFRESH_INTERVAL = 5;
    private boolean refreshAll;
    private boolean forceRefresh;
    private Subscription refreshSubscription = null;
    /**
     * Stays false until the first response or error, so polling scheduled before then does
     * nothing.
     */
    private boolean loaded = false;
    /**
     * Set after the first successful centering and not reset anywhere in this class, so later
     * loads keep the user's position.
     */
    private boolean scrolledToCurrent;

    private int scrollState;

    /**
     * The keys written here are the ones onViewCreated reads; a null stock leaves symbol unset
     * until loadOptions supplies one.
     */
    public static OptionCallAndPutFragment newInstance(StockQuote stock, String type , boolean orientation) {
        OptionCallAndPutFragment fragment = new OptionCallAndPutFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_stock", stock);
        bundle.putString("type", type);
        bundle.putBoolean("orientation", orientation);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_option_call_and_put_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, symbol and callPutType stay null until a caller passes them to
        // loadOptions.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("extra_stock");
            if (quote != null) {
                symbol = quote.symbol;
            }
            callPutType = getArguments().getString("type");
            orientation = getArguments().getBoolean("orientation");
        }

        contentLayout = (LinearLayout) findViewInLayout(R.id.option_call_and_put_layout);
        portfolioList = (NewPortfolioListView) findViewInLayout(R.id.option_call_and_put_list_view);
        // Refresh comes from the polling task rather than a pull gesture, which is why the
        // listener set in initListView is empty.
        portfolioList.setPullToRefreshEnabled(false);
        initListView();
    }

    /**
     * Does nothing until initListView has created all four views, so calls made before
     * onViewCreated are ignored.
     */
    public void showContent() {
        if (emptyDataView != null && networkErrorView != null && portfolioList != null && headView != null) {
            emptyDataView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            portfolioList.setVisibility(View.VISIBLE);
            headView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same guard as showContent; hides the header as well, so the column titles do not show above
     * an empty list.
     */
    public void showEmpty() {
        if (emptyDataView != null && networkErrorView != null && portfolioList != null && headView != null) {
            headView.setVisibility(View.GONE);
            emptyDataView.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
            portfolioList.setVisibility(View.GONE);
        }
    }

    private void initListView() {
        // The error and empty-data views are children of this container, so it must be found
        // before them.
        emptyView = findViewInLayout(R.id.empty_view_for_option_list);
        networkErrorView = emptyView.findViewById(R.id.network_error_ll);
        emptyDataView = emptyView.findViewById(R.id.empty_data_ll);

        ListView listView = portfolioList.getRefreshableView();
        listView.setClipToPadding(false);
        listView.setSelector(com.sollenex.android.commonui.util.ResourceUtil.getThemeDrawable(R.attr.attr_listview_selector,
                getActivity().getTheme()));
        listView.setDivider(null);

        portfolioList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });

        // Wrapper holding header, 1px divider and horizontal list, added as one child of the
        // pull-to-refresh view; the 50dp bottom margin keeps its end clear of whatever sits below.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, (int) DisplayUtils.dipToPx(getContext(), 50));
        linearLayout.setLayoutParams(layoutParams);

        headView = LayoutInflater.from(getContext()).inflate(R.layout.option_call_and_put_head, null);
        headView.setVisibility(View.VISIBLE);
        headLayout = (LinearLayout) headView.findViewById(R.id.head);
        // 1px divider between the header and the list
        View view = new View(getContext());
        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(lineLayoutParams);
        view.setBackgroundDrawable(com.sollenex.android.commonui.util.ResourceUtil.getThemeDrawable(R.attr.attr_bg,
                getActivity().getTheme()));
        linearLayout.addView(headView);
        linearLayout.addView(view);

        horizontalList = new HorizontalPortfolioListView(getContext());
        horizontalList.setDivider(null);
        horizontalList.setVerticalScrollBarEnabled(false);
        // Gives the horizontal list the header's fixed column so setupFixedColumnTouch can tie the
        // header's touch handling to the list.
        horizontalList.fixedColumn = headLayout;
        if (horizontalList.getParent() != null) {
            ((ViewGroup) horizontalList.getParent()).removeView(horizontalList);
        }
        linearLayout.addView(horizontalList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        horizontalList.setupFixedColumnTouch();
        portfolioList.addView(linearLayout);
        // The adapter outlives a recreated view because fields persist on the fragment instance,
        // so an existing one is reused instead of replaced.
        if (adapter == null) {
            adapter = new OptionCallAdapter(getContext());
        }
        horizontalList.setAdapter(adapter);
        // The fixed first column is 60dp wide and horizontal scrolling is limited to a 1500dp wide
        // body.
        horizontalList.setFixedFirstColumnWidth((int) DisplayUtils.dipToPx(getContext(), 60));
        horizontalList.setScrollLimitedWidth((int) DisplayUtils.dipToPx(getContext(), 1500));
        horizontalList.setOnHorizontalScrollChangedListener(new HorizontalPortfolioListView.OnHorizontalScrollChangedListener() {
            @Override
            public void onScrollChanged(int newX) {
                // Each new horizontal offset goes to the adapter so the rows it binds can use it.
                adapter.setScrollOffset(newX);
            }
        });

        horizontalList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Recorded on the fragment; no case in the switch below acts on it.
                OptionCallAndPutFragment.this.scrollState = scrollState;
                switch (OptionCallAndPutFragment.this.scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


            }
        });
        horizontalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row built in parseResponse holds exactly one contract, so get(0) is the
                // tapped row's contract; the guard also skips taps before any data arrives.
                if (optionInfos != null && optionInfos.size() > 0 && optionInfos.get(position).getItems() != null && optionInfos.get(position).getItems().size() > 0) {
                    if (OptionCallAndPutFragment.this.orientation){
                        ArrayList<StockQuote> selectedStockList = new ArrayList<>();
                        StockQuote stockQuote = new StockQuote();
                        stockQuote.underlyingSymbol = optionInfos.get(position).getItems().get(0).getUnderlying_symbol();
                        stockQuote.symbol = optionInfos.get(position).getItems().get(0).getSymbol();
                        stockQuote.type = 7;
                        selectedStockList.add(stockQuote);
                        Bundle bundle = new Bundle();
                        // The chart screen reads its stocks from the shared StockCache, and the
                        // index 0 in the bundle points at the single entry stored here.
                        StockCache.getInstance().setStockList(selectedStockList);
                        bundle.putInt("extra.stock_index", 0);
                        DefaultUrlOpener.INSTANCE.open(getActivity(), "/stock_big_chart", bundle);
                    }else {
                        Stock stock = new Stock(optionInfos.get(position).getItems().get(0).getSymbol());
                        String underlying_symbol = optionInfos.get(position).getItems().get(0).getUnderlying_symbol();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("extra_stock", stock);
                        bundle.putString("extra_stock_underline_symbol", underlying_symbol);
                        bundle.putInt("extra_stock_type", 7);
                        DefaultUrlOpener.INSTANCE.open(getActivity(), "/stock_detail", bundle);
                    }
                    // Reported on both routes, after the screen is opened.
                    EventFacade.report(new TrackEvent(2804, 5));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling runs only when the fragment is both resumed and marked visible; onPause stops it
        // again.
        if (userVisible) {
            startAutoRefresh();
        } else {
            stopAutoRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only records the hint; polling is started or stopped in onResume, not here.
        userVisible = isVisibleToUser;
    }

    public void startAutoRefresh() {
        // Cancelling first keeps at most one periodic task from this method alive when it is
        // called repeatedly.
        stopAutoRefresh();
        refreshSubscription = ThreadPools.ioWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                // only poll after the first request has completed
                if (loaded) {
                    // Runs on the IO worker with an initial delay of 0; keepPosition true so a
                    // poll never jumps the list back to the top.
                    loadOptions(symbol, expiration, callPutType, refreshAll, forceRefresh, true);
                }
            }
        }, 0, AUTO_REFRESH_INTERVAL, TimeUnit.SECONDS);
    }

    /**
     * The subscription is unsubscribed but kept, so calling this again unsubscribes the same one
     * once more.
     */
    public void stopAutoRefresh() {
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopAutoRefresh();
    }

    /**
     * Fields are stored before the request so the polling task repeats this exact query; nothing
     * in this class makes the first call, so a caller must, or loaded never becomes true.
     */
    public void loadOptions(String symbol, String expiration, final String callPutType, final boolean refreshAll, final boolean forceRefresh, final boolean keepPosition) {
        this.symbol = symbol;
        this.expiration = expiration;
        this.callPutType = callPutType;
        this.refreshAll = refreshAll;
        this.forceRefresh = forceRefresh;
        StockModuleManager.getInstance().getBasicApi().getOptionList(symbol, expiration, callPutType, new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((JsonObject) response);
            }

            private void parseResponse(JsonObject jsonObject) {
                // Polling stays idle until the first request answers, whether it succeeds or
                // fails, or brings no rows.
                loaded = true;
                // A reply with no "data" object clears the screen to the empty view.
                JsonObject dataObject = jsonObject.getAsJsonObject("data");
                if (dataObject == null) {
                    showEmpty();
                    return;
                }
                // An empty data object, or one without items, leaves the display untouched but
                // still counts as loaded, so polling starts.
                if (!dataObject.toString().equals("{}") && !dataObject.toString().equals("null") && dataObject.has("items") && dataObject.get("items").isJsonObject()) {
                    String underline_symbol = JsonFieldReader.getString(dataObject, "underlying_symbol");
                    String put_call_ind = JsonFieldReader.getString(dataObject, "put_call_ind");
                    String expiration_date = JsonFieldReader.getString(dataObject, "expiration_date");
                    // A fresh list replaces the previous rows on every response rather than
                    // merging with them.
                    optionInfos = new ArrayList<>();
                    // "items" maps each strike price to its list of contracts
                    JsonObject items = dataObject.getAsJsonObject("items");
                    // For example, items {"12.5":[a,b]} yields two rows, each priced 12.5, each
                    // holding one contract, and all sharing the underlying symbol, put/call
                    // indicator and expiration date from data. A key that is not numeric makes
                    // Double.valueOf throw NumberFormatException.
                    for (Map.Entry<String, JsonElement> entry : items.entrySet()) {
                        String key = entry.getKey();
                        JsonElement value = entry.getValue();
                        // The anonymous TypeToken subclass keeps the generic element type so Gson
                        // can build a typed list.
                        Type listType = new TypeToken<List<OptionInfos.ItemsBean.CallPutBean>>() {
                        }.getType();
                        List<OptionInfos.ItemsBean.CallPutBean> callPutBean = GsonHolder.INSTANCE.getGson().fromJson(value.toString(), listType);
                        for (int i = 0; i < callPutBean.size(); i++) {
                            OptionInfos optionInfos = new OptionInfos();
                            optionInfos.setUnderlying_symbol(underline_symbol);
                            optionInfos.setPut_call_ind(put_call_ind);
                            optionInfos.setExpiration_date(expiration_date);
                            optionInfos.setPrice(Double.valueOf(key));
                            List<OptionInfos.ItemsBean.CallPutBean> rowItems = new ArrayList<>();
                            rowItems.add(callPutBean.get(i));
                            optionInfos.setItems(rowItems);
                            OptionCallAndPutFragment.this.optionInfos.add(optionInfos);
                        }
                    }
                    // Zero contracts show the empty view; otherwise a list hidden by an earlier
                    // empty state is brought back before new data is bound.
                    if (optionInfos.size() == 0) {
                        showEmpty();
                        return;
                    } else if (portfolioList != null && portfolioList.getVisibility() == View.GONE) {
                        showContent();
                    }
                    // A full refresh filters the rows against quote.current, so quote must be set
                    // by then; an empty result shows the empty view and leaves the adapter's old
                    // data in place.
                    if (refreshAll) {
                        List<OptionInfos> filterOptions = OptionFilter.filterOptions(optionInfos, quote.current);
                        if (filterOptions.size() == 0) {
                            showEmpty();
                            return;
                        }
                        adapter.setData(filterOptions, quote);
                        // The filtered list replaces optionInfos so clicks and
                        // scrollToCurrentPrice see the same rows the adapter shows.
                        optionInfos = filterOptions;
                    } else {
                        adapter.setData(optionInfos, quote);
                    }
                    adapter.notifyDataSetChanged();
                    // Centering happens only on the first successful load because of
                    // scrolledToCurrent.
                    scrollToCurrentPrice();
                    // Only a full refresh that was not asked to keep position goes to the top;
                    // polls always pass keepPosition true. This runs after scrollToCurrentPrice,
                    // so on such a load the top selection is the last one applied.
                    if (refreshAll && !keepPosition) {
                        horizontalList.setSelection(0);
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // An error also marks the fragment loaded so polling can start and retry the same
                // query.
                loaded = true;
                showEmpty();
            }
        });
    }

    /**
     * Updates only the adapter's quote; the quote field used for filtering and centering stays as
     * it was.
     */
    public void refreshAdapterQuote(StockQuote stockQuote) {
        if (stockQuote!=null && adapter!=null){
            adapter.setQuote(stockQuote);
        }
    }

    public void setQuote(StockQuote quote){
        this.quote = quote;
    }

    // Scrolls once so that the strike next to the current price sits in the middle of the screen.
    private void scrollToCurrentPrice() {
        // Needs rows and a nonzero current price; the search assumes rows are in ascending price
        // order.
        if (optionInfos.size() > 0 && quote!=null && quote.current!=0) {
            double quoteCurrent = this.quote.current;
            for (int i = 0; i < optionInfos.size(); i++) {
                // Each row is compared with the next one, so the last row never matches; a price
                // at or below the first strike or above the last strike gives no scroll.
                if ((i+1<optionInfos.size())){
                double price = optionInfos.get(i).getPrice();
                double nextPrice = optionInfos.get(i + 1).getPrice();
                // Picks the first i with price[i] below and price[i+1] at or above the current
                // price, e.g. prices 10, 12.5, 15 with current 13 give i = 1.
                if (price < quoteCurrent && nextPrice >= quoteCurrent) {
                    if (!scrolledToCurrent){
                        int firstVisiblePosition = horizontalList.getFirstVisiblePosition();
                        int lastVisiblePosition  = horizontalList.getLastVisiblePosition();
                        int itemHeight = (int) DisplayUtils.dipToPx(getContext(), 50);
                        int listViewHeight = horizontalList.getHeight();
                        int screenItemCount ;
                        // Once rows are laid out the visible span is used; before layout the count
                        // is estimated as list height divided by the 50dp row height.
                        if (lastVisiblePosition>0){
                            screenItemCount = lastVisiblePosition - firstVisiblePosition;
                        }else{
                            screenItemCount = listViewHeight / itemHeight;
                        }
                        // Backs up half a screen so row i lands mid-screen, e.g. i = 30 with rows
                        // 0 to 10 visible gives 30 - 10/2 = 25; zero or negative results leave the
                        // list where it is.
                        int position = i - screenItemCount / 2;
                        LogManager.INSTANCE.debug("listview height："+listViewHeight+"itemHeight:"+itemHeight+"screenItemCount:"+screenItemCount+"position:" +position);
                        if (position>0){
                            horizontalList.setSelection(position);
                        }
                        // Marked done even when no scroll was needed because the match was already
                        // near the top.
                        scrolledToCurrent = true;
                    }
                    // Returns at the first match whether or not a scroll happened, so later rows
                    // are not searched.
                    return;
                }
                }
            }
        }
    }
}
