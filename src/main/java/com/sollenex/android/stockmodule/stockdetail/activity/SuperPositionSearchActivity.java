/*
 * A search screen that returns one chosen stock to its caller. onCreate reads the already-added
 * symbols and the current symbol from the intent extras, then builds the search view, the list and
 * the history, in that order, because loading history needs the adapter. Empty input shows up to
 * 20 stored picks from preferences; typed text runs a remote search, and responses for an outdated
 * keyword are dropped. Tapping a row's add button rejects the current symbol, moves the stock to
 * the front of the history, saves it and finishes with RESULT_OK and the Stock under
 * "super_result". historyList is shared by loading, picking and saving.
 */
package com.sollenex.android.stockmodule.stockdetail.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.GsonHolder;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.stockmodule.R;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.chartsetting.StockPreferences;
import com.sollenex.android.stockmodule.model.SuperPositionLocalModel;
import com.sollenex.android.stockmodule.model.SuperPostionStockSearchInfo;
import com.sollenex.android.stockmodule.stockdetail.adapter.SuperPositionAdapter;
import com.sollenex.android.stockmodule.view.SuperPSearchView;
import com.sollenex.temp.stock.Stock;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class SuperPositionSearchActivity extends StockModuleBaseActivity {
    private SuperPSearchView searchView;
    private RecyclerView recyclerView;
    private SuperPositionAdapter adapter;
    /**
     * Latest text from the search box; each response compares its own keyword against this to
     * discard stale results.
     */
    private String keyword;
    private int pageNum = 1;
    //已经选中的股票（不可以重复添加）
    private List<String> selectedSymbols;
    /**
     * Symbol that may not be picked; it is filtered out of search results and rejected on tap.
     */
    private String currentSymbol;
    /**
     * Most recent pick first; written back to preferences as JSON by saveHistory.
     */
    private List<SuperPositionLocalModel> historyList;
    private TextView historyView;
    private int currentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.stockmodule_activity_super_position_search);
        selectedSymbols = (List<String>) getIntent().getSerializableExtra("extra_select_symbol");
        currentSymbol = getIntent().getStringExtra("extra_current_symbol");
        currentType = getIntent().getIntExtra("extra_current_type", 0);
        setupSearchView();
        setupList();
        loadSearchHistory();
    }

    private void loadSearchHistory() {
        historyView = (TextView) findViewById(R.id.tv_history);
        // The stored history is read under the same key that saveHistory writes to.
        String searchHistorySymbol = StockPreferences.getStockNameStorage().getString("super_position_search_history_symbol", "");
        historyList = GsonHolder.GsonProvider.getGson().fromJson(searchHistorySymbol, new TypeToken<List<SuperPositionLocalModel>>() {
        }.getType());
        // A null parse means there is no stored history, so start with an empty list and hide the
        // header; the rows already shown are cleared.
        if (historyList == null) {
            historyList = new ArrayList<>();
            historyView.setVisibility(View.GONE);
            adapter.setNewData(coverStocks(historyList));
        } else {
            // Any non-null parse shows the history header, even when the stored list is empty.
            historyView.setVisibility(View.VISIBLE);
            adapter.setNewData(coverStocks(historyList));
        }
    }

    /**
     * Converts history entries to Stock rows, stopping at 20; for example, 25 stored entries give
     * rows for indices 0 to 19, and a null list gives an empty result.
     */
    private List<Stock> coverStocks(List<SuperPositionLocalModel> historyList) {
        List<Stock> results = new ArrayList<>();
        if (historyList != null) {
            for (int i = 0; i < historyList.size(); i++) {
                if (i >= 20) {
                    break;
                }
                results.add(historyList.get(i).coverStock());
            }
        }
        return results;
    }

    private void setupList() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SuperPositionAdapter(this);
        //设置已经添加过的股票
        adapter.setAddedSymbols(selectedSymbols);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the add button inside a row reacts; other child clicks are ignored.
                if (view.getId() == R.id.tv_add) {
                    Stock stock = (Stock) SuperPositionSearchActivity.this.adapter.getData().get(position);
                    // Picking the current symbol shows a toast and keeps the screen open, leaving
                    // the history untouched.
                    if (stock.getSymbol().equals(currentSymbol)) {
                        ErrorNotifier.showToast("不能选择当前股票");
                        return;
                    }
                    SuperPositionLocalModel local = new SuperPositionLocalModel();
                    local.setSymbol(stock.getSymbol());
                    local.setName(stock.getName());
                    local.setType(stock.getType());
                    // Removing any entry with the same symbol before inserting at index 0 keeps
                    // symbols unique and puts the newest first; for example, history [A, B, C]
                    // with B picked becomes [B, A, C].
                    removeFromHistory(local);
                    historyList.add(0, local);
                    saveHistory();
                    Intent intent = new Intent();
                    // The chosen Stock goes back to the caller as an intent extra under
                    // "super_result".
                    intent.putExtra("super_result", stock);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Matches by symbol only and removes the first match; a null model or a null or empty history
     * leaves the list unchanged.
     */
    private void removeFromHistory(SuperPositionLocalModel local) {
        SuperPositionLocalModel existModel = null;
        if (local != null && historyList != null && historyList.size() > 0) {
            for (SuperPositionLocalModel model : historyList) {
                if (model.getSymbol().equals(local.getSymbol())) {
                    existModel = model;
                    break;
                }
            }
        }
        if (existModel != null) {
            historyList.remove(existModel);
        }
    }

    private void setupSearchView() {
        searchView = findViewById(R.id.search_view);
        searchView.setSearchListener(new SuperPSearchView.SearchListener() {
            @Override
            public void onSearchTextChanged(Editable s) {
                // The keyword is stored before searching so the response callback can tell whether
                // it is still current.
                SuperPositionSearchActivity.this.keyword = s.toString();
                if (TextUtils.isEmpty(s.toString())) {
                    // Clearing the box reloads history from preferences rather than reusing the
                    // list in memory.
                    loadSearchHistory();
                } else {
                    searchStocks(keyword, pageNum, false);
                }
            }

            @Override
            public void onSearchSubmit() {
                searchStocks(keyword, pageNum, false);
            }
        });

    }

    /**
     * Requests one page of 20 results for the keyword, passing the fixed arguments 2 and "1".
     * append chooses between replacing the rows and adding to them.
     */
    public void searchStocks(final String keyword, final int pageNumTemp, final boolean append) {
        StockModuleManager.getInstance().getStockApi()
                .searchSuperPosition(keyword, 2, "1", pageNumTemp, 20, new ResponseListener<SuperPostionStockSearchInfo>() {
                    @Override
                    public void onResponse(SuperPostionStockSearchInfo searchInfo) {
                        // TextUtils.equals also handles null. If the user has typed on since this
                        // request, the response is dropped so older results never overwrite newer
                        // ones.
                        if (!TextUtils.equals(keyword, SuperPositionSearchActivity.this.keyword)) {
                            return;
                        }
                        handleSearchResult(searchInfo);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {

                    }

                    public void handleSearchResult(SuperPostionStockSearchInfo searchInfo) {
                        // A null or empty response clears the rows on a fresh search.
                        if (null != searchInfo && searchInfo.getStockList() != null && searchInfo.getStockList().size() != 0) {
                            historyView.setVisibility(View.GONE);
                            Observable.from(searchInfo.getStockList())
                                    .filter(new Func1<Stock, Boolean>() {
                                        @Override
                                        public Boolean call(Stock stock) {
                                            // && binds tighter than ||, so a stock is kept when it
                                            // is a supported type other than 16, or when it is
                                            // type 26. In both cases its symbol must also differ
                                            // from currentSymbol, unless no current symbol is set.
                                            // For example, a type-16 stock is dropped, and a
                                            // type-26 stock that matches currentSymbol is dropped.
                                            return (StockUtils.isSupportedType(stock.getType()) && 16 != stock.getType()
                                                    || 26 == stock.getType())
                                                    && (TextUtils.isEmpty(currentSymbol) || !currentSymbol.equals(stock.getSymbol()));
                                        }
                                    })
                                    .toList()
                                    .subscribe(new Action1<List<Stock>>() {
                                        @Override
                                        public void call(List<Stock> stocks) {
                                            // The adapter receives the keyword before the new rows
                                            // are set.
                                            adapter.setQuoteFormat(keyword);
                                            if (!append) {
                                                adapter.setNewData(stocks);
                                            } else {
                                                adapter.addData(stocks);
                                            }
                                        }
                                    });
                        } else if (!append) {
                            historyView.setVisibility(View.GONE);
                            adapter.setNewData(new ArrayList<Stock>());
                        }
                    }
                });
    }

    @Override
    public void finish() {
        // The keyboard is hidden before closing; the null checks cover a finish that happens
        // before the search view is set up.
        if (searchView != null && searchView.getSearchInput() != null) {
            hideKeyboard(SuperPositionSearchActivity.this, searchView.getSearchInput());
        }
        super.finish();
    }

    public void hideKeyboard(Context context, EditText editText) {
        InputMethodManager ipm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow is called only when the input method manager reports itself
        // active.
        if (ipm.isActive()) {
            ipm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Keeps only the first 20 entries, which is the same limit coverStocks shows, then writes the
     * list as JSON. Any exception is ignored, so the pick is still returned even if saving fails.
     */
    private void saveHistory() {
        try {
            if (historyList.size() > 20) {
                historyList = historyList.subList(0, 20);
            }
            StockPreferences.getStockNameStorage().putString("super_position_search_history_symbol", GsonHolder.GsonProvider.getGson().toJson(historyList));
        } catch (Exception ignored) {

        }
    }
}
