/*
 * Shows one portfolio's quotes in a sortable, scrolling table with pull-to-refresh, for either the
 * portrait list or the landscape screen. Quotes come first from a JSON cache in account storage
 * and then from PortfolioQuoteLoader over HTTP. onQuotesLoaded stamps, flags and stores them, and
 * refreshTable sorts them in place and hands them to the adapter. Live prices arrive two ways: a
 * heartbeat controller, bound to a service in onViewCreated, polls only the symbols on screen, and
 * EventBus QuoteUpdateEvent snapshots are batched and applied through updateRealtimeChanges.
 * Adapter row callbacks open detail pages, edit menus, follow and unfollow requests and sort
 * changes, and visibility and lifecycle callbacks start and stop polling.
 */
package com.sollenex.android.stockmodule.portfolio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.rensara.framework.log.debug.LogManager;
import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.commonui.view.SnowballRefreshHeader;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.MethodProviderLocator;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.StockCodeMapper;
import com.sollenex.android.stockmodule.StockEventReporter;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.StockSingleFragmentActivity;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.common.ui.fragment.BaseLazyFragment;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.model.ResultBean;
import com.sollenex.android.stockmodule.portfolio.HorizontalPortfolioItemNewActivity;
import com.sollenex.android.stockmodule.portfolio.adapter.PortfolioAdapter;
import com.sollenex.android.stockmodule.portfolio.event.SwitchHolder;
import com.sollenex.android.stockmodule.portfolio.listener.QuoteAlertListener;
import com.sollenex.android.stockmodule.portfolio.setting.StockSettingStore;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.ScrollableTable;
import com.sollenex.android.stockmodule.stockdetail.StockBigChartActivity;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.android.stockmodule.stockdetail.StockRemarkActivity;
import com.sollenex.android.stockmodule.stockdetail.model.CounterHolder;
import com.sollenex.android.stockmodule.stockdetail.model.EmptyMarker;
import com.sollenex.android.stockmodule.stockdetail.model.EmptyPlaceholder;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.android.stockmodule.util.PortfolioGroups;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.PayloadBinder;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;
import com.sollenex.stock.cache.StockCache;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.HeartbeatController;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.QuoteRequestParams;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.TradeDetailLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.content.ContentObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PortfolioItemFragment extends BaseLazyFragment implements LifecycleObserver {
    /**
     * Holds the current sort column, sort direction and column list. refreshTable sorts with it,
     * saveSortSetting persists it, and onClearAll forwards it to the landscape activity.
     */
    StockSortController sortController;
    /**
     * Set only by registerFollowReceiver, after the shortcut menu's group item is picked.
     * onDestroyView unregisters it if its one broadcast never arrived.
     */
    FollowQuoteReceiver followReceiver;
    /**
     * Assigned only when the bound service's payload is a MessageChannel, and cleared when the
     * service disconnects.
     */
    private MessageChannel quoteService;
    /**
     * Read from the arguments with a default of 1, and used to choose routes, tracking ids and
     * menus. Only category 1 polls, fetches real-time changes and shows the add-stock footer.
     */
    private int category;
    /**
     * A value of zero or below, including the default of -1, makes isOwnPortfolio true, which
     * enables caching, editing and the footer.
     */
    private long userId;
    private Portfolio portfolio;
    private PortfolioAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private ScrollableTable scrollableTable;
    private boolean horizontalScreen;
    /**
     * Child fragment placed in fl_empty_container when the list is empty. showEmptyFragment looks
     * it up again by tag on every call, so a fragment restored by the child fragment manager is
     * reused.
     */
    private Fragment emptyFragment;
    private View emptyContainer;
    private final String emptyTag = "tag_empty_fragment";
    /**
     * Polls the visible symbols once onServiceConnected gives it a connection. A non-null
     * getParams() means polling is active: startPolling sets the params, stopPolling clears them,
     * and checkVisibleSymbolsChanged and restartPollingIfNeeded test for them.
     */
    private HeartbeatController heartbeatController = new HeartbeatController(new TradeDetailLoader(2000L));
    /**
     * The list the table shows. onQuotesLoaded replaces it whole, loadCachedQuotes and
     * moveQuoteToTop change it in place, and refreshTable sorts it in place before each redraw.
     */
    private List<StockQuote> quotes = new ArrayList<>();
    /**
     * While true, onQuotecUpdate drops incoming snapshots instead of queuing them. onStop and a
     * disabling SwitchHolder set it; onResume and onVisible clear it.
     */
    private boolean stopped = false;
    /**
     * Lets onDestroyView unbind only after a bind really happened, because Android's unbindService
     * throws for a connection that was never bound.
     */
    private boolean serviceBound;
    /**
     * Service callbacks arrive on the main thread and connect the service's message channel to the
     * heartbeat controller.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder must be a PayloadBinder, or this cast throws ClassCastException.
            Object payload = ((PayloadBinder) binder).getPayload();
            if (payload instanceof MessageChannel) {
                PortfolioItemFragment.this.quoteService = (MessageChannel) payload;
            }
            // The controller receives the channel even when the payload was not a MessageChannel
            // and quoteService is still null. The channel is started only when it exists.
            PortfolioItemFragment.this.heartbeatController.bindConnection(PortfolioItemFragment.this.quoteService);
            if (PortfolioItemFragment.this.quoteService != null) {
                PortfolioItemFragment.this.quoteService.start();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            PortfolioItemFragment.this.quoteService = null;
        }
    };
    /**
     * Snapshots received since the last flush. flushSnapshots clears them only after it has
     * applied them.
     */
    private List<QuoteSnapshot> pendingSnapshots = new ArrayList<>();
    /**
     * Starts at zero, so the first snapshot after creation always passes the 100 ms check in
     * flushSnapshots.
     */
    private long lastFlushTime = 0L;

    /**
     * One-shot receiver for the followed-list broadcast. It refetches the portfolio, then
     * unregisters itself, so a second broadcast is not handled unless the shortcut menu registers
     * a new receiver.
     */
    private class FollowQuoteReceiver extends BroadcastReceiver {
        StockQuote quote;

        public FollowQuoteReceiver(StockQuote stockQuote) {
            this.quote = stockQuote;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (PortfolioItemFragment.this.portfolio != null) {
                PortfolioItemFragment.this.fetchQuotes(PortfolioItemFragment.this.portfolio);
            }
            // LocalBroadcastManager.getInstance keeps one instance per application, so
            // unregistering through the host application reaches the same manager that
            // registerFollowReceiver used with the fragment context.
            LocalBroadcastManager.getInstance(PortfolioItemFragment.this.getHostApplication()).unregisterReceiver(this);
        }
    }

    /**
     * Packs the arguments under the same keys that onClearAll builds for the landscape activity.
     * initArguments reads category, user id, portfolio and screen mode back from them.
     */
    public static PortfolioItemFragment newInstance(int category2, long userId2, Portfolio portfolio, boolean horizontalScreen, String orderBy, int sortDirection) {
        PortfolioItemFragment fragment = new PortfolioItemFragment();
        Bundle args = new Bundle();
        args.putInt("arg_category", category2);
        args.putLong("arg_user_id", userId2);
        args.putParcelable("arg_portfolio", portfolio);
        args.putBoolean("arg_horizontal_screen", horizontalScreen);
        args.putString("arg_order_by", orderBy);
        args.putInt("arg_order", sortDirection);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering this fragment as its own lifecycle observer makes onAppStop run on every
        // ON_STOP event.
        getLifecycle().addObserver(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds only when the router supplies a launch intent. Flag 1 is BIND_AUTO_CREATE, so the
        // service is created if it is not already running, and onServiceConnected then starts the
        // channel.
        if (getContext() != null && AppRouter.getLaunchIntent() != null) {
            Intent intent = AppRouter.getLaunchIntent();
            getContext().bindService(intent, this.serviceConnection, 1);
            this.serviceBound = true;
        }
        // Paired with the unregister in onDestroyView. EventBus throws if the same subscriber
        // registers twice, so each view creation must be matched by a view destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unbinds before the view goes away, so the heartbeat controller's connection does not
        // outlive the table it updates.
        if (getContext() != null && this.serviceBound) {
            getContext().unbindService(this.serviceConnection);
            this.serviceBound = false;
        }
        EventBus.getDefault().unregister(this);
        // The observer added in onCreate is removed here, together with the EventBus subscription
        // and the service binding.
        getLifecycle().removeObserver(this);
        super.onDestroyView();
        // Covers the case where the shortcut menu registered a follow receiver and its broadcast
        // never came.
        if (this.followReceiver != null) {
            LocalBroadcastManager.getInstance(getHostApplication()).unregisterReceiver(this.followReceiver);
        }
    }

    @Override
    public void initArguments() {
        super.initArguments();
        if (getArguments() != null) {
            this.category = getArguments().getInt("arg_category", 1);
            this.userId = getArguments().getLong("arg_user_id", -1L);
            this.portfolio = (Portfolio) getArguments().getParcelable("arg_portfolio");
            this.horizontalScreen = getArguments().getBoolean("arg_horizontal_screen");
        }
        // Built after the arguments are read, so the controller gets the real category and screen
        // mode instead of field defaults.
        this.sortController = new StockSortController(getContext(), this.category, this.horizontalScreen);
        String[] sorts = readSortSetting();
        if (sorts != null && sorts.length == 2) {
            int direction = 0;
            if (!TextUtils.isEmpty(sorts[0])) {
                String key = sorts[0];
                try {
                    direction = Integer.parseInt(sorts[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The selection is set first and the change is then announced for the same key, so
                // anything reacting to the notification sees the restored direction.
                this.sortController.setSelection(key, direction);
                this.sortController.notifySortChanged(key);
            }
        }
    }

    @Override
    public void initView() {
        SmartRefreshLayout smartRefreshLayout = this.refreshLayout;
        if (smartRefreshLayout != null && !smartRefreshLayout.getState().isOpening) {
            ScrollableTable table = this.scrollableTable;
            if (table != null) {
                table.scrollToPosition(0);
            }
            this.refreshLayout.setEnableRefresh(true);
            // autoRefresh with no delay and animationOnly false drives the header as if the user
            // had pulled it, so the listener set in initTable runs onRefresh.
            this.refreshLayout.autoRefresh(0, 0, 0.05f, false);
            TrackEvent trackEvent = new TrackEvent(1200, 10);
            trackEvent.addProperty("type", String.valueOf(this.category));
            // Requires a non-null portfolio. The same event type and properties are reported by a
            // manual pull in onRefresh.
            trackEvent.addProperty("name", this.portfolio.getName());
            EventFacade.report(trackEvent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.portfolio_list_layout;
    }

    @Override
    public void loadData() {
        if (getActivity() != null) {
            setupView();
            addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.intent.action.USER_OFFLINE")).subscribe(new Action1<Intent>() {

                private void onUserOffline(Intent intent) {
                    PortfolioItemFragment.this.cacheQuotes();
                }

                @Override
                public void call(Intent t) {
                    onUserOffline(t);
                }
            }));
        }
    }

    /** the landscape screen shows this page as soon as it is added */
    public void enterHorizontalMode() {
        dispatchVisible();
    }

    /** leaving the landscape screen keeps the sort chosen there for the portrait list */
    public void exitHorizontalMode() {
        saveSortSetting();
    }

    /**
     * Persists the controller's column and direction under getSortKey. readSortSetting later
     * splits the stored text on an underscore, so the two must agree on that format.
     */
    private void saveSortSetting() {
        String value = String.format("", this.sortController.sortColumn, Integer.valueOf(this.sortController.sortDirection));
        StockPreferences.getAccountStockStorage().putString(getSortKey(), value);
    }

    /**
     * Returns null when the stored value has no underscore, which tells initArguments to keep the
     * controller's default sort.
     */
    private String[] readSortSetting() {
        String value = StockPreferences.getAccountStockStorage().getString(getSortKey(), "");
        if (!value.contains("_")) {
            return null;
        }
        return value.split("_");
    }

    /**
     * Registers a fresh one-shot receiver, unless skipRegister is true or the fragment is
     * detached. Each call replaces the followReceiver reference with the new receiver.
     */
    private void registerFollowReceiver(StockQuote quote, boolean skipRegister) {
        if (getContext() != null && !skipRegister) {
            IntentFilter filter = new IntentFilter("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
            this.followReceiver = new FollowQuoteReceiver(quote);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.followReceiver, filter);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        this.stopped = false;
        fetchQuotes(this.portfolio);
        if (this.category == 1 && isOwnPortfolio()) {
            EventBus.getDefault().post(new PortfolioEvents.PortfolioShownEvent(this.portfolio.getName()));
        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        stopPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        this.stopped = true;
        stopPolling();
    }

    /**
     * The table and adapter must exist before the cache is loaded, because refreshTable does
     * nothing while either of them is null.
     */
    private void setupView() {
        initTable();
        loadCachedQuotes();
    }

    private void initTable() {
        // These lookups run on every setupView, so they point at the views of the current fragment
        // view.
        this.scrollableTable = (ScrollableTable) findViewById(R.id.scrollableTable);
        this.emptyContainer = findViewById(R.id.fl_empty_container);
        this.refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        // Load-more is off because the whole list arrives in one response. Trigger rate 1.0 and
        // header height 52 are the plain-header values that refreshAd restores when it has no ad
        // view.
        this.refreshLayout.setEnableLoadMore(false);
        this.refreshLayout.setHeaderTriggerRate(1.0f);
        setHeaderHeight(52.0f);
        this.refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> onRefresh(layout));
        // The adapter is created once and survives view recreation, so colors, tab type and column
        // titles are set up only once. It is still re-attached to each new table below.
        if (this.adapter == null) {
            this.adapter = new PortfolioAdapter(getActivity(), this.horizontalScreen, this.portfolio);
            this.adapter.setTabType(this.category);
            this.adapter.initColorResources();
            this.adapter.setColumnTitles(this.sortController.getColumns());
        }
        this.scrollableTable.setTableAdapter(this.adapter);
        // Logged-in users go to the search route with a slide-in transition and action 41 is
        // reported; anonymous users get the app's openPage and action 40. Both report the
        // portfolio name.
        this.scrollableTable.setFooterClickListener(new ScrollableTable.FooterClickListener() {
            @Override
            public void onFooterClick() {
                TrackEvent trackEvent;
                if (!AccountSession.getInstance().isAnonymous()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("extra_from_page", "");
                    DefaultUrlOpener.INSTANCE.open(PortfolioItemFragment.this.getContext(), "/u_search", bundle);
                    PortfolioItemFragment.this.getActivity().overridePendingTransition(R.anim.pop_in, R.anim.default_fade_out);
                    trackEvent = new TrackEvent(1200, 41);
                } else {
                    if (AppRouter.getAppInfo() != null) {
                        AppRouter.getAppInfo().openPage((Activity) PortfolioItemFragment.this.getActivity());
                    }
                    trackEvent = new TrackEvent(1200, 40);
                }
                trackEvent.addProperty("name", PortfolioItemFragment.this.portfolio.getName());
                EventFacade.report(trackEvent);
            }
        });
        // State 0 is RecyclerView.SCROLL_STATE_IDLE. The polled symbols are compared with the
        // visible rows only when scrolling settles, not on every scrolled pixel.
        this.scrollableTable.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == 0) {
                    PortfolioItemFragment.this.checkVisibleSymbolsChanged();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The adapter's row and header callbacks. Their behaviour is defined here: one opens a
        // page for a tapped row, one shows edit menus, and the rest change sorting or open the
        // landscape activity.
        this.adapter.setListener(new QuoteAlertListener() {
            @Override
            public void onAddStock(StockQuote currentStock, int typeIndex) {
                // Does nothing unless the row exists and typeIndex is within the adapter's current
                // list. The stock actually opened is the adapter's row at typeIndex, not
                // currentStock.
                if (currentStock != null && typeIndex >= 0 && typeIndex < PortfolioItemFragment.this.adapter.getQuotes().size()) {
                    StockQuote stockQuote = (StockQuote) PortfolioItemFragment.this.adapter.getQuotes().get(typeIndex);
                    if (stockQuote != null) {
                        // Routing by category and symbol: category 3 opens the cube route,
                        // category 2 funds (type 21 or a matching symbol) go to openUrl, symbols
                        // matching the next patterns go to showMessage, and everything else opens
                        // a chart or detail activity.
                        if (PortfolioItemFragment.this.category == 3) {
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_cube_symbol", stockQuote.getSymbol());
                            DefaultUrlOpener.INSTANCE.open(PortfolioItemFragment.this.getContext(), "/cube", bundle);
                        } else if (PortfolioItemFragment.this.category == 2 && stockQuote.getSymbol() != null && (stockQuote.getType() == 21 || stockQuote.getSymbol().matches(""))) {
                            if (AppRouter.getAppInfo() != null) {
                                AppRouter.getAppInfo().openUrl(PortfolioItemFragment.this.getActivity(), stockQuote.getSymbol());
                            }
                        } else if (stockQuote.getSymbol() != null && (stockQuote.getSymbol().matches("") || stockQuote.getSymbol().equalsIgnoreCase("") || stockQuote.getSymbol().equalsIgnoreCase(""))) {
                            if (AppRouter.getAppInfo() != null) {
                                AppRouter.getAppInfo().showMessage(PortfolioItemFragment.this.getActivity(), stockQuote.getSymbol());
                            }
                        } else {
                            Intent intent;
                            // Landscape passes the whole adapter list and the tapped index to the
                            // big chart. This cast requires getQuotes to return an ArrayList.
                            if (PortfolioItemFragment.this.horizontalScreen) {
                                ArrayList<StockQuote> stockQuotes = (ArrayList<StockQuote>) PortfolioItemFragment.this.adapter.getQuotes();
                                StockCache.getInstance().setQuotes(stockQuotes);
                                intent = new Intent(PortfolioItemFragment.this.getContext(), StockBigChartActivity.class);
                                intent.putExtra("extra.stock_index", typeIndex);
                                intent.putExtra("extra.from_horizontal", true);
                            } else {
                                // Portrait builds a swipeable list without the rows routed
                                // elsewhere above and finds the tapped symbol's position in it.
                                // For rows A, fund F, B with B tapped, effectiveStocks is [A, B]
                                // and index is 1. If the tapped symbol is filtered out, index
                                // stays 0.
                                ArrayList<Stock> effectiveStocks = new ArrayList<>();
                                int index = 0;
                                for (StockQuote changedStock : PortfolioItemFragment.this.adapter.getQuotes()) {
                                    boolean ignoreFund = changedStock.type == 21 || changedStock.getSymbol().matches("");
                                    boolean ignoreEn = changedStock.getSymbol().matches("") || changedStock.getSymbol().equalsIgnoreCase("") || changedStock.getSymbol().equalsIgnoreCase("");
                                    if (!ignoreFund && !ignoreEn) {
                                        effectiveStocks.add(new Stock(changedStock));
                                        if (changedStock.symbol.equals(currentStock.symbol)) {
                                            index = effectiveStocks.size() - 1;
                                        }
                                    }
                                }
                                StockCache.getInstance().setStocks(effectiveStocks, index);
                                intent = new Intent(PortfolioItemFragment.this.getContext(), StockDetailActivity.class);
                                intent.putExtra("extra_portfolio", PortfolioItemFragment.this.portfolio);
                            }
                            // The source code handed to the detail page depends on category,
                            // portfolio id and type, and whether the portfolio is the user's own.
                            intent.putExtra("extra_come_from_type", StockCodeMapper.getNewsCode(PortfolioItemFragment.this.category, PortfolioItemFragment.this.portfolio.getId(), PortfolioItemFragment.this.portfolio.getType(), PortfolioItemFragment.this.isOwnPortfolio()));
                            PortfolioItemFragment.this.startActivity(intent);
                        }
                    }
                    // Tracking follows navigation. Category 3 also reports a 1401 event; the event
                    // type for the second report depends on category (1400/7, 3500/8, otherwise
                    // 1200/2).
                    TrackEvent portfolioEvent = new TrackEvent(1401, 0);
                    TrackEvent trackEvent;
                    if (PortfolioItemFragment.this.category == 3) {
                        if (PortfolioItemFragment.this.portfolio.getId() == -24) {
                            portfolioEvent.addProperty("name", "");
                        } else {
                            portfolioEvent.addProperty("name", "");
                        }
                        portfolioEvent.addProperty("symbol", stockQuote.getSymbol());
                        EventFacade.report(portfolioEvent);
                        trackEvent = new TrackEvent(1400, 7);
                    } else if (PortfolioItemFragment.this.category == 2) {
                        trackEvent = new TrackEvent(3500, 8);
                    } else {
                        trackEvent = new TrackEvent(1200, 2);
                    }
                    trackEvent.addProperty("symbol", stockQuote.getSymbol());
                    trackEvent.addProperty("name", PortfolioItemFragment.this.portfolio == null ? "" : PortfolioItemFragment.this.portfolio.getName());
                    EventFacade.report(trackEvent);
                }
            }

            @Override
            public void onRemoveStock(StockQuote quote, int index) {
                // Editing is only offered for the user's own portfolio in portrait. Portfolios -4
                // and -24 show a toast instead. The history portfolio gets the follow/remark menu,
                // and the rest get the full shortcut menu.
                if (PortfolioItemFragment.this.isOwnPortfolio() && !PortfolioItemFragment.this.horizontalScreen) {
                    if (PortfolioItemFragment.this.portfolio.getId() == -4) {
                        ErrorNotifier.showToast("请去模拟盈亏中编辑");
                    } else if (PortfolioItemFragment.this.portfolio.getId() == -24) {
                        ErrorNotifier.showToast("此分组不支持编辑");
                    } else if (PortfolioItemFragment.this.isHistoryPortfolio()) {
                        PortfolioItemFragment.this.showHistoryMenu(quote, index);
                    } else {
                        PortfolioItemFragment.this.showShortcutMenu(quote, index);
                    }
                }
            }

            @Override
            public void onAddStockAlert(StockQuote stockQuote, int typeIndex, String sortColumn, int sortDirection) {
                // Reports the event, lets the controller handle the chosen column as a group
                // selection, and persists the resulting sort.
                EventFacade.report(new TrackEvent(1200, 5));
                PortfolioItemFragment.this.sortController.notifyGroupSelected(sortColumn);
                PortfolioItemFragment.this.saveSortSetting();
            }

            @Override
            public void onClearAll() {
                // Marks this page invisible before opening the landscape activity for result code
                // 1. That activity gets the same argument keys that newInstance uses, plus the
                // current sort column and direction.
                PortfolioItemFragment.this.dispatchInvisible();
                Intent intent = new Intent(PortfolioItemFragment.this.getContext(), HorizontalPortfolioItemNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("arg_category", PortfolioItemFragment.this.category);
                bundle.putLong("arg_user_id", PortfolioItemFragment.this.userId);
                bundle.putParcelable("arg_portfolio", PortfolioItemFragment.this.portfolio);
                bundle.putString("arg_order_by", PortfolioItemFragment.this.sortController.sortColumn);
                bundle.putInt("arg_order", PortfolioItemFragment.this.sortController.sortDirection);
                intent.putExtras(bundle);
                PortfolioItemFragment.this.startActivityForResult(intent, 1);
                TrackEvent trackEvent = new TrackEvent(1200, 27);
                trackEvent.addProperty("name", PortfolioItemFragment.this.portfolio == null ? "" : PortfolioItemFragment.this.portfolio.getName());
                EventFacade.report(trackEvent);
            }

            @Override
            public void onRefreshAll() {
                // Posted sticky so that subscribers registering later, including this fragment's
                // own showFieldChange, still receive the latest sort change for this category.
                EventBus.getDefault().postSticky(new StockSortController.SortChangeEvent(PortfolioItemFragment.this.category));
                EventFacade.report(new TrackEvent(1200, 35));
                PortfolioItemFragment.this.saveSortSetting();
            }

            @Override
            public void onRemoveItem(String s, int index) {
                // Flips or selects the sort for the tapped column and saves it, so the next
                // initArguments restores it.
                PortfolioItemFragment.this.sortController.toggleSort(s);
                PortfolioItemFragment.this.saveSortSetting();
            }
        });
    }

    /**
     * finishRefresh(500) closes the header after 500 ms whatever the network result, and the fetch
     * runs independently. The empty fragment is refreshed, and other pages are told the index may
     * have changed.
     */
    private void onRefresh(RefreshLayout layout) {
        this.refreshLayout.finishRefresh(500);
        fetchQuotes(this.portfolio);
        refreshEmptyFragment();
        EventBus.getDefault().post(new PortfolioFragment.IndexChangeEvent());
        TrackEvent trackEvent = new TrackEvent(1200, 10);
        trackEvent.addProperty("type", String.valueOf(this.category));
        trackEvent.addProperty("name", this.portfolio.getName());
        EventFacade.report(trackEvent);
    }

    /**
     * The menu array depends on whether the stock is followed. Item 0 toggles follow and item 1
     * opens the remark for the adapter row at typeIndex. isCancel is read right after
     * toggleFollow, which changes no flag at once, so it reflects the state before the tap: a
     * followed stock and item 0 give "2", item 1 gives "5", and anything else gives "6".
     */
    private void showHistoryMenu(StockQuote currentStock, int typeIndex) {
        int idx = R.array.custom_stock_recent_history_follow;
        if (currentStock.isFollow()) {
            idx = R.array.custom_stock_recent_history_unfollow;
        }
        new MaterialDialog.Builder(getContext()).items(idx).title(currentStock.getName()).itemsCallback((dialog, itemView, which, text) -> {
            if (which == 0) {
                toggleFollow(currentStock);
            } else if (which == 1) {
                StockQuote stockQuote = (StockQuote) this.adapter.getQuotes().get(typeIndex);
                openRemark(stockQuote);
            }
            boolean isCancel = currentStock.isFollow();
            String action;
            if (which == 0 && isCancel) {
                action = "2";
            } else if (which == 1) {
                action = "5";
            } else {
                action = "6";
            }
            trackOperation(currentStock, 1200, 23, action);
        }).show();
    }

    /**
     * A followed stock is unfollowed straight away. Otherwise the group selector opens, and
     * followStock runs when the selection is done or when the result callback reports false.
     */
    private void toggleFollow(final StockQuote currentStock) {
        if (currentStock.isFollow()) {
            unfollowStock(currentStock);
        } else {
            PortfolioGroups.showPortfolioSelectorWithCallback((AppBaseActivity) getActivity(), this.category, new String[]{}, false, true, new PortfolioGroups.GroupSelectionListener() {
                @Override
                public void onSelectionDone() {
                    PortfolioItemFragment.this.followStock(currentStock);
                }

                @Override
                public void onSelectionResult(Boolean result) {
                    if (!result) {
                        PortfolioItemFragment.this.followStock(currentStock);
                    }
                }
            });
        }
    }

    /**
     * Adds the symbol to this category's portfolio. In the history portfolio a success refetches
     * the list, replaces any notice with a toast and reports the follow. Any other response,
     * including a success elsewhere, only shows the server message when there is one. Errors are
     * only printed.
     */
    private void followStock(final StockQuote currentStock) {
        HostBoundListener<RequestResult2> listener = new HostBoundListener<RequestResult2>(this) {
            @Override
            public void onResponse(RequestResult2 requestResult2) {
                if (requestResult2.getSuccess() && PortfolioItemFragment.this.isHistoryPortfolio()) {
                    PortfolioItemFragment.this.fetchQuotes(PortfolioItemFragment.this.portfolio);
                    SNBNoticeManager.INSTANCE.dismiss(true);
                    SNBNoticeManager.INSTANCE.showToast(PortfolioItemFragment.this.getActivity(), 3, "");
                    StockEventReporter.reportStockEvent(currentStock.getSymbol(), currentStock.getType(), "0402");
                } else if (!TextUtils.isEmpty(requestResult2.getMessage())) {
                    SNBNoticeManager.INSTANCE.showToast(PortfolioItemFragment.this.getActivity(), 3, requestResult2.getMessage());
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                exception.printStackTrace();
            }
        };
        StockModuleManager.getInstance().getBasicApi().addStocksToPortfolio(currentStock.symbol, this.category, (ResponseListener) listener);
    }

    /**
     * Portfolio id -8 is the one whose rows stay listed after an unfollow and get the
     * follow/remark menu.
     */
    private boolean isHistoryPortfolio() {
        return this.portfolio != null && this.portfolio.getId() == -8;
    }

    /**
     * Category-3 portfolios, portfolio -16 and type-21 stocks get the array without the remark
     * entry. Items 0 to 4 map to move to top, unfollow, add to group, group detail and remark.
     * Tracking sends which + 1, so picking item 2 reports "3".
     */
    private void showShortcutMenu(final StockQuote currentStock, final int typeIndex) {
        int idx = R.array.custom_stock_shortcuts;
        if (this.portfolio.getCategory() == 3 || this.portfolio.getId() == -16 || currentStock.getType() == 21) {
            idx = R.array.custom_stock_shortcuts_no_remark;
        }
        new MaterialDialog.Builder(getContext()).items(idx).title(currentStock.getName()).itemsCallback((dialog, itemView, which, text) -> {
            if (which == 0) {
                moveQuoteToTop(currentStock);
            } else if (which == 1) {
                unfollowStock(currentStock);
            } else if (which == 2) {
                // The receiver is registered before the selector opens, so the followed-list
                // broadcast sent after the group change makes this page refetch.
                registerFollowReceiver(currentStock, false);
                PortfolioGroups.showPortfolioSelector((AppBaseActivity) getActivity(), this.category, new String[]{}, false);
            } else if (which == 3) {
                openGroupDetail();
            } else if (which == 4) {
                StockQuote stockQuote = (StockQuote) this.adapter.getQuotes().get(typeIndex);
                openRemark(stockQuote);
            }
            if (this.category == 1) {
                trackOperation(currentStock, 1200, 23, String.valueOf(which + 1));
            } else if (this.category == 3) {
                trackOperation(currentStock, 1200, 24, String.valueOf(which + 1));
            } else if (this.category == 2) {
                trackOperation(currentStock, 3500, 24, String.valueOf(which + 1));
            }
        }).show();
    }

    /**
     * Adds properties by category: category 3 sends symbol and operation, category 2 only the
     * operation, category 1 symbol, portfolio name and operation. Other categories report the bare
     * event.
     */
    private void trackOperation(StockQuote quote, int eventCategory, int action, String operation) {
        TrackEvent trackEvent = new TrackEvent(eventCategory, action);
        if (this.category == 3) {
            trackEvent.addProperty("symbol", quote.getSymbol());
            trackEvent.addProperty("operation", operation);
        } else if (this.category == 2) {
            trackEvent.addProperty("operation", operation);
        } else if (this.category == 1) {
            trackEvent.addProperty("symbol", quote.getSymbol());
            trackEvent.addProperty("name", this.portfolio.getName());
            trackEvent.addProperty("operation", operation);
        }
        EventFacade.report(trackEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void taskEvent(SwitchHolder holder) {
        if (holder.enabled) {
            startPolling();
            return;
        }
        this.stopped = true;
        stopPolling();
    }

    /**
     * Only touches an empty fragment that is added. The plain empty page is torn down through
     * destroy(), and any other lazy fragment is re-run through initView.
     */
    private void refreshEmptyFragment() {
        Fragment fragment = this.emptyFragment;
        if (fragment != null && fragment.isAdded()) {
            Fragment fragment2 = this.emptyFragment;
            if (fragment2 instanceof StockPortfolioItemEmptyFragment) {
                ((StockPortfolioItemEmptyFragment) fragment2).destroy();
            } else if (fragment2 instanceof BaseLazyFragment) {
                ((BaseLazyFragment) fragment2).initView();
            }
        }
    }

    /**
     * Rebuilds the columns, fits the adapter's widths to them and re-applies the current
     * selection, so the sort is valid for the new column set before the table redraws.
     */
    private void refreshSettings() {
        this.sortController.refreshColumns(false);
        PortfolioAdapter portfolioAdapter = this.adapter;
        if (portfolioAdapter != null) {
            portfolioAdapter.updateColumnWidths();
        }
        if (getArguments() != null) {
            StockSortController stockSortController = this.sortController;
            stockSortController.setSelection(stockSortController.sortColumn, this.sortController.sortDirection);
        }
        refreshTable();
    }

    /**
     * Joins the visible pollable symbols in screen order with commas and compares them exactly
     * with the polled string. If the polled string is "A,B,C" and the visible rows are "B,C,D",
     * they differ and restartPollingIfNeeded runs, which then decides whether a restart is really
     * needed. Without params polling is inactive, so it always tries to start.
     */
    private void checkVisibleSymbolsChanged() {
        boolean isChange;
        if (this.heartbeatController.getParams() != null) {
            QuoteRequestParams retentionPollParams = (QuoteRequestParams) this.heartbeatController.getParams();
            List<QuoteRequestParams.SymbolItem> items = getVisibleSymbolItems();
            StringBuilder symbols = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                symbols.append(items.get(i).symbol);
                if (i < items.size() - 1) {
                    symbols.append(",");
                }
            }
            isChange = !TextUtils.equals(retentionPollParams.symbols, symbols.toString());
        } else {
            isChange = true;
        }
        if (isChange) {
            restartPollingIfNeeded();
        }
    }

    /**
     * Cancels the follow on the server. The response is ignored once the fragment is detached. The
     * history portfolio keeps the row and clears its follow flag, while other portfolios drop the
     * row from the adapter list, then redraw and refetch.
     */
    private void unfollowStock(final StockQuote currentStock) {
        HostBoundListener<RequestResult2> listener = new HostBoundListener<RequestResult2>(this) {
            @Override
            public void onResponse(RequestResult2 requestResult2) {
                if (!PortfolioItemFragment.this.isAdded()) {
                    return;
                }
                if (PortfolioItemFragment.this.isHistoryPortfolio()) {
                    currentStock.setFollow(false);
                } else {
                    PortfolioItemFragment.this.adapter.getQuotes().remove(currentStock);
                }
                PortfolioItemFragment.this.scrollableTable.notifyDataChanged();
                PortfolioItemFragment.this.fetchQuotes(PortfolioItemFragment.this.portfolio);
                if (PortfolioItemFragment.this.isHistoryPortfolio()) {
                    SNBNoticeManager.INSTANCE.showToast(PortfolioItemFragment.this.getActivity(), 3, "");
                } else {
                    SNBNoticeManager.INSTANCE.showToast(PortfolioItemFragment.this.getActivity(), 3,
                            PortfolioItemFragment.this.getString(R.string.cancel_follow_success));
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // Errors are logged and shown only while the activity is alive, so no dialog or
                // toast targets a finishing screen.
                if (PortfolioItemFragment.this.getActivity() != null && !PortfolioItemFragment.this.getActivity().isFinishing()) {
                    LogManager.instance.error(exception, true);
                    ErrorNotifier.showError(exception);
                }
            }
        };
        StockModuleManager.getInstance().getBasicApi().cancelStocks(currentStock.getSymbol(), (ResponseListener) listener);
    }

    private void openRemark(StockQuote quote) {
        StockRemarkActivity.start(getContext(), quote.getRemark(), quote.toOldQuote());
    }

    /**
     * Does nothing without a portfolio. Otherwise it opens the manage page for this group and
     * reports an event whose type depends on category (1200/3, 3500/14, otherwise 1400/4).
     */
    public void openGroupDetail() {
        if (this.portfolio == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("extra_category", this.category);
        bundle.putParcelable("extra_portfolio", this.portfolio);
        bundle.putString("extra_group_name", this.portfolio.getName());
        startActivity(StockSingleFragmentActivity.createIntentWithPanMode(getActivity(), PortfolioManageFragment.class, bundle, true));
        EventFacade.report(this.category == 1 ? new TrackEvent(1200, 3)
                : this.category == 2 ? new TrackEvent(3500, 14) : new TrackEvent(1400, 4));
    }

    /**
     * Refused while a sort is active, because refreshTable would reorder the list again straight
     * away. The stock is moved to the front, positions are renumbered and the table is redrawn.
     * Then the adapter's order is sent to the server; a portfolio id goes with it only for types
     * -1 and 1.
     */
    private void moveQuoteToTop(StockQuote currentStock) {
        if (this.sortController.isSorted()) {
            ErrorNotifier.showToast(R.string.stock_top_not_support);
            return;
        }
        this.quotes.remove(currentStock);
        this.quotes.add(0, currentStock);
        updateFilterIndex(this.quotes);
        refreshTable();
        // getType returns an Integer that is unboxed below, so a portfolio with no type throws
        // here.
        Integer portfolioType = this.portfolio.getType();
        Integer portfolioId = (portfolioType.intValue() == -1 || portfolioType.intValue() == 1) ? Integer.valueOf(this.portfolio.getId()) : null;
        StockModuleManager.getInstance().getBasicApi().modifyPortfolioStockOrder(getSymbolList(), portfolioId, portfolioType, new HostBoundListener<ResultBean>(this) {
            @Override
            public void onResponse(ResultBean resultBean) {
                ErrorNotifier.showToast(R.string.stock_operation_success);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ErrorNotifier.showError(e);
            }
        });
    }

    /**
     * Reads the adapter's list, so the order sent to the server is the display order after the
     * latest refreshTable.
     */
    private List<String> getSymbolList() {
        List<String> symbols = new ArrayList<>(this.adapter.getQuotes().size());
        for (StockQuote quote : this.adapter.getQuotes()) {
            symbols.add(quote.getSymbol());
        }
        return symbols;
    }

    /**
     * Each call uses a new loader. Success goes to onQuotesLoaded. Failure logs, lets the app
     * handle the error, and shows the empty state only when nothing is listed yet, so a failed
     * refresh keeps the rows already shown.
     */
    private void fetchQuotes(Portfolio portfolio) {
        new PortfolioQuoteLoader().loadQuotes(this.userId, portfolio, this.category, new ResponseListener<ArrayList<StockQuote>>() {
            @Override
            public void onResponse(ArrayList<StockQuote> list) {
                PortfolioItemFragment.this.onQuotesLoaded(list);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                LogManager.instance.error(e, true);
                if (e != null && AppRouter.getAppInfo() != null) {
                    AppRouter.getAppInfo().onLoadError(PortfolioItemFragment.this.getActivity(), e);
                }
                if (PortfolioItemFragment.this.quotes != null && PortfolioItemFragment.this.quotes.size() <= 0) {
                    PortfolioItemFragment.this.updateEmptyState(PortfolioItemFragment.this.quotes);
                }
            }
        });
    }

    /**
     * Drops the result before setupView has found the views. Otherwise it updates the empty state,
     * stamps positions and delay flags, then replaces the list. An empty list still replaces
     * quotes, but it skips the footer and table refresh, and cacheQuotes ignores it, so the cache
     * keeps the last non-empty list.
     */
    private void onQuotesLoaded(List<StockQuote> list) {
        if (list == null || this.scrollableTable == null || this.emptyContainer == null) {
            return;
        }
        updateEmptyState(list);
        updateFilterIndex(list);
        markDelayedQuotes(list);
        this.quotes = list;
        if (this.category == 1) {
            EventBus.getDefault().post(new PortfolioListFragment.PortfolioListChangeEvent(this.quotes));
        }
        if (list.size() > 0) {
            // The add-stock or login footer appears only under an own, non-history category-1
            // portfolio. Which layout is used depends on whether the session is anonymous.
            if (this.category == 1 && isOwnPortfolio() && !isHistoryPortfolio()) {
                if (!AccountSession.getInstance().isAnonymous()) {
                    this.scrollableTable.setFooter(R.layout.stock_portfolio_add_stock);
                } else {
                    this.scrollableTable.setFooter(R.layout.stock_portfolio_login_and_merge);
                }
                this.scrollableTable.setFooterVisible(true);
            }
            refreshTable();
        }
        cacheQuotes();
    }

    /**
     * 0 and 8 are View.VISIBLE and View.GONE. Exactly one of the empty container and the table is
     * shown, and the empty child fragment follows the same choice.
     */
    private void updateEmptyState(List<StockQuote> list) {
        if (isAdded() && this.scrollableTable != null && this.emptyContainer != null) {
            if (list.size() <= 0) {
                this.emptyContainer.setVisibility(0);
                this.scrollableTable.setVisibility(8);
            } else {
                this.emptyContainer.setVisibility(8);
                this.scrollableTable.setVisibility(0);
            }
            showEmptyFragment(list.size() <= 0);
        }
    }

    /**
     * Records each quote's position in load order before refreshTable sorts the list in place. For
     * loaded rows C, A, B the indexes are 0, 1, 2 whatever the later sort.
     */
    private void updateFilterIndex(List<StockQuote> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).filterIndex = i;
        }
    }

    @Override
    public void onShownAgain() {
        super.onShownAgain();
        fetchRealtimeChanges();
    }

    /**
     * Skipped for privileged users, for an empty list and for any category other than 1. Otherwise
     * the current quotes are sent to the loader and the returned snapshots go to
     * updateRealtimeChanges.
     */
    public void fetchRealtimeChanges() {
        if (UserPrivilegeManager.getInstance().isPrivileged()) {
            return;
        }
        if (this.quotes.size() == 0) {
            return;
        }
        if (this.category != 1) {
            return;
        }
        new PortfolioQuoteLoader().fetchRealtimeQuotes(this.quotes, new ResponseListener<ArrayList<QuoteSnapshot>>() {
            private void handleRealtime(ArrayList<QuoteSnapshot> response) {
                PortfolioItemFragment.this.updateRealtimeChanges(response);
            }

            @Override
            public void onResponse(ArrayList<QuoteSnapshot> arrayList) {
                handleRealtime(arrayList);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                LogManager.instance.error("othersByHttp failed.", e);
            }
        });
    }

    /**
     * Only the user's own, non-empty portfolio is cached, and the sort is saved alongside it. Gson
     * serialisation runs on the io scheduler, and the result is written from the main thread under
     * getCacheKey.
     */
    public void cacheQuotes() {
        if (isOwnPortfolio() && this.quotes.size() != 0) {
            saveSortSetting();
            Observable.just(this.quotes).map(new Func1<List<StockQuote>, String>() {
                @Override
                public String call(List<StockQuote> list) {
                    return new Gson().toJson(list);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
                private void saveCache(String response) {
                    StockPreferences.getAccountStockStorage().putString(PortfolioItemFragment.this.getCacheKey(), response);
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(String jsonString) {
                    saveCache(jsonString);
                }
            });
        }
    }

    /**
     * Passes the prefix, category, portfolio id and the session's token time to String.format.
     * cacheQuotes and loadCachedQuotes both call this, so they always address the same entry.
     */
    private String getCacheKey() {
        Object[] objArr = new Object[4];
        objArr[0] = "key_portfolio_stock_quote";
        objArr[1] = Integer.valueOf(this.category);
        objArr[2] = Integer.valueOf(this.portfolio.getId());
        objArr[3] = Long.valueOf(AccountSession.getInstance().getTokenTime());
        return String.format(Locale.CHINA, "", objArr);
    }

    /**
     * The loader merges the snapshots into the current quotes and returns a change map for the
     * adapter. The table redraws only when it is visible and not scrolling; otherwise the map
     * waits in the adapter until the next refreshTable.
     */
    public void updateRealtimeChanges(List<QuoteSnapshot> response) {
        if (this.adapter != null) {
            Map<String, Double> changeData = new PortfolioQuoteLoader().updateQuotesFromRealtime(this.quotes, response);
            this.adapter.setChangeMap(changeData);
            if (!this.scrollableTable.isScrolling() && this.isVisibleToUser) {
                refreshTable();
            }
        }
    }

    /**
     * Returns the on-screen slice of quotes. With 30 quotes and rows 5 to 12 visible, it returns
     * subList(5, 13). If the last position is -1 (nothing laid out), the result is empty. If first
     * is not below last, as with one visible row, the whole list comes back. Without a layout
     * manager, last is clamped to size - 1 and first is 0, which also gives the whole list.
     */
    public List<StockQuote> getVisibleQuotes() {
        if (this.adapter == null || this.quotes.size() == 0) {
            return Collections.emptyList();
        }
        RecyclerView.LayoutManager layoutManager = this.scrollableTable.recyclerView.getLayoutManager();
        // A non-null layout manager must be a LinearLayoutManager, or this cast throws.
        int firstVisibleItem = layoutManager != null ? ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() : 0;
        int lastVisibleItem = this.quotes.size();
        if (layoutManager != null) {
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (firstVisibleItem < 0) {
            firstVisibleItem = 0;
        }
        if (lastVisibleItem >= this.quotes.size() - 1) {
            lastVisibleItem = this.quotes.size() - 1;
        }
        if (lastVisibleItem == -1) {
            return Collections.emptyList();
        }
        if (firstVisibleItem >= lastVisibleItem) {
            return this.quotes;
        }
        try {
            return this.quotes.subList(firstVisibleItem, lastVisibleItem + 1);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return this.quotes;
        }
    }

    /**
     * Only the user's own portfolio reads the cache. A parse failure is caught and a null result
     * is skipped, so the screen stays as it is until the network load arrives.
     */
    private void loadCachedQuotes() {
        if (!isOwnPortfolio()) {
            return;
        }
        try {
            List<StockQuote> list = new Gson().fromJson(StockPreferences.getAccountStockStorage().getString(getCacheKey(), ""),
                    new TypeToken<List<StockQuote>>() {}.getType());
            if (list != null) {
                markDelayedQuotes(list);
                this.quotes.clear();
                this.quotes.addAll(list);
                refreshTable();
            }
        } catch (Exception e) {
            // an unreadable cache is ignored
        }
    }

    /**
     * For users without privilege, delayable non-index quotes are counted in list order, and the
     * 21st onward are flagged delayed: with 25 such quotes, the last 5 are flagged. Index types
     * skip every check. Overseas types can be flagged as well, depending on login and anonymous
     * state. The method only sets the flag and never clears it.
     */
    private void markDelayedQuotes(List<StockQuote> list) {
        int count = 0;
        for (StockQuote stock : list) {
            if (StockUtils.isDelayable(stock.getType()) && !UserPrivilegeManager.getInstance().isPrivileged()) {
                if (StockUtils.isIndexType(stock.getType())) {
                    continue;
                }
                // only the first 20 such quotes are real time
                if (count >= 20) {
                    stock.setDelay(true);
                }
                count++;
            }
            if (StockUtils.isOverseasType(stock.getType()) && !UserPrivilegeManager.getInstance().isLoggedIn() | AccountSession.getInstance().isAnonymous()) {
                stock.setDelay(true);
            }
        }
    }

    /**
     * True for the default user id -1 and any other non-positive id, meaning the list belongs to
     * the current user and not to another user's profile.
     */
    private boolean isOwnPortfolio() {
        return this.userId <= 0L;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updateStockColor(EmptyMarker emptyMarker) {
        PortfolioAdapter portfolioAdapter = this.adapter;
        if (portfolioAdapter != null) {
            portfolioAdapter.initColorResources();
            refreshTable();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateStockSetting(EmptyPlaceholder gestureModeEvent) {
        refreshSettings();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateStockFollowLists(CounterHolder event) {
        if (event.value == this.category) {
            Portfolio current = this.portfolio;
            if (current != null) {
                fetchQuotes(current);
            }
        }
    }

    /**
     * Keeps the visible quotes that can be polled: non-delayable types, index types, and types the
     * user has HK permission for. Other delayable quotes are left out of the heartbeat request.
     */
    private List<QuoteRequestParams.SymbolItem> getVisibleSymbolItems() {
        List<QuoteRequestParams.SymbolItem> symbolItems = new ArrayList<>();
        List<StockQuote> visibleQuotes = getVisibleQuotes();
        if (visibleQuotes != null) {
            for (int i = 0; i < visibleQuotes.size(); i++) {
                StockQuote stockQuote = visibleQuotes.get(i);
                if (stockQuote != null && (!StockUtils.isDelayable(stockQuote.getType()) || StockUtils.isIndexType(stockQuote.getType())
                        || UserPrivilegeManager.getInstance().isHkPermitted(stockQuote.getType()))) {
                    symbolItems.add(new QuoteRequestParams.SymbolItem(stockQuote.getSymbol(), stockQuote.getType()));
                }
            }
        }
        return symbolItems;
    }

    /**
     * Polling needs an attached fragment, category 1 and a page visible to the user.
     */
    public boolean canPoll() {
        return isAdded() && this.category == 1 && this.isVisibleToUser;
    }

    /**
     * Does nothing when polling is not allowed or no visible symbol qualifies, and
     * heartbeatController.getParams() then stays null.
     */
    public void startPolling() {
        if (canPoll()) {
            List<QuoteRequestParams.SymbolItem> symbolItems = getVisibleSymbolItems();
            if (symbolItems.size() != 0) {
                QuoteRequestParams params = new QuoteRequestParams(symbolItems, 3);
                if (this.category == 1) {
                    this.heartbeatController.setParams(params);
                    this.heartbeatController.start();
                }
            }
        }
    }

    /**
     * Clearing the params marks polling as inactive, so checkVisibleSymbolsChanged and
     * restartPollingIfNeeded treat the next check as a change.
     */
    public void stopPolling() {
        this.heartbeatController.stop();
        this.heartbeatController.setParams(null);
    }

    /**
     * With active params, it restarts only when some visible symbol is missing from the polled
     * string. Polled "A,B,C" and visible "A,B" cause no restart; visible "C,D" does. Without
     * params it always stops and tries to start, and startPolling may still do nothing.
     */
    private void restartPollingIfNeeded() {
        if (this.heartbeatController.getParams() != null) {
            QuoteRequestParams params = (QuoteRequestParams) this.heartbeatController.getParams();
            List<QuoteRequestParams.SymbolItem> symbolItems = getVisibleSymbolItems();
            boolean changed = false;
            for (QuoteRequestParams.SymbolItem item : symbolItems) {
                if (!params.symbols.contains(item.symbol)) {
                    changed = true;
                    break;
                }
            }
            if (!changed) {
                return;
            }
        }
        stopPolling();
        startPolling();
    }

    /**
     * Builds one transaction per call. commitAllowingStateLoss lets this run from network
     * callbacks that arrive after the host has saved its state.
     */
    private void showEmptyFragment(boolean emptyState) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        this.emptyFragment = getChildFragmentManager().findFragmentByTag("tag_empty_fragment");
        if (emptyState) {
            if (this.emptyFragment == null) {
                this.emptyFragment = createEmptyFragment();
            }
            if (!this.emptyFragment.isAdded()) {
                transaction.add(R.id.fl_empty_container, this.emptyFragment, "tag_empty_fragment");
            }
            transaction.show(this.emptyFragment);
            transaction.attach(this.emptyFragment);
            transaction.commitAllowingStateLoss();
        } else {
            Fragment fragment = this.emptyFragment;
            if (fragment != null) {
                transaction.hide(fragment);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Portfolio -1 owned by the user gets the recommendation page. Every other portfolio gets the
     * plain empty page built from category, user and portfolio.
     */
    private Fragment createEmptyFragment() {
        if (this.portfolio.getId() == -1 && isOwnPortfolio()) {
            return StockPortfolioItemEmptyRecommendFragment.Companion.newInstance();
        }
        return StockPortfolioItemEmptyFragment.newInstance(this.category, this.userId, this.portfolio);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void showFieldChange(StockSortController.SortChangeEvent event) {
        if (this.category == event.code) {
            if (event.kind == 1 && this.category == 1) {
                this.sortController.renameColumn(event.text);
                refreshTable();
            } else if (event.kind == 2) {
                if (!this.horizontalScreen && !StockSettingStore.isGestureMode() && !this.sortController.containsColumn(event.text)) {
                    this.sortController.renameColumn(event.text);
                }
                this.sortController.setSelection(event.key, event.count);
                refreshTable();
            } else if (event.kind == 0) {
                this.sortController.reset();
                refreshTable();
            } else if (event.kind == 3) {
                refreshTable();
            }
        }
    }

    /**
     * Sorts quotes in place, hands the list, columns and sort to the adapter, and redraws. The
     * polling check is posted so that it runs after layout, when the visible positions match the
     * new data.
     */
    public void refreshTable() {
        if (this.adapter != null && this.scrollableTable != null) {
            this.sortController.sortQuotes(this.quotes, this.sortController.sortColumn, this.sortController.sortDirection, this.adapter.isMarketCapColumnShown());
            this.adapter.updateData(this.quotes, this.sortController.getColumns(), this.sortController.sortColumn, this.sortController.sortDirection);
            this.scrollableTable.notifyDataChanged();
            this.scrollableTable.post(() -> restartPollingIfNeeded());
        }
    }

    /**
     * Builds the preference key from a prefix and the category, so each category keeps its own
     * saved sort.
     */
    private String getSortKey() {
        return String.format("", "portfolio_sort", Integer.valueOf(this.category));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        if (this.stopped) {
            return;
        }
        this.pendingSnapshots.add(event.quote);
        flushSnapshots();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onAppStop(LifecycleOwner source) {
        stopPolling();
    }

    // updates are applied at most every 100 ms and not while the table scrolls
    private void flushSnapshots() {
        if (System.currentTimeMillis() - this.lastFlushTime >= 100L) {
            ScrollableTable table = this.scrollableTable;
            if (table != null && !table.isScrolling()) {
                // A copy is passed, so clearing the queue right after cannot empty the list handed
                // to the loader.
                updateRealtimeChanges(new ArrayList<>(this.pendingSnapshots));
                this.pendingSnapshots.clear();
                this.lastFlushTime = System.currentTimeMillis();
            }
        }
    }

    public void refreshAd(String adType) {
        // Only the "portfolio" type is handled, and only once the refresh layout exists. adType
        // must not be null. The header must be the custom refresh header type, or the cast throws.
        if (this.refreshLayout != null && adType.equals("portfolio")) {
            if (MethodProviderLocator.getMethodProvider() == null) {
                return;
            }
            String requestId = MethodProviderLocator.getMethodProvider().getLabel(adType);
            View view = MethodProviderLocator.getMethodProvider().createView(adType, requestId, getActivity());
            SnowballRefreshHeader refreshHeader = (SnowballRefreshHeader) this.refreshLayout.getRefreshHeader();
            if (view != null) {
                refreshHeader.setAdView(view);
                float height = refreshHeader.measureHeight(view);
                setHeaderHeight(height);
                // Scales the trigger point so a pull still fires at the header's default minimum
                // height. A minimum of 52 and a measured height of 104 give a rate of 0.5.
                this.refreshLayout.setHeaderTriggerRate(refreshHeader.getDefaultMinHeight() / height);
                this.refreshLayout.setHeaderMaxDragRate(1.0f);
                refreshHeader.setAdListener(() -> onAdClick(adType));
            } else {
                // Without an ad view, the plain header values from initTable come back, and the
                // drag limit returns to 3.0.
                refreshHeader.removeAdView();
                setHeaderHeight(52.0f);
                this.refreshLayout.setHeaderTriggerRate(1.0f);
                this.refreshLayout.setHeaderMaxDragRate(3.0f);
            }
        }
    }

    /**
     * Clicking the ad asks the app, when one is registered, to remove the tag for that ad type.
     */
    private static void onAdClick(String type) {
        if (AppRouter.getAppInfo() != null) {
            AppRouter.getAppInfo().removeTag(type);
        }
    }

    /**
     * Shared by initTable and refreshAd, so the plain height and the ad height both go through the
     * same call.
     */
    private void setHeaderHeight(float height) {
        this.refreshLayout.setHeaderHeight(height);
    }
}
