/*
 * Lets the user search stocks by typed text, follow or unfollow a result, and open a result
 * through BigDealListDetailActivity.start. Each text change starts a search whose reply is used
 * only if the input still holds the same trimmed query, so an older reply cannot overwrite a newer
 * one. Clearing the input shows allStocks again. The list adapter calls back into onAdd, onRemove
 * and onSelect. Follow and unfollow update the stock's followed flag and redraw the list, and a
 * successful unfollow also sends a local broadcast asking the portfolio page to refresh.
 */
package com.sollenex.android.stockmodule.quotecenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.notice.SNBNoticeManager;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.quotecenter.adapter.HSBigDealAddStockItemListAdapter;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.common.net.RequestResult2;
import com.sollenex.temp.stock.PortfolioStock;
import com.sollenex.temp.stock.Stock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class HSBigDealSearchStockActivity extends StockModuleBaseActivity implements HSBigDealAddStockItemListAdapter.OnStockActionListener  {
    protected EditText searchInput;
    private SNBPullToRefreshListView listView;
    private HSBigDealAddStockItemListAdapter stockAdapter;
    private View emptyLayout;
    //列表显示的所有股票
    private List<Stock> allStocks = new ArrayList<>();
    //已经关注的股票
    private ArrayList<PortfolioStock> followedStocks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_hs_big_deal_search_stock_item);
        setTitle("大宗交易");

        initSearchViews();
    }

    private void onBackClicked(View v) {
        this.finish();
    }

    private void initSearchViews() {
        findViewById(R.id.big_deal_search_action_help).setOnClickListener(this::onBackClicked);

        ImageView clearButton = (ImageView) findViewById(R.id.hs_big_deal_action_delete_text);
        clearButton.setOnClickListener(this::onClearClicked);

        searchInput = (EditText) findViewById(R.id.big_deal_search_input_text);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //this function does nothing.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //this function does nothing.
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so input made only of spaces counts as empty and shows allStocks
                // instead of searching.
                String partialSymbol = s.toString().trim();
                if (partialSymbol.length() > 0) {
                    // A request starts on every edit, and several may run at once; the reply check
                    // in searchStocks keeps only the one matching the current text.
                    searchStocks(partialSymbol);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    stockAdapter.setStocks(allStocks);
                    stockAdapter.notifyDataSetChanged();
                    showList();
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        listView = (SNBPullToRefreshListView) findViewById(R.id.hs_big_deal_add_portfolio_list_view);
        emptyLayout = findViewById(R.id.ll_empty_layout);
        // Pull-to-refresh is off, so the list changes only through the search text and the clear
        // button.
        listView.setPullToRefreshEnabled(false);
        stockAdapter = new HSBigDealAddStockItemListAdapter(this);
        stockAdapter.setMode(1);
        stockAdapter.setListener(this);
        listView.setAdapter(stockAdapter);
    }

    private void onClearClicked(View view) {
        // Setting empty text also fires afterTextChanged, which shows the list again and hides the
        // clear button.
        searchInput.setText("");
        stockAdapter.setStocks(allStocks);
        stockAdapter.notifyDataSetChanged();
    }

    private void searchStocks(final String partialSymbol) {
        StockModuleManager.getInstance().getBasicApi().searchStocksByType(partialSymbol, 20, 1, "11", "",
                AccountSession.getInstance().getTokenTime(), new HostBoundListener<ArrayList<Stock>>(this) {
            @Override
            public void onResponse(ArrayList<Stock> response) {
                // Drops the reply if the input has changed since this request was sent, e.g. a
                // slower reply for "60" arriving after the user typed "600".
                if (!partialSymbol.equals(searchInput.getText().toString().trim())) {
                    return;
                }
                onSearchResult(response);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // Stale errors are ignored for the same reason, so an old failure cannot hide
                // results for the current text.
                if (!partialSymbol.equals(searchInput.getText().toString().trim())) {
                    return;
                }
                ErrorNotifier.showError(exception);
                showEmpty();
            }

            private void onSearchResult(ArrayList<Stock> stockArrayList) {
                // A null or empty result shows the empty message instead of the list.
                if (stockArrayList != null && stockArrayList.size() > 0) {
                    stockAdapter.setStocks(stockArrayList);
                    stockAdapter.notifyDataSetChanged();
                    showList();
                } else {
                    showEmpty();
                }
            }
        });
    }

    @Override
    public void onAdd(final Stock item) {
        // Follows the single tapped symbol.
        StockModuleManager.getInstance().getBasicApi().addStocksWithNames(new String[]{item.getSymbol()}, null, 1,
                new HostBoundListener<RequestResult2>(this) {
                    @Override
                    public void onResponse(RequestResult2 result) {
                        onFollowResult(result);
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        ErrorNotifier.showError(exception);

                    }

                    private void onFollowResult(RequestResult2 result) {
                        // On success the stock's followed flag changes in place, so
                        // notifyDataSetChanged redraws its row in the new state.
                        if (result.getSuccess()) {
                            item.setFollowed(true);
                            stockAdapter.notifyDataSetChanged();
                            SNBNoticeManager.INSTANCE.showToast(
                                    HSBigDealSearchStockActivity.this,
                                    3,
                                    getString(R.string.ok_follow_success));

                            // add to the local cached stock list
                            PortfolioStock pStock = new PortfolioStock();
                            pStock.setSymbol(item.getSymbol());
                            pStock.setStockName(item.getName());
                            pStock.setType(item.getType());
                            // Index 0 keeps followedStocks newest first.
                            followedStocks.add(0, pStock);
                        } else {
                            ErrorNotifier.showToast(result.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onRemove(final Stock item) {
        StockModuleManager.getInstance().getBasicApi().cancelStocks(item.getSymbol(), new ResponseListener<RequestResult2>() {
            @Override
            public void onResponse(RequestResult2 result) {
                onUnfollowResult(result);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                ErrorNotifier.showError(exception);
            }

            private void onUnfollowResult(RequestResult2 result) {
                // Only a successful reply changes the followed flag; any failure shows a generic
                // toast.
                if (result.getSuccess()) {
                    item.setFollowed(false);
                    stockAdapter.notifyDataSetChanged();
                    SNBNoticeManager.INSTANCE.showToast(
                            HSBigDealSearchStockActivity.this,
                            3,
                            getString(R.string.cancel_follow_success));
                    // broadcast to tell the portfolio page to refresh its stock list
                    Intent intent = new Intent("com.sollenex.android.action.refreshPortfolio");
                    intent.putExtra("extra_portfolio_category", 1);
                    LocalBroadcastManager.getInstance(HSBigDealSearchStockActivity.this).sendBroadcast(intent);
                } else {
                    ErrorNotifier.showToast("操作失败");
                }
            }
        });
    }

    @Override
    public void onSelect(Stock stock) {
        BigDealListDetailActivity.start(this,stock);

    }

    @Override
    public void finish() {
        Intent data = new Intent();
        setResult(Activity.RESULT_OK, data);
        super.finish();
    }

    private void showList() {
        emptyLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        // Sets the empty-search text each time before showing the layout, and hides the list so
        // only the empty message is visible.
        TextView emptyText = (TextView) emptyLayout.findViewById(R.id.tv_main_text);
        emptyText.setText(getResources().getString(R.string.empty_search_content));
        emptyText.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }
}
