/*
 * Runs a full-screen stock order page: a header with stock search, a quote bar, an optional small
 * K-line chart and an order form fragment chosen by order type, then list sections from a
 * TradeListController and optional order-book and broker-queue footers. A stock arrives through
 * the launch intent, the search screen, the position menu or a tapped list row, and selectPosition
 * and applyStock then either clear the page or ask the presenter for a quote. onQuoteUpdated then
 * rebinds the chart, form, footers and both heartbeat controllers to that quote. Live data comes
 * back through EventBus subscribers for quote ticks, order-book holders, broker pairs and order
 * status, each checked against the current stock. Many callbacks read the shared fields
 * stockQuote, chartStock and orderFragment, so those must be updated before the calls that read
 * them.
 */
package com.sollenex.xueying.trade;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rensara.framework.router.DefaultUrlOpener;
import com.rensara.framework.router.RouterFacade;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.client.Liveness;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.theme2.FontManager;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.CommonDialog;
import com.sollenex.android.commonui.widget.CustomKeyboardHelper;
import com.sollenex.android.commonui.widget.OrderSelectPopup;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.FoundationConfig;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockchart.callback.KlineCallback;
import com.sollenex.android.stockchart.fragment.KlineIndicatorFragment;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockchart.model.ChartStock;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockchart.util.TypefaceUtil;
import com.sollenex.android.stockchart.view.broker.BrokerView;
import com.sollenex.android.stockchart.view.pankou.HorizontalPankouBar;
import com.sollenex.android.stockchart.view.pankou.PankouBuilder;
import com.sollenex.android.stockchart.view.pankou.callback.PricePickedListener;
import com.sollenex.android.stockchart.view.pankou.callback.TradeVolumeListenerHost;
import com.sollenex.android.stockmodule.model.StockConfigListBean;
import com.sollenex.android.stockmodule.util.StockDataUtils;
import com.sollenex.gear.common.PayloadBinder;
import com.sollenex.stock.StockDetailNavigator;
import com.sollenex.temp.classes.Presenter;
import com.sollenex.temp.stock.HeartbeatController;
import com.sollenex.temp.stock.HeartbeatParams;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.PankouLoader;
import com.sollenex.temp.stock.PankouRequestParams;
import com.sollenex.temp.stock.QuoteRequestParams;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.QuoteUpdateHours;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockTradePankou;
import com.sollenex.temp.stock.TradeDetailLoader;
import com.sollenex.temp.stock.tradedata.BrokerPair;
import com.sollenex.temp.stock.tradedata.PankouHolder;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.PrivilegeIntentProvider;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.xueying.trade.account.model.TradeAccount;
import com.sollenex.xueying.trade.base.XYModuleMVPBaseActivity;
import com.sollenex.xueying.trade.bundle.OrderBundleHost;
import com.sollenex.xueying.trade.bundle.TradeListController;
import com.sollenex.xueying.trade.callback.TradeCallbacks;
import com.sollenex.xueying.trade.dispatch.TradeService;
import com.sollenex.xueying.trade.fragment.BaseOrderFragment;
import com.sollenex.xueying.trade.model.HoldingInfo;
import com.sollenex.xueying.trade.model.Preview;
import com.sollenex.xueying.trade.model.SymbolRequest;
import com.sollenex.xueying.trade.model.TradableStockInfo;
import com.sollenex.xueying.trade.model.TradeInfo;
import com.sollenex.xueying.trade.model.TradePosition;
import com.sollenex.xueying.trade.order.QuotePresenter;
import com.sollenex.xueying.trade.storage.XYTradeStorageHelp;
import com.sollenex.xueying.trade.util.StockConverter;
import com.sollenex.xueying.trade.util.TradeViewUtil;
import com.sollenex.xueying.trade.view.QuoteInfoBar;
import com.sollenex.xueying.trade.view.ReminderMessageStateBar;
import com.sollenex.xueying.trade.view.TradeOrderView;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * Acts as its own order view, order-bundle host, price-pick listener and quote-chart listener, so
 * the form fragments, the list controller and the chart all call back into this one instance.
 */
public class OrderFullActivity extends XYModuleMVPBaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener, PricePickedListener, TradeCallbacks.QuoteChartListener, OrderBundleHost, TradeOrderView, OrderActionListener {

    /**
     * Delegates to createPresenter, so each call returns a new QuotePresenter rather than a stored
     * one.
     */
    public Presenter getPresenter() {
        return createPresenter();
    }

    /**
     * Intent for opening the page with an account and no stock; extra_type 0 marks this kind. With
     * no stock extra, onStart skips the quote request and the page opens empty.
     */
    public static Intent newAccountIntent(Context context, TradeAccount tradeAccount) {
        Intent intent = new Intent(context, OrderFullActivity.class);
        intent.putExtra("extra_account_value", tradeAccount);
        intent.putExtra("extra_type", 0);
        return intent;
    }

    /**
     * Intent for opening the page on a given stock, carrying its quote, order book, tradable info,
     * price, amount, position type and account; extra_type 1 marks this kind. In this class,
     * onCreate reads back only the type, quote and order book, and getAccount reads the account.
     */
    public static Intent newOrderIntent(Context context, StockQuote stockQuote,
                                        StockTradePankou stockPankou, TradableStockInfo stockInfo,
                                        String price, String amount, int positionType, TradeAccount tradeAccount) {
        Intent intent = new Intent(context, OrderFullActivity.class);
        intent.putExtra("extra_stock", stockQuote);
        intent.putExtra("extra_pankou", stockPankou);
        intent.putExtra("extra_price", price);
        intent.putExtra("extra_amount", amount);
        intent.putExtra("extra_position_type", positionType);
        intent.putExtra("extra_stock_info", stockInfo);
        intent.putExtra("extra_account_value", tradeAccount);
        intent.putExtra("extra_type", 1);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the views and chartStock exist, so a sticky PankouHolder
        // delivered during registration is dropped by updatePankouList's null check; onDestroy
        // unregisters.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        TypefaceUtil.setTypeface(FontManager.getMediumTypeface(this));
        // The extras are read inside a try, so a failure leaves stockQuote and stockPankou null
        // and the page opens with no stock.
        try {
            this.intentType = getIntent().getIntExtra("extra_type", 0);
            this.stockQuote = (StockQuote) getIntent().getParcelableExtra("extra_stock");
            this.stockPankou = (StockTradePankou) getIntent().getParcelableExtra("extra_pankou");
        } catch (Exception ex) {
            Log.d("Exception", ex.getMessage());
        }
        // Must be set before initViews, because setupPankouBars reads its price colour codes.
        this.userSettings = PrivilegeConfig.getInstance();
        initViews();
        // The service is bound only when the App plugin is found, and its connection is what hands
        // a message channel to both heartbeat controllers, so without the plugin they are never
        // given one.
        PrivilegeIntentProvider intentProvider = (PrivilegeIntentProvider) RouterFacade.INSTANCE.getPlugin("App");
        if (intentProvider != null)
            bindService(intentProvider.createQuoteServiceIntent(), this.serviceConnection, 1);
        EventFacade.reportPosition(26000, 1);
    }

    /**
     * Reads the account from the intent on every call; both factory methods put one there.
     */
    @NotNull
    public TradeAccount getAccount() {
        return (TradeAccount) getIntent().getParcelableExtra("extra_account_value");
    }

    /**
     * initHeaderView adds the header with the order form, the controller then fills the list body,
     * and setupPankouBars appends the two footers; the list view must be bound before any of
     * these.
     */
    protected void initViews() {
        setContentView(R.layout.xy_trade_activity_order_full);
        hideActionBar();
        initActionBar();
        showSwitchTip();
        this.reminderMessageStateBar = findViewById(R.id.reminder_message_state_bar);
        this.optionTipText = (TextView) findViewById(R.id.option_order_tip);
        this.listView = (TradeHomeListView) findViewById(R.id.activity_order_list_view);
        ((ListView) this.listView.getRefreshableView()).setDescendantFocusability(262144);
        this.listView.setOnRefreshListener(this);
        ((ListView) this.listView.getRefreshableView()).setOnItemClickListener(this.itemClickListener);
        initHeaderView();
        // The controller gets the list's inner view, this activity as host and the account;
        // showEmpty keeps it in the empty state until the history button is selected.
        this.orderBundleController = TradeListController.Companion.createDefault(this, (HVListView) this.listView.getRefreshableView(), this, getAccount());
        this.orderBundleController.showEmpty();
        setupPankouBars();
    }

