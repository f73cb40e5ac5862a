/*
 * Lets the user browse the items of one portfolio category (stocks, funds or cubes), search for
 * more, and follow a chosen item into the portfolio passed in the launching intent. onCreate
 * collects the already-followed symbols from StockCache, builds the search box and adapter, then
 * loads the category's items. Once those arrive, a non-empty stock list starts live percent
 * updates through a bound service, an EventBus subscription and a HeartbeatController. Typing
 * replaces the list with server search results, and clearing the text restores the loaded items.
 * Each successful follow is recorded in addedItems, which finish() hands to StockCache.
 */
package com.sollenex.android.stockmodule.portfolio;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rensara.framework.log.debug.LogManager;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.android.stockmodule.model.manageportfolio.Cube;
import com.sollenex.android.stockmodule.portfolio.adapter.AddPortfolioItemListAdapter;
import com.sollenex.android.stockmodule.portfolio.fragment.PortfolioQuoteLoader2;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.PayloadBinder;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.stock.cache.StockCache;
import com.sollenex.temp.stock.HeartbeatController;
import com.sollenex.temp.stock.MessageChannel;
import com.sollenex.temp.stock.PortfolioStock;
import com.sollenex.temp.stock.QuoteRequestParams;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.TradeDetailLoader;
import com.sollenex.util.StockUtils;
import com.sollenex.privilege.model.UserPrivilegeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The adapter calls back into onStockSelected or onCubeSelected when a row is picked, because
 * initViews registers this activity as its listener.
 */
public class AddPortfolioItemActivity extends StockModuleBaseActivity implements AddPortfolioItemListAdapter.OnItemSelectListener {

    private EditText searchInput;
    private ListView listView;

    /**
     * The category's own items, loaded once from the server; the adapter is pointed back at these
     * whenever the search text becomes blank, and only these receive quote updates.
     */
    private List<Stock> stocks = new ArrayList<>();
    private List<Cube> cubes = new ArrayList<>();
    /**
     * Snapshot of the cached portfolio stocks taken in onCreate; it may be null or empty, which
     * loadFollowedSymbols treats as nothing followed.
     */
    private List<PortfolioStock> portfolioStocks;
    private AddPortfolioItemListAdapter adapter;

    /**
     * Symbols treated as already followed: each loaded or searched item gets its following flag
     * from a contains check on this list, and successful follows append to it so later searches
     * show them as followed too.
     */
    private ArrayList<String> followedSymbols;
    /**
     * Read from the extra_category extra, -1 when absent: 1 and 2 produce stock rows and any other
     * value produces cube rows, while search uses 1 for stocks, 2 for funds and everything else
     * for cubes.
     */
    private int category;
    private Portfolio portfolio;

    /**
     * Items followed during this visit, newest first because each is inserted at index 0; finish()
     * passes them to StockCache.
     */
    private ArrayList<PortfolioStock> addedItems = new ArrayList<>();

    /**
     * Set only when the bound service hands back a MessageChannel payload, and cleared on
     * disconnect; toggleQuoteUpdates binds again only while it is null.
     */
    private MessageChannel quoteService;
    /**
     * Becomes true once bindService succeeds and stays true because the result is OR-ed in, so
     * onDestroy knows a bind happened and must be undone.
     */
    private boolean serviceBound;
    private HeartbeatController quoteManager = new HeartbeatController(new TradeDetailLoader(2 * 1000));

    private String[] markets = {"PINK", "TSX", "OTCMKT", "LON", "OTCMKTS", "OTC", "NASDAQ", "DEPRE", "PreIPO", "JH", "IDX", "TBA", "INDEXASX", "INDEXNASDAQ", "INDEXCBOE", "CVE", "TSE", "TSE", "INDEXEURO", "OTCBB", "PK", "NYSEAMEX", "NYSE", "INDEXSP", "US", "NYSEARCA", "AMEX", "MUTF", "PREIPO", "INDEXDJX", "INDEXNYSEGIS" };

