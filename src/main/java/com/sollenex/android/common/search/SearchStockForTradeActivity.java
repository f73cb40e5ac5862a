/*
 * Lets the user pick a stock for a trade order and hands it back to the caller as the activity
 * result. onCreate reads the launch extras (input colour, market, stock type, order type, optional
 * event) and then initViews builds the result list, the purchase grid, the history and the input
 * listeners. Each non-empty keyword cancels the request still in searchCall and starts a new one,
 * whose response showResults puts into searchResults or the grid. An empty keyword shows the grid
 * for PURCHASE_REDEMPTION orders and the stored history otherwise. Choosing a stock by tap or by
 * key code -4 goes through openStock, which saves it to the history kept in preferences and
 * finishes the screen.
 */
package com.sollenex.android.common.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.http.ApiClient;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.common.adapter.PurchaseGridAdapter;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.common.widget.TradeKeyboard;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.js.H5Event;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.StockUtils;
import com.rensara.framework.router.DefaultUrlOpener;

import java.util.ArrayList;
import java.util.List;

public class SearchStockForTradeActivity extends AppBaseActivity {
    private EditText searchInput;
    private ListView stockList;
    private GridView purchaseGrid;
    private PurchaseGridAdapter purchaseAdapter;
    private StockSearchListAdapter stockAdapter;
    /**
     * Backing list for the result list. History, search responses and clearing all change it in
     * place, and each change is followed by notifyDataSetChanged on the list adapter.
     */
    private ArrayList<Stock> searchResults;
    /**
     * Items for the purchase grid; showResults only appends to it, for PURCHASE_REDEMPTION orders
     * while the input is empty.
     */
    private ArrayList<Stock> purchaseStocks;
    private View purchaseWrapper;
    private TextView tipsView;
    private ImageView deleteButton;

    /**
     * Latest outstanding search, kept so that the next keyword can cancel it before starting its
     * own request.
     */
    private HttpRequest<ArrayList<Stock>> searchCall = null;
    /**
     * Recent picks, newest first, as stored as JSON under "search_stock_history"; saveHistory caps
     * it at five. It can be null when nothing has been stored.
     */
    private List<Stock> history = null;
    /**
     * Created only in setupSearchInput and stays null when xyOrder is set; handleListTouch then
     * falls back to the system input method.
     */
    private TradeKeyboard keyboardHelper;
    private H5Event h5Event;
    /**
     * When set, marketType is forced to "xueying_trade", the custom keyboard is never set up, and
     * searchStocks uses searchXueyingStocks.
     */
    private boolean xyOrder = false;
    private String marketType;
    private String stockType;
    /**
     * Stays null when "extra_view_color" matches neither value, and the layout's own background is
     * then kept.
     */
    private Drawable inputBackground;
    private String orderType;
    /**
     * Y of the last ACTION_DOWN on the list, compared with the ACTION_UP position to detect a
     * drag.
     */
    private float touchStartY = 0;
    /**
     * True while the list shows history rather than search hits; key -4 on the first keyboard uses
     * it so that a single history row is not taken as the only match.
     */
    private boolean historyShown;

    private static final String EXTRA_IS_XY_ORDER = "extra_is_xy_order";

    public SearchStockForTradeActivity() {
        searchResults = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_search_stock);

        Intent intent = getIntent();
        // When an event is present it changes the shape of the result in openStock and
        // onBackPressed, and it suppresses the closing transition.
        if(intent.getParcelableExtra("extra_event") != null) {
            h5Event = intent.getParcelableExtra("extra_event");
        }

        if (TextUtils.equals(
                intent.getStringExtra("extra_view_color"),
                "view_color_blue")) {
            inputBackground = ResourceUtil.getThemeDrawable(R.attr.attr_bg_order_edittext_buy_selector, getTheme());
        } else if (TextUtils.equals(
                intent.getStringExtra("extra_view_color"),
                "view_color_yellow")) {
            inputBackground = ResourceUtil.getThemeDrawable(R.attr.attr_bg_order_edittext_sell_selector, getTheme());
        }

