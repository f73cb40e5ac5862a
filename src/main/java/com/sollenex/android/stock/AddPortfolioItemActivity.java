/*
 * Screen for adding stocks, funds or cubes to one named portfolio. onCreate reads the portfolio
 * and category from the intent and copies the symbols already held in PortfolioStockManager into
 * followedSymbols. It then sets up the search box and list, and loads the user's existing items as
 * the default list. Typing runs a category-specific search, marking results as following by
 * membership in followedSymbols; clearing the box restores the default list. A successful add
 * marks the row, records its symbol and prepends a PortfolioStock to selectedStocks, which
 * finish() passes to PortfolioStockManager.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.util.ErrorReporter;
import com.sollenex.android.client.ApiCallback;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.AddPortfolioItemListAdapter;
import com.sollenex.android.stockmodule.model.Portfolio;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.market.MarketUtil;
import com.sollenex.stock.PortfolioStockManager;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.PortfolioStock;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddPortfolioItemActivity extends AppBaseActivity implements
        AddPortfolioItemListAdapter.ItemActionListener {

    private Portfolio portfolio;
    /**
     * Snapshot taken in onCreate; it is read only by loadFollowedSymbols.
     */
    private List<PortfolioStock> portfolioStocks;

    private EditText searchInput;

    private SNBPullToRefreshListView listView;

    private AddPortfolioItemListAdapter adapter;

    /**
     * The default lists are filled once by loadPortfolioStocks and shown again whenever the search
     * box becomes empty.
     */
    private List<Stock> stockResults = new ArrayList<>();
    private List<Cube> cubeResults = new ArrayList<>();

    private int category; //自选分组的分类 2 基金 1 股票 3组合

    /**
     * Starts with the symbols already held and grows with each successful add. Both search and the
     * default load test membership here.
     */
    private ArrayList<String> followedSymbols;

    /**
     * Items added on this screen, newest first, handed to PortfolioStockManager in finish().
     */
    private ArrayList<PortfolioStock> selectedStocks = new ArrayList<>();

    private String marketCodes[] = new String[]{
            "PINK", "TSX", "OTCMKT", "LON", "OTCMKTS",
            "OTC", "NASDAQ", "DEPRE", "PreIPO", "JH", "IDX",
            "TBA", "INDEXASX", "INDEXNASDAQ", "INDEXCBOE",
            "CVE", "TSE", "TSE", "INDEXEURO", "OTCBB", "PK", "NYSEAMEX",
            "NYSE", "INDEXSP", "US", "NYSEARCA", "AMEX", "MUTF", "PREIPO", "INDEXDJX", "INDEXNYSEGIS"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_portfolio_item);

        // The portfolio extra is required, because its name is used in the title straight away.
        portfolio = getIntent().getParcelableExtra("extra_portfolio");
        portfolioStocks = PortfolioStockManager.Companion.getInstance().getPortfolioStocks();
        // With no extra, category is -1. Search then falls to the searchCubes branch, the default
        // list builds Cube rows, and marketType stays -1.
        category = getIntent().getIntExtra("extra_category", -1);

        setTitle(String.format(Locale.CHINA, "添加到%s", portfolio.getName()));

        // Order matters: search and load callbacks read followedSymbols and the adapter, so both
        // must exist before loadPortfolioStocks sends its request.
        loadFollowedSymbols();
        initViews();

        loadPortfolioStocks();
    }

    private void loadFollowedSymbols() {
        followedSymbols = new ArrayList<>();
        // A null or empty snapshot leaves followedSymbols empty, so no row starts out marked as
        // following.
        if (portfolioStocks != null && portfolioStocks.size() > 0) {
            for (PortfolioStock portfolioStock : portfolioStocks) {
                followedSymbols.add(portfolioStock.getSymbol());
            }
        }
    }

    private void initViews() {
        searchInput = (EditText) findViewById(R.id.search_input_text);
        // Only categories 3 and 2 replace the hint; other values keep the layout's hint.
        if (category == 3) {
            searchInput.setHint("输入组合");
        } else if (category == 2) {
            searchInput.setHint("输入基金");
        }
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input is trimmed, so whitespace-only text counts as empty and restores the
                // default lists. Each non-empty change sends a new request.
                String keyword = s.toString().trim();
                if (keyword.length() > 0) {
                    searchStocks(keyword);
                } else {
                    adapter.setStocks(stockResults);
                    adapter.setCubes(cubeResults);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        listView = (SNBPullToRefreshListView) findViewById(R.id.add_portfolio_listview);
        listView.setPullToRefreshEnabled(false);
        adapter = new AddPortfolioItemListAdapter(this);
        adapter.setMode(category);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    private void searchStocks(final String keyword) {
        if (category == 1) {
            ApiManager.ensureInitialized();
            // Asks for at most 20 matches for the keyword and the current user.
            ApiManager.getApi().searchStocks(keyword, 20, AccountSession.getInstance().getUserId(), new ApiCallback<ArrayList<Stock>>(this) {
                @Override
                public void onResponse(ArrayList<Stock> searchResult) {
                    // Drops stale replies. If "a" was sent, the user has since typed "ab", and the
                    // reply for "a" arrives, it is ignored because "a" no longer matches the box.
                    if (!keyword.equals(searchInput.getText().toString().trim())) {
                        return;
                    }
                    for (Stock stock : searchResult) {
                        stock.setFollowing(followedSymbols.contains(stock.getSymbol()));
                    }
                    adapter.setStocks(searchResult);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onErrorResponse(SNBFClientException e) {
                    ErrorReporter.report(e);
                }
            });
        } else if (category == 2) {
            ApiManager.ensureInitialized();
            ApiManager.getApi().searchFunds(keyword, 20, AccountSession.getInstance().getUserId(), new ApiCallback<ArrayList<Stock>>(this) {
                @Override
                public void onResponse(ArrayList<Stock> searchResult) {
                    if (!keyword.equals(searchInput.getText().toString().trim())) {
                        return;
                    }
                    for (Stock stock : searchResult) {
                        stock.setFollowing(followedSymbols.contains(stock.getSymbol()));
                    }
                    adapter.setStocks(searchResult);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onErrorResponse(SNBFClientException e) {
                    ErrorReporter.report(e);
                }
            });
        } else {
            ApiManager.ensureInitialized();
            // Any category other than 1 or 2 searches cubes. Cube search sends no user id.
            ApiManager.getApi().searchCubes(keyword, 20, new ApiCallback<ArrayList<Cube>>(this) {
                @Override
                public void onResponse(ArrayList<Cube> searchResult) {
                    if (!keyword.equals(searchInput.getText().toString().trim())) {
                        return;
                    }
                    for (Cube cube : searchResult) {
                        cube.setFollowing(followedSymbols.contains(cube.getSymbol()));
                    }
                    adapter.setCubes(searchResult);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onErrorResponse(SNBFClientException e) {
                    ErrorReporter.report(e);
                }
            });
        }
    }

    private void loadPortfolioStocks() {
        // marketType is derived from category: 2 gives -110, 3 gives -120, and anything else keeps
        // -1. Category is also sent as a separate argument.
        long userId = AccountSession.getInstance().getUserId();
        int marketType = -1;
        if (category == 2) {
            marketType = -110;
        } else if (category == 3) {
            marketType = -120;
        }

        ApiManager.ensureInitialized();
        ApiManager.getApi().getPortfolioStocks(userId, marketType, category, 1, 10000, new ApiCallback<List<PortfolioStock>>(AddPortfolioItemActivity.this) {
            @Override
            public void onErrorResponse(SNBFClientException e) {
                ErrorReporter.report(e);
            }

            @Override
            public void onResponse(List<PortfolioStock> portfolioStocks) {
                // populateResults appends to the default lists, and this load runs once per
                // onCreate.
                populateResults(portfolioStocks);
                adapter.setStocks(stockResults);
                adapter.setCubes(cubeResults);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void populateResults(List<PortfolioStock> portfolioStocks) {
        //过滤不显示
        for (PortfolioStock portfolioStock : portfolioStocks) {
            // Entries with a null name are skipped entirely.
            if (portfolioStock.getName() != null) {
                // Categories 1 and 2 become Stock rows that keep the item's type. Every other
                // category becomes a Cube row that keeps the market.
                if (category == 1 ||
                        category == 2) {
                    Stock stock = new Stock();
                    stock.setSymbol(portfolioStock.getSymbol());
                    stock.setName(portfolioStock.getName());
                    stock.setType(portfolioStock.getType());
                    stock.setFollowing(followedSymbols.contains(portfolioStock.getSymbol()));
                    stockResults.add(stock);
                } else {
                    Cube cube = new Cube();
                    cube.setSymbol(portfolioStock.getSymbol());
                    cube.setName(portfolioStock.getName());
                    cube.setMarket(portfolioStock.getMarket());
                    cube.setFollowing(followedSymbols.contains(portfolioStock.getSymbol()));
                    cubeResults.add(cube);
                }
            }

        }
    }

    /**
     * Maps a numeric market through MarketUtil: Hong Kong markets give "HK", US markets give
     * "NASDAQ", and everything else gives "SH".
     */
    private String getMarketCode(int market) {
        if (MarketUtil.isHkMarket(market)) {
            return "HK";
        } else {
            if (MarketUtil.isUsMarket(market)) {
                return "NASDAQ";
            } else {
                return "SH";
            }
        }
    }

    /**
     * 添加股票到自选
     */
    @Override
    public void onAddStock(final Stock stock) {
        ApiManager.ensureInitialized();
        // Sends one-element arrays holding the symbol and the target portfolio's name, together
        // with the screen's category.
        ApiManager.getApi().addToPortfolio(
                new String[]{stock.getSymbol()},
                new String[]{portfolio.getName()},
                category, new ApiCallback<ApiResult>(this) {
                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        ErrorReporter.report(e);
                    }

                    @Override
                    public void onResponse(ApiResult result) {
                        // Only a successful result changes state. A failed result shows the server
                        // message, and a transport error is only reported, so the row stays
                        // unfollowed.
                        if (result.isSuccess()) {
                            stock.setFollowing(true);
                            followedSymbols.add(stock.getSymbol());
                            adapter.notifyDataSetChanged();

                            //生成自选表数据
                            PortfolioStock portfolioStock = new PortfolioStock();
                            portfolioStock.setSymbol(stock.getSymbol());
                            portfolioStock.setName(stock.getName());
                            // The stock's type is passed through Integer.valueOf and getMarketCode
                            // to fill the market field.
                            portfolioStock.setMarket(getMarketCode(Integer.valueOf(stock.getType())));
                            portfolioStock.setType(stock.getType());
                            // Inserting at index 0 keeps the most recent addition first.
                            selectedStocks.add(0, portfolioStock);

                        } else {
                            ErrorReporter.showMessage(result.getMessage());
                        }
                    }
                }
        );
    }

    /**
     * 添加组合自选
     */
    @Override
    public void onAddCube(final Cube cube) {
        ApiManager.ensureInitialized();
        ApiManager.getApi().addToPortfolio(
                new String[]{cube.getSymbol()},
                new String[]{portfolio.getName()},
                category, new ApiCallback<ApiResult>(this) {
                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        ErrorReporter.report(e);
                    }

                    @Override
                    public void onResponse(ApiResult result) {
                        if (result.isSuccess()) {
                            cube.setFollowing(true);
                            followedSymbols.add(cube.getSymbol());
                            adapter.notifyDataSetChanged();
                            //生成自选表数据
                            PortfolioStock portfolioStock = new PortfolioStock();
                            portfolioStock.setSymbol(cube.getSymbol());
                            portfolioStock.setName(cube.getName());
                            // The market is prefixed with "ZH" after upper-casing, so "cn" becomes
                            // "ZHCN". The cube's market must be non-null, and no type is set.
                            portfolioStock.setMarket("ZH" + cube.getMarket().toUpperCase());
                            selectedStocks.add(0, portfolioStock);

                        } else {
                            ErrorReporter.showMessage(result.getMessage());
                        }
                    }
                }
        );
    }

    @Override
    public void finish() {
        // Runs on every finish, including the default back-press path. Whatever was added is
        // handed over, even an empty list, and the result is always RESULT_OK with an empty
        // intent.
        PortfolioStockManager.Companion.getInstance().addStocks(selectedStocks);
        setResult(RESULT_OK, new Intent());
        super.finish();
    }

    @Override
    protected void applyTheme() {

        // Night mode switches to the night style; otherwise the base theme applies.
        if (ThemeManager.getInstance().isNightMode()) {
            this.setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }
}
