/*
 * Shows an option chain for one underlying symbol, expiration date and call/put type as a list
 * with a fixed first column and horizontally scrolled columns. The quote, type and orientation
 * come from the fragment arguments, and onViewCreated builds the list. loadOptions stores its
 * parameters, fetches the chain, turns it into one row per contract, can filter the rows around
 * the current price, hands them to the adapter and scrolls once toward the current price. While
 * resumed and marked visible, a five-second poll repeats the last loadOptions call, but only after
 * a first response has set loaded. Tapping a row opens a chart page in landscape or a detail page
 * otherwise.
 */
package com.sollenex.android.stockmodule.option.all;

import com.sollenex.stock.cache.StockCache;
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
import com.sollenex.android.commonui.util.ResourceUtil;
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
import com.sollenex.android.stockmodule.option.adapter.OptionPutAdapter;
import com.sollenex.android.stockmodule.option.filter.OptionFilter;
import com.sollenex.gear.util.JsonFieldReader;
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

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

public class OptionCallAndPutFragment2 extends AppBaseFragment {

    private NewPortfolioListView portfolioListView;
    /**
     * symbol, expirationDate and optionType hold the parameters of the last loadOptions call,
     * which the poll reuses.
     */
    private String symbol;
    private String expirationDate;
    private String optionType;
    private StockQuote stockQuote;
    private HorizontalPortfolioListView horizontalListView;
    private OptionPutAdapter adapter;
    private LinearLayout headLayout;
    /**
     * Rows currently handed to the adapter; when filtering is on it is replaced by the filtered
     * list, so item clicks and scrollToCurrentPrice index the rows actually shown.
     */
    private List<OptionInfos> optionInfos;
    private View headView;
    private boolean landscape;
    private LinearLayout callAndPutLayout;
    /**
     * Both flags are stored by loadOptions and passed back unchanged on each poll.
     */
    private boolean filterAtCurrentPrice;
    private boolean scrollOnLoad;
    private View emptyView;
    private View networkErrorView;
    private View emptyDataView;
    /**
     * Only stored by the scroll listener; nothing in this class reads it for a decision.
     */
    private int scrollState;
    /**
     * Set by scrollToCurrentPrice and never reset here, so the automatic scroll happens at most
     * once per fragment instance.
     */
    private boolean scrolledToCurrent;
    // 页面是否加载完成
    private boolean loaded = false;
    /**
     * Mirrors the visibility hint; onResume uses it to decide whether to poll.
     */
    private boolean userVisible;

    /**
     * The argument keys written here must match the ones onViewCreated reads.
     */
    public static OptionCallAndPutFragment2 newInstance(StockQuote stockQuote, String type, boolean landscape) {

        Bundle args = new Bundle();
        args.putParcelable("extra_stock", stockQuote);
        args.putString("type", type);
        args.putBoolean("orientation", landscape);
        OptionCallAndPutFragment2 fragment = new OptionCallAndPutFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_option_call_and_put_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // If the quote is missing, symbol stays null until loadOptions supplies one.
        if (getArguments() != null) {
            stockQuote = getArguments().getParcelable("extra_stock");
            if (stockQuote != null)
                symbol = stockQuote.symbol;
            optionType = getArguments().getString("type");
            landscape = getArguments().getBoolean("orientation");
        }


        callAndPutLayout = (LinearLayout) findViewById(R.id.option_call_and_put_layout);
        portfolioListView = (NewPortfolioListView) findViewById(R.id.option_call_and_put_list_view);
        // Refreshing is done by the poll, so pull-to-refresh is turned off and its listener below
        // is empty.
        portfolioListView.setPullToRefreshEnabled(false);
        emptyView = findViewById(R.id.empty_view_for_option_list);
        // Both state views are children of emptyView; showListView and showEmptyView switch
        // between them and the list.
        networkErrorView = emptyView.findViewById(R.id.network_error_ll);
        emptyDataView = emptyView.findViewById(R.id.empty_data_ll);
        initListView();
    }

    public void showListView() {

        // headView is only set by initListView, so calls that arrive before the views exist return
        // without effect.
        if (emptyDataView == null || networkErrorView == null || portfolioListView == null || headView == null)
            return;

        emptyDataView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        portfolioListView.setVisibility(View.VISIBLE);
        headView.setVisibility(View.VISIBLE);


    }