        // The xy flag overrides any "market_type" extra, so the keyboard choice and the search
        // endpoint both follow it.
        xyOrder = intent.getBooleanExtra(EXTRA_IS_XY_ORDER, false);
        if (xyOrder) {
            marketType = "xueying_trade";
        } else {
            marketType = intent.getStringExtra("market_type");
        }
        stockType = intent.getStringExtra("extra_stock_type");
        orderType = intent.getStringExtra("extra_otype");

        // Fully transparent window background (alpha 0); the content container fades in over it in
        // initViews.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));


        // initViews assigns searchInput and the lists, so it must run before the search
        // below; inputBackground must already be set because it is applied in there.
        initViews();
        // Purchase-redemption orders search at once with the current, normally empty, input;
        // showResults then fills the grid instead of the list because the input is empty.
        if ("PURCHASE_REDEMPTION".equals(orderType)) {
            searchStocks(searchInput.getText().toString());
        }
    }

    private void initViews() {
        getSupportActionBar().hide();
        stockList = (ListView) findViewById(R.id.auto_search_list);
        purchaseGrid = (GridView) findViewById(R.id.search_purchase_grid);
        tipsView = (TextView) findViewById(R.id.search_purchase_tips);
        purchaseWrapper = findViewById(R.id.purchase_grid_wrapper_view);

        // Must exist before initHistory, which appends the first history entries to it.
        searchResults = new ArrayList<Stock>();

        initHistory();

        purchaseStocks = new ArrayList<>();

        stockAdapter = new StockSearchListAdapter(this);
        stockList.setAdapter(stockAdapter);
        stockAdapter.setItems(searchResults);

        purchaseAdapter = new PurchaseGridAdapter(this);
        purchaseGrid.setAdapter(purchaseAdapter);
        purchaseAdapter.setItems(purchaseStocks);

        stockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Stock stock = (Stock) stockAdapter.getItems().get(position);
                openStock(stock);
            }
        });
        // The listener returns false, so scrolling and item clicks still reach the list.
        stockList.setOnTouchListener((v, event) -> handleListTouch(v, event));

        purchaseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Stock stock = (Stock) purchaseAdapter.getItems().get(position);
                openStock(stock);
            }
        });

        deleteButton = (ImageView) findViewById(R.id.search_delete);

        searchInput = (EditText) findViewById(R.id.search_input);
        if ("PURCHASE_REDEMPTION".equals(orderType)) {
            searchInput.setHint(R.string.search_purchase_hint);
        }
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                synchronized (SearchStockForTradeActivity.this) {
                    String keyword = s.toString();
                    // Each change first restores the list view; the empty-input branch below may
                    // swap back to the grid.
                    purchaseWrapper.setVisibility(View.GONE);
                    stockList.setVisibility(View.VISIBLE);
                    // Non-empty text, e.g. typing "6": search for "6", show the delete button and
                    // hide the history heading so the result list reads as search hits.
                    if(keyword != null && keyword.length() > 0){
                        searchStocks(keyword);
                        deleteButton.setVisibility(View.VISIBLE);
                        setHistoryVisible(false);
                    }else if(keyword != null && keyword.length() == 0){
                        if ("PURCHASE_REDEMPTION".equals(orderType)) {
                            purchaseWrapper.setVisibility(View.VISIBLE);
                            stockList.setVisibility(View.GONE);
                        } else if(history != null && history.size() > 0) {
                            searchResults.clear();
                            searchResults.addAll(history);
                            ((StockSearchListAdapter)stockList.getAdapter()).notifyDataSetChanged();
                            setHistoryVisible(true);
                        }
                        deleteButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        // 200 ms fade of the content container from alpha 0 to 1.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
        alphaAnimation.setDuration(200);
        if (inputBackground != null) {
            findViewById(R.id.search_input_container).setBackgroundDrawable(inputBackground);
        }
        findViewById(R.id.search_stock_container).startAnimation(alphaAnimation);
        // Starts in the selected state so a selector background shows as focused; the focus
        // listener set in setupSearchInput keeps this in step afterwards.
        findViewById(R.id.search_input_container).setSelected(true);

        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                if(h5Event == null) {
                    overridePendingTransition(R.anim.gradient_in, R.anim.gradient_out);
                }
            }

        });

        // This visibility is overridden by setHistoryVisible at the end of initViews.
        if (searchResults.size() > 0) {
            findViewById(R.id.search_clear_history).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.search_clear_history).setVisibility(View.GONE);
        }
        findViewById(R.id.search_clear_history).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears memory and preferences first, then hides the history heading and empties
                // the visible list.
                clearHistory();
                setHistoryVisible(false);
                findViewById(R.id.search_history_title).setVisibility(View.GONE);
                if(stockAdapter != null){
                    searchResults.clear();
                    stockAdapter.notifyDataSetChanged();
                }
            }

        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text runs the empty branch of the watcher, which restores history
                // or the grid and hides this button.
                searchInput.setText("");
            }

        });

        // Needs searchInput to be assigned already; the last call then sets the history heading
        // from whether any history was loaded.
        setupSearchInput();
        setHistoryVisible(history != null && history.size() > 0);
    }

    /**
     * A vertical drag of more than 20 dp between down and up hides the keyboard. If dp2px(20)
     * gives 40 px, a drag from y=100 to y=180 (80 px) hides it and one from 100 to 130 does not.
     * The custom keyboard is used when present, otherwise the system input method.
     */
    private boolean handleListTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float currentY = event.getY();
                if (Math.abs(touchStartY - currentY) > DensityUtils.dp2px(20.0F)) {
                    if (keyboardHelper != null) {
                        keyboardHelper.hideKeyboard();
                    } else {
                        InputMethodManager inputManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager.isActive() && getCurrentFocus() != null) {
                            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Records the flag used by key -4 and shows or hides the history title and the clear button
     * together.
     */
    private void setHistoryVisible(boolean show) {
        historyShown = show;
        findViewById(R.id.search_history_title).setVisibility(show ? View.VISIBLE : View.GONE);
        findViewById(R.id.search_clear_history).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the stored history and copies at most its first five entries into the list; with seven
     * stored, indices 0–4 are shown.
     */
    private void initHistory() {
        history = readHistory();
        if(history != null && history.size() > 0) {
            if(history.size() > 5) {
                searchResults.addAll(history.subList(0, 5));
            } else {
                searchResults.addAll(history);
            }
        }

    }

    @Override
    protected boolean shouldSwipeBack() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gaining focus fires the focus listener from setupSearchInput, which shows the custom
        // keyboard when one was created.
        searchInput.requestFocus();
    }

    /**
     * Creates the custom keyboard for the input and shows it both on focus gain and on click, so a
     * tap on an already focused input brings it back. Focus changes also toggle the container's
     * selected state.
     */
    private void setupSearchInput() {
        if (xyOrder) {
            return; // 雪盈不为股票使用数字键盘
        }
        keyboardHelper = new TradeKeyboard(this, 5, searchInput);
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    findViewById(R.id.search_input_container).setSelected(true);
                    setupKeyboard();
                } else {
                    findViewById(R.id.search_input_container).setSelected(false);
                }
            }
        });
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupKeyboard();
            }
        });
    }

    private void setupKeyboard() {
        // Markets that StockUtils does not class as alphabetic get keyboard 4, with shortcut keys
        // that append digit groups; the others get keyboard 5, which handles only key -4.
        if (!xyOrder && !StockUtils.isAlphabeticMarket(marketType)) { // 雪盈统一为字母数字符号键盘
            keyboardHelper.show(4, searchInput,
                    new TradeKeyboard.KeyPressListener() {
                        @Override
                        public void onKeyPressed(EditText editor, int keyCode) {
                            Editable editable = editor.getText();
                            switch (keyCode) {
                                // Picks the only result when exactly one search hit is listed.
                                // Otherwise the raw text becomes both symbol and name; e.g.
                                // "600519" with two hits yields a Stock whose symbol and name are
                                // both "600519".
                                case -4:
                                    if (stockAdapter.getItems().size() == 1 && !historyShown) {
                                        Stock stock = (Stock) stockAdapter.getItems().get(0);
                                        openStock(stock);
                                    } else {
                                        Stock stock = new Stock();
                                        stock.setSymbol(searchInput.getText().toString());
                                        stock.setName(searchInput.getText().toString());
                                        openStock(stock);
                                    }
                                    break;
                                case 100010: {
                                    // Shortcut keys append at the end of the text whatever the
                                    // cursor position, e.g. "1" becomes "1600".
                                    editable.insert(editor.getText().length(), "600");
                                    break;
                                }
                                case 100011: {
                                    editable.insert(editor.getText().length(), "300");
                                    break;
                                }
                                case 100012: {
                                    editable.insert(editor.getText().length(), "000");
                                    break;
                                }
                            }
                        }
                    });
        } else {
            keyboardHelper.show(5, searchInput,
                    new TradeKeyboard.KeyPressListener() {
                        @Override
                        public void onKeyPressed(EditText editor, int keyCode) {
                            switch (keyCode) {
                                case -4:
                                    // The history flag is not checked here, so a list holding one
                                    // history row also picks that row.
                                    if (stockAdapter.getItems().size() == 1) {
                                        Stock stock = (Stock) stockAdapter.getItems().get(0);
                                        openStock(stock);
                                    } else {
                                        Stock stock = new Stock();
                                        stock.setName(searchInput.getText().toString());
                                        stock.setSymbol(searchInput.getText().toString());
                                        openStock(stock);
                                    }
                                    break;
                            }
                        }
                    });
        }

    }

    /**
     * Saves the pick to history, then builds the result. With an event, the symbol becomes the
     * event parameter and the event is returned. Otherwise the stock is returned as JSON under
     * "result_json_stock" when DefaultUrlOpener accepts the launching intent, else as the
     * parcelable "extra_stock". "extra_event_result" 0 marks a selection, against 1 from
     * onBackPressed.
     */
    private void openStock(Stock stock) {
        saveHistory(stock);
        Bundle bundle = new Bundle();
        if(h5Event != null) {
            h5Event.setParams(stock.getSymbol());
            bundle.putParcelable("extra_event", h5Event);
        } else {
            if(DefaultUrlOpener.INSTANCE.openIntent(getIntent())) {
                bundle.putString("result_json_stock", GsonHolder.getGson().toJson(stock));
            } else {
                bundle.putParcelable("extra_stock", stock);
            }
        }

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.putExtra("extra_event_result", 0);
        setResult(RESULT_OK, intent);
        finish();
        if(h5Event == null) {
            overridePendingTransition(R.anim.gradient_in, R.anim.gradient_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Only event callers get a result on back, carrying the event with "extra_event_result" 1;
        // others finish with no result set here.
        if(h5Event != null) {
            Intent intent = new Intent();
            intent.putExtra("extra_event_result", 1);
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_event", h5Event);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
        if(h5Event == null) {
            overridePendingTransition(R.anim.gradient_in, R.anim.gradient_out);
        }
    }

    /**
     * Cancels the previous request, passes the keyword to the adapter and picks one endpoint: the
     * xueying search when xyOrder is set, the trade search when a market type is known, otherwise
     * the general search. Each call gets the session token time and a listener bound to this
     * activity.
     */
    private void searchStocks(final String keyword) {
        if(searchCall != null && !searchCall.isCanceled()){
            searchCall.cancel();
        }

        stockAdapter.setKeyword(keyword);
        HostBoundListener<ArrayList<Stock>> listener = new HostBoundListener<ArrayList<Stock>>(SearchStockForTradeActivity.this) {
            @Override
            public void onResponse(ArrayList<Stock> response) {
                showResults(response, null, keyword);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                showResults(null, error, keyword);
            }
        };

        long tokenTime = AccountSession.getInstance().getTokenTime();
        // The API manager is initialised before its HTTP client is fetched.
        ApiManager.ensureInitialized();
        ApiClient client = ApiManager.getHttpClient();
        if (xyOrder) { // 雪盈交易先单独处理
            searchCall = client.searchXueyingStocks(keyword, 10, 1, marketType, tokenTime, listener);
        } else {
            if (marketType != null) {
                searchCall = client.searchTradeStocks(keyword, marketType, stockType, orderType, 10, tokenTime, listener);
            } else {
                searchCall = client.searchStocks(keyword, 1, 10, tokenTime, listener);
            }
        }
    }

    /**
     * A null response means an error, shown as a toast with the list left as it was. An empty
     * response shows the empty view with a cleared list. A non-empty one fills the list, and also
     * the grid for purchase-redemption orders while the input is empty.
     */
    private void showResults(ArrayList<Stock> response, Exception error, String keyword) {
        if (response == null) {
            ToastUtils.showError(error);
            return;
        }
        // Cleared before the size check, so an empty response also leaves the list empty.
        searchResults.clear();
        stockList.setVisibility(View.VISIBLE);
        purchaseWrapper.setVisibility(View.GONE);
        if (response.size() == 0) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            /* 如果是申赎 并且 搜索条件为空字符串 那么就显示宫格 */
            if ("PURCHASE_REDEMPTION".equals(orderType) && searchInput.getText().length() == 0) {
                stockList.setVisibility(View.GONE);
                purchaseWrapper.setVisibility(View.VISIBLE);
                purchaseStocks.addAll(response);
            }
            searchResults.addAll(response);
            findViewById(R.id.empty_view).setVisibility(View.GONE);
        }
        ((StockSearchListAdapter) stockList.getAdapter()).notifyDataSetChanged();
        purchaseAdapter.notifyDataSetChanged();
    }

    /**
     * Skips stocks with an empty symbol or the symbol "799999". Otherwise it moves or inserts the
     * stock at the front, keeps five and persists the list as JSON. From [A,B,C,D,E], picking C
     * gives [C,A,B,D,E]; picking F gives [F,A,B,C,D].
     */
    private void saveHistory(Stock stock) {
        if(history == null) {
            history = new ArrayList<Stock>();
        }
        if(TextUtils.isEmpty(stock.getSymbol()) ||
                TextUtils.equals(stock.getSymbol(), "799999")) {
            return;
        }
        // The loop stops right after the removal, so the iterator never advances over the modified
        // list, which would throw ConcurrentModificationException.
        for(Stock item:history) {
            if(item.getSymbol().equals(stock.getSymbol())) {
                history.remove(item);
                break;
            }
        }
        history.add(0, stock);
        if(history.size() > 5) {
            history = history.subList(0, 5);
        }
        PreferenceHelper.putString("search_stock_history", new Gson().toJson(history, new TypeToken<List<Stock>>(){}.getType()));
    }

    /**
     * Parses the stored JSON; an empty string, as written by clearHistory or when nothing is
     * stored, yields null from Gson, which callers check for.
     */
    private List<Stock> readHistory() {
        String strSet = PreferenceHelper.getString("search_stock_history", "");
        List<Stock> stockList = new Gson().fromJson(strSet, new TypeToken<List<Stock>>(){}.getType());
        return stockList;
    }

    /**
     * Empties the in-memory list and overwrites the stored value with an empty string, so
     * readHistory later returns null.
     */
    private void clearHistory() {
        history.clear();
        PreferenceHelper.putString("search_stock_history", "");
    }

    @Override
    protected void applyMethodProviderTheme() {
        // Night mode forces the night theme; otherwise the base class picks the theme.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

}