    /**
     * Loads the reminder bar under key ORP with the JSON form of the request; the instanceof check
     * skips it when the view is missing or of another type.
     */
    private void updateReminderBar(SymbolRequest data) {
        if (this.reminderMessageStateBar instanceof ReminderMessageStateBar)
            ((ReminderMessageStateBar) this.reminderMessageStateBar).loadReminder("ORP", (new Gson()).toJson(data));
    }

    /**
     * Builds both footers and attaches them once at start. The order-book bar is filled from the
     * launch order book when one came with the intent, and the broker list is added but hidden
     * until updateBrokerVisibility shows it. Later stock changes remove and re-add these same two
     * view instances.
     */
    protected void setupPankouBars() {
        this.pankouBar = (com.sollenex.android.stockchart.view.pankou.HorizontalPankouBar) LayoutInflater.from(this).inflate(R.layout.xy_trade_widget_horizontal_pankou_bar, null);
        this.pankouBar.setPriceColors(this.userSettings.getGreaterCode(), this.userSettings.getLessCode(), this.userSettings.getEqualCode());
        this.pankouBar.applyBarColors(DisplayUtils.getThemeColor(R.attr.attr_blue, this), DisplayUtils.getThemeColor(R.attr.attr_gold, this));
        ((ListView) this.listView.getRefreshableView()).addFooterView(this.pankouBar);
        if (this.stockPankou != null)
            this.pankouBar.updatePankou(this.stockPankou, StockConverter.toChartStock(this.stockQuote));
        this.brokerView = (BrokerView) LayoutInflater.from(this).inflate(R.layout.xy_trade_widget_broker_list, null);
        this.brokerView.setIndicatorColors(ResourceUtil.getThemeColor(R.attr.attr_blue, (Context) getActivity()), ResourceUtil.getThemeColor(R.attr.attr_gold, (Context) getActivity()));
        ((ListView) this.listView.getRefreshableView()).addFooterView(this.brokerView);
        this.brokerView.setQuoteData(this.stockQuote);
        this.brokerView.setVisibility(View.GONE);
    }

