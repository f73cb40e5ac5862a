/*
 * Shows an option chain as a table of strike rows, each row holding a call at item 0 and a put at
 * item 1, fetched for a symbol, expiration date and option type. newInstance packs the arguments,
 * onViewCreated reads them back, and initViews wires the adapter, the two header scroll views and
 * the call/put click handlers. loadOptions requests the list, and its parser groups each strike
 * key's entries into rows, hands them to the adapter and scrolls once toward the current price.
 * startRefresh repeats the last request every 5000 ms on an IO worker, but each tick does nothing
 * until a response has set firstLoadFinished. onResume starts or stops that timer from the
 * visibility hint, and onPause stops it.
 */
package com.sollenex.android.stockmodule.option.all;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.OptionInfos;
import com.sollenex.android.stockmodule.option.adapter.OptionTAdapter;
import com.sollenex.android.stockmodule.option.widget.SyncHorizontalScrollViewLeft;
import com.sollenex.android.stockmodule.option.widget.SyncHorizontalScrollViewRight;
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

public class OptionChainFragment extends AppBaseFragment {

    private View headerView;
    private View tableView;
    private ListView listView;
    private View emptyView;
    private View networkErrorView;
    private View emptyDataView;
    private OptionTAdapter adapter;
    /**
     * Gates the periodic refresh: ticks are skipped until a load has set this, so the refresh
     * timer never issues the first request itself.
     */
    private boolean firstLoadFinished = false;
    /**
     * Captured in setUserVisibleHint and read in onResume; it starts false, so a fragment that was
     * never hinted visible does not refresh.
     */
    private boolean userVisibleHint;
    /**
     * Kept so startRefresh can cancel the previous periodic task before scheduling a new one.
     */
    private Subscription refreshSubscription = null;
    private StockQuote stockQuote;
    /**
     * symbol, expirationDate and optionType hold the last request's parameters; loadOptions
     * overwrites them, and every refresh tick resends them.
     */
    private String symbol;
    private String expirationDate;
    private String optionType;
    /**
     * Rows in the order the strike keys appear in the response; the click handlers index it by
     * list position.
     */
    private List<OptionInfos> optionInfos;
    /**
     * Set after the first scroll toward the current price and never cleared here, so later
     * refreshes leave the user's scroll position alone.
     */
    private boolean priceScrolled;
    /**
     * Decides whether a call or put tap opens the big chart screen or the stock detail screen.
     */
    private boolean landscape;

    /**
     * The keys used here must match the ones read in onViewCreated; the landscape flag travels
     * under "orientation".
     */
    public static OptionChainFragment newInstance(StockQuote stockQuote, String type, boolean landscape) {
        OptionChainFragment fragment = new OptionChainFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_stock", stockQuote);
        bundle.putString("type", type);
        bundle.putBoolean("orientation", landscape);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_option_t_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, symbol and optionType stay null; expirationDate is never passed as an
        // argument and stays null until loadOptions sets it.
        if (getArguments() != null) {
            stockQuote = getArguments().getParcelable("extra_stock");
            if (stockQuote != null) {
                symbol = stockQuote.symbol;
            }
            optionType = getArguments().getString("type");
            landscape = getArguments().getBoolean("orientation");
        }
        initViews();
    }

    /**
     * The null checks make this a no-op before initViews has run; both this and showEmptyView hide
     * the network error view.
     */
    public void showTable() {
        if (emptyDataView != null && networkErrorView != null && tableView != null && headerView != null) {
            emptyDataView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            tableView.setVisibility(View.VISIBLE);
            headerView.setVisibility(View.VISIBLE);
        }
    }

    public void showEmptyView() {
        if (emptyDataView != null && networkErrorView != null && tableView != null && headerView != null) {
            headerView.setVisibility(View.GONE);
            emptyDataView.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
            tableView.setVisibility(View.GONE);
        }
    }


