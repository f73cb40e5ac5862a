/*
 * Lets the user pick a stock and returns it in the result intent under "extra_stock_entry".
 * ensureUi builds two lists: one for autocomplete results and one for the stocks the user follows,
 * which is loaded once from the client. Each text change runs searchStock. It first filters the
 * followed stocks locally and goes to the server only when nothing matches. Both paths end in
 * onGetStocksTaskComplete, which replaces the autocomplete data and refreshes its adapter.
 * Clearing the text hides the results list and the cancel button.
 */
package com.sollenex.android.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.Stock;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.view.adapter.SBArrayAdapter;

public class SearchStockActivity extends BaseActivity {

	/**
	 * Pending server search; cancelled whenever a newer query or a local match replaces it.
	 */
	private Request<Group<Stock>> realtimeGetStocksRequest = null;
	/**
	 * Autocomplete rows, created in ensureUi and refilled in place by onGetStocksTaskComplete.
	 */
	private Group<Stock> autoCompleteListData = null;
	ListView autoCompleteList = null;
	/**
	 * Followed stocks, also the source that searchStock filters locally; it stays empty until the
	 * load response arrives, so searches before then go to the server.
	 */
	Group<Stock> attentionedStockListData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity_layout);
        ensureUi();
    }

    private void ensureUi ()
    {
        setTitle(getString(R.string.positon));

		final EditText editText = (EditText)findViewById(R.id.search_text);
		editText.setHint(R.string.search_hint);
		final Button cancelSearch = (Button)findViewById(R.id.cancel_search);
		cancelSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text fires afterTextChanged with length 0, which hides the results
				// list and this button.
				editText.setText("");
			}
		});
        autoCompleteList = (ListView)findViewById(R.id.search_result);
		autoCompleteListData = new Group<Stock>();
		final SBArrayAdapter<Stock> autoCompleteAdapter = 
				new SBArrayAdapter<Stock> (this, R.layout.stock_listview_item, R.id.stock_name, autoCompleteListData);
		autoCompleteList.setAdapter(autoCompleteAdapter);
        autoCompleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Stock selectedStock = autoCompleteAdapter.getItem(i);
                Intent data = new Intent();
                // Uses the same key as the followed-stock list below, so the caller gets one extra
                // whichever list was tapped.
                data.putExtra("extra_stock_entry", selectedStock);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        final ImageButton clearText = (ImageButton)findViewById(R.id.pop_btn);
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after the edit is applied, so editable holds the whole new text; typing "6"
                // and then "0" searches "6" and then "60".
                if (editable.length() > 0) {
                    searchStock(editable.toString());
                    cancelSearch.setVisibility(View.VISIBLE);
                    autoCompleteList.setVisibility(View.VISIBLE);
                    clearText.setImageResource(R.drawable.tool_btn_del);
                } else if (editable.length() == 0) {
                    cancelSearch.setVisibility(View.GONE);
                    autoCompleteList.setVisibility(View.GONE);
                    // Passing null removes the delete icon, so the button shows nothing while the
                    // box is empty.
                    clearText.setImageDrawable(null);
                }
            }
        });


        final ListView attentionedStockList = (ListView)findViewById(R.id.attentioned_stocks);
        attentionedStockListData = new Group<Stock>();

        final SBArrayAdapter<Stock> attentionedStockAdapter =
                new SBArrayAdapter<Stock> (this, R.layout.stock_listview_item, R.id.stock_name, attentionedStockListData);
        attentionedStockList.setAdapter(attentionedStockAdapter);
        attentionedStockList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Stock selectedStock = attentionedStockAdapter.getItem(i);
                Intent data = new Intent();
                data.putExtra("extra_stock_entry", selectedStock);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        SnowBallClient client = getSnowBallClient();

        client.attentionedStocks.load(new ResponseListener<Group<Stock>>() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorHandler.handle(SearchStockActivity.this, error);
            }

            @Override
            public void onResponse(Group<Stock> response) {
                // Appends rather than replaces; load is called only once, from ensureUi.
                attentionedStockListData.addAll(response);
                attentionedStockAdapter.notifyDataSetChanged();
                findViewById(R.id.empty_view).setVisibility(View.GONE);
            }
        });
        // Shows the empty view, which stays visible until onResponse hides it and stays up if the
        // load fails.
        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
    }

	final void searchStock(final String stockName)
	{
		// match against the followed stocks first, query the server only when nothing matches
		if (attentionedStockListData != null && attentionedStockListData.size() > 0) {
			Group<Stock> matchedStocks = new Group<Stock>();
			for (Stock stock : attentionedStockListData) {
				// Matches on either name or code with case-sensitive contains; query "60" matches
				// a stock whose code is "600000".
				if (stock.getName().contains(stockName) || stock.getCode().contains(stockName))
				{
					matchedStocks.add(stock);
				}
			}
			if (matchedStocks.size()>0) {
				if (realtimeGetStocksRequest != null && !realtimeGetStocksRequest.isCanceled())
					realtimeGetStocksRequest.cancel();
				realtimeGetStocksRequest = null;
				// Local matches go straight to the list with no network call.
				onGetStocksTaskComplete(matchedStocks, null);
				return;
			}
		}
		if (realtimeGetStocksRequest != null && !realtimeGetStocksRequest.isCanceled())
			realtimeGetStocksRequest.cancel();

		realtimeGetStocksRequest = null;

		// The field always holds the latest server request; a local match above cancels it.
		realtimeGetStocksRequest = ((SnowBallApplication)getApplication()).getRequestManager().searchStocks(stockName, 10, SnowBallApplication.getCurrentUserId(), new ResponseListener<Group<Stock>>() {
			@Override
			public void onResponse(Group<Stock> response) {
				onGetStocksTaskComplete(response, null);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				onGetStocksTaskComplete(null, error);
			}
		});
	}

	/**
	 * Shared by local and server results; a null response means the server search failed.
	 */
	final void onGetStocksTaskComplete(Group<Stock> response, Exception error)
	{
		if (response == null)
		{
			ErrorHandler.handle(this, error);
		}
		else
		{
			// Clears before adding, so an empty server result empties the list.
			autoCompleteListData.clear();
			autoCompleteListData.addAll(response);
			ListAdapter adapter = autoCompleteList.getAdapter();
			// Only an ArrayAdapter gets notifyDataSetChanged here; any other adapter would not be
			// told that the data changed.
			if (adapter instanceof ArrayAdapter) {
				((ArrayAdapter) adapter).notifyDataSetChanged();
			}
		}
	}

}
