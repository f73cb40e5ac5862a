/*
 * Shows a short list of index quotes as a flipping single-line ticker, or as an expanded chart
 * panel with three name switches, and keeps both in step with live prices. setStockQuoteList
 * stores the list, rebuilds the views, starts a heartbeat subscription and makes a one-off request
 * for static fields. Pushed updates arrive on the main thread through EventBus while the view is
 * registered: refreshData registers it, and pause and detach unregister it. updateQuote merges
 * each push into the stored quotes. The displayed flipper child is the shared selection that the
 * chart header, the switches and the selected-quote callback all follow.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.fragment.StockChartFragment;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.model.DelayModel;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.HeartbeatController;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.QuoteRequestParams;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.TradeDetailLoader;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StockIndexQuoteView extends FrameLayout implements View.OnClickListener {

    /** Tapped single line; when set, it replaces the view's own expand. */
    public interface OnSingleLineViewClickListener {
        void onClick(View view);
    }

    /** An index was picked in the chart's switches, or the chart asked to close. */
    public interface OnIndexSelectedListener {
        void onIndexSelected(int position, StockQuote quote);

        void onCloseRequested();
    }

    /** The displayed quote got new prices. */
    public interface OnRefreshSelectedQuoteListener {
        void onRefreshSelectedQuote(StockQuote quote);
    }

    private static final int STATE_SINGLE_LINE = 1;
    private static final int STATE_CHART = 2;
    private int mode = STATE_SINGLE_LINE;

    /**
     * Stays false until the static-field request returns a list; while it is false, every push
     * triggers the request again, and a new list resets it.
     */
    private boolean quotesFetched = false;
    /**
     * Holds the caller's list itself, so pushes and fetches change its StockQuote objects in
     * place; its indexes match the flipper children and the switch tags.
     */
    private List<StockQuote> quotes;

    /**
     * Stays idle until subscribeQuotes sets its params and starts it; it is stopped by pause and
     * on detach.
     */
    private HeartbeatController quoteQuerier;
    private Context context;
    private PrivilegeConfig colorResolver;
    private ValueAnimator expandAnimator;
    /**
     * When true, collapsing leaves the single-line row GONE instead of showing it again.
     */
    private boolean singleLineNeverShow;
    private PressListener chartPressListener;
    private OnSingleLineViewClickListener singleLineClickListener;
    private OnRefreshSelectedQuoteListener refreshListener;
    private OnIndexSelectedListener indexListener;

    private StockChartFragment chartFragment;
    @Nullable private Fragment containerFragment;

    // single line view
    private View singleLineWrapper;
    private ViewFlipper singleLineFlipper;

    // chart view
    private View chartWrapper;
    private AutoResizeTextView chartStockName;
    private TextView chartStockCurrent;
    private TextView chartStockChange;
    private TextView chartStockPct;
    private View maskView;

    // chart stock names switch
    private TextView chartStockNameSwitch1;
    private TextView chartStockNameSwitch2;
    private TextView chartStockNameSwitch3;

    public StockIndexQuoteView(Context context) {
        this(context, null);
    }

    public StockIndexQuoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        colorResolver = PrivilegeConfig.getInstance();
        LayoutInflater.from(context).inflate(R.layout.view_stock_index_quote, this);

        singleLineWrapper = (View) findViewById(R.id.single_line_wrapper);
        chartWrapper = (View) findViewById(R.id.chart_wrapper);
        singleLineFlipper = (ViewFlipper) findViewById(R.id.single_line_flipper_view);

        View chartStockNameWrapper = (View) chartWrapper.findViewById(R.id.chart_stock_name_wrapper);
        chartStockName = (AutoResizeTextView) chartWrapper.findViewById(R.id.chart_stock_name);
        chartStockCurrent = (TextView) chartWrapper.findViewById(R.id.chart_stock_current);
        chartStockChange = (TextView) chartWrapper.findViewById(R.id.chart_stock_change);
        chartStockPct = (TextView) chartWrapper.findViewById(R.id.chart_stock_pct);
        maskView = (View) findViewById(R.id.mask_view);

        chartStockName.setMinTextSize(10);

        chartStockNameSwitch1 = (TextView) chartWrapper.findViewById(R.id.chart_stock_name_switch_1);
        chartStockNameSwitch2 = (TextView) chartWrapper.findViewById(R.id.chart_stock_name_switch_2);
        chartStockNameSwitch3 = (TextView) chartWrapper.findViewById(R.id.chart_stock_name_switch_3);

        // The tags hold the quote index that each switch selects; onClick and selectStock read
        // them back as ints.
        chartStockNameSwitch1.setTag(0);
        chartStockNameSwitch2.setTag(1);
        chartStockNameSwitch3.setTag(2);

        singleLineWrapper.setOnClickListener(this);
        chartStockNameWrapper.setOnClickListener(this);
        chartStockNameSwitch1.setOnClickListener(this);
        chartStockNameSwitch2.setOnClickListener(this);
        chartStockNameSwitch3.setOnClickListener(this);
        // A touch on the mask collapses the chart; the touch listener is described at
        // MaskTouchListener.
        maskView.setOnTouchListener(new MaskTouchListener());

        // The view starts shifted down by 224 converted through ChartUtils.toPixels; expandChart
        // resets this to 0, and collapsing does not restore it.
        setTranslationY(ChartUtils.toPixels(context, 224));


        quoteQuerier = new HeartbeatController(new TradeDetailLoader(2000L));
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the heartbeat and leaves the bus so no more pushes reach the detached view; the
        // check skips unregistering when pause already did it.
        quoteQuerier.stop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Must be set before the chart fragment is first created for it to be hosted as a child
     * fragment; otherwise the activity's fragment manager is used.
     */
    public void setContainerFragment(Fragment containerFragment) {
        this.containerFragment = containerFragment;
    }

    /**
     * Moves the chart back to the 224 offset and hides it; the slide animation overwrites this
     * translation on the next expand.
     */
    private void hideChart() {
        chartWrapper.setVisibility(GONE);
        chartWrapper.setTranslationY(ChartUtils.toPixels(context, 224));
    }

    public void setStockQuoteList(List<StockQuote> quotes) {
        // A null or empty list only hides the view, keeping the previous list and subscription.
        if (quotes == null || quotes.size() == 0) {
            setVisibility(INVISIBLE);
            return;
        }

        // The same symbols in the same order keep the stored quotes, their prices and the built
        // views, so repeated calls with refreshed lists neither rebuild nor resubscribe.
        if (isSameSymbols(quotes)) {
            return;
        }

        this.quotes = quotes;
        quotesFetched = false;

        // Views are rebuilt before subscribing so that each pushed update finds a flipper child at
        // its index.
        refreshViews();
        subscribeQuotes();
    }


    /**
     * An absent stored list counts as different, so the first call always goes ahead; order
     * matters, so [A, B] against [B, A] gives false.
     */
    private boolean isSameSymbols(List<StockQuote> quotes) {
        if (this.quotes == null || this.quotes.size() == 0 || quotes == null) {
            return false;
        }
        if (this.quotes.size() != quotes.size()) {
            return false;
        }
        for (int i = 0; i < quotes.size(); i++) {
            if (!TextUtils.equals(this.quotes.get(i).symbol, quotes.get(i).symbol)) {
                return false;
            }
        }
        return true;
    }

    private List<String> getSymbols() {
        List<String> symbols = new ArrayList<String>();
        for (StockQuote quote : quotes) {
            symbols.add(quote.symbol);
        }
        return symbols;
    }

    /**
     * Looks up the stored quote with the same symbol and copies in only timestamp, current, change
     * and percent; name, tickSize and lastClose keep their earlier values, and symbols not in the
     * list are dropped.
     */
    private void updateQuote(StockQuote quote) {
        int index = indexOfSymbol(quote.symbol);
        if (index >= 0) {
            StockQuote oldQuote = quotes.get(index);
            oldQuote.timestamp = quote.timestamp;
            oldQuote.current = quote.current;
            oldQuote.change = quote.change;
            oldQuote.percent = quote.percent;

            // Flipper children are in list order, so the index found by symbol is also the child
            // to rebind.
            View view = singleLineFlipper.getChildAt(index);
            bindSingleLineQuote(view, oldQuote);

            bindChartQuote(oldQuote);
            // The selected-quote callback fires only for the displayed child; bindChartQuote
            // itself ignores other symbols.
            if (refreshListener != null && index == singleLineFlipper.getDisplayedChild()) {
                refreshListener.onRefreshSelectedQuote(oldQuote);
            }
        }
    }

    /**
     * Reads the names at indexes 0 to 2, so the list must hold at least three quotes.
     */
    private void refreshViews() {
        buildFlipper();
        // Called after buildFlipper because a new fragment takes its argument from the displayed
        // child's quote.
        ensureChartFragment();

        chartStockNameSwitch1.setText(getStockName(0));
        chartStockNameSwitch2.setText(getStockName(1));
        chartStockNameSwitch3.setText(getStockName(2));
    }

    private String getStockName(int index) {
        return quotes.get(index).name;
    }

    private int indexOfSymbol(String symbol) {
        if (quotes == null || quotes.size() == 0) {
            return -1;
        }
        for (int i = 0; i < quotes.size(); i++) {
            if (TextUtils.equals(symbol, quotes.get(i).symbol)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The displayed flipper child is the selected index into quotes.
     */
    private StockQuote getCurrentStock() {
        int i = singleLineFlipper.getDisplayedChild();
        return quotes.get(i);
    }

    /**
     * 构建Flipper的childView
     */
    private void buildFlipper() {
        singleLineFlipper.removeAllViews();
        if (singleLineFlipper.getChildCount() != 0) {
            return;
        }

        // Adds one child per quote in list order, inflated unattached and then added, so later
        // lookups by index line up with quotes.
        for (int i = 0; i < quotes.size(); i++) {
            StockQuote quote = quotes.get(i);
            View flipperItem = LayoutInflater.from(context)
                    .inflate(R.layout.view_stock_index_quote_single_line, singleLineFlipper, false);
            singleLineFlipper.addView(flipperItem);

            bindSingleLineQuote(flipperItem, quote);
        }
    }

    private void bindSingleLineQuote(View view, StockQuote quote) {
        if (view == null || quote == null) {
            return;
        }
        Double changeDouble = quote.change;
        int color = colorResolver.getColor(changeDouble);

        TextView nameView = (TextView) view.findViewById(R.id.single_line_quote_name);
        TextView contentView = (TextView) view.findViewById(R.id.single_line_quote_price);
        TextView changeView = (TextView) view.findViewById(R.id.single_line_quote_change);
        TextView pctView = (TextView) view.findViewById(R.id.single_line_quote_pct);

        // An empty name keeps the text the row already shows.
        if (!TextUtils.isEmpty(quote.name)) {
            nameView.setText(quote.name);
        }
        // A zero price counts as no data yet, so the number fields and their colors are left
        // unchanged.
        if (quote.current != 0) {
            contentView.setText(StockUtils.formatPrice(quote.tickSize, quote.current));
            String formattedChange = StockUtils.formatPrice(quote.tickSize, changeDouble);
            // Only a positive change gets a leading '+'; zero and negative values use the
            // formatted text as it is.
            if (changeDouble > 0) {
                formattedChange = "+" + formattedChange;
            }
            changeView.setText(formattedChange);
            pctView.setText(TextFormatter.formatSignedPercent(quote.percent, 2));

            contentView.setTextColor(color);
            changeView.setTextColor(color);
            pctView.setTextColor(color);
        }
    }

    /**
     * 更新chart状态的股票数据
     */
    private void bindChartQuote(StockQuote quote) {

        // Does nothing outside chart mode, which is why expandChart sets mode before calling this.
        if (mode != STATE_CHART) {
            return;
        }

        // Only the displayed quote drives the chart header and fragment, so updates for other
        // indexes stop here.
        if (TextUtils.equals(quote.symbol, getCurrentStock().symbol)) {
            if (!TextUtils.isEmpty(quote.name)) {
                chartStockName.setText(quote.name);
            }

            int color = colorResolver.getColor(quote.change);
            chartStockCurrent.setText(StockUtils.formatPrice(quote.tickSize, quote.current));
            String formattedChange = StockUtils.formatPrice(quote.tickSize, quote.change);
            if (quote.change > 0) {
                formattedChange = "+" + formattedChange;
            }
            chartStockChange.setText(formattedChange);
            chartStockPct.setText(TextFormatter.formatSignedPercent(quote.percent, 2));
            chartStockCurrent.setTextColor(color);
            chartStockChange.setTextColor(color);
            chartStockPct.setTextColor(color);

            // set chart quote
            chartFragment.updateQuote(StockDataUtils.toChartQuoteFull(quote));
        }
    }

    /**
     * Joins the symbols with commas and no trailing separator, so [A, B, C] gives "A,B,C". It then
     * points the heartbeat at them, starts it, and also requests the static fields once.
     */
    private void subscribeQuotes() {
        List<String> symbols = getSymbols();

        StringBuilder symbolList = new StringBuilder();
        for (int i = 0; i < symbols.size(); i++) {
            symbolList.append(symbols.get(i));
            if (i != symbols.size() - 1) {
                symbolList.append(",");
            }
        }

        quoteQuerier.setParams(new QuoteRequestParams(symbolList.toString(), 2));
        quoteQuerier.start();

        fetchQuotes();
    }

    /**
     * Takes only lastClose, lotSize and tickSize from the response and merges them by symbol; live
     * prices come only from pushes.
     */
    private void fetchQuotes() {
        StockModuleManager.getInstance().getBasicApi().getStockQuotes(TextFormatter.join(getSymbols(), ","), (DelayModel) null, new ResponseListener<List<StockQuote>>() {
            @Override
            public void onResponse(List<StockQuote> newQuotes) {
                // A null response leaves quotesFetched false, so the next push retries the
                // request.
                if (newQuotes == null) {
                    return;
                }
                quotesFetched = true;
                for (int i = 0; i < newQuotes.size(); i++) {
                    StockQuote quote = newQuotes.get(i);
                    int index = indexOfSymbol(quote.symbol);
                    if (index >= 0) {
                        StockQuote oldQuote = quotes.get(index);
                        oldQuote.lastClose = quote.lastClose;
                        oldQuote.lotSize = quote.lotSize;
                        oldQuote.tickSize = quote.tickSize;
                    }
                }

                // Creates the chart if it still does not exist; an existing fragment only gets its
                // press listener set again.
                ensureChartFragment();
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ErrorNotifier.showError(exception);
            }
        });
    }

    /**
     * Binds the channel that the heartbeat controller uses for the subscription.
     */
    public void setService(MessageChannel service) {
        quoteQuerier.bindConnection(service);
    }

    /**
     * Delivered on the main thread, and only while refreshData has registered the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        if (quotes == null || event.quote == null) {
            return;
        }

        // Passes on a fresh quote built from the pushed data, so only the fields that updateQuote
        // copies reach the stored quote.
        StockQuote quote = new StockQuote();
        quote.symbol = event.quote.symbol;
        quote.updateQuotec(event.quote);

        updateQuote(quote);

        // Repeats the static-field request on each push until one returns a list.
        if (!quotesFetched) {
            fetchQuotes();
        }
        // Shows the view on the first push, undoing the INVISIBLE set for an empty list.
        setVisibility(View.VISIBLE);
    }

    /**
     * Stops the heartbeat, collapses the chart and leaves the bus; refreshData is the matching
     * call to resume.
     */
    public void pause() {
        quoteQuerier.stop();
        if (mode == STATE_CHART) {
            collapseChart();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Subscribes the list's quotes again and takes pushes until pause or detach.
     */
    public void refreshData() {
        // Reads the color config again so that changes made while paused take effect.
        colorResolver = PrivilegeConfig.getInstance();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (quotes != null && quotes.size() > 0) {
            subscribeQuotes();
        }
    }

    /** 1 single line, 2 chart. */
    public int getState() {
        return mode;
    }

    /**
     * Only real transitions act: expanding needs a non-empty list and collapsing needs chart mode;
     * requesting the current mode or an unknown value does nothing.
     */
    public void setLineMode(int lineMode) {
        if (lineMode == STATE_CHART && mode != STATE_CHART && quotes != null && quotes.size() > 0) {
            expandChart();
        } else if (lineMode == STATE_SINGLE_LINE && mode == STATE_CHART) {
            collapseChart();
        }
    }

    /** The chart's minute data refreshes only between startRefresh and stopRefresh. */
    public void startRefresh() {
        if (chartFragment != null) {
            chartFragment.setMinuteRefreshing(true);
        }
    }

    public void stopRefresh() {
        if (chartFragment != null) {
            chartFragment.setMinuteRefreshing(false);
        }
    }

    public int getInnerSelectIndex() {
        return singleLineFlipper.getDisplayedChild();
    }

    public void setSingleLineNeverShow(boolean singleLineNeverShow) {
        this.singleLineNeverShow = singleLineNeverShow;
    }

    public void setOnChartPressListener(PressListener listener) {
        this.chartPressListener = listener;
        // ensureChartFragment also applies the stored listener, so a listener set before the chart
        // exists still reaches it.
        if (chartFragment != null) {
            chartFragment.pressListener = listener;
        }
    }

    public void setOnSingleLineViewClickListener(OnSingleLineViewClickListener listener) {
        this.singleLineClickListener = listener;
    }

    public void setOnRefreshSelectedQuoteListener(OnRefreshSelectedQuoteListener listener) {
        this.refreshListener = listener;
    }

    public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
        this.indexListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.single_line_wrapper:
                // A registered listener replaces expanding; otherwise the view expands only once
                // the first quote has a non-zero price.
                if (singleLineClickListener != null) {
                    singleLineClickListener.onClick(v);
                } else if (quotes != null && quotes.get(0).current != 0) {
                    expandChart();
                }
                break;
            case R.id.chart_stock_name_wrapper:
                // Collapses before notifying, so the listener sees single-line state.
                collapseChart();
                if (indexListener != null) {
                    indexListener.onCloseRequested();
                }
                break;
            case R.id.chart_stock_name_switch_1:
            case R.id.chart_stock_name_switch_2:
            case R.id.chart_stock_name_switch_3:
                // The switch tags hold the indexes 0 to 2 set in the constructor.
                int index = (int) v.getTag();
                selectStock(index);
                break;
        }
    }


    /**
     * 强行收起chart
     */
    public void exitChartMode() {
        if (mode == STATE_CHART) {
            // Any exception from collapsing is swallowed, so callers can force single-line mode
            // without handling failures.
            try {
                collapseChart();
            } catch (Exception e) {
                // empty
            }
        }
    }

    /**
     * @return 本来是 chart 状态，改成 single line 状态 返回 true
     * 否则 返回 false
     */
    public boolean collapseIfExpanded() {
        if (mode == STATE_CHART) {
            exitChartMode();
            return true;
        }
        return false;
    }

    private void collapseChart() {
        // Cancels the slide first, because its update listener would otherwise set the chart
        // VISIBLE again after hideChart.
        cancelAnimator();
        mode = STATE_SINGLE_LINE;
        singleLineWrapper.setVisibility(singleLineNeverShow ? GONE : VISIBLE);
        hideChart();
    }


    private void expandChart() {
        // Mode is set before binding because bindChartQuote does nothing outside chart mode.
        mode = STATE_CHART;
        ensureChartFragment();
        StockQuote currentStock = getCurrentStock();
        chartFragment.applyStock(StockDataUtils.toChartStock(currentStock), true);

        cancelAnimator();
        // ChartSlideListener turns the value from 0 to 1 over 200 ms into the chart's vertical
        // offset.
        expandAnimator = ValueAnimator.ofFloat(0f, 1f);
        expandAnimator.setDuration(200);
        expandAnimator.addUpdateListener(new ChartSlideListener());
        expandAnimator.start();

        bindChartQuote(currentStock);
        // The index equals the displayed child, so this only refreshes the switch highlights and
        // skips the switching branch.
        selectStock(singleLineFlipper.getDisplayedChild());

        singleLineWrapper.setVisibility(GONE);

        // Clears the offset set in the constructor so the expanded panel sits in place.
        if (getTranslationY() != 0) {
            setTranslationY(0);
        }
        // The event id depends on the host: one id when inside the detail screen, another anywhere
        // else.
        if (context instanceof StockDetailActivity) {
            TrackEvent event = new TrackEvent(1600, 46);
            event.addProperty("symbol", currentStock.symbol);
            EventFacade.report(event);
        } else {
            TrackEvent event = new TrackEvent(1600, 20);
            event.addProperty("symbol", currentStock.symbol);
            EventFacade.report(event);
        }

    }

    /**
     * Highlights the switch whose tag matches; switching quote, rebinding and notifying happen
     * only when the index differs from the displayed child.
     */
    private void selectStock(int index) {
        chartStockNameSwitch1.setSelected((int) chartStockNameSwitch1.getTag() == index);
        chartStockNameSwitch2.setSelected((int) chartStockNameSwitch2.getTag() == index);
        chartStockNameSwitch3.setSelected((int) chartStockNameSwitch3.getTag() == index);

        if (index != singleLineFlipper.getDisplayedChild()) {
            singleLineFlipper.setDisplayedChild(index);
            // updateQuote receives the stored quote itself, so its copy leaves values unchanged;
            // what the call does is rebind the row and chart header and fire the selected-quote
            // callback for the new child.
            StockQuote quote = quotes.get(index);
            // 切换quote的时候，同时更新下quote
            updateQuote(quote);

            chartFragment.applyStock(StockDataUtils.toChartStock(quote), true);
            if (indexListener != null) {
                indexListener.onIndexSelected(index, quote);
            }

            if (context instanceof StockDetailActivity) {
                TrackEvent event = new TrackEvent(1600, 47);
                event.addProperty("symbol", quote.symbol);
                EventFacade.report(event);
            } else {
                TrackEvent event = new TrackEvent(1600, 21);
                event.addProperty("symbol", quote.symbol);
                EventFacade.report(event);
            }
        }
    }

    /**
     * Created only once, with the displayed quote as its argument. context must be a
     * FragmentActivity, because it is cast for the fragment manager and for the finishing check.
     */
    private void ensureChartFragment() {
        if (chartFragment == null) {
            chartFragment = new StockChartFragment();
            Bundle args = new Bundle();
            args.putParcelable(StockChartFragment.EXTRA_STOCK, StockDataUtils.toChartStock(getCurrentStock()));
            chartFragment.setArguments(args);

            // replace view
            FragmentTransaction transaction;
            if (containerFragment != null) {
                transaction = containerFragment.getChildFragmentManager().beginTransaction();
            } else {
                transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            }
            transaction.replace(R.id.chart_fragment_container, chartFragment);
            // 只有activity处于活跃状态时才进行commit
            if (!((FragmentActivity) context).isFinishing()) {
                transaction.commit();
            }
        }
        // Set again on every call so that a listener set before creation still reaches the
        // fragment.
        chartFragment.pressListener = chartPressListener;
    }

    private void cancelAnimator() {
        if (expandAnimator != null) {
            expandAnimator.cancel();
        }
    }

    /**
     * Opens the detail screen for the displayed quote and logs an id that depends on whether the
     * host is already a detail screen.
     */
    public void onStockDetailClick() {
        StockDetailActivity.start(getContext(), new Stock(getCurrentStock()));

        if (context instanceof StockDetailActivity) {
            TrackEvent event = new TrackEvent(1600, 48);
            EventFacade.report(event);
        } else {
            TrackEvent event = new TrackEvent(1600, 22);
            EventFacade.report(event);
        }
    }

    /**
     * Slides the chart up from one full height below its place to rest: at value v the offset is
     * height*(1-v), so a 600px chart sits 300px down at 0.5 and at 0 when done. The chart becomes
     * visible at the first non-zero value.
     */
    private class ChartSlideListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            float value = (float) animator.getAnimatedValue();
            int height = chartWrapper.getHeight();
            chartWrapper.setTranslationY(height * (1 - value));
            if (value != 0) {
                chartWrapper.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * A touch collapses the chart and is consumed only in chart mode; in single-line mode it
     * passes through.
     */
    private class MaskTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (mode == STATE_CHART) {
                collapseChart();
                return true;
            }
            return false;
        }
    }
}
