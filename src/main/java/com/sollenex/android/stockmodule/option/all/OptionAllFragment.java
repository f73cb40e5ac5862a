/*
 * Shows the option chain of one underlying stock as a list with one row per strike price, a fixed
 * first column and columns that scroll sideways. onViewCreated reads the arguments written by
 * newInstance and builds the header and list in initListView. loadOptions fetches the chain, turns
 * "data.items" into OptionInfos, gives them to the adapter and scrolls once toward the current
 * price. While resumed and visible, startRefresh re-runs loadOptions every five seconds, but only
 * after a first loadOptions call has answered, so a caller must start the first load. The
 * adapter's up and down callbacks open a chart or detail page for a row's first or second
 * contract.
 */
package com.sollenex.android.stockmodule.option.all;

import com.sollenex.stock.cache.StockCache;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.common.format.ThreadPools;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.NewPortfolioListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.OptionInfos;
import com.sollenex.android.stockmodule.option.adapter.OptionAllAdapter;
import com.sollenex.android.stockmodule.option.widget.HorizontalOptionListView;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.methodProvider.CoreMethodProvider;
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

public class OptionAllFragment extends AppBaseFragment {

    private RelativeLayout optionAllLayout;
    private NewPortfolioListView listView;
    private HorizontalOptionListView horizontalListView;
    private OptionAllAdapter adapter;
    /**
     * Latest AbsListView scroll state reported by the list's scroll listener.
     */
    private int scrollState;
    /**
     * Set only by scrollToCurrentPrice and never reset here, so periodic reloads keep the user's
     * scroll position.
     */
    private boolean hasScrolledToPrice;
    /**
     * Comes from the arguments or setQuote; it is given to the adapter on each load and its
     * current price drives scrollToCurrentPrice.
     */
    private StockQuote quote;
    /**
     * One entry per strike, rebuilt on every response that has items; the click handlers index it
     * with the adapter position.
     */
    private List<OptionInfos> optionInfos;
    private View emptyView, headView, networkErrorView, emptyDataView;
    private LinearLayout headContainer;
    /**
     * Parameters of the last request, which the periodic reload sends again; expirationDate is set
     * only by loadOptions.
     */
    private String symbol, type, expirationDate;
    /**
     * Read by the click handlers to choose the big chart page over the detail page.
     */
    private Boolean landscape;//是否为横屏

    private boolean userVisibleHint;

    /**
     * Gates the periodic reload; it becomes true once a response or error arrives, except on the
     * empty-result paths in loadOptions.
     */
    private boolean firstLoadFinished = false;

    /**
     * Handle of the current five-second timer, replaced by each startRefresh.
     */
    private Subscription refreshSubscription = null;

    /**
     * The bundle keys must match the ones onViewCreated reads back.
     */
    public static OptionAllFragment newInstance(StockQuote stockQuote, String type, boolean landscape) {
        OptionAllFragment optionRelatedFragment = new OptionAllFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_stock", stockQuote);
        bundle.putString("type", type);
        bundle.putBoolean("orientation", landscape);
        optionRelatedFragment.setArguments(bundle);
        return optionRelatedFragment;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_option_all_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // symbol is taken from the quote only when one was passed, so without it the first request
        // must supply its own symbol.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("extra_stock");
            if (quote != null) {
                symbol = quote.symbol;
            }
            type = getArguments().getString("type");
            landscape = getArguments().getBoolean("orientation");

        }
        optionAllLayout = (RelativeLayout) findViewById(R.id.option_all_layout);