    /**
     * Stops updates when pause is true; otherwise binds the quote service if needed, subscribes to
     * QuoteUpdateEvent and starts the subscription. It is called only from populateLists, with
     * pause true when the loaded list holds no stocks.
     */
    private void toggleQuoteUpdates(boolean pause) {
        if (pause) {
            stopQuoteUpdates();
        } else {
            // Binding is skipped when AppRouter provides no launch intent; the one-off fetch in
            // pushQuoteSubscription still runs.
            if (quoteService == null && AppRouter.getLaunchIntent() != null) {
                serviceBound |= bindService(AppRouter.getLaunchIntent(), serviceConnection, BIND_AUTO_CREATE);
            }
            EventBus.getDefault().register(this);
            pushQuoteSubscription();
        }
    }

    /**
     * Fetches current percents once through onRefreshRequested so the list is filled before any
     * streamed update, then hands the HeartbeatController one SymbolItem per loaded stock and
     * starts it. Hong Kong stocks are left out unless the user holds the HK privilege; with one HK
     * stock, two others and no privilege, only two items are sent.
     */
    private void pushQuoteSubscription() {
        onRefreshRequested();
        List<QuoteRequestParams.SymbolItem> symbolItems = new ArrayList<>();
        for (int i = 0; i < stocks.size(); i++) {
            Stock stock = stocks.get(i);
            if (StockUtils.isHkType(stock.getType())) {
                // 港股
                if (UserPrivilegeManager.getInstance().hasHkPrivilege()) {
                    symbolItems.add(new QuoteRequestParams.SymbolItem(stock.getSymbol(), stock.getType()));
                }
            } else {
                symbolItems.add(new QuoteRequestParams.SymbolItem(stock.getSymbol(), stock.getType()));
            }
        }
        QuoteRequestParams params = new QuoteRequestParams(symbolItems, 3);
        quoteManager.setParams(params);
        quoteManager.start();
    }

    /**
     * Wraps each loaded stock in a StockQuote, asks PortfolioQuoteLoader2 for realtime quotes and
     * applies every returned snapshot through updateStockQuote. Errors are ignored, so percents
     * stay as they were. Unlike the event path, this applies even while search results are shown.
     */
    public void onRefreshRequested() {
        LogManager.INSTANCE.debug("refreshStockPricesAll()");
        List<StockQuote> stockQuotes = new ArrayList<>();
        for (Stock stock: stocks) {
            stockQuotes.add(new StockQuote(stock));
        }
        PortfolioQuoteLoader2 quoteLoader2 = new PortfolioQuoteLoader2();
        quoteLoader2.fetchRealtimeQuotes(stockQuotes, new ResponseListener() {
            @Override
            public void onErrorResponse(SNBFClientException error) {

            }

            @Override
            public void onResponse(Object data) {
                handleQuotes((ArrayList<QuoteSnapshot>)data);
            }

            public void handleQuotes(ArrayList<QuoteSnapshot> quotes) {
                for (QuoteSnapshot quote: quotes) {
                    updateStockQuote(quote);
                }
            }
        });
    }