    /**
     * The network-error and empty-data views are looked up inside emptyView, so it must be found
     * first.
     */
    private void initViews() {
        emptyView = findViewInLayout(R.id.empty_view_for_option_list);
        networkErrorView = emptyView.findViewById(R.id.network_error_ll);
        emptyDataView = emptyView.findViewById(R.id.empty_data_ll);

        headerView = findViewInLayout(R.id.t_header);

        tableView = findViewInLayout(R.id.option_t_layout);

        listView = (ListView) findViewInLayout(R.id.option_list_view);
        SyncHorizontalScrollViewLeft titleScrollLeft = (SyncHorizontalScrollViewLeft) findViewInLayout(R.id.title_scroll_left);
        SyncHorizontalScrollViewRight titleScrollRight = (SyncHorizontalScrollViewRight) findViewInLayout(R.id.title_scroll_right);
        adapter = new OptionTAdapter(getContext());
        // Binding the two header scroll views lets the adapter keep row scrolling in step with the
        // headers.
        adapter.bindScrollViews(titleScrollLeft, titleScrollRight);
        listView.setAdapter(adapter);
        adapter.setOnOptionClickListener(new OptionTAdapter.OnOptionClickListener() {
            @Override
            public void onCallClick(View view, int position) {
                // Tapping the call side needs at least one item in the tapped row, because the
                // call always sits at index 0.
                if (optionInfos == null || optionInfos.size() <= 0 || optionInfos.get(position).getItems() == null || optionInfos.get(position).getItems().size() <= 0) {
                    return;
                }
                if (TextUtils.isEmpty(optionInfos.get(position).getItems().get(0).getSymbol())) {
                    return;
                }
                // In landscape a one-entry list holding only this option, with type 7, is put into
                // the shared StockCache, and index 0 points the big chart screen at that entry.
                if (landscape) {
                    ArrayList<StockQuote> stockQuotes = new ArrayList<>();
                    StockQuote stockQuoteOption = new StockQuote();
                    stockQuoteOption.underlyingSymbol = optionInfos.get(position).getItems().get(0).getUnderlying_symbol();
                    stockQuoteOption.symbol = optionInfos.get(position).getItems().get(0).getSymbol();
                    stockQuoteOption.type = 7;
                    stockQuotes.add(stockQuoteOption);
                    Bundle bundle = new Bundle();
                    StockCache.getInstance().setStockList(stockQuotes);
                    bundle.putInt("extra.stock_index", 0);
                    DefaultUrlOpener.INSTANCE.open(getActivity(), "/stock_big_chart", bundle);
                } else {
                    Stock stock = new Stock(optionInfos.get(position).getItems().get(0).getSymbol());
                    String underline_symbol = optionInfos.get(position).getItems().get(0).getUnderlying_symbol();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_stock", stock);
                    bundle.putString("extra_stock_underline_symbol", underline_symbol);
                    bundle.putInt("extra_stock_type", 7);
                    DefaultUrlOpener.INSTANCE.open(getActivity(), "/stock_detail", bundle);
                }
                EventFacade.report(new TrackEvent(2804, 5));
            }

            @Override
            public void onPutClick(View view, int position) {
                // The put needs at least two items because it sits at index 1; a row whose odd
                // entry was not marked "P" has only the call, so its put tap does nothing.
                if (optionInfos == null || optionInfos.size() <= 0 || optionInfos.get(position).getItems() == null || optionInfos.get(position).getItems().size() <= 1) {
                    return;
                }
                if (TextUtils.isEmpty(optionInfos.get(position).getItems().get(1).getSymbol())) {
                    return;
                }
                if (landscape) {
                    ArrayList<StockQuote> stockQuotes = new ArrayList<>();
                    StockQuote stockQuoteOption = new StockQuote();
                    stockQuoteOption.underlyingSymbol = optionInfos.get(position).getItems().get(1).getUnderlying_symbol();
                    stockQuoteOption.symbol = optionInfos.get(position).getItems().get(1).getSymbol();
                    stockQuoteOption.type = 7;
                    stockQuotes.add(stockQuoteOption);
                    Bundle bundle = new Bundle();
                    StockCache.getInstance().setStockList(stockQuotes);
                    bundle.putInt("extra.stock_index", 0);
                    DefaultUrlOpener.INSTANCE.open(getActivity(), "/stock_big_chart", bundle);
                } else {
                    Stock stock = new Stock(optionInfos.get(position).getItems().get(1).getSymbol());
                    String underline_symbol = optionInfos.get(position).getItems().get(1).getUnderlying_symbol();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_stock", stock);
                    bundle.putString("extra_stock_underline_symbol", underline_symbol);
                    bundle.putInt("extra_stock_type", 7);
                    DefaultUrlOpener.INSTANCE.open(getActivity(), "/stock_detail", bundle);
                }
                EventFacade.report(new TrackEvent(2804, 5));
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume runs again each time the fragment comes back, so the timer is restarted here
        // and stopped in onPause.
        if (userVisibleHint) {
            startRefresh();
        } else {
            stopRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisibleHint = isVisibleToUser;
    }

    public void startRefresh() {
        // Cancelling first keeps repeated calls from stacking periodic tasks; the first tick fires
        // at once (delay 0) and then every 5000 ms.
        stopRefresh();
        refreshSubscription = ThreadPools.ioWorker
                .schedulePeriodically(new Action0() {
                    @Override
                    public void call() {
                        if (!firstLoadFinished) {
                            return;
                        }
                        loadOptions(symbol, expirationDate, optionType);
                    }
                }, 0L, 5000L, TimeUnit.MILLISECONDS);
    }

    public void stopRefresh() {
        // The reference is kept after unsubscribing, so a later startRefresh or stopRefresh
        // unsubscribes the same task again.
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefresh();
        // syncing is a static flag on OptionTAdapter, so clearing it here affects every adapter
        // instance.
        OptionTAdapter.syncing = false;
    }


    public void loadOptions(String symbol, String expirationDate, String type) {
        // Storing the parameters before the request lets refresh ticks repeat this exact query,
        // even if it fails.
        this.symbol = symbol;
        this.expirationDate = expirationDate;
        this.optionType = type;
        StockModuleManager.getInstance().getBasicApi().getOptionList(symbol, expirationDate, type, new ResponseListener() {
            @Override
            public void onResponse(Object it) {
                parseOptions((JsonObject) it);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // Marking the load finished on error lets the periodic refresh keep retrying.
                firstLoadFinished = true;
                showEmptyView();
            }

            private void parseOptions(JsonObject response) {
                JsonObject data = response.getAsJsonObject("data");
                // This return comes before firstLoadFinished is set, so a response without data
                // leaves the timer idle when it happens on the first load.
                if (data == null) {
                    showEmptyView();
                    return;
                }
                if (!data.equals("{}") && !data.equals("null")) {
                    // These top-level fields are copied onto every row built below.
                    String underlying_symbol = JsonFieldReader.getString(data, "underlying_symbol");
                    String put_call_ind = JsonFieldReader.getString(data, "put_call_ind");
                    String expiration_date = JsonFieldReader.getString(data, "expiration_date");
                    // A fresh list replaces the previous rows before items is checked, so a
                    // response without items leaves the field empty while the adapter still holds
                    // its old data.
                    optionInfos = new ArrayList<>();
                    JsonElement itemsElement = data.get("items");
                    if (itemsElement == null || !itemsElement.isJsonObject()) {
                        firstLoadFinished = true;
                        showEmptyView();
                        return;
                    }
                    JsonObject itemObject = itemsElement.getAsJsonObject();
                    // Each key is a strike price string and its value an array of call/put
                    // entries; the TypeToken keeps the generic list type for Gson.
                    for (Map.Entry<String, JsonElement> entry : itemObject.entrySet()) {
                        String s = entry.getKey();
                        JsonElement entryValue = entry.getValue();
                        Type strategies = new TypeToken<List<OptionInfos.ItemsBean.CallPutBean>>() {
                        }.getType();
                        List<OptionInfos.ItemsBean.CallPutBean> callPutBeans = GsonHolder.GsonProvider.getGson().fromJson(entryValue.toString(), strategies);
                        // Double.valueOf(s) throws on the first pair of a key that is not a number
                        // (for example "abc"), so that key adds no rows, while keys such as
                        // "150.0" still give rows priced 150.0.
                        try {
                            // Entries come as call/put pairs for the strike price given by the key
                            for (int i = 0; i < callPutBeans.size(); i += 2) {

                                List<OptionInfos.ItemsBean.CallPutBean> callPutBeansList = new ArrayList<>();
                                OptionInfos.ItemsBean.CallPutBean itemBeanC;
                                // An even-index entry is used only if marked "C"; otherwise an
                                // empty bean keeps the call in slot 0 so the put stays in slot 1.
                                itemBeanC = callPutBeans.get(i);
                                if (itemBeanC != null && itemBeanC.getPut_call_ind() != null && itemBeanC.getPut_call_ind().equals("C")) {
                                    callPutBeansList.add(itemBeanC);
                                } else {
                                    OptionInfos.ItemsBean.CallPutBean itemBeanC2 = new OptionInfos.ItemsBean.CallPutBean();
                                    callPutBeansList.add(itemBeanC2);
                                }
                                // A present odd entry is added only if marked "P", or else nothing
                                // is added; a missing one gets an empty bean. For [C, P, C] this
                                // gives two rows, [C, P] and [C, empty].
                                if (i + 1 < callPutBeans.size()) {
                                    OptionInfos.ItemsBean.CallPutBean itemBeanP = callPutBeans.get(i + 1);
                                    if (itemBeanP != null && itemBeanP.getPut_call_ind() != null && itemBeanP.getPut_call_ind().equals("P")) {
                                        callPutBeansList.add(itemBeanP);
                                    }
                                } else {
                                    OptionInfos.ItemsBean.CallPutBean itemBeanP2 = new OptionInfos.ItemsBean.CallPutBean();
                                    callPutBeansList.add(itemBeanP2);
                                }
                                OptionInfos optionInfo = new OptionInfos();
                                optionInfo.setUnderlying_symbol(underlying_symbol);
                                optionInfo.setPut_call_ind(put_call_ind);
                                optionInfo.setExpiration_date(expiration_date);
                                // The same key's price goes on every pair, so a key with four
                                // entries gives two rows with the same strike.
                                optionInfo.setPrice(Double.valueOf(s));
                                optionInfo.setItems(callPutBeansList);
                                optionInfos.add(optionInfo);
                            }
                        } catch (NumberFormatException r) {
                            r.printStackTrace();
                        }
                    }
                    // This return also comes before firstLoadFinished is set.
                    if (optionInfos.size() == 0) {
                        showEmptyView();
                        return;
                    }
                    // The table is only switched back on when hidden, such as after an earlier
                    // empty or error state.
                    if (tableView != null && tableView.getVisibility() == View.GONE) {
                        showTable();
                    }
                    if (adapter != null) {
                        // The adapter receives the row list by reference along with the current
                        // quote, then the list scrolls once toward the current price.
                        adapter.setData(optionInfos, stockQuote);
                        adapter.notifyDataSetChanged();
                        scrollToCurrentPrice();
                    }

                }
                firstLoadFinished = true;
            }
        });
    }

    public void updateQuote(StockQuote stockQuote) {
        // Only the adapter's quote changes; the stockQuote field that scrollToCurrentPrice reads
        // is set only through the arguments or setStockQuote.
        if (stockQuote == null) return;
        if (adapter != null) {
            adapter.setQuote(stockQuote);
        }
    }

    public void setStockQuote(StockQuote stockQuote) {
        this.stockQuote = stockQuote;
    }

    // Scrolls once so that the strike range around the current price sits mid-screen
    private void scrollToCurrentPrice() {
        // A missing quote or a zero price gives nothing to aim for, so the list keeps its
        // position.
        if (optionInfos.size() <= 0) return;
        if (stockQuote == null) return;
        if (stockQuote.current == 0) return;
        double currentPrice = stockQuote.current;
        int position = 0;
        // Finds the first row i where price[i] < current <= price[i+1], which assumes ascending
        // strikes. For prices 100, 105, 110, 115 and current 112, i is 2; the last row is never
        // chosen.
        for (int i = 0; i < optionInfos.size(); i++) {
            if (i + 1 < optionInfos.size()) {
                double neededPrice = optionInfos.get(i).getPrice();
                double nextPrice = optionInfos.get(i + 1).getPrice();
                if (neededPrice < currentPrice && nextPrice >= currentPrice) {
                    position = i;
                    if (!priceScrolled) {
                        int first = listView.getFirstVisiblePosition();
                        int last = listView.getLastVisiblePosition();
                        int itemHeight = (int) DisplayUtils.dipToPx(getContext(), 50.0F);
                        int height = listView.getHeight();
                        int visibleCount;
                        // Once the list has laid out rows, the visible count comes from the first
                        // and last positions; otherwise it is estimated as the list height over a
                        // 50dp row.
                        if (last > 0) {
                            visibleCount = last - first;
                        } else {
                            visibleCount = height / itemHeight;
                        }
                        // Subtracting half the visible rows centres the target. For i = 10 and 8
                        // visible rows the selection is 6; for i = 2 and 6 visible rows it is -1.
                        position = position - visibleCount / 2;
                        LogManager.instance.error("listview height：" + height + "itemHeight:" + itemHeight + "screenItemCount:" + visibleCount + "position:" + position);

                        // A result of zero or below skips the scroll, yet priceScrolled is still
                        // set, so no later attempt is made.
                        if (position > 0) {
                            listView.setSelection(position);
                        }
                        priceScrolled = true;
                    }
                    // The loop stops at the first match whether or not a scroll happened.
                    break;
                }
            }

        }
    }

    /**
     * Does nothing before initViews has created the adapter; otherwise it clears the adapter's
     * scroll state.
     */
    public void resetAdapter() {
        if (adapter != null) {
            adapter.resetScrollState();
        }
    }
}