    public void showEmptyView() {

        if (emptyDataView == null || networkErrorView == null || portfolioListView == null || headView == null)
            return;
        // Used for empty data and for failed requests alike, so the network error view is never
        // shown by this class.
        headView.setVisibility(View.GONE);
        emptyDataView.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
        portfolioListView.setVisibility(View.GONE);
    }

    private void initListView() {

        final ListView listView = portfolioListView.getRefreshableView();
        listView.setClipToPadding(false);


        listView.setSelector(ResourceUtil.getThemeDrawable(R.attr.attr_listview_selector, getActivity().getTheme()));
        listView.setDivider(null);
        portfolioListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });

        // Container stacks the header row, a one-pixel divider and the horizontal list, with a
        // 50dp bottom margin.
        LinearLayout llContainer = new LinearLayout(getContext());
        llContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        int px50 = (int) DisplayUtils.dipToPx(getContext(), 50);
        layoutParams.setMargins(0, 0, 0, px50);

        llContainer.setLayoutParams(layoutParams);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        headView = inflater.inflate(R.layout.option_call_and_put_head, null);
        headView.setVisibility(View.VISIBLE);
        headLayout = headView.findViewById(R.id.head);
        View line = new View(getContext());
        line.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, 1));
        line.setBackgroundDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_bg, getActivity().getTheme()));
        llContainer.addView(headView);
        llContainer.addView(line);
        horizontalListView = new HorizontalPortfolioListView(getContext());
        horizontalListView.setDivider(null);
        horizontalListView.setVerticalScrollBarEnabled(false);
        // The header's fixed column is assigned before setupFixedColumnTouch is called below.
        horizontalListView.fixedColumn = headLayout;

        if (horizontalListView.getParent() != null) {
            ((ViewGroup) horizontalListView.getParent()).removeView(horizontalListView);
        }
        llContainer.addView(horizontalListView, MATCH_PARENT, MATCH_PARENT);

        horizontalListView.setupFixedColumnTouch();

        portfolioListView.addView(llContainer);

        // The adapter survives view recreation while the fragment instance is kept, so it is
        // reused rather than rebuilt.
        if (adapter == null)
            adapter = new OptionPutAdapter(getContext());

        horizontalListView.setAdapter(adapter);
        // Widths are converted from dp: a 60dp fixed first column and at most 1500dp of horizontal
        // scroll.
        horizontalListView.setFixedFirstColumnWidth((int) DisplayUtils.dipToPx(getContext(), 60)); //第一列的宽度
        horizontalListView.setScrollLimitedWidth((int) DisplayUtils.dipToPx(getContext(), 1500));  //最大可滚动的宽度

        //监听同列的滚动事件
        horizontalListView.setOnHorizontalScrollChangedListener(new HorizontalPortfolioListView.OnHorizontalScrollChangedListener() {
            @Override
            public void onScrollChanged(int x) {
                // The single adapter receives every horizontal offset x so all rows it draws can
                // use the same offset.
                adapter.setScrollOffset(x);
            }
        });

        //listview的滚动事件，如果不需要则可以不添加。
        horizontalListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The state is saved, but none of the switch cases take any action.
                OptionCallAndPutFragment2.this.scrollState = scrollState;

                switch (OptionCallAndPutFragment2.this.scrollState) {
                    //手指触摸滚动
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    //设置滚动具有惯性，这个惯性就是在手指松开屏幕后，listview还会继续滚动一段距离
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    //静止没有滚动
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });

        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row built by loadOptions holds exactly one contract, so get(0) is the
                // tapped row's contract.
                if (optionInfos != null && optionInfos.size() > 0) {
                    if (optionInfos.get(position).getItems() != null && optionInfos.get(position).getItems().size() > 0) {
                        // Landscape puts a one-element quote list of type 7 into StockCache and
                        // opens the big chart at index 0; portrait passes the contract symbol,
                        // underlying symbol and type 7 to the detail page.
                        if (landscape) {
                            ArrayList<StockQuote> stockQuotes = new ArrayList<>();
                            StockQuote tempStockQuote = new StockQuote();
                            tempStockQuote.underlyingSymbol = optionInfos.get(position).getItems().get(0).getUnderlying_symbol();
                            tempStockQuote.symbol = optionInfos.get(position).getItems().get(0).getSymbol();
                            tempStockQuote.type = 7;
                            stockQuotes.add(tempStockQuote);
                            Bundle b = new Bundle();
                            StockCache.getInstance().setStockQuotes(stockQuotes);
                            b.putInt("extra.stock_index", 0);
                            DefaultUrlOpener.INSTANCE.open(getActivity(), "/stock_big_chart", b);
                        } else {
                            Stock stock = new Stock(optionInfos.get(position).getItems().get(0).getSymbol());
                            String underlying_symbol = optionInfos.get(position).getItems().get(0).getUnderlying_symbol();
                            Bundle b = new Bundle();
                            b.putParcelable("extra_stock", stock);
                            b.putString("extra_stock_underline_symbol", underlying_symbol);
                            b.putInt("extra_stock_type", 7);
                            DefaultUrlOpener.INSTANCE.open(getActivity(), "/stock_detail", b);
                        }
                        // The tracking event is reported after either navigation.
                        EventFacade.report(new TrackEvent(2804, 5));
                    }
                }
            }
        });

    }

    @Override
    public void onResume() {

        super.onResume();
        // Polling starts only if the visibility hint was true; otherwise any earlier subscription
        // is stopped.
        if (userVisible) {
            startPolling();
        } else {
            stopPolling();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    private Subscription refreshSubscription = null;

    public void startPolling() {

        // Stopping first keeps repeated calls from stacking several periodic tasks.
        stopPolling();
        // Runs on the IO worker with no initial delay and then every 5 seconds.
        refreshSubscription = ThreadPools.ioWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {

                // Until a response or error has set loaded, ticks do nothing. isAutoRefresh is
                // true so a filtered list is not jumped back to the top on each tick.
                if (loaded) {
                    OptionCallAndPutFragment2.this.loadOptions(symbol, expirationDate, optionType, filterAtCurrentPrice, scrollOnLoad, true);
                }
            }
        }, 0, 5, TimeUnit.SECONDS);
    }


    public void stopPolling() {

        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Polling always stops on pause; onResume decides again whether to restart it.
        stopPolling();
    }

    public void loadOptions(String symbol, String expirationDate, String type, boolean filterAtCurrentPrice, boolean scrollOnLoad, boolean isAutoRefresh) {

        // Parameters are stored before the request so later polls repeat the same request even if
        // this one fails.
        this.symbol = symbol;
        this.expirationDate = expirationDate;
        this.optionType = type;
        this.filterAtCurrentPrice = filterAtCurrentPrice;
        this.scrollOnLoad = scrollOnLoad;

        StockModuleManager.getInstance().getBasicApi().getOptionList(symbol, expirationDate, type, new ResponseListener<JsonObject>() {

            @Override
            public void onResponse(JsonObject jsonResponse) {

                loaded = true;
                // A response without a data object shows the empty view and leaves loaded true.
                JsonObject data = jsonResponse.getAsJsonObject("data");
                if (data == null) {
                    showEmptyView();
                    return;
                }
                // When items is missing, not an object or data is empty, nothing is changed: the
                // rows already shown stay and only loaded is set.
                if (data.entrySet().isEmpty() || !data.has("items") || !data.get("items").isJsonObject()) {
                } else {
                    // These top-level fields are copied onto every row built below.
                    String underlying_symbol = JsonFieldReader.getString(data, "underlying_symbol");
                    String put_call_ind = JsonFieldReader.getString(data, "put_call_ind");
                    String expiration_date = JsonFieldReader.getString(data, "expiration_date");
                    optionInfos = new ArrayList<>();

                    // items maps a strike price string to an array of contracts, and each contract
                    // becomes its own row. For example {"100.0":[a,b],"105.0":[c]} yields three
                    // rows priced 100, 100 and 105, in the order Gson keeps the entries. A key
                    // that is not a number makes Double.valueOf throw.
                    for (Map.Entry<String, JsonElement> stringJsonElementEntry : data.getAsJsonObject("items").entrySet()) {

                        String price = stringJsonElementEntry.getKey();
                        JsonElement value = stringJsonElementEntry.getValue();
                        Type listType = new TypeToken<List<OptionInfos.ItemsBean.CallPutBean>>() {
                        }.getType();
                        List<OptionInfos.ItemsBean.CallPutBean> callPuts = GsonHolder.GsonProvider.getGson().fromJson(value.toString(), listType);
                        for (int i = 0; i < callPuts.size(); i++) {
                            OptionInfos optionInfo = new OptionInfos();
                            optionInfo.setUnderlying_symbol(underlying_symbol);
                            optionInfo.setPut_call_ind(put_call_ind);
                            optionInfo.setExpiration_date(expiration_date);
                            optionInfo.setPrice(Double.valueOf(price));
                            List<OptionInfos.ItemsBean.CallPutBean> callPut = new ArrayList<>();
                            callPut.add(callPuts.get(i));
                            optionInfo.setItems(callPut);
                            optionInfos.add(optionInfo);
                        }
                    }
                    // With no contracts, optionInfos is left as the empty list and the empty view
                    // is shown.
                    if (optionInfos.size() == 0) {
                        showEmptyView();
                        return;
                    }
                    // Brings the list back if an earlier response had switched to the empty view.
                    if (portfolioListView != null && portfolioListView.getVisibility() == View.GONE)
                        showListView();
                    if (filterAtCurrentPrice) {

                        // stockQuote must be non-null here because its current price is read
                        // directly.
                        List<OptionInfos> optionInfosTemp = OptionFilter.filterOptions(optionInfos, stockQuote.current);
                        if (optionInfosTemp.size() == 0) {
                            showEmptyView();
                            return;
                        }
                        adapter.setData(optionInfosTemp, stockQuote);
                        // The filtered rows replace optionInfos so click positions match what the
                        // adapter shows.
                        optionInfos = optionInfosTemp;

                    } else {

                        adapter.setData(optionInfos, stockQuote);
                    }
                    adapter.notifyDataSetChanged();
                    // Runs after the adapter has the new rows, but scrolls only the first time a
                    // matching price pair is found.
                    scrollToCurrentPrice();
                    // On a manual filtered load the list jumps to the top, overriding the scroll
                    // just made; polls keep the user's position.
                    if (filterAtCurrentPrice && !isAutoRefresh)
                        horizontalListView.setSelection(0);
                }
                loaded = true;
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // Errors also set loaded, so polling begins even when the first request failed.
                loaded = true;
                showEmptyView();
            }
        });
    }

    /**
     * Updates only the adapter's quote; the stockQuote field used for filtering and scrolling is
     * changed by setStockQuote instead.
     */
    public void updateAdapterQuote(StockQuote stockQuote) {

        if (stockQuote != null && adapter != null) {
            adapter.setQuote(stockQuote);
        }
    }

    public void setStockQuote(StockQuote stockQuote) {

        this.stockQuote = stockQuote;
    }

    /**
     * Finds the first adjacent pair with price[i] below the current price and price[i+1] at or
     * above it, then moves the selection back by half a screen so that row sits near the middle.
     * With prices 95, 100, 105, 110 and a current price of 102, i is 1; with 10 rows visible the
     * position is 1 - 5 = -4, so nothing scrolls, yet the flag is still set. A current price of 0
     * skips the search.
     */
    private void scrollToCurrentPrice() {

        if (optionInfos.size() > 0 && stockQuote != null && stockQuote.current != 0) {
            double currentPrice = stockQuote.current;
            for (int i = 0; i < optionInfos.size(); i++) {
                if (i + 1 < optionInfos.size()) {
                    double currentPriceTemp = optionInfos.get(i).getPrice();
                    double nextPriceTemp = optionInfos.get(i + 1).getPrice();
                    if (currentPriceTemp < currentPrice && nextPriceTemp >= currentPrice) {
                        if (scrolledToCurrent) break;
                        int firstVisiblePosition = horizontalListView.getFirstVisiblePosition();
                        int lastVisiblePosition = horizontalListView.getLastVisiblePosition();
                        int itemHeight = (int) DisplayUtils.dipToPx(getContext(), 50);
                        int screenItemCount;
                        int listViewHeight = horizontalListView.getHeight();
                        // Before layout, or with only the first row visible, lastVisiblePosition
                        // is 0, so the count is estimated from the list height and a 50dp row
                        // height; a height of 0 gives a count of 0 and the position becomes i.
                        if (lastVisiblePosition > 0) {
                            screenItemCount = lastVisiblePosition - firstVisiblePosition;
                        } else {
                            screenItemCount = listViewHeight / itemHeight;
                        }

                        int position = i - screenItemCount / 2;
                        LogManager.INSTANCE.debug("listview height：" + listViewHeight + "itemHeight:" + itemHeight + "screenItemCount:" + screenItemCount + "position:" + position);

                        // A position of 0 or below leaves the list where it is.
                        if (position > 0)
                            horizontalListView.setSelection(position);
                        scrolledToCurrent = true;
                        break;

                    }
                }
            }
        }
    }


}
