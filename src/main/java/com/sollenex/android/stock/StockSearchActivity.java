/*
 * Provides a stock search screen where typing a keyword sends a paged search request and clearing
 * the text shows up to five recently picked stocks. Text changes reset the result list and page
 * counter before each new search, and scrolling to the end of the list fetches the next page of
 * the same keyword. Results and history share one list that backs the adapter, and the history is
 * stored as JSON in preferences. Picking a stock records it in history, then either opens the
 * detail screen or returns the stock to the caller. When an H5Event arrives in the intent, it is
 * sent back with a flag of 0 on selection or 1 on back.
 */
package com.sollenex.android.stock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollenex.android.R;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.h5.H5Event;
import com.sollenex.android.base.legacy.PreferenceHelper;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.rensara.framework.base.GsonHolder.GsonProvider;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.stockdetail.StockDetailActivity;
import com.sollenex.android.stockmodule.stockdetail.adapter.StockSearchListAdapter;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuoteV4;
import com.sollenex.android.trade.view.LoadingMoreListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StockSearchActivity extends BaseActivity {
    private EditText searchInput;
    /**
     * Backs the adapter for both history and search results; each change here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Stock> displayList = null;
    private LoadingMoreListView resultList;

    /**
     * Most recent pick first; saveHistory keeps it at five entries or fewer.
     */
    private List<Stock> historyList = null;

    /**
     * Next page to request. It starts at 1, is reset by resetResults, and goes up by one after
     * each request is sent.
     */
    private int page = 1;

    private int pageSize = 32;

    private StockSearchListAdapter adapter;

    private ImageView deleteButton;

    /**
     * Set only when the caller passed one. Its presence selects the event-style result and skips
     * the custom exit animation.
     */
    private H5Event event;

    /**
     * Null unless the extra_is_option flag is true, in which case it becomes an empty string. It
     * picks the history preference key and the selection behaviour.
     */
    private String tradeSource;

    private String stockType;
    private String otype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_warrant_search_stock);
        Intent intent = getIntent();
        // The event is read only when present, so event stays null for ordinary launches.
        if (intent.getParcelableExtra("extra_event") != null) {
            event = intent.getParcelableExtra("extra_event");
        }
        stockType = intent.getStringExtra("extra_stock_type");
        otype = intent.getStringExtra("extra_otype");
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("extra_is_option", false)) {
            tradeSource = "";
        }
        initViews();
    }

    /**
     * 初始化列表、搜索框及各按钮的监听，并显示搜索历史
     */
    private void initViews() {
        TextView tx = (TextView) findViewById(R.id.warrant_search_action_bar_title);
        if (TextUtils.isEmpty(tradeSource)) {
            tx.setText(getText(R.string.option_hk_search_title));
        }

        resultList = (LoadingMoreListView) findViewById(R.id.warrant_auto_search_list);
        // Reaching the list end searches the current text again, and page was already advanced by
        // the last request, so this fetches the following page.
        resultList.setOnLoadMoreListener(new LoadingMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadingMoreListView listView) {
                searchStocks(searchInput.getText().toString());
            }
        });

        displayList = new ArrayList<>();
        // Fills displayList with at most five history entries before the adapter is handed the
        // list.
        preloadHistory();

        adapter = new StockSearchListAdapter(this);

        resultList.setAdapter(adapter);
        adapter.setItems(displayList);

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<Stock> stocks = adapter.getItems();
                // Guards against click positions past the end of the adapter's items.
                if (position < stocks.size()) {
                    Stock stock = stocks.get(position);
                    onStockSelected(stock);
                }
            }
        });

        resultList.setEmptyView(findViewById(R.id.warrant_search_empty_view));

        deleteButton = (ImageView) findViewById(R.id.warrant_search_delete);

        searchInput = (EditText) findViewById(R.id.warrant_search_input);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The keyword is passed to the adapter first, then the old results are cleared so
                // each new keyword starts at page 1.
                synchronized (StockSearchActivity.this) {
                    if (adapter != null) {
                        adapter.setKeyword(searchInput.getText().toString());
                    }

                    String keyword = s.toString();
                    resetResults();

                    if (keyword.length() > 0) {
                        searchStocks(keyword);
                        deleteButton.setVisibility(View.VISIBLE);
                    } else if (keyword.length() == 0) {
                        // With empty text, a pending request is cancelled so a late response
                        // cannot add rows beneath the history.
                        if (searchRequest != null && !searchRequest.isCanceled()) {
                            searchRequest.cancel();
                            searchRequest = null;
                        }
                        showHistory();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        View container = findViewById(R.id.warrant_search_input_container);
        container.setSelected(true);

        findViewById(R.id.warrant_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The fade animation is applied only for launches without an event, as in the
                // other exit paths.
                if (event == null) {
                    overridePendingTransition(R.anim.gradient_in, R.anim.gradient_out);
                }
            }
        });

        findViewById(R.id.warrant_search_clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored history, then the in-memory copy and the visible rows, so the
                // next read starts empty.
                clearHistory();
                if (historyList != null) {
                    historyList.clear();
                }
                v.setVisibility(View.GONE);
                if (adapter != null) {
                    displayList.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        showHistory();
    }

    private void showHistory() {
        adapter.setShowFollowButton(false);

        // The display list is replaced only when history exists. Otherwise it keeps whatever it
        // holds, which is empty after resetResults.
        if (historyList != null && historyList.size() > 0) {
            displayList.clear();
            displayList.addAll(historyList);
            adapter.notifyDataSetChanged();
        }
        deleteButton.setVisibility(View.GONE);
        resultList.showFooterMessage("");
        findViewById(R.id.warrant_search_history_title).setVisibility(View.VISIBLE);
        // The clear-history button is shown only when some rows are displayed.
        findViewById(R.id.warrant_search_clear_history).setVisibility(adapter.getItems().size() == 0 ? View.GONE :
                View.VISIBLE);
    }

    /**
     * 重置查询结果。
     */
    private void resetResults() {
        resultList.setVisibility(View.VISIBLE);
        resultList.enableLoadMore();
        // Page resets to 1 so the next searchStocks call fetches the first page of the new
        // keyword.
        page = 1;
        displayList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 读取搜索历史，最多显示5条
     */
    private void preloadHistory() {
        historyList = readHistory();
        if (historyList != null && historyList.size() > 0) {
            // Example: with 8 stored entries, only the first 5, the most recent, are shown.
            if (historyList.size() > 5) {
                displayList.addAll(historyList.subList(0, 5));
            } else {
                displayList.addAll(historyList);
            }
        }
    }

    /**
     * 获得焦点
     */
    @Override
    protected void onResume() {
        super.onResume();
        searchInput.requestFocus();
    }

    private void onStockSelected(Stock stock) {
        saveHistory(stock);
        // Selection is saved to history before the screen possibly finishes.
        if (TextUtils.equals(tradeSource, "xueying_trade")) {
            returnStockResult(stock);
        } else {
            openStockDetail(stock);
        }
    }

    private void openStockDetail(Stock stock) {
        // The detail screen receives a new Stock carrying only the name and symbol taken from a
        // StockQuoteV4.
        StockQuoteV4 quoteV4 = new StockQuoteV4(stock.getName(), stock.getSymbol());
        StockDetailActivity.start(this, new Stock(quoteV4.getName(), quoteV4.getSymbol()));
    }

    /**
     * 将用户选择的股票返回给上一个Activity
     */
    private void returnStockResult(Stock stock) {
        Bundle bundle = new Bundle();
        // The result format depends on the caller. An event gets the symbol as its data, a router
        // launch gets the stock as JSON, and any other caller gets the Parcelable stock.
        if (event != null) {
            event.setData(stock.getSymbol());
            bundle.putParcelable("extra_event", event);
        } else if (isFromRouter(this)) {
            bundle.putString("result_json_stock", GsonProvider.getGson().toJson(stock));
        } else {
            bundle.putParcelable("extra_stock", stock);
        }

        Intent intent = new Intent();
        intent.putExtras(bundle);
        // A result flag of 0 marks a selection, while onBackPressed sends 1 for a cancelled
        // search.
        intent.putExtra("extra_event_result", 0);
        setResult(Activity.RESULT_OK, intent);
        finish();
        if (event == null) {
            overridePendingTransition(R.anim.gradient_in, R.anim.gradient_out);
        }
    }

    public static boolean isFromRouter(Activity activity) {
        // True only when the router flag extra exists and is set to true.
        return activity.getIntent() != null && activity.getIntent().hasExtra("router://from_router_flag") && activity.getIntent().getBooleanExtra("router://from_router_flag", false);
    }

    @Override
    public void onBackPressed() {
        // A caller that passed an event always gets it back with flag 1, even when no stock was
        // picked.
        if (event != null) {
            Intent intent = new Intent();
            intent.putExtra("extra_event_result", 1);
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_event", event);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
        if (event == null) {
            overridePendingTransition(R.anim.gradient_in, R.anim.gradient_out);
        }
    }

    @Override
    protected void applyMethodProviderTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyMethodProviderTheme();
        }
    }

    /**
     * Holds the request in flight so that a newer search or an emptied input can cancel it.
     */
    private HttpRequest<ArrayList<Stock>> searchRequest = null;

    // 根据关键字搜索股票，取消上一次未完成的请求
    private void searchStocks(final String keyword) {
        // Cancels any earlier request so only the latest keyword or page fills the list.
        if (searchRequest != null && !searchRequest.isCanceled()) {
            searchRequest.cancel();
            searchRequest = null;
        }

        ClientCallback<ArrayList<Stock>> callback = new ClientCallback<ArrayList<Stock>>(this) {
            @Override
            public void onResponse(ArrayList<Stock> stocks) {
                onSearchResult(stocks, null, keyword);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                onSearchResult(null, exception, keyword);
            }
        };

        // Requests 15 results for the current page. Page then advances right away, whether or not
        // the request succeeds.
        searchRequest = StockModuleManager.getInstance().getBasicApi().searchStocks(
                keyword, 15,
                page, tradeSource,
                AccountSession.getInstance().getUid(), callback);
        page++;
    }

    private void onSearchResult(ArrayList<Stock> stocks, Exception e, final String keyword) {
        // A null list means an error, which is shown as a toast when an exception is present. In
        // that case the load-more state is not finished.
        if (stocks == null) {
            if (e != null) {
                ToastUtil.showError(e);
            }
        } else {
            resultList.setVisibility(View.VISIBLE);

            // An empty response while the input is also empty falls back to history. Otherwise the
            // results are appended after earlier pages.
            if (stocks.size() == 0 && searchInput.getText().length() == 0) {
                showHistory();
            } else {
                adapter.setShowFollowButton(!TextUtils.equals(tradeSource, "xueying_trade"));
                findViewById(R.id.warrant_search_clear_history).setVisibility(View.GONE);
                findViewById(R.id.warrant_search_history_title).setVisibility(View.GONE);
                displayList.addAll(stocks);
                // A page shorter than 15 results clears the footer message.
                if (stocks.size() < 15) {
                    resultList.showFooterMessage("");
                }
            }
            adapter.notifyDataSetChanged();
            resultList.finishLoadMore();
        }
    }


    private void saveHistory(Stock stock) {
        if (historyList == null) {
            historyList = new ArrayList<>();
        }


        // Removes an existing entry with the same symbol. The break is needed because removing
        // during a for-each loop would fail on the next iteration.
        for (Stock history : historyList) {
            if (history.getSymbol().equals(stock.getSymbol())) {
                historyList.remove(history);
                break;
            }
        }
        // Example: with history [A,B,C,D,E], picking C gives [C,A,B,D,E], and picking F gives
        // [F,A,B,C,D,E], which is then cut to [F,A,B,C,D].
        historyList.add(0, stock);

        // subList returns a view of the first five entries, and that view becomes the new history
        // list.
        if (historyList.size() > 5) {
            historyList = historyList.subList(0, 5);
        }

        List<Stock> savedList = historyList;
        Type listType = new TypeToken<List<Stock>>() {
        }.getType();
        Gson gson = new Gson();
        String s = gson.toJson(savedList, listType);

        // Trade searches and ordinary searches keep separate histories under different keys.
        if (TextUtils.equals(tradeSource, "xueying_trade")) {
            PreferenceHelper.putString("trade_search_stock_history", s);
        } else {
            PreferenceHelper.putString("search_stock_history", s);
        }
    }

    private List<Stock> readHistory() {
        // The trade key replaces the default key when tradeSource matches, the same rule
        // saveHistory and clearHistory use.
        String s = PreferenceHelper.getString("search_stock_history", "");
        if (TextUtils.equals(tradeSource, "xueying_trade")) {
            s = PreferenceHelper.getString("trade_search_stock_history", "");
        }

        Gson gson = new Gson();
        Type type = new TypeToken<List<Stock>>() {
        }.getType();
        // With no stored text this can return null, which callers check before using the list.
        List<Stock> stockList = gson.fromJson(s, type);

        return stockList;
    }

    private void clearHistory() {
        if (TextUtils.equals(tradeSource, "xueying_trade")) {
            PreferenceHelper.putString("trade_search_stock_history", "");
        } else {
            PreferenceHelper.putString("search_stock_history", "");
        }
    }
}
