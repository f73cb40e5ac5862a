/*
 * Lets the user pick a stock and returns it to the caller as the "extra_stock" extra with
 * RESULT_OK, then finishes. With empty search text, a list of the user's portfolio stocks is
 * shown; it is loaded once at start behind a loading dialog. Typing swaps that list for a search
 * result list. search first filters the loaded portfolio locally and calls the remote code search
 * only when nothing matches. showResults refills the list shared with the search adapter. Any
 * pending remote call is cancelled before local results are shown or a new remote search starts.
 */
package com.sollenex.android.stockmodule.stockdetail;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.adapter.InflatingArrayAdapter;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.temp.stock.PortfolioStock;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.List;

public class SearchStockActivity extends StockModuleBaseActivity {

    /**
     * The pending remote search, if any. It is cleared before each new search, so at most one is
     * tracked.
     */
    private HttpRequest<ArrayList<Stock>> searchCall = null;
    /**
     * The list given to the search adapter. showResults refills it in place instead of replacing
     * it.
     */
    private ArrayList<Stock> searchResults = null;
    private ListView searchResultList = null;
    /**
     * Filled by the portfolio request and also used by search as the local match source. It stays
     * empty if that request fails.
     */
    private ArrayList<Stock> portfolioStocks = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_search);
        initSearchViews();

    }

    private void initSearchViews() {
        setTitle(getString(R.string.cal_search_stock));
        final EditText searchText = (EditText) findViewById(R.id.search_text);
        searchText.setHint(R.string.search_stock_hint);
        // Like the clear button, this only empties the text. afterTextChanged then hides the
        // results and shows the portfolio list again.
        final Button button = (Button) findViewById(R.id.cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
            }
        });
        searchResultList = (ListView) findViewById(R.id.search_stock_list);
        searchResults = new ArrayList< >();
        final ArrayAdapter<Stock> searchAdapter = new InflatingArrayAdapter<Stock>(this, R.layout.simple_text_list_item,
                R.id.text, searchResults);
        searchResultList.setAdapter(searchAdapter);


        // Sends the tapped result back to the caller and closes the screen. The portfolio list
        // below does the same.
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Stock stock = searchAdapter.getItem(position);
                    Intent intent = new Intent();
                    intent.putExtra("extra_stock", stock);
                    setResult(RESULT_OK, intent);
                    finish();
            }
        });


        final ImageButton clearButton = (ImageButton) findViewById(R.id.clear_text);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
            }
        });
        final ListView attentionedList = (ListView) findViewById(R.id.attentioned_stock_list);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each typed character triggers a new search.
                if (s.length() > 0) {
                    search(s.toString());
                    button.setVisibility(View.VISIBLE);
                    searchResultList.setVisibility(View.VISIBLE);
                    clearButton.setImageResource(R.drawable.strategy_closed_icon);
                    attentionedList.setVisibility(View.GONE);
                } else if (s.length() == 0) {

                    button.setVisibility(View.GONE);
                    searchResultList.setVisibility(View.GONE);
                    clearButton.setImageDrawable(null);
                    attentionedList.setVisibility(View.VISIBLE);
                }
            }
        });
        // Starts empty. The portfolio adapter shows nothing until the request below returns.
        portfolioStocks = new ArrayList< >();
        final ArrayAdapter<Stock> portfolioAdapter = new InflatingArrayAdapter<Stock>(this, R.layout.simple_text_list_item,
                R.id.text, portfolioStocks);
        attentionedList.setAdapter(portfolioAdapter);
        attentionedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Stock stock = portfolioAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("extra_stock", stock);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // The value from getTokenTime is passed as the user id argument of the portfolio request.
        // search does the same.
        long uId = AccountSession.getInstance().getTokenTime();
        StockModuleManager.getInstance().getBasicApi().getPortfolioStocks(uId, -1, 1, 1, 50, new HostBoundListener(this) {
            @Override
            public void onResponse(Object result) {
                onPortfolioLoaded((List<PortfolioStock>) result);
            }

            @Override
            public void onErrorResponse(SNBFClientException exp) {

                ErrorNotifier.showError(exp);
                SearchStockActivity.this.dismissLoadingDialog();
            }
            public void onPortfolioLoaded(List<PortfolioStock>result){
                // Converted stocks are added to the existing list, not put in its place. A null or
                // empty result leaves the list as it was.
                if (result != null && result.size() > 0) {
                    ArrayList<Stock> stocks = new ArrayList< >();
                    for (int i = 0; i < result.size(); i++) {
                        stocks.add(new Stock(result.get(i)));
                    }
                    portfolioStocks.addAll(stocks);
                    portfolioAdapter.notifyDataSetChanged();
                }
                SearchStockActivity.this.dismissLoadingDialog();
            }
        });
        // Shown after the request is started. Both the success and error callbacks dismiss it.
        showRequestingDialog();

    }

    /**
     * Example: if the portfolio holds a stock with code "SH600000", typing "600" shows it locally
     * with no network call. Typing "700" finds no match and asks the server for up to 10 results.
     */
    private void search(String v) {
        if (portfolioStocks != null && portfolioStocks.size() > 0) {
            ArrayList<Stock> filteredStocks = new ArrayList< >();
            for (Stock s : portfolioStocks) {
                // String.contains is case-sensitive, so "sh" does not match "SH600000" here.
                if (s.getName().contains(v) || s.getCode().contains(v)) {
                    filteredStocks.add(s);
                }
            }
            if (filteredStocks.size() > 0) {
                // A slower remote search for an earlier query is cancelled so that it cannot
                // overwrite these local matches.
                if (searchCall != null && !searchCall.isCanceled()) {
                    searchCall.cancel();
                }
                searchCall = null;
                showResults(filteredStocks, null);
                return;
            }
        }
        // Cancelling the previous call means only the latest query's response should reach
        // showResults.
        if (searchCall != null && !searchCall.isCanceled()) {
            searchCall.cancel();
        }
        searchCall = null;
        final long queryUserId = AccountSession.getInstance().getTokenTime();
        HostBoundListener listener = new HostBoundListener(SearchStockActivity.this) {
            @Override
            public void onResponse(Object result) {
                ArrayList<Stock> listStock = (ArrayList<Stock>)result;
                onSearchResults(listStock);
            }


            public void onSearchResults (ArrayList<Stock> result) {
                   showResults(result, null);
            }

            @Override
            public void onErrorResponse(SNBFClientException exp) {
                // A null list sends showResults down its error path, which keeps the previous
                // results on screen.
                showResults(null, exp);
            }
        };
        searchCall = StockModuleManager.getInstance().getBasicApi().searchStocksByCode(v, 1, 10, queryUserId, listener);
    }

    /**
     * Takes either a list or an exception. A null list reports the exception and changes nothing.
     */
    private void showResults(ArrayList<Stock> stocks, Exception exp) {
        if (stocks == null) {
            ErrorNotifier.showError(exp);
            return;
        }
        // The shared list is cleared and refilled, and then the adapter is notified so the
        // ListView redraws from it.
        searchResults.clear();
        searchResults.addAll(stocks);
        final ListAdapter adapter = searchResultList.getAdapter();
        if (adapter instanceof ArrayAdapter<?>) {
            ((ArrayAdapter<?>) adapter).notifyDataSetChanged();
        }
    }
}
