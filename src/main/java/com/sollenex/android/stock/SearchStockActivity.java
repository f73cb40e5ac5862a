/*
 * Lets the user pick a stock and returns it to the caller as the "extra_stock" extra with
 * RESULT_OK. At start it loads the user's followed stocks into a list shown while the search box
 * is empty. Typing filters that list locally by name or symbol, and only when nothing matches does
 * it fall back to a remote search. Both paths fill the shared searchResults list behind the result
 * adapter, and pendingRequest holds the remote call so that a newer search cancels it.
 */
package com.sollenex.android.stock;

import android.app.Activity;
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

import com.sollenex.android.R;
import com.sollenex.android.base.AlgorithmApi;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.UserManager;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.adapter.TextListAdapter;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.RequestHandle;
import com.sollenex.android.stock.model.Stock;

import java.util.ArrayList;

/**
 * 搜索股票
 */
public class SearchStockActivity extends BaseActivity {

  /**
   * Null whenever no remote search is in flight, including after a local match.
   */
  private RequestHandle<ArrayList<Stock>> pendingRequest = null;
  private ArrayList<Stock> searchResults = null;
  private ListView resultList = null;
  private ArrayList<Stock> allStocks = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_stock_search);
    initViews();
  }

  private void initViews(){
    setTitle(getString(R.string.cal_search_stock));
    final EditText searchText = (EditText) findViewById(R.id.search_text);
    searchText.setHint(R.string.search_stock_hint);
    final Button button = (Button) findViewById(R.id.cancel);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Emptying the text triggers the empty branch of afterTextChanged, which hides the results
        // and shows the followed list again.
        searchText.setText("");
      }
    });
    resultList = (ListView) findViewById(R.id.search_stock_list);
    // Cleared and refilled in place by showSearchResult rather than replaced, since the result
    // adapter was built on this list instance.
    searchResults = new ArrayList<Stock>();
    final TextListAdapter resultAdapter =
      new TextListAdapter<Stock>(this, R.layout.simple_text_list_item, R.id.text,
        searchResults);
    resultList.setAdapter(resultAdapter);
    resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Stock item = (Stock) resultAdapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("extra_stock", item);
        setResult(Activity.RESULT_OK, intent);
        SearchStockActivity.this.finish();
      }
    });
    final ImageButton clearbt = (ImageButton) findViewById(R.id.clear_text);
    clearbt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        searchText.setText("");
      }
    });
    final ListView attentionedList = (ListView) findViewById(R.id.attentioned_stock_list);
    searchText.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Every non-empty edit runs a new search; the else branch covers the only other case, an
        // empty box.
        if (editable.length() > 0) {
          searchStocks(editable.toString());
          button.setVisibility(View.VISIBLE);
          resultList.setVisibility(View.VISIBLE);
          clearbt.setImageResource(R.drawable.clear);
          attentionedList.setVisibility(View.GONE);
        } else if (editable.length() == 0) {
          button.setVisibility(View.GONE);
          resultList.setVisibility(View.GONE);
          clearbt.setImageDrawable(null);
          attentionedList.setVisibility(View.VISIBLE);
        }
      }
    });

    allStocks = new ArrayList<Stock>();
    final TextListAdapter allStocksAdapter =
      new TextListAdapter<Stock>(this, R.layout.simple_text_list_item, R.id.text,
        allStocks);
    attentionedList.setAdapter(allStocksAdapter);
    attentionedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Stock item = (Stock) allStocksAdapter.getItem(position);
        Intent intent = new Intent();
        intent.putExtra("extra_stock", item);
        setResult(Activity.RESULT_OK, intent);
        SearchStockActivity.this.finish();
      }
    });
    // The progress dialog shown after this call is dismissed in both callbacks; on failure the
    // followed list stays empty, so every search goes remote.
    getApiClient().getFollowedStocks(-1,50,1,new ClientCallback<ArrayList<Stock>>(this) {

      @Override
      public void onFailure(SNBFClientException e) {
        ToastUtil.showError(e);
        dismissProgressDialog();
      }

      @Override
      public void onResponse(ArrayList<Stock> stocks) {
        // Appends to the list the adapter was built on instead of replacing it.
        allStocks.addAll(stocks);
        allStocksAdapter.notifyDataSetChanged();
        dismissProgressDialog();
      }
    });
    showRequestingDialog();
  }
  private void searchStocks(String keyword) {
    // Local matching is case-sensitive substring search on name or symbol, e.g. keyword "60"
    // matches symbol "600000".
    if (allStocks!=null && allStocks.size()>0){
      ArrayList<Stock> stocks = new ArrayList<>();
      for (Stock s :allStocks){
        if (s.getName().contains(keyword) || s.getSymbol().contains(keyword)){
          stocks.add(s);
        }
      }
      if (stocks.size()>0){
        // Cancelling here keeps a late remote response from overwriting the local matches.
        if (pendingRequest != null && !pendingRequest.isFinished()) {
          pendingRequest.cancel();
        }
        pendingRequest = null;
        showSearchResult(stocks,null);
        return;
      }
    }
    // Any new search, local or remote, cancels an unfinished earlier one.
    if (pendingRequest != null && !pendingRequest.isFinished()) {
      pendingRequest.cancel();
    }
    pendingRequest = null;

    ClientCallback<ArrayList<Stock>> callback = new ClientCallback<ArrayList<Stock>>(this) {
      @Override
      public void onResponse(ArrayList<Stock> stocks) {
        showSearchResult(stocks, null);
      }

      @Override
      public void onFailure(SNBFClientException exception) {
        showSearchResult(null, exception);
      }
    };

    // Makes sure AlgorithmApi is set up before getInstance is used.
    AlgorithmApi.ensureInitialized();
    // The remote search asks for at most 10 results for the current user; the returned handle is
    // kept so the next keystroke can cancel it.
    pendingRequest = AlgorithmApi.getInstance().searchStocks(keyword, 10,
      UserManager.getInstance().getUserId(), callback);
  }

  private void showSearchResult(ArrayList<Stock> stocks, Exception exception) {
    // A null list means failure: the error is toasted and the previous results stay on screen.
    if (stocks == null) {
      ToastUtil.showError(exception);
    } else {
      searchResults.clear();
      searchResults.addAll(stocks);
      ListAdapter listAdapter = resultList.getAdapter();
      // The list is refreshed only when its adapter is an ArrayAdapter.
      if (listAdapter instanceof ArrayAdapter) {
        ((ArrayAdapter<?>) listAdapter).notifyDataSetChanged();
      }
    }
  }

  @Override
  protected void applyTheme() {
    if (ThemeManager.getInstance().isNightMode()) {
      setTheme(R.style.SNB_Theme_Night);
    } else {
      super.applyTheme();
    }
  }
}
