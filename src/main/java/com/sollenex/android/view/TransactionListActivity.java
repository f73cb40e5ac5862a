/*
 * Shows the transactions recorded for one held stock, under a header that sums up its prices and
 * its floating and accumulated gains. The position arrives as a parcelable extra and lives in
 * takePosition, which the header, the menu actions and RefreshTakePositionTask all read.
 * SBListView asks for data through onPullToRefresh or onGetMore and hands the results to
 * onRequestDataComplete, which orders them newest first. Every adapter data change starts a
 * RefreshTakePositionTask, whose completion replaces takePosition and redraws the header. The edit
 * menu item toggles the adapter's delete-attention mode, and only in that mode do row taps open
 * the edit screen.
 */
package com.sollenex.android.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Request;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.client.DataRequest;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.Stock;
import com.sollenex.android.model.TakingPosition;
import com.sollenex.android.model.Transaction;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.view.adapter.TransactionListAdapter;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;

public class TransactionListActivity extends BaseActivity implements SBListView.SBListDataRequestListener<Transaction> {
    public static final int ONCE_RETURN_COUNT = 20;
    
    /**
     * Key under which callers must put the TakingPosition parcelable; onCreate reads it before any
     * UI is built.
     */
    public static final String EXTRA_TAKE_POSITION = "extra_take_position";
    
    private static final int MENU_ITEM_EDIT = 1;
    private static final int MENU_ITEM_ADD = 2;
    
    /**
     * Stored colour preference, compared with the red-up value to decide whether gains are drawn
     * red or green.
     */
    private String stockShowColor;
    
    /**
     * Package-visible so RefreshTakePositionTask can read the symbol; it is replaced whenever a
     * refresh succeeds.
     */
    TakingPosition takePosition = null;
    private SBListView<Transaction> mSBListView = null;
    