    /**
     * Inflates the header, binds and wires its views, loads the default LIMIT form and only then
     * adds the header to the list.
     */
    private void initHeaderView() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.xy_trade_order_full_content, null);
        this.searchInput = (TextView) contentView.findViewById(R.id.order_search_input);
        this.searchDeleteButton = (ImageView) contentView.findViewById(R.id.order_search_delete);
        this.quoteInfoBar = (QuoteInfoBar) contentView.findViewById(R.id.order_quote_info_bar);
        this.positionListButton = contentView.findViewById(R.id.position_list_button);
        this.orderTypeButton = (TextView) contentView.findViewById(R.id.order_type_button);
        this.orderTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is rebuilt on each tap so its items and preselection follow the current
                // fragment, account and stock.
                OrderFullActivity.this.orderTypeMenu = OrderFullActivity.this.createOrderTypeMenu(OrderFullActivity.this.orderFragment);
                if (OrderFullActivity.this.orderTypeMenu != null)
                    OrderFullActivity.this.orderTypeMenu.showAtOffset(view, 3, 0, 0);
                EventFacade.reportPosition(26000, 2);
            }
        });
        // One position menu lives for the whole page; a picked row goes to selectPosition as a
        // position with no search stock.
        this.positionPopup = new TradePositionMenu(this, getAccount());
        this.positionListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderFullActivity.this.positionPopup.show(view);
                EventFacade.reportPosition(26000, 4);
            }
        });
        this.positionPopup.setPositionListener(new TradePositionMenu.OnPositionSelectedListener() {
            @Override
            public void onPositionSelected(TradePosition position) {
                OrderFullActivity.this.selectPosition(position, null);
                EventFacade.reportPosition(26000, 5);
            }
        });
        this.searchInput.setOnClickListener(this);
        this.searchDeleteButton.setOnClickListener(this);
        // Fills the search field from the launch quote, or clears it and hides the delete button
        // when there is none.
        updateStockInfo(this.stockQuote);
        setupChartArea(contentView);
        // Every page starts on a limit order; this commits the first order fragment.
        switchOrderType("LIMIT");
        ((ListView) this.listView.getRefreshableView()).addHeaderView(contentView);
    }

    /**
     * Wires the chart toggle and hides the quote area until a stock loads; the chart container
     * becomes visible only while a stock is present and the toggle is selected.
     */
    protected void setupChartArea(View contentView) {
        this.chartContainer = contentView.findViewById(R.id.small_chart_fragment_container);
        this.chartViewButton = contentView.findViewById(R.id.order_chart_view_button);
        this.chartViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no stock the toggle does nothing, so the chart cannot be opened empty.
                if (OrderFullActivity.this.stockQuote == null)
                    return;
                OrderFullActivity.this.chartViewButton.setSelected(!OrderFullActivity.this.chartViewButton.isSelected());
                if (OrderFullActivity.this.chartViewButton.isSelected()) {
                    OrderFullActivity.this.chartContainer.setVisibility(View.VISIBLE);
                    EventFacade.reportPosition(26000, 6);
                } else {
                    OrderFullActivity.this.chartContainer.setVisibility(View.GONE);
                    EventFacade.reportPosition(26000, 7);
                }
            }
        });
        // Passes 8, the same value applyStock passes when clearing a stock; onStart and applyStock
        // pass 0 when a stock is shown.
        setQuoteVisibility(8);
        initChartFragment();
    }

    /**
     * Reuses a fragment already registered under the tag, so after recreation the existing chart
     * is kept and none of the set-up below runs again. A new fragment gets a ChartStock built from
     * the launch quote, or one of type 0 with no symbol when there is none.
     */
    private void initChartFragment() {
        this.chartFragment = (KlineIndicatorFragment) getSupportFragmentManager().findFragmentByTag("small_chart_fragment_tag");
        if (this.chartFragment == null) {
            this.chartStock = new ChartStock();
            if (this.stockQuote == null || TextUtils.isEmpty(this.stockQuote.getSymbol())) {
                this.chartStock.setType(0);
            } else {
                this.chartStock.setSymbol(this.stockQuote.getSymbol());
                this.chartStock.setType(this.stockQuote.getType());
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_stock", this.chartStock);
            this.chartFragment = new KlineIndicatorFragment();
            this.chartFragment.setArguments(bundle);
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.small_chart_fragment_container, this.chartFragment, "small_chart_fragment_tag");
            // The chart is refreshed once the add has run and the fragment's view exists.
            transaction.runOnCommit(this.chartFragment::refreshChart);
            // The transaction is committed only while isAlive() is true; otherwise the fragment is
            // still configured below but never added.
            if (isAlive())
                transaction.commit();
            // These settings are applied to the fragment object right after commit: the chart runs
            // in simple mode without its own order book, and a tap on blank chart space opens the
            // detail page of the current stock.
            this.chartFragment.hidePankou();
            this.chartFragment.klineCallback = new ChartEventAdapter();
            this.chartFragment.enterSimpleMode();
            this.chartFragment.pressListener = new ChartTouchListener();
            this.chartFragment.setBlankTapListener(new KlineIndicatorFragment.OnBlankTapListener() {
                @Override
                public void onBlankTap() {
                    StockDetailNavigator.openStockDetail(OrderFullActivity.this, new Stock(OrderFullActivity.this.stockQuote), "extra_come_from_type", "00", null);
                }
            });
            // Gives the chart the level-2 builder callback; onQuoteUpdated sets it again for each
            // new stock.
            this.chartFragment.setTradeVolumeListenerHost(this.tradeVolumeListener);
        }
    }

    /**
     * LIMIT and MARKET are always offered; non-PT accounts also get AUCTION (only with no stock or
     * an HK stock), STOP and TRAIL. For example a non-PT account on a US stock sees four items and
     * a PT account sees two. The item whose fragment class matches currentFragment is preselected.
     */
    private OrderSelectPopup createOrderTypeMenu(BaseOrderFragment currentFragment) {
        ArrayList<OrderSelectPopup.MenuItem2> menuItems = new ArrayList<OrderSelectPopup.MenuItem2>();
        OrderSelectPopup.MenuItem2 menuItem1 = new OrderSelectPopup.MenuItem2();
        menuItem1.setKey("LIMIT");
        menuItem1.setTitle(getString(R.string.order_lmt));
        menuItem1.setDefaultSelected(currentFragment instanceof LimitOrderFragment2);
        menuItem1.setTextColor(getResources().getColor(R.color.xy_primary_blue));
        menuItem1.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, this));
        menuItems.add(menuItem1);
        OrderSelectPopup.MenuItem2 menuItem2 = new OrderSelectPopup.MenuItem2();
        menuItem2.setKey("MARKET");
        menuItem2.setTitle(getString(R.string.order_mkt));
        menuItem2.setDefaultSelected(currentFragment instanceof MarketOrderFragment);
        menuItem2.setTextColor(getResources().getColor(R.color.xy_primary_blue));
        menuItem2.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, this));
        menuItems.add(menuItem2);
        if (!getAccount().isPtAccount()) {
            if (this.stockQuote == null || StockUtils.isHkStock(this.stockQuote.type)) {
                OrderSelectPopup.MenuItem2 menuItem = new OrderSelectPopup.MenuItem2();
                menuItem.setKey("AUCTION");
                menuItem.setTitle(getString(R.string.order_auction));
                menuItem.setDefaultSelected(currentFragment instanceof LimitOnOpeningFragment);
                menuItem.setTextColor(getResources().getColor(R.color.xy_primary_blue));
                menuItem.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, this));
                menuItems.add(menuItem);
            }
            OrderSelectPopup.MenuItem2 menuItem3 = new OrderSelectPopup.MenuItem2();
            menuItem3.setKey("STOP");
            menuItem3.setTitle(getString(R.string.order_stp));
            menuItem3.setDefaultSelected(currentFragment instanceof StopOrderFragment);
            menuItem3.setTextColor(getResources().getColor(R.color.xy_primary_blue));
            menuItem3.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, this));
            menuItems.add(menuItem3);
            OrderSelectPopup.MenuItem2 menuItem4 = new OrderSelectPopup.MenuItem2();
            menuItem4.setKey("TRAIL");
            menuItem4.setTitle(getString(R.string.order_trail_stp));
            menuItem4.setDefaultSelected(currentFragment instanceof TrailOrderFragment);
            menuItem4.setTextColor(getResources().getColor(R.color.xy_primary_blue));
            menuItem4.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, this));
            menuItems.add(menuItem4);
        }
        // Single select; a picked key goes to switchOrderType, which keeps the current fragment
        // when the key maps to the class already shown.
        OrderSelectPopup popup = new OrderSelectPopup(this, menuItems);
        popup.setSingleSelect(true);
        popup.setItemClickListener(new OrderSelectPopup.OnItemClickListener() {
            @Override
            public void onPopMenuItemClick(String key) {
                OrderFullActivity.this.switchOrderType(key);
            }
        });
        return popup;
    }

    /**
     * Stores the key so a successful order can rebuild the same type, takes a fragment from
     * createOrderFragment, wires the keyboard scroll callback and this view into it, and commits a
     * replace into the form container. When createOrderFragment returns the current instance, the
     * replace commits that same fragment again.
     */
    protected void switchOrderType(String type) {
        this.orderType = type;
        BaseOrderFragment previousFragment = this.orderFragment;
        this.orderFragment = createOrderFragment(type);
        // The outgoing form is released only when a different instance replaces it.
        if (previousFragment != null && previousFragment != this.orderFragment)
            previousFragment.clearInputs();
        this.orderFragment.setKeyboardVisibilityListener(this.scrollCallback);
        this.orderFragment.setOrderView(this);
        // Without a stock the fragment keeps its default order code.
        if (this.stockQuote != null)
            this.orderFragment.setOrderCode(this.stockQuote.getType());
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.order_full_order_fragment, this.orderFragment);
        transaction.commit();
    }

    protected void initActionBar() {
        this.backButton = findViewById(R.id.action_bar_back);
        this.settingButton = findViewById(R.id.action_bar_setting);
        this.backButton.setOnClickListener(this);
        this.settingButton.setOnClickListener(this);
    }

    public TradeCallbacks.TradeMessageListener createPresenter() {
        return new QuotePresenter(this, this);
    }

    /**
     * Puts the current form's order condition and the account into the new fragment's arguments,
     * so a type change keeps that context. Each listed key returns the current fragment when it
     * already has the matching class, and only otherwise relabels the type button and creates a
     * new fragment.
     */
    protected BaseOrderFragment createOrderFragment(String type) {
        Bundle bundle = new Bundle();
        if (this.orderFragment != null && this.orderFragment.getOrderCondition() != null)
            bundle.putParcelable("extra_account_balance_info", this.orderFragment.getOrderCondition());
        bundle.putParcelable("extra_account_value", getAccount());
        switch (type) {
            case "LIMIT":
                if (this.orderFragment instanceof LimitOrderFragment2)
                    return this.orderFragment;
                this.orderTypeButton.setText(getString(R.string.order_lmt));
                this.orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
                return LimitOrderFragment2.newInstance(bundle);
            case "MARKET":
                if (this.orderFragment instanceof MarketOrderFragment)
                    return this.orderFragment;
                this.orderTypeButton.setText(getString(R.string.order_mkt));
                this.orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
                return MarketOrderFragment.newInstance(bundle);
            case "STOP":
                if (this.orderFragment instanceof StopOrderFragment)
                    return this.orderFragment;
                this.orderTypeButton.setText(getString(R.string.order_stp));
                this.orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
                return StopOrderFragment.newInstance(bundle);
            case "TRAIL":
                if (this.orderFragment instanceof TrailOrderFragment)
                    return this.orderFragment;
                this.orderTypeButton.setText(getString(R.string.order_trail_stp));
                // Trailing stop is the only type whose label is set at 14 dip instead of 16.
                this.orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
                return TrailOrderFragment.newInstance(bundle);
            // All five auction-style keys share one fragment class and one label.
            case "AUCTION":
            case "LIMIT_ON_OPENING":
            case "LIMIT_ON_CLOSE":
            case "MARKET_ON_OPENING":
            case "MARKET_ON_CLOSE":
                if (this.orderFragment instanceof LimitOnOpeningFragment)
                    return this.orderFragment;
                this.orderTypeButton.setText(getString(R.string.order_auction));
                this.orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
                return LimitOnOpeningFragment.newInstance(bundle);
        }
        // Any key not listed falls back to a limit form; unlike the LIMIT case there is no
        // same-class check, so a new fragment is always created.
        this.orderTypeButton.setText(getString(R.string.order_lmt));
        this.orderTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        return LimitOrderFragment2.newInstance(bundle);
    }

    /**
     * Turns a position or a searched stock into the stock to load. The auction form accepts only
     * HK stocks: a search stock with a known type (not -1) outside HK, or a position on a non-HK
     * exchange, shows the HK-only dialog and loads nothing. A non-null position replaces the stock
     * argument with a new Stock that carries only its symbol and type.
     */
    private void selectPosition(TradePosition position, Stock stock) {
        if (stock != null && stock.getType() != -1 && this.orderFragment instanceof LimitOnOpeningFragment
                && !StockUtils.isHkStock(stock.getType())) {
            showAuctionHkDialog();
            return;
        }
        if (position != null) {
            stock = new Stock();
            if (this.orderFragment instanceof LimitOnOpeningFragment && !StockUtils.isHkExchangeType(position.getExchange())) {
                showAuctionHkDialog();
                return;
            }
            stock.setSymbol(position.getSymbol());
            stock.setType(position.getType());
        }
        applyStock(stock);
    }

    /**
     * Releases in turn the EventBus registration, the service binding, pending main-handler work
     * and the presenter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        try {
            // unbindService throws when nothing was bound, which is the case when no App plugin
            // was found in onCreate; the empty catch swallows that.
            if (this.serviceConnection != null)
                unbindService(this.serviceConnection);
        } catch (Exception exception) {
        }
        this.mainHandler.removeCallbacksAndMessages(null);
        if (this.presenter != null)
            ((TradeCallbacks.TradeMessageListener) this.presenter).destroy();
    }

    /**
     * On a start where isRestarted() is false and a launch stock exists, shows the quote area and
     * asks the presenter for that symbol; on a restart this is skipped and onResume restarts the
     * updaters instead.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isRestarted() &&
                this.stockQuote != null) {
            setQuoteVisibility(0);
            ((TradeCallbacks.TradeMessageListener) this.presenter).onMessage(this.stockQuote.symbol);
        }
    }

    /**
     * Stops both heartbeat controllers but keeps their params, and stops the position menu's
     * auto-hide while the page is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.positionPopup != null)
            this.positionPopup.cancelAutoHide();
        stopUpdates(false);
    }

    /**
     * After a restart the updaters are restarted unless a search result was just applied, because
     * the quote requested for that result restarts them when it reaches onQuoteUpdated. The flag
     * is cleared on every resume, so it affects only the resume right after onActivityResult.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isRestarted() && !this.pendingStockSearchResult)
            startUpdates();
        this.pendingStockSearchResult = false;
        if (this.orderBundleController != null)
            this.orderBundleController.refreshSections();
        // The auto-hide cancelled in onPause is scheduled again only if the menu is still showing.
        if (this.positionPopup != null && this.positionPopup.isShowing())
            this.positionPopup.scheduleAutoHide();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Dispatches by view identity: back finishes, the search field opens stock search, the delete
     * button loads an empty Stock that clears the page, and the settings button hides the switch
     * tips and opens settings for request 101.
     */
    @Override
    public void onClick(View view) {
        if (this.backButton == view) {
            finish();
        } else if (this.searchInput == view) {
            openStockSearch();
            EventFacade.reportPosition(26000, 3);
        } else if (this.searchDeleteButton == view) {
            selectPosition(null, new Stock());
        } else if (this.settingButton == view) {
            findViewById(R.id.tips_switch_order_version).setVisibility(View.GONE);
            findViewById(R.id.order_setting_tip).setVisibility(View.GONE);
            Intent intent = new Intent(this, OrderSettingActivity.class);
            startActivityForResult(intent, 101);
            EventFacade.reportPosition(26000, 25);
        }
    }

    /**
     * Opens the trade stock search with request code 100, whose result returns through
     * onActivityResult, and passes extra_is_xy_order as true.
     */
    private void openStockSearch() {
        Bundle args = new Bundle();
        args.putBoolean("extra_is_xy_order", true);
        DefaultUrlOpener.INSTANCE.open(getActivity(), "/stock_search_for_trade", "", null, Integer.valueOf(100), args);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            // The platform delivers onActivityResult before onResume. Setting the flag when the
            // pick is applied (a quote request, or no stock at all) stops onResume from restarting
            // updates with the old stock's parameters.
            String jsonStock = data.getStringExtra("result_json_stock");
            if (!TextUtils.isEmpty(jsonStock)) {
                Stock stock = GsonHolder.getGson().fromJson(jsonStock, Stock.class);
                // Worked case: with the auction form open, a stock of type -1 or an HK type gives
                // true and is loaded, while a known non-HK type gives false, selectPosition shows
                // the dialog, and onResume may restart updates for the stock already shown. Any
                // stock picked while another form is open gives true.
                this.pendingStockSearchResult = !(stock.getType() != -1 && this.orderFragment instanceof LimitOnOpeningFragment
                        && !StockUtils.isHkStock(stock.getType()));
                selectPosition(null, stock);
            }
        } else if (resultCode == RESULT_OK && requestCode == 101) {
            // A confirmed settings screen either swaps to the V2 page or, when V2 is off, rebuilds
            // the footers from the possibly changed display settings.
            switchToOrderV2();
        }
    }

    /**
     * Shown when a non-HK stock or position is chosen while the auction form is active, and
     * nothing is loaded in that case.
     */
    private void showAuctionHkDialog() {
        CommonDialog.create(this)
                .setTitleText(getString(R.string.hint))
                .setContent(getString(R.string.order_auction_only_hk))
                .setRightButton(getString(R.string.confirm))
                .setLeftButton(getString(R.string.cancel))
                .show();
    }

    /**
     * An empty symbol resets the search field, quote bar, quote area, form, stored tradable info,
     * stock and chart to the no-stock state, with loadOrderPageSetting given -1000. A non-empty
     * symbol shows loading and asks the presenter for the quote; hideLoading runs in
     * onQuoteUpdated. The form loads its page settings for the new type at once, before the quote
     * arrives.
     */
    private void applyStock(Stock stock) {
        if (TextUtils.isEmpty(stock.getSymbol())) {
            updateStockInfo((StockQuote) null);
            this.quoteInfoBar.resetViews();
            setQuoteVisibility(8);
            this.orderFragment.resetStock();
            this.orderFragment.loadOrderPageSetting(-1000);
            this.tradableStockInfo = null;
            // Cleared before clearStock and after the form reset, so the symbol filters in the
            // event subscribers and the identity check in the tradable-info callbacks no longer
            // match the old stock.
            this.stockQuote = null;
            clearStock();
        } else {
            showLoading();
            setQuoteVisibility(0);
            ((TradeCallbacks.TradeMessageListener) this.presenter).onMessage(stock.getSymbol());
            this.orderFragment.loadOrderPageSetting(stock.getType());
        }
    }

    /**
     * Applies one visibility value to the quote container, the chart toggle and, only while the
     * toggle is selected, the chart container, then lets the chart recompute its height. Nothing
     * is done before setupChartArea has bound the toggle and container, and a missing quote
     * container is skipped.
     */
    private void setQuoteVisibility(int visibility) {
        View quoteLayout = findViewById(R.id.order_quote_info_container);
        if (this.chartViewButton == null || this.chartContainer == null)
            return;
        if (quoteLayout != null)
            quoteLayout.setVisibility(visibility);
        this.chartViewButton.setVisibility(visibility);
        if (this.chartViewButton.isSelected())
            this.chartContainer.setVisibility(visibility);
        if (this.chartFragment != null)
            this.chartFragment.updateChartHeight();
    }

    /**
     * Builds the search text as name, a space and symbol, or the name alone for type 7; for
     * example a quote named Acme with symbol ACM shows Acme ACM. The symbol is also written into
     * orderInfo and the reminder bar reloaded with it. A null quote clears the field, hides the
     * delete button and blanks the symbol.
     */
    protected void updateStockInfo(StockQuote stockQuote) {
        String stockInfo = "";
        if (stockQuote != null) {
            stockInfo = stockQuote.name + " " + stockQuote.symbol;
            if (7 == stockQuote.type)
                stockInfo = stockQuote.name;
            this.orderInfo.setSymbol(stockQuote.symbol);
        } else {
            this.orderInfo.setSymbol("");
        }
        updateReminderBar(this.orderInfo);
        if (TextUtils.isEmpty(stockInfo)) {
            this.searchInput.setText("");
            this.searchDeleteButton.setVisibility(View.GONE);
        } else {
            this.searchInput.setText(stockInfo);
            this.searchDeleteButton.setVisibility(View.VISIBLE);
        }
        // Only type-7 quotes show the tip text; every other type, and a null quote, hides it.
        if (stockQuote != null && stockQuote.type == 7) {
            this.optionTipText.setVisibility(View.VISIBLE);
            String tip = NumberFormatUtils.describeOption(stockQuote);
            // A type-7 quote whose expiration date is 0 gets the fixed level-2 tip string instead
            // of the described text.
            if (stockQuote.expirationDate == 0L)
                tip = getString(R.string.tip_trade_without_level2);
            this.optionTipText.setText(tip);
        } else {
            this.optionTipText.setVisibility(View.GONE);
        }
    }

    /**
     * Called only from the empty-symbol path of applyStock: resets the chart onto an empty type-0
     * ChartStock, detaches both footers and hides the order-book bar, whose given stock has no
     * symbol.
     */
    private void clearStock() {
        ChartStock stock = new ChartStock();
        stock.setType(0);
        this.chartFragment.resetChart();
        this.chartFragment.applyStock(stock, true);
        removePankouFooters();
        updatePankouVisibility(stock);
        updateBrokerVisibility(this.chartStock);
    }

    /**
     * Does not display the message text; it switches the list controller to the entrust section
     * and scrolls to the first row after the headers.
     */
    @Override
    public void showErrorMessage(String message) {
        if (this.orderBundleController == null)
            return;
        this.orderBundleController.selectTitleForType(TradeListController.Companion.getEntrustType());
        if (this.listView != null && this.listView.getRefreshableView() != null) {
            ListView list = (ListView) this.listView.getRefreshableView();
            list.smoothScrollToPosition(list.getHeaderViewsCount());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes this one combination of key code, action and orientation after
        // the orientation request, so super.dispatchKeyEvent never sees it; every other event is
        // passed through.
        if (event.getKeyCode() == 4 && event.getAction() == 1 && getResources().getConfiguration().orientation == 2) {
            setRequestedOrientation(1);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Receives a loaded quote and rebinds the page to it. stockQuote is assigned only after
     * updateStockInfo and before startUpdates, because requestQuoteUpdates builds the new params
     * from it and the tradable-info callbacks compare against it. stopUpdates(true) drops the old
     * stock's params before new ones are set.
     */
    @Override
    public void onQuoteUpdated(StockQuote quote, ChartStock stock) {
        hideLoading();
        this.chartStock = stock;
        updateStockInfo(quote);
        this.stockQuote = quote;
        stopUpdates(true);
        startUpdates();
        this.chartFragment.applyStock(stock, true);
        this.chartFragment.hidePankou();
        this.chartFragment.refreshChart();
        this.chartFragment.setTradeVolumeListenerHost(this.tradeVolumeListener);
        loadTradableInfo(quote);
        // Footers are removed before being re-added, so the list never holds two copies, then
        // added only when the new type and settings allow them.
        removePankouFooters();
        addPankouFooters(this.chartStock.getType());
        updatePankouVisibility(this.chartStock);
        updateBrokerVisibility(this.chartStock);
        // Offers the version-switch dialog, which only appears for US stocks while its stored flag
        // is still true.
        showSwitchVersionDialog();
    }

    /**
     * true refreshes the list sections and false hides them; the controller must already exist.
     */
    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            this.orderBundleController.refreshSections();
        } else {
            this.orderBundleController.hideSections();
        }
    }

    /**
     * When V2 is disabled the footers are rebuilt in place from the current settings, which needs
     * chartStock set, as it is once a quote has loaded. Otherwise the V2 page is started with the
     * same stock and order book on the BUY side, and this page finishes with a fade.
     */
    public void switchToOrderV2() {
        if (!TradeNavigator.isOrderV2Enabled()) {
            removePankouFooters();
            addPankouFooters(this.chartStock.getType());
            updatePankouVisibility(this.chartStock);
            updateBrokerVisibility(this.chartStock);
            return;
        }
        Intent intent = new Intent(this, OrderFullActivityV2.class);
        intent.putExtra("extra_stock", this.stockQuote);
        intent.putExtra("extra_pankou", this.stockPankou);
        intent.putExtra("extra_order_side", "BUY");
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.common_fade_in, R.anim.common_fade_out);
    }

    /**
     * Builds params for both heartbeat controllers from the current stock, leaving them unchanged
     * when there is no stock or symbol. Stocks for which StockUtils.isOption is true always
     * request the order book, others follow the order-book display setting, and the broker request
     * follows the broker display setting.
     */
    private void requestQuoteUpdates() {
        if (this.stockQuote == null || TextUtils.isEmpty(this.stockQuote.symbol))
            return;
        QuoteRequestParams quoteParams = new QuoteRequestParams(this.stockQuote, 5);
        this.quoteUpdater.setParams(quoteParams);
        boolean requestPankou4Option = false;
        if (StockUtils.isOption(this.stockQuote.type)) {
            requestPankou4Option = true;
        } else {
            requestPankou4Option = TradeViewUtil.isPankouDisplayed();
        }
        PankouRequestParams pankouParam = new PankouRequestParams(this.stockQuote, requestPankou4Option, TradeViewUtil.isBrokerListDisplayed(), 5);
        this.pankouUpdater.setParams(pankouParam);
    }

    /**
     * Params are rebuilt from stockQuote on every start, so params kept by onPause are replaced
     * here.
     */
    private void startUpdates() {
        requestQuoteUpdates();
        this.quoteUpdater.start();
        this.pankouUpdater.start();
    }

    /**
     * clearParams is true when the stock changes; onPause passes false and keeps the params.
     */
    private void stopUpdates(boolean clearParams) {
        this.quoteUpdater.stop();
        this.pankouUpdater.stop();
        if (clearParams) {
            this.quoteUpdater.setParams((HeartbeatParams) null);
            this.pankouUpdater.setParams((HeartbeatParams) null);
        }
    }

    /**
     * Hides and resets the bar when the given stock has no symbol. Otherwise the type is read from
     * chartStock, and the bar is shown only when that type passes isPankouSupported, the user has
     * the side privilege and the order-book display setting is on; then colours, stock and
     * listeners are applied again.
     */
    private void updatePankouVisibility(ChartStock stock) {
        if (stock == null || TextUtils.isEmpty(stock.getSymbol())) {
            this.pankouBar.setVisibility(View.GONE);
            this.pankouBar.resetBars();
            return;
        }
        int quoteType = this.chartStock.getType();
        if (isPankouSupported(quoteType)) {
            boolean authorized = UserPrivilegeManager.getInstance().supportsSide(quoteType);
            boolean setChecked = TradeViewUtil.isPankouDisplayed();
            if (authorized && setChecked) {
                this.pankouBar.setVisibility(View.VISIBLE);
                this.pankouBar.setStock(this.chartStock);
                this.pankouBar.setPriceColors(this.userSettings.getGreaterCode(), this.userSettings.getLessCode(), this.userSettings.getEqualCode());
                this.pankouBar.applyBarColors(DisplayUtils.getThemeColor(R.attr.attr_blue, this), DisplayUtils.getThemeColor(R.attr.attr_gold, this));
                this.pankouBar.setPankouSizeChooseListener(new HorizontalPankouBar.SizeChooseListener() {
                    @Override
                    public void onSizeChosen(TextView sizeSelector, String currentSize) {
                        // The size menu is built on first use from the size current at that tap
                        // and reused afterwards.
                        if (OrderFullActivity.this.sizeMenu == null)
                            OrderFullActivity.this.sizeMenu = OrderFullActivity.this.createPankouSizeMenu(currentSize);
                        if (OrderFullActivity.this.sizeMenu != null)
                            OrderFullActivity.this.sizeMenu.showAtAnchor(sizeSelector);
                    }
                });
                this.pankouBar.setOnPanKouPricePickedListener(this);
            } else {
                this.pankouBar.setVisibility(View.GONE);
            }
        } else {
            this.pankouBar.setVisibility(View.GONE);
        }
    }

    /**
     * ListView.removeFooterView returns false for a view it does not hold, so this can run before
     * every re-add.
     */
    private void removePankouFooters() {
        ((ListView) this.listView.getRefreshableView()).removeFooterView(this.pankouBar);
        ((ListView) this.listView.getRefreshableView()).removeFooterView(this.brokerView);
    }

    /**
     * Adds the order-book bar for supported, authorized types with its display setting on, and the
     * broker list for types with a broker queue under the same privilege and the broker display
     * setting. The order of the two calls puts the order book above the broker list.
     */
    private void addPankouFooters(int quoteType) {
        boolean authorized = UserPrivilegeManager.getInstance().supportsSide(quoteType);
        boolean showBrokerList = StockUtils.hasBrokerQueue(quoteType);
        boolean pankouDisplayed = TradeViewUtil.isPankouDisplayed();
        boolean brokerDisplayed = TradeViewUtil.isBrokerListDisplayed();
        if (isPankouSupported(quoteType) && authorized && pankouDisplayed)
            ((ListView) this.listView.getRefreshableView()).addFooterView(this.pankouBar);
        if (showBrokerList && authorized && brokerDisplayed)
            ((ListView) this.listView.getRefreshableView()).addFooterView(this.brokerView);
    }

    /**
     * Only US stocks trigger the dialog, and only while the stored flag is true; the flag is
     * written false right after showing, so later quotes skip it. The confirm button (position 2)
     * opens settings for request 101, whose OK result leads to switchToOrderV2.
     */
    private void showSwitchVersionDialog() {
        if (this.stockQuote == null)
            return;
        boolean shouldShow = XYTradeStorageHelp.getTradeStorage().getBoolean("xy_display_switch_order_dialog_key", true);
        if (shouldShow && StockUtils.isUsStock(this.stockQuote.type)) {
            int color = DisplayUtils.getThemeColor(R.attr.attr_light_blue, this);
            CommonDialog dialog =
                    CommonDialog.create(this)
                            .setTitleText(getString(R.string.xy_trade_switch_order_version_title))
                            .setContent(getString(R.string.xy_trade_switch_order_version_content))
                            .setLeftButton(getString(R.string.xy_trade_switch_order_version_cancel))
                            .setRightButton(getString(R.string.xy_trade_switch_order_version_confirm))
                            .setLeftButtonTextColor(color)
                            .setRightButtonTextColor(color)
                            .setDismissOnClick(true)
                            .setListener(
                                    new CommonDialog.OnItemClickListener() {
                                        @Override
                                        public void click(CommonDialog commonDialog, int position) {
                                            if (position == 2) {
                                                Intent intent = new Intent(OrderFullActivity.this, OrderSettingActivity.class);
                                                OrderFullActivity.this.startActivityForResult(intent, 101);
                                            }
                                        }
                                    });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            XYTradeStorageHelp.getTradeStorage().putBoolean("xy_display_switch_order_dialog_key", false);
        }
    }

    /**
     * Shows the two switch tips unless the account is PT, the stored tip flag is false or the
     * layout has no tip view; tapping the tip hides both.
     */
    private void showSwitchTip() {
        boolean alreadyShow = XYTradeStorageHelp.getTradeStorage().getBoolean("xy_display_switch_order_tip_key", true);
        if (getAccount().isPtAccount() || !alreadyShow || findViewById(R.id.tips_switch_order_version) == null)
            return;
        findViewById(R.id.tips_switch_order_version).setVisibility(View.VISIBLE);
        findViewById(R.id.order_setting_tip).setVisibility(View.VISIBLE);
        findViewById(R.id.tips_switch_order_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderFullActivity.this.findViewById(R.id.tips_switch_order_version).setVisibility(View.GONE);
                OrderFullActivity.this.findViewById(R.id.order_setting_tip).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses the same symbol check as the order-book bar, but the broker list is gated by
     * hasBrokerQueue, the HK privilege check and the stored key_display_broker_list flag, which
     * defaults to true. When shown, its colours, quote and more-button handler are applied again;
     * the more button opens the broker detail page and reports an event carrying the symbol.
     */
    private void updateBrokerVisibility(ChartStock stock) {
        if (stock == null || TextUtils.isEmpty(stock.getSymbol())) {
            this.brokerView.setVisibility(View.GONE);
            return;
        }
        int quoteType = this.chartStock.getType();
        boolean showBrokerList = StockUtils.hasBrokerQueue(quoteType);
        boolean checked = XYTradeStorageHelp.getTradeStorage().getBoolean("key_display_broker_list", true);
        boolean authSatisfy = UserPrivilegeManager.getInstance().isHkPermitted(quoteType);
        if (showBrokerList && authSatisfy && checked) {
            this.brokerView.setVisibility(View.VISIBLE);
            this.brokerView.setIndicatorColors(ResourceUtil.getThemeColor(R.attr.attr_blue, (Context) getActivity()), ResourceUtil.getThemeColor(R.attr.attr_gold, (Context) getActivity()));
            this.brokerView.setQuoteData(this.stockQuote);
            this.brokerView.setBrokerMoreClickListener(new BrokerView.BrokerMoreListener() {
                @Override
                public void onMoreClick() {
                    if (OrderFullActivity.this.getActivity() == null ||
                            OrderFullActivity.this.stockQuote == null)
                        return;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_stock", OrderFullActivity.this.stockQuote);
                    DefaultUrlOpener.INSTANCE.open(OrderFullActivity.this.getActivity(), "/broker_detail", bundle);
                    TrackEvent event = new TrackEvent(1600, 77);
                    event.addProperty("symbol", OrderFullActivity.this.stockQuote.symbol);
                    EventFacade.report(event);
                }
            });
        } else {
            this.brokerView.setVisibility(View.GONE);
        }
    }

    /**
     * True for HK, A-share or US types, except types for which isKcbType is true and type 80.
     */
    private boolean isPankouSupported(int quoteType) {
        return ((StockUtils.isHkStock(quoteType) || StockUtils.isAShare(quoteType) || StockUtils.isUsStock(quoteType)) && !StockUtils.isKcbType(quoteType) && quoteType != 80);
    }

    /**
     * One item per configured size name, keyed and titled by that name, with the current size
     * preselected; a pick sets the bar's size.
     */
    private OrderSelectPopup createPankouSizeMenu(String currentSize) {
        ArrayList<OrderSelectPopup.MenuItem2> menuItems = new ArrayList<OrderSelectPopup.MenuItem2>();
        for (int i = 0; i < this.pankouBar.getSizeConfigNames().length; i++) {
            OrderSelectPopup.MenuItem2 item = new OrderSelectPopup.MenuItem2();
            item.setKey(this.pankouBar.getSizeConfigNames()[i]);
            item.setTitle(this.pankouBar.getSizeConfigNames()[i]);
            item.setDefaultSelected(TextUtils.equals(currentSize, this.pankouBar.getSizeConfigNames()[i]));
            item.setTextColor(getResources().getColor(R.color.xy_primary_blue));
            item.setItemId(DisplayUtils.getThemeColor(R.attr.attr_text_level1_color, this));
            menuItems.add(item);
        }
        OrderSelectPopup popup = new OrderSelectPopup(this, menuItems);
        popup.setSingleSelect(true);
        popup.setItemClickListener(new OrderSelectPopup.OnItemClickListener() {
            @Override
            public void onPopMenuItemClick(String pankouSize) {
                OrderFullActivity.this.pankouBar.setPankouSize(pankouSize);
            }
        });
        return popup;
    }

    /**
     * Starts the tradable-info request and, without waiting for it, pushes the quote to the quote
     * bar and form through refreshQuote. The listener is constructed with this activity as its
     * host.
     */
    private void loadTradableInfo(final StockQuote quote) {
        TradeService.getInstance().queryTradableStock(quote.symbol, new HostBoundListener<TradableStockInfo>(this) {
            @Override
            public void onResponse(TradableStockInfo tradableStockInfo) {
                handleTradableInfo(tradableStockInfo);
            }

            // The successful response is bound to the quote that started the request and is
            // dropped when another stock is current when it arrives.
            public void handleTradableInfo(TradableStockInfo response) {
                if (OrderFullActivity.this.stockQuote != quote)
                    return;
                // The stored info is given the quote, so getTradableStockInfo returns it with its
                // stock attached.
                OrderFullActivity.this.tradableStockInfo = response;
                OrderFullActivity.this.tradableStockInfo.setStock(quote);
                OrderFullActivity.this.orderFragment.setStockInfo(response);
                OrderFullActivity.this.quoteInfoBar.setMarketType(response.getTrade().getEtype());
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // On error the form still gets a stock, with an empty TradeInfo, so it can render.
                // The error is reported as well. Like a response, an error that arrives when
                // another stock is current is dropped.
                if (OrderFullActivity.this.stockQuote != quote)
                    return;
                OrderFullActivity.this.tradableStockInfo = null;
                TradableStockInfo info = new TradableStockInfo();
                info.setStock(quote);
                info.setTrade(new TradeInfo());
                OrderFullActivity.this.orderFragment.setStockInfo(info);
                ErrorNotifier.reportError(error, true);
            }
        });
        refreshQuote(quote);
    }

    /**
     * Also updates the pre- and post-market row; updateQuoteInfo, used for live ticks, skips that
     * row.
     */
    private void refreshQuote(StockQuote quote) {
        this.quoteInfoBar.updateQuoteInfo(quote);
        this.quoteInfoBar.updatePrePostMarket(quote);
        this.orderFragment.onQuoteUpdated(quote);
    }

    public void updateQuoteInfo(StockQuote quote) {
        this.quoteInfoBar.updateQuoteInfo(quote);
        this.orderFragment.onQuoteUpdated(quote);
    }

    /**
     * Pull-to-refresh reloads the form's order data and the list sections; finishRefresh ends the
     * refresh indicator.
     */
    @Override
    public void onRefresh() {
        if (this.orderFragment != null)
            this.orderFragment.refreshOrder();
        if (this.orderBundleController != null)
            this.orderBundleController.refreshSections();
    }

    /**
     * Stores the button's selected state, which isSubmitEnabled and isRefreshDisabled read, and
     * shows the controller's content when selected or its empty state when not.
     */
    @Override
    public void onOrderHistoryButtonClick(View view) {
        this.orderHistorySelected = view.isSelected();
        if (this.orderBundleController != null)
            if (view.isSelected()) {
                this.orderBundleController.restoreContent();
            } else {
                this.orderBundleController.showEmpty();
            }
    }

    private OrderSelectPopup sizeMenu = null;

    @Override
    public TradableStockInfo getTradableStockInfo() {
        return this.tradableStockInfo;
    }

    /**
     * Mirrors the history button's selected state; false until the button is first tapped.
     */
    protected boolean orderHistorySelected;

    protected TradePositionMenu positionPopup;

    @Override
    public boolean isSubmitEnabled() {
        return this.orderHistorySelected;
    }

    /**
     * Set in onActivityResult and cleared in onResume, so it lasts only across the one resume that
     * follows a search result.
     */
    private boolean pendingStockSearchResult;

    /**
     * Applies live quote ticks for the current symbol only. Outside trading hours a tick is
     * applied only when ChartUtils.isSameSybType is true for the stock's type and sub-type; a null
     * hours field counts as trading. The tick is merged into stockQuote in place and then pushed
     * to the chart, the form and the quote bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        if (this.stockQuote != null &&
                TextUtils.equals(this.stockQuote.symbol, event.quote.symbol)) {
            if (event != null && event.hours != null && event.hours != QuoteUpdateHours.TRADING &&
                    !ChartUtils.isSameSybType(this.stockQuote.getType(), this.stockQuote.getSubType()))
                return;
            this.stockQuote.updateQuotec(event.quote);
            if (this.chartFragment != null)
                this.chartFragment.updateQuote(StockConverter.toChartQuotec(this.stockQuote));
            this.orderFragment.onQuoteUpdated(this.stockQuote);
            updateQuoteInfo(this.stockQuote);
        }
    }

    /**
     * Quote heartbeat; gets its channel from the service connection and its params from
     * requestQuoteUpdates.
     */
    private HeartbeatController quoteUpdater = new HeartbeatController(new TradeDetailLoader(2000L));

    /**
     * Sticky, so the last posted holder is also delivered on registration. Only holders for
     * chartStock's symbol with at least one trade item are used: the first trade item goes to the
     * form and the whole order book to the bar.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updatePankouList(PankouHolder holder) {
        if (holder.pankou != null && this.chartStock != null &&
                TextUtils.equals(this.chartStock.getSymbol(), holder.id)) {
            StockTradePankou pankou = holder.pankou;
            if (pankou.getTradeItems() != null && pankou.getTradeItems().size() != 0) {
                StockTradePankou.PankouTradeItem tradeItem = (StockTradePankou.PankouTradeItem) pankou.getTradeItems().get(0);
                if (this.orderFragment != null)
                    this.orderFragment.setPankouItem(tradeItem);
                if (this.pankouBar != null)
                    this.pankouBar.updatePankou(pankou, StockConverter.toChartStock(this.stockQuote));
            }
        }
    }

    /**
     * Updates the broker list when either list is present; no symbol check is made, so any posted
     * pair reaches the view.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateBrokerList(BrokerPair pair) {
        if (pair.brokers != null || pair.otherBrokers != null)
            if (this.brokerView != null)
                this.brokerView.updateBrokers(pair);
    }

    /**
     * Order-book heartbeat, started and stopped together with quoteUpdater.
     */
    private HeartbeatController pankouUpdater = new HeartbeatController(new PankouLoader(2000L));

    @Override
    public void finishRefresh() {
        this.listView.onRefreshComplete();
    }

    /**
     * Refresh is disabled while the history button is unselected or the foundation config is
     * disabled.
     */
    @Override
    public boolean isRefreshDisabled() {
        if (!isSubmitEnabled())
            return true;
        if (!FoundationConfig.getInstance().isEnabled())
            return true;
        return false;
    }

    /**
     * Request whose symbol updateStockInfo keeps in step with the shown stock; it is sent as JSON
     * to the reminder bar.
     */
    protected SymbolRequest orderInfo = new SymbolRequest();

    /**
     * Reacts to order status codes from the bus: 2 is success, 3 shows the failure dialog with the
     * label, 4 the unknown-status dialog whose button refreshes and resets the form, 5 shows
     * loading and 6 the permission dialog. Any other code only hides loading.
     */
    @Subscribe
    public void onOrderStatusChanged(ValueContainer.IntStringPair intStringPair) {
        String label = intStringPair.getLabel();
        switch (intStringPair.getValue()) {
            case 2:
                hideLoading();
                this.orderFragment.refreshOrder();
                this.orderFragment.resetAfterOrder();
                ErrorNotifier.showToast(getString(R.string.tip_order_success));
                // Nulling the field makes switchOrderType skip clearInputs on the old form and
                // makes createOrderFragment skip its same-class reuse and carry no order
                // condition, so a new form of the same type is built.
                this.orderFragment = null;
                switchOrderType(this.orderType);
                return;
            case 3:
                hideLoading();
                CommonDialog.createWithListener(getActivity(), null)
                        .setTitleText(getString(R.string.tip_order_failed))
                        .setContent(label)
                        .setContentGravity(17)
                        .setLeftButton(getString(R.string.common_ok))
                        .show();
                return;
            case 4:
                hideLoading();
                // An empty label falls back to the generic failure text.
                if (label == null || label.length() == 0)
                    label = getResources().getString(R.string.tip_order_failed);
                CommonDialog.createWithListener(getActivity(), new CommonDialog.OnItemClickListener() {
                    @Override
                    public void click(CommonDialog commonDialog, int i) {
                        OrderFullActivity.this.orderFragment.refreshOrder();
                        OrderFullActivity.this.orderFragment.resetAfterOrder();
                    }
                }).setTitleText(getString(R.string.tip_order_status_unknown)).setContent(label).setContentGravity(17).setLeftButton(getString(R.string.common_ok))
                        .show();
                return;
            case 5:
                showLoading();
                return;
            case 6:
                hideLoading();
                // An empty label falls back to a built-in permission message; the right button (2)
                // opens the trade permission inquiry page.
                if (label == null || label.length() == 0)
                    label = "您当前账户未开启该品类交易权限，可通过点击\"查询交易权限\"进行查看，并通过对应指引教程查看如何开通";
                final int color = DisplayUtils.getThemeColor(R.attr.attr_light_blue, this);
                CommonDialog.createWithListener(getActivity(), new CommonDialog.OnItemClickListener() {
                    @Override
                    public void click(CommonDialog dialog, int button) {
                        if (button == 2)
                            DefaultUrlOpener.INSTANCE.open(OrderFullActivity.this, "https://i.broker.example/ib/tradeInquire");
                    }
                }).setTitleText("订单提交失败").setContent(label).setContentGravity(17).setRightButton("去开启").setRightButtonTextColor(color).setLeftButton(getString(R.string.cancel)).setLeftButtonTextColor(color).show();
                return;
        }
        hideLoading();
    }

    /**
     * A price of exactly 0 is ignored; any other goes to the form as text, so 12.5F becomes 12.5.
     */
    @Override
    public void onPricePicked(float price) {
        if (price != 0.0F)
            this.orderFragment.onPriceChanged(String.valueOf(price));
    }

    /**
     * Left empty, like the account, loading, editable and history view callbacks below; this page
     * does not render them.
     */
    @Override
    public void showOrderInfo(@NotNull HoldingInfo orderInfo) {
    }

    @Override
    public void showAccountInfo(Preview accountInfo) {
    }

    @Override
    public void setLoadingVisible(boolean visible) {
    }

    @Override
    public void setEditable(boolean visible) {
    }

    @Override
    public void setHistoryVisible(boolean visible) {
    }

    /**
     * Stops the list from intercepting touches while the chart is pressed, so a drag on the chart
     * is not taken as a list scroll; onPressEnd releases it.
     */
    private class ChartTouchListener implements PressListener {
        @Override
        public void onPressStart(float x, float y) {
            OrderFullActivity.this.listView.requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onPressMove(float x, float y) {
        }

        @Override
        public void onPressEnd() {
            OrderFullActivity.this.listView.requestDisallowInterceptTouchEvent(false);
        }

        @Override
        public void onPressPause(float x, float y) {
        }
    }

    /**
     * Every chart callback is empty, so symbol, period, type and theme changes from the chart are
     * not acted on here.
     */
    private class ChartEventAdapter implements KlineCallback {
        @Override
        public void setSymbol(String symbol) {
        }

        @Override
        public void setPeriod(int period) {
        }

        @Override
        public void setSymbolAndPeriod(String symbol, int period) {
        }

        @Override
        public void setType(String type) {
        }

        @Override
        public void setSymbolNamePeriod(String symbol, String name, int period) {
        }

        @Override
        public void setTheme(String code) {
        }
    }

    /**
     * Last built order-type menu; replaced on each tap of the type button.
     */
    private OrderSelectPopup orderTypeMenu;

    /**
     * Current order form; nulled for a moment after a successful order so switchOrderType creates
     * a new one.
     */
    protected BaseOrderFragment orderFragment;

    /**
     * Returns this activity for callers that expect an Activity.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * 1 for stock launches, 0 for account-only launches or when the extra is missing.
     */
    private int intentType = 0;

    protected TextView optionTipText;

    protected ImageView searchDeleteButton;

    private View chartViewButton;

    private View reminderMessageStateBar;

    private KlineIndicatorFragment chartFragment;

    /**
     * Current stock; compared by identity in the tradable-info callbacks and by symbol in the
     * event subscribers.
     */
    protected StockQuote stockQuote = null;

    protected TextView orderTypeButton;

    protected TextView searchInput;

    private View chartContainer;

    /**
     * Set from a successful tradable-info response for the current quote; null after an error or
     * when the stock is cleared.
     */
    protected TradableStockInfo tradableStockInfo;

    /**
     * Key of the current order type, used to rebuild the same form after a successful order.
     */
    private String orderType = "LIMIT";

    // Scrolls the list so the order form stays above the soft keyboard.
    private CustomKeyboardHelper.OnVisibilityChangeListener scrollCallback = new CustomKeyboardHelper.OnVisibilityChangeListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                // Worked case: with a 2000 px screen and 200 dip equal to 600 px, the limit is
                // 1400, so a conditions row at y 1550 scrolls the list by 150 while one at 1300
                // gives -100 and no scroll. scrollListBy needs KitKat, hence the version check.
                int scrollDistance = OrderFullActivity.this.orderFragment.getConditionsScreenY()
                        - (int) (DisplayUtils.getScreenHeightCompat(OrderFullActivity.this.getApplicationContext())
                        - DisplayUtils.dipToPxFloat(200.0F));
                if (scrollDistance > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    ((ListView) OrderFullActivity.this.listView.getRefreshableView()).scrollListBy(scrollDistance);
            }
        }
    };

    @Override
    public Liveness getClientHost() {
        return this;
    }

    /**
     * Order book from the launch intent; used for the first bar fill and passed on to the V2 page.
     */
    private StockTradePankou stockPankou = null;

    protected Handler handler = new Handler();

    protected QuoteInfoBar quoteInfoBar;

    /**
     * Channel from the bound service; null before it connects and after it disconnects.
     */
    protected MessageChannel stockService = null;

    protected TradeListController orderBundleController;

    /**
     * Chart stock of the loaded quote; its type decides footer visibility and its symbol filters
     * order-book events.
     */
    private ChartStock chartStock;

    /**
     * Attached as a list footer and removed and re-added whenever the stock changes.
     */
    protected HorizontalPankouBar pankouBar;

    private BrokerView brokerView;

    /**
     * Configures a chart order-book builder for the current stock's level-2 options. The button
     * text and url come from the ad entry only when the ad is enabled and an entry exists;
     * otherwise both are empty. The builder's price picks come back to onPricePicked, and with no
     * stock the builder is left untouched.
     */
    private TradeVolumeListenerHost tradeVolumeListener = new TradeVolumeListenerHost() {
        @Override
        public void setTradeVolumeListener(PankouBuilder builder) {
            if (OrderFullActivity.this.stockQuote != null) {
                boolean isAdEnabled = StockDataUtils.isL2AdEnabled(OrderFullActivity.this.stockQuote, OrderFullActivity.this);
                boolean isLevel2Supported = StockDataUtils.isL2Supported(OrderFullActivity.this.stockQuote, OrderFullActivity.this);
                boolean isL2FspankouSupported = StockDataUtils.isL2FspankouSupported(OrderFullActivity.this.stockQuote, OrderFullActivity.this);
                StockConfigListBean.DateEntry dateEntry = StockDataUtils.getL2AdEntry(OrderFullActivity.this.stockQuote, OrderFullActivity.this);
                builder.setLevel2Available(isLevel2Supported).setButtonText(isAdEnabled, (isAdEnabled && dateEntry != null) ? dateEntry.text : "", (isAdEnabled && dateEntry != null) ? dateEntry.url : "").setFlag(isL2FspankouSupported).setDetailShown(false);
                builder.pricePickListener = OrderFullActivity.this;
                builder.refreshOwner();
            }
        }
    };

    /**
     * Main-looper handler whose pending work is removed in onDestroy.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Supplies the greater, less and equal colour codes to the order-book bar.
     */
    protected PrivilegeConfig userSettings;

    protected TradeHomeListView listView;

    protected View positionListButton;

    /**
     * Converts a list position to a controller index by subtracting the header count; taps on
     * headers give a negative index and are ignored. For example with one header, position 3 is
     * item 2. Only TradePosition items change the stock.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int headerCount = ((ListView) OrderFullActivity.this.listView.getRefreshableView()).getHeaderViewsCount();
            if (OrderFullActivity.this.orderBundleController == null ||
                    position - headerCount < 0)
                return;
            Object item = OrderFullActivity.this.orderBundleController.getItem(position - headerCount);
            if (item != null && item instanceof TradePosition)
                OrderFullActivity.this.selectPosition((TradePosition) item, null);
        }
    };

    /**
     * On connect, takes the binder's payload as the message channel when it is one and hands
     * stockService to both heartbeat controllers; a payload of another type leaves stockService as
     * it was. On disconnect both controllers are unbound from any channel.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Object payload = ((PayloadBinder) service).getPayload();
            if (payload instanceof MessageChannel)
                OrderFullActivity.this.stockService = (MessageChannel) payload;
            OrderFullActivity.this.quoteUpdater.bindConnection(OrderFullActivity.this.stockService);
            OrderFullActivity.this.pankouUpdater.bindConnection(OrderFullActivity.this.stockService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            OrderFullActivity.this.stockService = null;
            OrderFullActivity.this.quoteUpdater.bindConnection((MessageChannel) null);
            OrderFullActivity.this.pankouUpdater.bindConnection((MessageChannel) null);
        }
    };

    /**
     * The action bar buttons are matched by identity in onClick.
     */
    protected View settingButton;

    protected View backButton;
}
