/*
 * Shows a three-tab pager of hot-stock lists (沪深, 美股, 港股), each tab a StocksFragment whose
 * stockType selects which market list DataRequestTask fetches, plus a collapsible search box that
 * drives an auto-complete list of matching stocks. Typing in the expanded search view calls
 * searchStock, whose Volley response lands in onGetStocksTaskComplete and refills the
 * autoCompleteListData group backing that list. Picking a row in either list opens
 * StockDetailActivity with a PortFolio under "extra_stock". The current tab index is saved to the
 * default shared preferences in onDestroy and restored in onCreate.
 */
package com.sollenex.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.model.Stock;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.SearchParams;
import com.sollenex.android.util.TrackingEvent;
import com.sollenex.android.view.adapter.HotStockListAdapter;
import com.sollenex.android.view.adapter.SBSimpleAdapter;
import com.sollenex.android.view.adapter.SeparatedListAdapter;
import com.sollenex.android.view.adapter.StockListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotStocksActivity extends SNBSherlockFragmentActivity  {
    
    /**
     * Market codes handed to getHotStocks through StocksFragment.stockType. Tab order in onCreate
     * differs from their numeric order: tab 0 is hushen with 12, tab 1 is US with 11, tab 2 is HK
     * with 13.
     */
    public static final int HUSHEN_ONE_HOUR = 12,HK_ONE_HOUR = 13,US_ONE_HOUR=11;
    private static final int MENU_ITEM_SEARCH = 1;
    public static final String KEY_LAST_VIEW_ITEM = "key_last_view_item";
    
    /**
     * Tab titles, kept index-aligned with tabFragments.
     */
    String[] tabTiles = null;
    Fragment[] tabFragments = null;
    ListView autoCompleteList = null;
    private Group<Stock> autoCompleteListData = null;
    /**
     * The latest in-flight search; searchStock cancels it before issuing the next one.
     */
    private Request<Group<Stock>> realtimeGetStocksRequest = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hot_stocks_main);
        
        tabTiles = new String[] { "沪深", "美股", "港股" };
        StocksFragment usStock = new StocksFragment();
        usStock.stockType = US_ONE_HOUR;
        StocksFragment hushenStock = new StocksFragment();
        hushenStock.stockType =HUSHEN_ONE_HOUR;
        StocksFragment hkStock = new StocksFragment();
        hkStock.stockType =HK_ONE_HOUR;
        // This order must match tabTiles, since index i of each array describes the same tab.
        tabFragments = new Fragment[] {hushenStock, usStock,hkStock };
        
        ViewPagerAdapter adapter = new ViewPagerAdapter(this, getSupportFragmentManager());
        
        ViewPager pager = (ViewPager) findViewById(R.id.hot_stocks_pager);
        pager.setAdapter(adapter);
        // A limit equal to the tab count keeps all three fragments alive, so each fetches its list
        // once instead of reloading when swiped back into view.
        pager.setOffscreenPageLimit(tabFragments.length);
        
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.hot_stocks_indicator);
        indicator.setViewPager(pager);
        
        autoCompleteList = (ListView) findViewById(R.id.auto_complete_list);
        autoCompleteListData = new Group<Stock>();
        final StockListAdapter autoCompleteListAdapter = new StockListAdapter(
                this);
        autoCompleteListAdapter.setGroup(autoCompleteListData);
        autoCompleteList.setAdapter(autoCompleteListAdapter);
        autoCompleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                    long id) {
                // The adapter's group is the same autoCompleteListData that
                // onGetStocksTaskComplete refills, so index lines up with the row on screen.
                Stock item = autoCompleteListAdapter.getGroup().get(index);
                Intent intent = new Intent(HotStocksActivity.this, StockDetailActivity.class); 
                PortFolio portFolio = new PortFolio(item.getName(), item.getCode());
                intent.putExtra("extra_stock", portFolio);
                startActivity(intent);
            }
        });
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Restores the tab saved by onDestroy; falls back to 0, the first tab, when nothing was
        // saved.
        pager.setCurrentItem(sp.getInt(KEY_LAST_VIEW_ITEM, 0));
    }
    
    /**
     * Called on each non-empty text change; asks for up to 10 matches, then queues a tracking
     * event carrying the query.
     */
    final void searchStock(String word) {
        // Volley delivers nothing for a cancelled request, so cancelling the previous search keeps
        // a slower, older response from overwriting the results for newer text.
        if (realtimeGetStocksRequest != null &&
                !realtimeGetStocksRequest.isCanceled()) {
            realtimeGetStocksRequest.cancel();
            realtimeGetStocksRequest = null;
        }
        realtimeGetStocksRequest = ((SnowBallApplication) getApplication())
                .getRequestManager().searchStocks(word, 10, SnowBallApplication.getCurrentUserId(),new ResponseListener<Group<Stock>> () {
                    @Override
                    public void onResponse(Group<Stock> result) {
                        onGetStocksTaskComplete(result, null);
                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onGetStocksTaskComplete(null, error);
                    }
                });
        
        // report the search query
        SnowBallApplication app = (SnowBallApplication) getApplication();
        TrackingEvent e = new TrackingEvent("stock/search", "stock_search_query", getString(R.string.ga_category_action_search_stock));
        e.setUserId(SnowBallApplication.getCurrentUserId());
        e.setSource("android_portfolio");
        SearchParams p = new SearchParams();
        p.query = word;
        p.count = 20;
        e.setParams(p.build());
        app.addPendingEvent(e);
    }
    
    /**
     * The listener above passes either a result or an error. On error the list keeps its old rows
     * and ErrorHandler reports reason.
     */
    final void onGetStocksTaskComplete(Group<Stock> result, Exception reason) {
        if (result == null) {
            ErrorHandler.handle(this, reason);
        } else {
            // Clearing and refilling in place keeps the adapter bound to the same group instance,
            // so notifyDataSetChanged is enough to redraw.
            autoCompleteListData.clear();
            autoCompleteListData.addAll(result);
            ((StockListAdapter) autoCompleteList.getAdapter()).notifyDataSetChanged();
        }
    }
    
    @Override
    protected Boolean shouldSupportSwipeBack() {
        ViewPager pager = (ViewPager) findViewById(R.id.hot_stocks_pager);
        // Swipe-back is allowed only while the first tab (沪深) is showing; every other tab turns it
        // off.
        if(pager.getCurrentItem() == 0){
            return true;
        }else{
            return false; 
        }
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Resolves the theme's search icon attribute to a drawable resource id, 0 if the theme
        // lacks it; the TypedArray is recycled right after reading.
        TypedArray a = getTheme().obtainStyledAttributes(new int[] { R.attr.iconSearch });
        menu.add(0, MENU_ITEM_SEARCH, 0, R.string.action_search_stock).setIcon(
                a.getResourceId(0, 0)).setActionView(R.layout.action_search_stock)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |
                        MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        a.recycle();
        // getItem(0) is the search item just added, since nothing is added to the menu before it
        // here.
        TextView searchEdit = (TextView) menu.getItem(0).getActionView()
                .findViewById(R.id.auto_complete_edit);
        searchEdit.setHint(R.string.hint_input_stock_name_or_code);
        
        menu.getItem(0).setOnActionExpandListener(
                new MenuItem.OnActionExpandListener() {
                    // The expand callback runs on every expansion of the same action view, so this
                    // flag keeps the TextWatcher from being attached again, which would start one
                    // search per attached watcher on each keystroke.
                    private boolean watcherAdded = false;
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        final EditText searchText = (EditText) item.getActionView()
                                .findViewById(R.id.auto_complete_edit);
                        if (!watcherAdded) {
                        watcherAdded = true;
                        searchText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start,
                                    int count, int after) {
                            }
                            @Override
                            public void onTextChanged(CharSequence s, int start,
                                    int before, int count) {
                                // Every non-empty change starts a request, relying on searchStock
                                // to cancel the previous one; empty text hides the list but keeps
                                // its space.
                                if (s.length() > 0) {
                                    if (autoCompleteList.getVisibility() != View.VISIBLE) {
                                        autoCompleteList.setVisibility(View.VISIBLE);
                                    }
                                    searchStock(s.toString());
                                } else if (s.length() == 0) {
                                    autoCompleteList.setVisibility(View.INVISIBLE);
                                }
                            }
                            @Override
                            public void afterTextChanged(Editable s) {
                            }
                        });
                        }
                        // Posting defers the focus and keyboard request until the current
                        // expansion has been handled on the UI thread.
                        searchText.post(new Runnable() {
                            public void run() {
                                searchText.requestFocus();
                                InputMethodManager inputManager =
                                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputManager.showSoftInput(searchText, 1);
                            }
                        });
                        return true;
                    }
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Removes the list from layout and clears the box so the next expansion
                        // starts empty.
                        findViewById(R.id.auto_complete_list).setVisibility(View.GONE);
                        ((EditText) item.getActionView()
                                .findViewById(R.id.auto_complete_edit)).setText(null);
                        return true;
                    }
                });
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The editor's commit writes synchronously, so the index is stored before the activity
        // finishes and is ready for onCreate next time.
        ViewPager pager = (ViewPager) findViewById(R.id.hot_stocks_pager);
        int current = pager.getCurrentItem();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(KEY_LAST_VIEW_ITEM, current);
        edit.commit();
    }

    /**
     * Lists hot stocks for one market. onViewCreated builds a header-plus-sections list and starts
     * DataRequestTask, whose result arrives in onRequestDataComplete and becomes the list's
     * content section.
     */
    public static class StocksFragment extends BaseFragment {

        public  static final int ITEM_SIZE = 10;
        //默认为美股
        public int stockType = HotStocksActivity.US_ONE_HOUR;
        
        private SeparatedListAdapter listAdapter = null;
        /**
         * One-row data for the header adapter; the map holds the three column labels keyed by
         * "market", "hot" and "trend".
         */
        private List<Map<String, Object>> headerItems = null;
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            return inflater.inflate(R.layout.stocks_fragment, container, false);
        }
        
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            
            ensureUi();
        }
        
        private void ensureUi() {
            super.setTitle(R.string.hot_stock_detail_title);
            final ListView hotStockList = (ListView) findViewById(R.id.hot_stock_list);
            headerItems = new ArrayList<Map<String, Object>>();
            
            Map<String, Object> header = new HashMap<String, Object>();
            header.put("market", getString(R.string.market_hushen));
            header.put("hot", getString(R.string.hot_stock_detail_header_one_hour));
            header.put("trend", getString(R.string.hot_stock_detail_header_trend));
            headerItems.add(header);
            
            // The key array and id array pair by position: "market" fills R.id.market, "hot" fills
            // R.id.hot and "trend" fills R.id.trend.
            SBSimpleAdapter headerAdapter = new SBSimpleAdapter(
                    getActivity(), headerItems,
                    R.layout.stock_hot_sub_list_item, new String[] {
                        "market", "hot", "trend" }, new int[] {
                        R.id.market, R.id.hot, R.id.trend }, getSnowBallTheme());
            // The header adapter stays fixed; onRequestDataComplete swaps only the sections added
            // after it.
            listAdapter = new SeparatedListAdapter(getActivity(), headerAdapter);
            hotStockList.setAdapter(listAdapter);
            
            hotStockList
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            PortFolio item = (PortFolio) hotStockList
                                    .getAdapter().getItem(position);
                            Intent intent = new Intent(getActivity(),
                                    StockDetailActivity.class);
                            intent.putExtra("extra_stock", item);
                            startActivity(intent);
                        }
                    });
            
            // This fragment is passed as both task arguments; the progress bar stays visible until
            // onRequestDataComplete hides it.
            new DataRequestTask(this, this).execute();
            this.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        }   
        
        final void onRequestDataComplete(Group<PortFolio> result, Exception reason) {
            // The task can finish after the fragment's view is gone; with no view there is nothing
            // to update, so the result is dropped.
            if (getView() != null) {
                if (result == null) {
                    ErrorHandler.handle(getActivity(), reason);
                    this.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                } else {
                    HotStockListAdapter contentAdapter = new HotStockListAdapter(
                            getActivity());
                    contentAdapter.setGroup(result);
                    // Clearing sections first makes a repeat load replace the content section
                    // instead of stacking a second one below the header.
                    listAdapter.getSections().clear();
                    listAdapter.addSection(contentAdapter);
                    this.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                }
            }
        }
    }

}