    TransactionListAdapter transactionListAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_list);
        
        // This must be set before ensureUi, because the title, the header and the click handlers
        // all read takePosition.
        takePosition = getIntent().getExtras().getParcelable(TransactionListActivity.EXTRA_TAKE_POSITION);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the red-up setting when the user has never chosen one.
        stockShowColor = prefs.getString(getString(R.string.key_stock_show_color), getString(R.string.value_stock_show_color_red_up));

        ensureUi();

        mSBListView.toRefreshing();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Reloads the list when the user comes back, for example from the add or edit screen this
        // activity starts.
        mSBListView.toRefreshing(false);
    }

    private void ensureUi() {
        setTitle(takePosition.getName());
        
        PullToRefreshListViewWithMore lv = (PullToRefreshListViewWithMore) findViewById(R.id.pull_refresh_list);
        mSBListView = new SBListView<Transaction>(lv, this);
        
        transactionListAdapter = new TransactionListAdapter(this);
        // Any notifyDataSetChanged, including the edit-mode toggle in onOptionsItemSelected,
        // launches a fresh RefreshTakePositionTask, so the header is refetched whenever the list
        // changes.
        transactionListAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                RefreshTakePositionTask task = new RefreshTakePositionTask(TransactionListActivity.this);
                task.execute();
            }
        });

        mSBListView.setAdapter(transactionListAdapter);
        mSBListView.setShowMoreAction(false);

        View footer = LayoutInflater.from(this).inflate(R.layout.transaction_list_footer, null);
        mSBListView.addFooterView(footer);
        
        mSBListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	//进入编辑交易
            	if(transactionListAdapter.isShowDeleteAttentionIcon()) {
            	    // Reached only in edit mode; outside it, row taps are ignored.
            	    Intent editTransaction = new Intent(TransactionListActivity.this, TransactionAddOrUpdateActivity.class);
                    Stock currentStock = new Stock();
                    currentStock.setCode(takePosition.getSymbol());
                    currentStock.setName(takePosition.getName());
                    currentStock.setHasExist(true);
                    editTransaction.putExtra("extra_stock", currentStock);
                    
                    // The bound check ignores taps whose shifted position falls past the data,
                    // such as the footer. With three transactions, rows 1 to 3 map to indices 0 to
                    // 2, while position 4 gives 3, which is not below 3.
                    if (position - 1 < transactionListAdapter.getGroup().size()) {
                        //position 从1开始，所以要减1
                        Transaction transaction = transactionListAdapter.getGroup().get(position - 1);
                        editTransaction.putExtra("extra_trans", transaction);
                        startActivity(editTransaction);
                    }
            	}
            }
        });
        
        setTakingPositionData();
    }
    
    /**
     * Fills the header from takePosition. It runs at setup and again after each position refresh,
     * re-registering the click handlers each time.
     */
    private void setTakingPositionData() {
    	((TextView)findViewById(R.id.quote_price)).setText(String.valueOf(takePosition.getQuotePrice()));
        ((TextView)findViewById(R.id.avg_price)).setText(String.valueOf(takePosition.getAvgPricel()));
        
        // Two decimals, so a rate of 0.0523 shows as 5.23% and an amount of -12.5 as -12.50.
        final DecimalFormat df = new DecimalFormat("0.00");
        
        double accumAmount = takePosition.getAccumAmount();
        Resources resources = getResources();
        int color;
        int downColor;
        // color holds the gain colour and downColor the loss colour. The red-up preference makes
        // gains red; any other value makes them green.
        if (stockShowColor.equals(getString(R.string.value_stock_show_color_red_up))) {
            color = resources.getColor(R.color.stock_red);
            downColor = resources.getColor(R.color.stock_green);
        } else {
            color = resources.getColor(R.color.stock_green);
            downColor = resources.getColor(R.color.stock_red);
        }
        int unchangedColor = resources.getColor(R.color.stock_black);
        int accumColor;
        // A positive accumulated amount takes the gain colour, a negative one the loss colour, and
        // exactly zero the neutral black.
        if (accumAmount > 0) {
            accumColor = color;
        }
        else if (accumAmount < 0) {
            accumColor = downColor;
        }
        else {
            accumColor = unchangedColor;
        }
        TextView accumBtn = ((TextView)findViewById(R.id.accum_amount));
        accumBtn.setBackgroundColor(accumColor);

        double floatAmount = takePosition.getFloatAmount();
        // Reuses color, which already holds the gain colour. Because the test is written as !(x >
        // 0), a NaN amount, being neither above nor below zero, ends up black.
        if (!(floatAmount > 0)) {
            if (floatAmount < 0) {
                color = downColor;
            }
            else {
                color = unchangedColor;
            }
        }
        TextView floatBtn = ((TextView)findViewById(R.id.float_amount));
        floatBtn.setBackgroundColor(color);
        
        // The rate is shown first; tapping switches to the amount and back.
        floatBtn.setText(String.valueOf(df.format(takePosition.getFloatRate() * 100.0) + "%"));
        floatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle compares the shown text with the formatted amount: if they match the
                // rate is shown, otherwise the amount. For example, "5.23%" differs from "120.00",
                // so the first tap shows 120.00.
                TextView tv = (TextView) v;
                //if the showed text is float amount, then change it to float rate
                if (df.format(takePosition.getFloatAmount()).equals(tv.getText())) {
                    tv.setText(String.valueOf(df.format(takePosition.getFloatRate() * 100.0) + "%"));
                }
                else {
                    tv.setText(df.format(takePosition.getFloatAmount()));
                }
            }
        });
        // Same rate-first display and tap toggle as the floating button, using the accumulated
        // values.
        accumBtn.setText(String.valueOf(df.format(takePosition.getAccumRate() * 100.0) + "%"));
        accumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                //if the showed text is accum amount, then change it to accum rate
                if (df.format(takePosition.getAccumAmount()).equals(tv.getText())) {
                    tv.setText(String.valueOf(df.format(takePosition.getAccumRate() * 100.0) + "%"));
                }
                else {
                    tv.setText(df.format(takePosition.getAccumAmount()));
                }
            }
        });
    }

    /**
     * Builds the request for every transaction of the current symbol; the listener receives the
     * response.
     */
    private DataRequest<Group<Transaction>> refreshTransactionData(boolean isGetMore, ResponseListener<Group<Transaction>> listener) {
        SnowBallClient requestManager = ((SnowBallApplication) getApplication()).getRequestManager();
        String symbol = takePosition.getSymbol();
        return requestManager.transactionApi.getTransactions(symbol, listener);
    }
    
    @Override
    public void onRequestDataComplete(Group<Transaction> result, Exception reason, boolean isGetMore) {
    	// A null result means the request failed. The error is reported and an empty group is
    	// substituted, so the sort below still runs.
    	if (result == null) {
    	    ErrorHandler.handle(this, reason);
    	    result = new Group<Transaction>();
        }
    	else {
    		// An empty result only shows a notice; a non-empty one first clears the rows already
    		// in the list.
    		if (result.size() == 0) {
    		    Toast.makeText(TransactionListActivity.this, getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
            }
    		else if (result.size() > 0){
    			mSBListView.clearData();
    		}
    	}
    	
    	// Sorts by date ascending and then reverses, leaving the newest date first. Since the sort
    	// is stable, transactions with equal dates end up in the reverse of their received order.
    	Collections.sort(result, new Comparator<Transaction>() {
            @Override
            public int compare(Transaction lhs, Transaction rhs) {
                return lhs.getDate().compareTo(rhs.getDate());
            }
        });
    	Collections.reverse(result);
    }
    
    /**
     * Called on the UI thread by RefreshTakePositionTask. If it succeeds but returns no position,
     * a blank TakingPosition carrying the old symbol and name takes its place, so the title and
     * later requests keep the symbol. On failure the old position is kept and the header is not
     * redrawn.
     */
    final void onRefreshTakePositionTaskComplete(TakingPosition newTakePosition, Exception reason) {
        if (reason == null) {
            if (newTakePosition != null) {
                this.takePosition = newTakePosition;
            }
            else {
                TakingPosition takePositionEmpty = new TakingPosition();
                takePositionEmpty.setSymbol(takePosition.getSymbol());
                takePositionEmpty.setName(takePosition.getName());
                this.takePosition = takePositionEmpty;
            }
            setTakingPositionData();
        }
        else {
            ErrorHandler.handle(this, reason);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The order here fixes the TypedArray indices used below: 0 is edit, 1 is done, 2 is add.
        int[] attrs = {R.attr.action_edit, R.attr.action_done, R.attr.action_add};
        TypedArray ta = getTheme().obtainStyledAttributes(attrs);
        
        // Shows Edit when edit mode is off or the adapter is not built yet, and Done while edit
        // mode is on. invalidateOptionsMenu in onOptionsItemSelected rebuilds the menu after each
        // toggle.
        if (transactionListAdapter == null || !transactionListAdapter.isShowDeleteAttentionIcon()) {
            menu.add(0, MENU_ITEM_EDIT, 0, R.string.action_edit)
                .setIcon(ta.getResourceId(0, 0)).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        else {
            menu.add(0, MENU_ITEM_EDIT, 0, R.string.action_done)
                .setIcon(ta.getResourceId(1, 0)).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        
        menu.add(0, MENU_ITEM_ADD, 1, R.string.action_add)
            .setIcon(ta.getResourceId(2, 0)).setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
        ta.recycle();
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ITEM_EDIT) {
            // Edit mode only toggles when the list has rows; with an empty list the press is
            // consumed and nothing changes.
            if (transactionListAdapter != null && transactionListAdapter.getCount() > 0) {
            	boolean isDeleteAttentionIconShowed = transactionListAdapter.isShowDeleteAttentionIcon();
            	transactionListAdapter.setShowDeleteAttentionIcon(!isDeleteAttentionIconShowed);
            	// Redraws the rows in the new mode and, through the observer set in ensureUi, also
            	// starts a header refresh.
            	transactionListAdapter.notifyDataSetChanged();
            	invalidateOptionsMenu();
            }
            

            return true;
        } 
        else if (item.getItemId() == MENU_ITEM_ADD) {
            // Opens the same screen as a row tap, but without a transaction extra.
            Intent addTransaction = new Intent(TransactionListActivity.this, TransactionAddOrUpdateActivity.class);
            Stock takePositionAsStock = new Stock();
            takePositionAsStock.setCode(takePosition.getSymbol());
            takePositionAsStock.setName(takePosition.getName());
            takePositionAsStock.setHasExist(true);
            addTransaction.putExtra("extra_stock", takePositionAsStock);
            startActivity(addTransaction);
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public Request<Group<Transaction>> onPullToRefresh(ResponseListener<Group<Transaction>> listener) {
    	// Pull-to-refresh and get-more both go through refreshTransactionData and fetch the same
    	// list.
    	return refreshTransactionData(false, listener);
    }

    @Override
    public Request<Group<Transaction>> onGetMore(ResponseListener<Group<Transaction>> listener) {
    	return refreshTransactionData(true, listener);
    }
}