    /**
     * Clearing the params after stopping means a later start must be preceded by setParams, as
     * pushQuoteSubscription does.
     */
    private void stopQuoteUpdates() {
        if (quoteManager != null) {
            quoteManager.stop();
            quoteManager.setParams(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopQuoteUpdates();
        // serviceBound guards unbindService so it is called only when a bind succeeded.
        if (serviceBound) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Streamed updates are dropped while the search box holds non-blank text, so the loaded list
     * keeps the last percent applied before searching until a later event changes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        if (searchInput.getText().toString().trim().length() > 0) {
            return;
        }
        updateStockQuote(event.quote);
    }

    /**
     * Applies a snapshot to every loaded stock with the same symbol whose percent differs,
     * refreshing the adapter for each change; a snapshot missing its symbol or percent is ignored.
     * For example, a quote of 1.25 for a symbol shown at 0.8 sets 1.25 and redraws, while a second
     * 1.25 for it does nothing.
     */
    private void updateStockQuote(QuoteSnapshot quote) {
        if (quote == null || quote.percent == null || quote.symbol == null) {
            return;
        }

        for (int i = 0; i < stocks.size(); i++) {
            Stock stock = stocks.get(i);
            if (quote.symbol.equals(stock.getSymbol())
                    && quote.percent.floatValue() != stock.getPercent()) {
                LogManager.INSTANCE.debug("DebugSubscribe| " +quote.symbol + " - " + quote.percent);
                stock.setPercent(quote.percent.floatValue());
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The extra_portfolio extra must be present because its name builds the title and every follow
     * request. followedSymbols is filled before loading so populateLists and the search handlers
     * can mark items, and initViews creates the adapter that the load response fills.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_portfolio_item);
        this.portfolio = getIntent().getParcelableExtra("extra_portfolio");

        this.portfolioStocks = StockCache.getInstance().getPortfolioStocks();

        category = getIntent().getIntExtra("extra_category", -1);

        setTitle(String.format(Locale.CHINA, "添加到%s", portfolio.getName()));

        loadFollowedSymbols();

        initViews();
        loadPortfolioItems();
    }

    /**
     * Copies the symbol of every cached portfolio stock; a null or empty cache gives an empty list
     * rather than null, so later contains checks need no null test.
     */
    private void loadFollowedSymbols() {
        followedSymbols = new ArrayList<>();
        if (portfolioStocks != null && portfolioStocks.size() > 0) {
            for (PortfolioStock stock: portfolioStocks) {
                followedSymbols.add(stock.getSymbol());
            }
        }
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.search_input_text);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Because && binds tighter than ||, this is true for IME DONE or SEND, or for a
                // non-null key event that is an Enter key-down. Re-setting non-blank text fires
                // the TextWatcher again, which reruns the search, and the selection puts the
                // cursor at the end.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    CharSequence text = textView.getText();
                    if (!TextUtils.isEmpty(text.toString().trim())) {
                        searchInput.setText(text);
                        searchInput.setSelection(text.length());
                    }
                    searchInput.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });
        searchInput.requestFocus();

        // set custom hints here
        if (category == 3) {
            searchInput.setHint("输入组合");
        } else if (category == 2) {
            searchInput.setHint("输入基金");
        }

        updateSearchIcon();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSearchIcon();
                String q = s.toString().trim();

                adapter.setShowPercent(q.length() <= 0); // 有输入，即搜索时，不显示涨跌幅
                if (q.length() > 0) {
                    searchStocks(q);
                } else {
                    adapter.setStocks(stocks);
                    adapter.setCubes(cubes);
                    adapter.notifyDataSetChanged();
                }
            }
        });


        listView = (ListView) findViewById(R.id.add_portfolio_listview);
        adapter = new AddPortfolioItemListAdapter(this);
        // The list type given to the adapter is the same category value that chooses stocks or
        // cubes in this activity.
        adapter.setListType(category);
        adapter.setListener(this);

        listView.setAdapter(adapter);
    }

    /**
     * Chooses the night icon when exactly one of "has text" and "night mode" holds: day mode with
     * text or night mode without text shows search_icon_search_night, and the other two cases show
     * search_icon.
     */
    private void updateSearchIcon() {
        if ((searchInput.getText().length() > 0) ^ (ThemeManager.getInstance().isNightModeLegacy(this))) {
            searchInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_icon_search_night, 0, 0, 0);
        } else {
            searchInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_icon, 0, 0, 0);
        }
    }


    /**
     * Category 1 searches stocks, 2 searches funds (page 1) and anything else searches cubes, with
     * at most 20 results. Each response to the current text replaces what the adapter shows.
     */
    private void searchStocks(String q) {
        if (category == 1) {
            StockModuleManager.getInstance().getBasicApi().searchStocks(q, 20, 1, null, AccountSession.getInstance().getTokenTime(), new HostBoundListener(this) {
                @Override
                public void onResponse(Object data) {
                    handleStocks((ArrayList<Stock>) data);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ErrorNotifier.showError(error);
                }

                // The parameter named stocks shadows the field, so search results go only to the
                // adapter and leave the loaded list intact.
                public void handleStocks(ArrayList<Stock> stocks) {
                    // A reply is dropped when the box no longer holds the query it was made for;
                    // typing "ab" then "abc" discards a late reply for "ab".
                    if (!q.equals(searchInput.getText().toString().trim())) {
                        return;
                    }
                    for (Stock stock : stocks){
                        stock.setFollowing(followedSymbols.contains(stock.getSymbol()));
                    }
                    adapter.setStocks(stocks);
                    adapter.notifyDataSetChanged();
                }
            });
        } else if (category == 2) {
            // 搜索基金
            StockModuleManager.getInstance().getBasicApi().searchStocksByIndustryTypes(q, 1, 20, AccountSession.getInstance().getTokenTime(), new HostBoundListener(this) {
                @Override
                public void onResponse(Object data) {
                    handleStocks((ArrayList<Stock>) data);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ErrorNotifier.showError(error);
                }

                public void handleStocks(ArrayList<Stock> stocks) {
                    if (!q.equals(searchInput.getText().toString().trim())) {
                        return;
                    }
                    for (Stock stock : stocks) {
                        stock.setFollowing(followedSymbols.contains(stock.getSymbol()));
                    }
                    adapter.setStocks(stocks);
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // 搜索组合
            StockModuleManager.getInstance().getStockApi().searchCubes(q, 20, new HostBoundListener(this) {
                @Override
                public void onResponse(Object data) {
                    handleCubes((ArrayList<Cube>) data);
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    ErrorNotifier.showError(error);
                }

                public void handleCubes(ArrayList<Cube> data) {
                    if (!q.equals(searchInput.getText().toString().trim())) {
                        return;
                    }
                    // Cube results are marked from the same followed list, which also receives
                    // cube symbols in onCubeSelected.
                    for (Cube cube : data) {
                        cube.setFollowing(followedSymbols.contains(cube.getSymbol()));
                    }
                    adapter.setCubes(data);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Chooses the portfolio id by category, -110 for 2, -120 for 3 and -1 otherwise, then requests
     * that list with the category and the arguments 1 and 10000. The value passed as the user id
     * is AccountSession's getTokenTime().
     */
    private void loadPortfolioItems() {
        long userId = AccountSession.getInstance().getTokenTime();

        int pid = -1;
        if (category == 2) {
            pid = -110;
        } else if (category == 3) {
            pid = -120;
        }

        StockModuleManager.getInstance().getBasicApi().getPortfolioStocks(userId, pid, category, 1, 10000, new HostBoundListener(this) {
            @Override
            public void onResponse(Object data) {
                handleItems((List<PortfolioStock>) data);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ErrorNotifier.showError(error);
            }

            public void handleItems(List<PortfolioStock> result) {
                // populateLists appends to the existing lists rather than replacing them before
                // the adapter is pointed at them.
                populateLists(result);
                adapter.setStocks(stocks);
                adapter.setCubes(cubes);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Turns each item with a non-null name into a Stock for categories 1 and 2 or a Cube
     * otherwise, then starts quote updates only if at least one stock was built; a cube list
     * always passes pause as true.
     */
    private void populateLists(List<PortfolioStock> items) {
        for (PortfolioStock item: items) {
            if (item.getStockName() != null) {
                if (category == 1 || category == 2) {
                    // 股票、基金
                    Stock stock = new Stock();
                    stock.setSymbol(item.getSymbol());
                    stock.setName(item.getStockName());
                    stock.setType(item.getType());
                    stock.setFollowing(followedSymbols.contains(item.getSymbol()));
                    stocks.add(stock);
                } else {
                    // 组合
                    Cube cube = new Cube();
                    cube.setSymbol(item.getSymbol());
                    cube.setName(item.getStockName());
                    cube.setMarket(item.getExchange());
                    cube.setFollowing(followedSymbols.contains(item.getSymbol()));
                    cubes.add(cube);
                }
            }
        }
        toggleQuoteUpdates(stocks.isEmpty());
    }

    /**
     * Maps a type to an exchange label: any HK type gives HK, any US type gives NASDAQ, everything
     * else SH. Callers pass the stock's type here.
     */
    private String marketOf(int category) {
        return StockUtils.isHkType(category) ? "HK" : StockUtils.isUsType(category) ? "NASDAQ":"SH";
    }

    /**
     * Sends a follow request for the one symbol into the portfolio named in the intent. Only a
     * success flag marks the row, remembers the symbol, shows a toast and queues a PortfolioStock
     * whose exchange comes from marketOf; a false flag shows the server message, and a transport
     * error shows the error.
     */
    @Override
    public void onStockSelected(final Stock stock) {
        // 跟踪股票
        StockModuleManager.getInstance().getBasicApi().addStocksWithNames(new String[]{stock.getSymbol()},
                new String[]{portfolio.getName()}, category, new HostBoundListener(this) {
                    @Override
                    public void onResponse(Object data) {
                        handleFollowResult((RequestResult2) data);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ErrorNotifier.showError(error);
                    }

                    public void handleFollowResult(RequestResult2 result) {
                        if (result.getSuccess()) {
                            stock.setFollowing(true);
                            followedSymbols.add(stock.getSymbol());
                            adapter.notifyDataSetChanged();

                            SNBNoticeManager.INSTANCE.showToast(AddPortfolioItemActivity.this, 3, getString(R.string.ok_follow_success));
                            PortfolioStock item = new PortfolioStock();

                            item.setSymbol(stock.getSymbol());
                            item.setStockName(stock.getName());
                            item.setExchange(marketOf(Integer.valueOf(stock.getType())));
                            item.setType(stock.getType());
                            addedItems.add(0, item);
                        } else {
                            ErrorNotifier.showError(result.getMessage());
                        }
                    }
                });
    }

    /**
     * Mirrors onStockSelected for cubes, except that the queued item's exchange is ZH followed by
     * the upper-cased cube market, so a market of sh gives ZHSH, and no type is set on it.
     */
    @Override
    public void onCubeSelected(final Cube cube) {
        // 跟踪组合
        StockModuleManager.getInstance().getBasicApi().addStocksWithNames(new String[]{cube.getSymbol()},
                new String[]{portfolio.getName()}, category, new HostBoundListener(this) {
                    @Override
                    public void onResponse(Object data) {
                        handleFollowResult((RequestResult2) data);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        ErrorNotifier.showError(error);
                    }

                    public void handleFollowResult(RequestResult2 result) {
                        if (result.getSuccess()) {
                            cube.setFollowing(true);
                            followedSymbols.add(cube.getSymbol());
                            adapter.notifyDataSetChanged();

                            SNBNoticeManager.INSTANCE.showToast(AddPortfolioItemActivity.this, 3, getString(R.string.ok_follow_success));
                            PortfolioStock item = new PortfolioStock();
                            item.setSymbol(cube.getSymbol());
                            item.setStockName(cube.getName());
                            item.setExchange("ZH" +cube.getMarket().toUpperCase());
                            addedItems.add(0, item);
                        } else {
                            ErrorNotifier.showError(result.getMessage());
                        }
                    }
                });
    }

    /**
     * Every exit through finish publishes this visit's follows to StockCache and reports RESULT_OK
     * with an empty intent, even when nothing was followed.
     */
    @Override
    public void finish() {
        StockCache.getInstance().addPortfolioStocks(addedItems);
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        super.finish();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a PayloadBinder whose payload is a MessageChannel is used; the channel is
            // closed and then bound to the HeartbeatController.
            if (service instanceof PayloadBinder) {
                Object payload = ((PayloadBinder) service).getPayload();
                if (payload instanceof MessageChannel) {
                    quoteService = (MessageChannel) payload;
                    quoteService.close();
                    quoteManager.bindConnection(quoteService);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference lets a later toggleQuoteUpdates call bind again.
            quoteService = null;
        }
    };
}