        listView = (NewPortfolioListView) findViewById(R.id.option_all_list_view);
        // Pull-to-refresh is off and its listener is empty; data is refreshed only by the timer.
        listView.setPullToRefreshEnabled(false);
        emptyView = findViewById(R.id.empty_view_for_option_list);
        // Both state views live inside emptyView; showContent and showEmpty switch between them
        // and the list.
        networkErrorView = emptyView.findViewById(R.id.network_error_ll);
        emptyDataView = emptyView.findViewById(R.id.empty_data_ll);
        initListView();
    }

    /**
     * Does nothing until initListView has created headView, which happens in onViewCreated.
     */
    public void showContent() {
        if (emptyDataView == null || networkErrorView == null || listView == null) return;
        if (headView == null) return;
        emptyDataView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        headView.setVisibility(View.VISIBLE);
    }

    /**
     * The network error view is hidden here too, so a failed request shows the same empty-data
     * view as an empty result.
     */
    public void showEmpty() {
        if (emptyDataView == null || networkErrorView == null || listView == null) return;
        if (headView == null) return;
        headView.setVisibility(View.GONE);
        emptyDataView.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Rows are not shown by the pull-to-refresh list itself: a vertical layout with the header, a
     * one-pixel divider and a HorizontalOptionListView is added into it, and that inner list gets
     * the adapter.
     */
    private void initListView() {
        ListView contentListView = (ListView) listView.getRefreshableView();
        contentListView.setClipToPadding(false);
        contentListView.setSelector(ResourceUtil.getThemeDrawable(R.attr.attr_listview_selector, getActivity().getTheme()));
        contentListView.setDivider(null);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        //新增Layout
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A 50dp bottom margin keeps the last rows clear of the bottom edge.
        int paddingBottom = (int) DisplayUtils.dipToPx(getContext(), 50);
        lp.setMargins(0, 0, 0, paddingBottom);
        layout.setLayoutParams(lp);

        //HEAD
        headView = LayoutInflater.from(getContext()).inflate(R.layout.option_all_head,
                null);
        headView.setVisibility(View.VISIBLE);
        headContainer = headView.findViewById(R.id.head);
        // One-pixel-high divider between the header and the rows, coloured from the theme's
        // background attribute.
        View dtv = new View(getContext());
        LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        dtv.setLayoutParams(dlp);
        dtv.setBackgroundDrawable(ResourceUtil.getThemeDrawable(R.attr.attr_bg, getActivity().getTheme()));

        layout.addView(headView);
        layout.addView(dtv);
        horizontalListView = new HorizontalOptionListView(getContext());
        horizontalListView.setDivider(null);
        horizontalListView.setVerticalScrollBarEnabled(false);
        horizontalListView.contentLayout = headContainer;
        if (horizontalListView.getParent() != null) {
            ((ViewGroup) horizontalListView.getParent()).removeView(horizontalListView);
        }
        layout.addView(horizontalListView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        horizontalListView.attachTouchListener();
        listView.addView(layout);
        // An adapter that already exists is reused, so the data it holds survives a rebuilt view.
        if (adapter == null) {
            adapter = new OptionAllAdapter(getContext());
        }

        horizontalListView.setAdapter(adapter);
        // The first column stays 60dp wide while the other columns scroll, up to a 1600dp limit.
        horizontalListView.setFixedFirstColumnWidth((int) DisplayUtils.dipToPx(getContext(), 60));
        horizontalListView.setScrollLimitedWidth((int) DisplayUtils.dipToPx(getContext(), 1600));
        // Passing the sideways offset to the adapter lets every row draw its columns at the same
        // scroll position as the header.
        horizontalListView.setOnHorizontalScrollChangedListener(new HorizontalOptionListView.OnHorizontalScrollListener() {
            @Override
            public void onScrollChanged(int scrollX) {
                adapter.setScrollOffset(scrollX);
            }
        });
        horizontalListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                OptionAllFragment.this.scrollState = scrollState;
                if (OptionAllFragment.this.scrollState == SCROLL_STATE_IDLE) {


                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        adapter.setActionListener(new OptionAllAdapter.ItemActionListener() {
            @Override
            public void onUpClick(View v, int pos) {
                // The up cell needs at least one contract in the row (index 0) and the down cell
                // needs two (index 1); otherwise the tap is ignored.
                if(optionInfos == null || optionInfos.size() <= 0 || optionInfos.get(pos).getItems() == null || optionInfos.get(pos).getItems().size() <= 0)
                    return;
                // In landscape the contract goes into StockCache as a one-item list and the chart
                // page opens at index 0 of that list.
                if (landscape) {
                    ArrayList<StockQuote> stocks = new ArrayList<StockQuote>();
                    StockQuote s = new StockQuote();
                    s.underlyingSymbol = optionInfos.get(pos).getItems().get(0).getUnderlying_symbol();
                    s.symbol = optionInfos.get(pos).getItems().get(0).getSymbol();
                    s.type = 7;
                    stocks.add(s);
                    Bundle bundle = new Bundle();
                    StockCache.getInstance().setStockList(stocks);
                    bundle.putInt("extra.stock_index", 0);
                    DefaultUrlOpener.INSTANCE.open(getActivity(), "/stock_big_chart", bundle);
                } else {
                    // In portrait the type and underlying symbol are set on the Stock object
                    // itself.
                    Stock stock = new Stock(optionInfos.get(pos).getItems().get(0).getSymbol());
                    String underlyingSymbol = optionInfos.get(pos).getItems().get(0).getUnderlying_symbol();
                    stock.setType(7);
                    stock.setUnderlyingSymbol(underlyingSymbol);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_stock", stock);
                    DefaultUrlOpener.INSTANCE.open(getActivity(), "/stock_detail", bundle);
                }
                // Reports the same tracking event for both orientations.
                EventFacade.report(new TrackEvent(2804, 5));
            }

            @Override
            public void onDownClick(View v, int pos) {
                if(optionInfos == null || optionInfos.size() <= 0 || optionInfos.get(pos).getItems() == null || optionInfos.get(pos).getItems().size() <= 1)
                    return;
                if (landscape) {
                    ArrayList<StockQuote> stocks = new ArrayList<StockQuote>();
                    StockQuote s = new StockQuote();
                    s.underlyingSymbol = optionInfos.get(pos).getItems().get(1).getUnderlying_symbol();
                    s.symbol = optionInfos.get(pos).getItems().get(1).getSymbol();
                    s.type = 7;
                    stocks.add(s);
                    Bundle bundle = new Bundle();
                    StockCache.getInstance().setStockList(stocks);
                    bundle.putInt("extra.stock_index", 0);
                    DefaultUrlOpener.INSTANCE.open(getActivity(), "/stock_big_chart", bundle);
                } else {
                    // Unlike onUpClick, the underlying symbol and type go in as separate bundle
                    // extras rather than on the Stock object.
                    Stock stock = new Stock(optionInfos.get(pos).getItems().get(1).getSymbol());
                    String underlyingSymbol = optionInfos.get(pos).getItems().get(1).getUnderlying_symbol();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_stock", stock);
                    bundle.putString("extra_stock_underline_symbol", underlyingSymbol);
                    bundle.putInt("extra_stock_type", 7);
                    DefaultUrlOpener.INSTANCE.open(getActivity(), "/stock_detail", bundle);
                }
                EventFacade.report(new TrackEvent(2804, 5));
            }
        });
    }

    @Override
    public void onResume() {
        // startRefresh stops any earlier timer first, so resuming more than once still leaves one
        // timer.
        super.onResume();

        // userVisibleHint mirrors setUserVisibleHint, so a resumed but hidden page does not poll.
        if (userVisibleHint) {
            startRefresh();
        } else {
            stopRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean userVisible) {
        super.setUserVisibleHint(userVisible);
        userVisibleHint = userVisible;
    }

    /**
     * Stops the old timer first, so at most one schedule runs. If the "App" plugin is missing
     * nothing is scheduled; the plugin is only checked, not used.
     */
    public void startRefresh() {
        stopRefresh();

        CoreMethodProvider methodProvider = (CoreMethodProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (methodProvider == null) {
            return;
        }

        // reload every 5 seconds once the first load has finished
        refreshSubscription = ThreadPools.ioWorker.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                // The first tick comes at once, with no delay, and it and every later tick are
                // skipped until a first load has finished.
                if (firstLoadFinished) {
                    loadOptions(symbol, expirationDate, type);
                }
            }
        }, 0, 5, TimeUnit.SECONDS);
    }

    /**
     * Cancels the timer but keeps the reference, so a later call unsubscribes the same
     * subscription again.
     */
    public void stopRefresh() {
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here ends polling while the page is not in the foreground.
        stopRefresh();
    }

    /**
     * Storing the parameters before the asynchronous call makes the timer repeat exactly this
     * request.
     */
    public void loadOptions(String symbol, String expirationDate, String type) {
        this.symbol = symbol;
        this.expirationDate = expirationDate;
        this.type = type;
        StockModuleManager.getInstance().getBasicApi().getOptionList(symbol, expirationDate, type, new ResponseListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                JsonObject dataObject = response.getAsJsonObject("data");
                // This branch returns before firstLoadFinished is set, so if the first load has no
                // "data" object, the periodic reload stays idle.
                if (dataObject == null) {

                    showEmpty();
                    return;
                } else {
                    // An empty data object leaves the list and optionInfos as they were, yet still
                    // marks the first load finished.
                    if (dataObject.toString().equals("{}") || dataObject.toString().equals("null")) {

                        //空表时不showEmpty，
                    } else {
                        // The top-level fields are shared by all strikes, so they are copied into
                        // each row bean.
                        String underlying_symbol = JsonFieldReader.getString(dataObject, "underlying_symbol");
                        String put_call_ind = JsonFieldReader.getString(dataObject, "put_call_ind");
                        String expiration_date = JsonFieldReader.getString(dataObject, "expiration_date");
                        //data对象
                        optionInfos = new ArrayList<>();
                        // Each key of "items" is a strike price as text and its value is the list
                        // of contracts at that strike; rows follow the JSON's entry order, which
                        // scrollToCurrentPrice expects to be ascending.
                        JsonObject itemsObject = dataObject.getAsJsonObject("items");
                        for (Map.Entry<String, JsonElement> entry : itemsObject.entrySet()) {
                            OptionInfos bean = new OptionInfos();
                            bean.setUnderlying_symbol(underlying_symbol);
                            bean.setPut_call_ind(put_call_ind);
                            bean.setExpiration_date(expiration_date);
                            String price = entry.getKey();
                            JsonElement data = entry.getValue();
                            // A TypeToken keeps the generic element type that Gson needs to build
                            // the list.
                            Type bType = new TypeToken<List<OptionInfos.ItemsBean.CallPutBean>>() {
                            }.getType();
                            List<OptionInfos.ItemsBean.CallPutBean> items = GsonHolder.gsonProvider.getGson().fromJson(data.toString(), bType);
                            // The key is parsed as a number, e.g. "150.0" gives 150.0; a key that
                            // is not a number throws NumberFormatException.
                            bean.setPrice(Double.valueOf(price));
                            bean.setItems(items);
                            optionInfos.add(bean);
                        }
                        // This also returns before firstLoadFinished is set, like the missing "data"
                        // case.
                        if (optionInfos.size() == 0) {
                            showEmpty();
                            return;
                        }
                        // Brings the list back only when an earlier empty or error state had
                        // hidden it.
                        if (listView != null && listView.getVisibility() == View.GONE)  {
                            showContent();
                        }
                        // The scroll attempt runs after the data is set, so it works on the new
                        // rows.
                        if (adapter != null) {
                            adapter.setData(optionInfos, quote);
                            adapter.notifyDataSetChanged();
                            scrollToCurrentPrice();
                        }
                    }
                }
                firstLoadFinished = true;
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // Marking the first load finished on error keeps the timer retrying after a
                // failure.
                firstLoadFinished = true;
                showEmpty();
            }
        });

    }

    /**
     * Updates only the adapter; the field used by scrollToCurrentPrice keeps its old quote.
     */
    public void updateQuote(StockQuote quote) {
        if (quote != null && adapter != null) {
            adapter.setQuote(quote);
        }
    }

    /**
     * Stores the quote only; the adapter receives it with the next successful load.
     */
    public void setQuote(StockQuote quote) {
        this.quote = quote;
    }

    // Scrolls once so that the strike just below the current price sits near the middle of the list.
    private void scrollToCurrentPrice() {
        // Example: strikes 100, 105, 110 with current 107 match at i=1, since 105 < 107 <= 110. If
        // positions 0 to 8 are visible, screenItemCount is 8 and position is 1 - 4 = -3, so row 0
        // is selected. A price at or below the first strike, or above the last one, matches
        // nothing and no scroll happens.
        if (optionInfos.size() > 0 && quote != null && quote.current != 0) {
            double current = quote.current;
            for (int i = 0; i < optionInfos.size() ; i++) {
                if ((i + 1) < optionInfos.size()) {
                    double price = optionInfos.get(i).getPrice();
                    double nextPrice = optionInfos.get(i + 1).getPrice();
                    if (price < current && nextPrice >= current && !hasScrolledToPrice) {
                        int firstPosition = horizontalListView.getFirstVisiblePosition();
                        int lastPosition = horizontalListView.getLastVisiblePosition();
                        int itemHeight = (int) DisplayUtils.dipToPx(getContext(), 100);
                        int listHeight = horizontalListView.getHeight();
                        // Before the list is laid out the last visible position is 0, so the count
                        // is estimated as the list height divided by a 100dp row.
                        int screenItemCount =  lastPosition > 0 ? (lastPosition - firstPosition) : listHeight / itemHeight ;

                        int position = i - screenItemCount / 2;

                        // Diagnostic values go out at error log level.
                        LogManager.instance.error("listview height：" + listHeight + "itemHeight:" + itemHeight
                                + "screenItemCount:" + screenItemCount + "position:" + position);
                        if (position > 0) {
                            horizontalListView.setSelection(position);
                        } else {
                            horizontalListView.setSelection(0);
                        }
                        // Set only when a bracketing pair is found, so a load without one tries
                        // again on the next reload.
                        hasScrolledToPrice = true;
                        return;
                    }
                }
            }
        }
    }


}
