/*
 * Shows a collapsible panel of market change events for the symbol SH000001. It hosts a chart
 * fragment from the stockchart module and a one-line summary of the latest event. Loading is a
 * chain: the quote is fetched and handed to the chart, then a list of days from getRestDays, then
 * the change events for the latest weekday not in that list. Each step starts the next only on
 * success. Errors are ignored, and continueLoading restarts the chain at the first step whose
 * result is still missing. One Calendar fixed to GMT+8 is shared by the date helpers, which reset
 * it on each use.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.rensara.framework.router.Router;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.MarketChanges.MarketChangesView;
import com.sollenex.android.stockchart.api.ChartDataLoader;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.model.DyNamicData;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.RestDayData;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.quotecenter.topliststore.EmptyStateManager;
import com.sollenex.android.stockmodule.util.ColorUtils;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.android.stockmodule.view.ExpandCollapseTitleView;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MarketChangesFragment extends ThemedFragment {
    /**
     * Child chart fragment created in onActivityCreated; it is null before then, which showChanges
     * and getTradingTime check for.
     */
    private com.sollenex.android.stockchart.MarketChanges.MarketChangesFragment marketChanges;
    private View rootView;
    /**
     * Set to true once a quote with the requested symbol has been applied; continueLoading uses it
     * to pick the step to run.
     */
    private boolean loaded = false;
    /**
     * Days returned by getRestDays; null until that call succeeds. getTradingTime skips any day
     * start found in it.
     */
    private ArrayList<Long> tradingDays = null;
    private Calendar calendar;
    TextView itemText;
    TextView percentText;
    LinearLayout contentLayout;
    private ExpandCollapseTitleView titleView;
    private FrameLayout changesContainer;
    private FragmentTransaction fragmentTransaction;

    public MarketChangesFragment() {
        // Day boundaries are computed in GMT+8 through this one Calendar, whatever the device time
        // zone.
        this.calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.rootView = themedInflater.inflate(R.layout.fragment_quote_center_market_changes, container, false);
        this.titleView = this.rootView.findViewById(R.id.title_to_more);
        this.contentLayout = this.rootView.findViewById(R.id.ll_content);
        this.itemText = this.rootView.findViewById(R.id.tv_item);
        this.percentText = this.rootView.findViewById(R.id.tv_percent);
        this.changesContainer = this.rootView.findViewById(R.id.fl_changes_container);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The chart fragment is committed synchronously with commitNowAllowingStateLoss, so it is
        // attached before any quote response calls setStock on it, and a commit after state saving
        // does not throw.
        this.marketChanges = new com.sollenex.android.stockchart.MarketChanges.MarketChangesFragment();
        this.marketChanges.setDataLoader(new ChartDataLoader(this));
        this.fragmentTransaction = getChildFragmentManager().beginTransaction();
        this.fragmentTransaction.replace(R.id.fl_changes_container, this.marketChanges);
        this.fragmentTransaction.commitNowAllowingStateLoss();
        // Container visibility comes from the saved expand preference, not from the title view.
        updateContainerVisibility();
        loadQuote("SH000001");
        setupTitle(new ExpandCollapseTitleView.OnExpandListener() {
            @Override
            public void onExpandChanged(boolean expand) {
                MarketChangesFragment.this.updateContainerVisibility();
                TrackEvent event = new TrackEvent(2800, 213);
                event.addProperty("type", "沪深大盘异动");
                event.addProperty("state", expand ? "open" : "close");
                EventFacade.report(event);
            }

            @Override
            public void onTitleClick(View view) {
                StockQuote quote = new StockQuote();
                quote.setSymbol("SH000001");
                MarketChangesFragment.this.openStockDetail(quote);
            }
        });
    }

    /**
     * Resumes the chain at the first missing piece: no quote yet, then no day list, otherwise only
     * the change events are reloaded. Does nothing while the fragment is not added.
     */
    public void continueLoading() {
        if (isAdded()) {
            if (!this.loaded) {
                loadQuote("SH000001");
            } else if (this.tradingDays == null) {
                loadTradingDays();
            } else {
                loadChangesData();
            }
        }
    }

    private void loadQuote(String symbol) {
        if (!TextUtils.isEmpty(symbol)) {
            StockModuleManager.getInstance().getBasicApi().getStockQuote(symbol, new HostBoundListener<StockQuote>(this) {
                @Override
                public void onResponse(StockQuote stockQuote) {
                    handleQuote(stockQuote);
                }

                // A quote whose symbol differs from the requested one is dropped. loaded stays
                // false, and the next continueLoading() call fetches the quote again.
                public void handleQuote(StockQuote quote) {
                    if (TextUtils.equals(symbol, quote.symbol)) {
                        MarketChangesFragment.this.loaded = true;
                        ChartStock chartStock = StockDataUtils.toChartStock(quote);
                        MarketChangesFragment.this.marketChanges.setStock(chartStock);
                        MarketChangesFragment.this.marketChanges.setChangesListener(new MarketChangesView.OnDynamicClickListener() {
                            @Override
                            public void onItemClick(DyNamicData data) {
                                MarketChangesFragment.this.openStockDetail(quote);
                            }

                            @Override
                            public void onChartClick(View view) {
                                MarketChangesFragment.this.openStockDetail(quote);
                            }
                        });
                        // The chain moves on only after the quote is set, so getTradingTime can
                        // take the quote's time as its starting day.
                        MarketChangesFragment.this.loadTradingDays();
                    }
                }

                // Errors are dropped; loaded stays false, so continueLoading fetches the quote
                // again.
                @Override
                public void onErrorResponse(SNBFClientException throwable) {
                }
            });
        }
    }

    /**
     * Opens the stock detail screen for the quote's symbol on the changes tab, tagged with a fixed
     * come-from code, and reports a tracking event.
     */
    private void openStockDetail(StockQuote quote) {
        Bundle data = new Bundle();
        data.putParcelable("extra_stock", new Stock(quote.symbol));
        data.putString("extra_tab_name", TabTitle.CHANGES.value);
        data.putString("extra_come_from_type", "030104");
        Router.INSTANCE.navigate(getContext(), "/stock_detail", data);
        int i = 121;
        EventFacade.report(new TrackEvent(2800, i));
    }

    private void loadTradingDays() {
        // The window runs from one year and one month before now up to now: field 1 is
        // Calendar.YEAR and 2 is Calendar.MONTH. This Calendar uses the device time zone, unlike
        // the shared one.
        Date today = new Date();
        long todayMillis = today.getTime();
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        c.add(1, -1);
        c.add(2, -1);
        long lastYearMillis = c.getTimeInMillis();
        String checkMarket = "CN";
        StockModuleManager.getInstance().getBasicApi().getRestDays(checkMarket, lastYearMillis, todayMillis, Boolean.valueOf(false), new ResponseListener<RestDayData>() {
            @Override
            public void onResponse(RestDayData restDayData) {
                handleTradingDays(restDayData);
            }

            public void handleTradingDays(RestDayData restDayData) {
                // The list is stored before loadChangesData runs because getTradingTime reads it
                // to skip listed days; the chart then gets the same day as its timestamp.
                MarketChangesFragment.this.tradingDays = restDayData.getItems();
                MarketChangesFragment.this.loadChangesData();
                if (MarketChangesFragment.this.marketChanges != null) {
                    MarketChangesFragment.this.marketChanges.setTimestamp(MarketChangesFragment.this.getTradingTime());
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException throwable) {
            }
        });
    }

    private void loadChangesData() {
        // The window covers one whole day in GMT+8. Example: a start of T gives an end of T +
        // 86,400,000 − 1 = T + 86,399,999, the last millisecond of that day.
        long startTime = getTradingTime();
        long endTime = ((getDayStartMillis(startTime) + getDayMillis()) - 1);
        StockModuleManager.getInstance().getBasicApi().getDynamicIndex(String.valueOf(startTime), String.valueOf(endTime), new ResponseListener<List<DyNamicData>>() {
            @Override
            public void onResponse(List<DyNamicData> list) {
                handleChanges(list);
            }

            public void handleChanges(List<DyNamicData> list) {
                if (list != null) {
                    // Any non-null list, even an empty one, cancels the pending empty state for
                    // CN. showChanges ignores an empty list, while updateItemView hides the
                    // summary for it.
                    EmptyStateManager.getInstance().cancel("CN");
                    MarketChangesFragment.this.showChanges(list);
                    MarketChangesFragment.this.updateItemView(list);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException throwable) {
            }
        });
    }

    /**
     * Shows only the first event: its time as HH:mm and its title, plus the change percent of its
     * first stock. Each missing piece hides its own view, so an event with a title but no stocks
     * shows the text without a percent.
     */
    private void updateItemView(List<DyNamicData> data) {
        if (data == null || data.size() == 0) {
            this.contentLayout.setVisibility(View.GONE);
            return;
        }
        DyNamicData item = data.get(0);
        if (item == null || TextUtils.isEmpty(item.getTitle())) {
            this.contentLayout.setVisibility(View.GONE);
            return;
        }
        this.contentLayout.setVisibility(View.VISIBLE);
        StringBuilder sb = new StringBuilder();
        sb.append(DateUtil.format(new Date(item.getTimestamp()), "HH:mm"));
        sb.append(" ");
        sb.append(item.getTitle());
        this.itemText.setText(sb.toString());
        if (item.getStocks() == null || item.getStocks().size() == 0) {
            this.percentText.setVisibility(View.GONE);
            return;
        }
        DyNamicData.StocksBean stock = item.getStocks().get(0);
        if (stock == null) {
            this.percentText.setVisibility(View.GONE);
            return;
        }
        this.percentText.setVisibility(View.VISIBLE);
        StringBuilder sb2 = new StringBuilder();
        // The percent is formatted to 2 decimals and given a % sign. The text colour comes from
        // resolveCode for that value, and the background is the same colour passed to applyAlpha
        // with 0.1.
        sb2.append(StockUtils.formatNumber(stock.getPercent(), 2, true, true));
        sb2.append("%");
        this.percentText.setText(sb2.toString());
        int color = PrivilegeConfig.getInstance().resolveCode(stock.getPercent());
        this.percentText.setTextColor(color);
        this.percentText.setBackgroundColor(ColorUtils.applyAlpha(color, 0.1f));
    }

    public void showChanges(List<DyNamicData> data) {
        if (data != null && data.size() != 0 && this.marketChanges != null) {
            this.marketChanges.setChangesData(data);
        }
    }

    /**
     * Returns the GMT+8 start of the latest day, on or before the base day, that is a weekday and
     * not in tradingDays. The base is the chart stock's time once a quote has been applied,
     * otherwise now. Example: a Sunday base steps back to Saturday, then Friday; if Friday is
     * listed it goes on to Thursday. While tradingDays is null, only weekends are skipped.
     */
    private long getTradingTime() {
        long startTime;
        com.sollenex.android.stockchart.MarketChanges.MarketChangesFragment marketChangesFragment = this.marketChanges;
        if (marketChangesFragment == null || marketChangesFragment.getStock() == null) {
            startTime = getDayStartMillis(System.currentTimeMillis());
        } else {
            startTime = getDayStartMillis(this.marketChanges.getStock().getTime());
        }
        this.calendar.setTime(new Date(startTime));
        // Step back one day at a time until a weekday that is not a rest day
        while (true) {
            // Calendar field 7 is DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday.
            if (this.calendar.get(7) != 1 && this.calendar.get(7) != 7) {
                ArrayList<Long> arrayList = this.tradingDays;
                // A listed day counts only if its millisecond value equals this day start exactly.
                if (arrayList == null || !arrayList.contains(Long.valueOf(startTime))) {
                    break;
                }
            }
            // Subtracting a fixed 24 h keeps the value at midnight because the GMT+8 zone has no
            // daylight saving shifts.
            startTime -= getDayMillis();
            this.calendar.setTime(new Date(startTime));
            if (this.calendar.get(7) != 1) {
                this.calendar.get(7);
            }
        }
        return startTime;
    }

    private long getDayMillis() {
        return 86400000;
    }

    /**
     * Truncates to midnight in GMT+8 by zeroing HOUR_OF_DAY (11), MINUTE (12), SECOND (13) and
     * MILLISECOND (14). It moves the shared calendar, so callers set it again before reading its
     * fields.
     */
    private long getDayStartMillis(long timestamp) {
        this.calendar.setTimeInMillis(timestamp);
        this.calendar.set(11, 0);
        this.calendar.set(12, 0);
        this.calendar.set(13, 0);
        this.calendar.set(14, 0);
        return this.calendar.getTimeInMillis();
    }

    private boolean isChangeExpanded() {
        return StockPreferences.getAccountStockStorage().getBoolean("quote_center_item_change_expand", false);
    }

    private void updateContainerVisibility() {
        // 0 is View.VISIBLE and 8 is View.GONE; the key read by isChangeExpanded is the same one
        // handed to the title view in setupTitle.
        this.changesContainer.setVisibility(isChangeExpanded() ? 0 : 8);
    }

    private void setupTitle(ExpandCollapseTitleView.OnExpandListener onExpandListener) {
        if (this.titleView != null) {
            this.titleView.bind("大盘异动", onExpandListener, "quote_center_item_change_expand");
        }
    }
}
