/*
 * Shows a stock's capital-flow history in a pull-to-refresh list whose rows scroll sideways under
 * a fixed first column and a matching header row. start passes a StockQuote in, and onCreate
 * builds the views. onResume, and each pull, fetch the history as JSON and turn every item into a
 * CapitalHistoryItem for CapitalFlowAdapter. The container LinearLayout is rebuilt each time with
 * the action bar and then the list, an empty view or a no-network view, so only one of the three
 * is shown at a time.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.AlgorithmApi;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DeviceUtil;
import com.sollenex.android.base.util.JsonUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.commonui.widget.HorizontalPortfolioListView;
import com.sollenex.android.commonui.widget.NewPortfolioListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.CapitalFlowAdapter;
import com.sollenex.android.stock.model.CapitalHistoryItem;
import com.sollenex.android.stock.model.CapitalHistoryList;
import com.sollenex.android.stock.model.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are wired once in onCreate, and the adapter and horizontal list live for the whole
 * activity; only the data and the container's children change afterwards.
 */
public class StockCapitalFlowListActivity extends BaseActivity {

	private NewPortfolioListView pullRefreshListView;
	private StockQuote stock;
	private RelativeLayout actionBar;
	private View headerView;
	private LinearLayout headerContainer;
	private LinearLayout container;
	private HorizontalPortfolioListView horizontalListView;
	private CapitalFlowAdapter adapter;
	private View emptyView;
    private View noNetworkView;
	/**
	 * The log tag is the runtime class's simple name, so a subclass would log under its own name.
	 */
	private String tag = getClass().getSimpleName();

	/**
	 * Stores the stock under "extra_stock", the same key onCreate reads back, so callers should
	 * open the screen through this method.
	 */
	public static void start(Context context, StockQuote stock){
		Intent intent = new Intent(context, StockCapitalFlowListActivity.class);
		intent.putExtra("extra_stock", stock);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stock_capital_flow_list);
		getSupportActionBar().hide();

		setupWindowStyle();

		// Without the extra, stock stays null, and onRefreshRequested and showCapitalHistory read
		// stock.symbol, so the screen depends on being launched with a stock.
		if (getIntent() != null && getIntent().hasExtra("extra_stock"))
			stock = (StockQuote) getIntent().getParcelableExtra("extra_stock");

		// bindViews must come first because setupListView uses pullRefreshListView, and the state
		// views rely on container and actionBar.
		bindViews();

		setupListView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so coming back to the screen reloads the
		// history or shows the no-network view in place of the list.
		if(DeviceUtil.isNetworkConnected()){
			onRefreshRequested();
		}else{
			showNoNetworkState();
		}

	}

	private void onRefreshRequested(){
		// The client is initialised before each request, so this path works on its own whether it
		// is called from onResume or from a pull.
		AlgorithmApi.init();
		AlgorithmApi.getClient().fetchCapitalHistory(stock.symbol, 20, new ClientCallback<JsonObject>(this) {
			@Override
			public void onFailure(SNBFClientException e) {
				// The refresh indicator is stopped on failure as well as success; a failure only
				// shows a toast and leaves the current view on screen.
				pullRefreshListView.onRefreshComplete();
				ToastUtil.show(e, true);
			}

			@Override
			public void onSuccess(JsonObject response) {
				pullRefreshListView.onRefreshComplete();
				if (response != null) {
					Log.i(tag, "getCapitalHistoryList onResponse: " + response.toString());
					// If data or its symbol is missing, no state view is chosen and the container
					// keeps whatever it showed before.
					JsonObject data = response.getAsJsonObject("data");
					if(data != null){
						String symbol = JsonUtils.getString(data, "symbol");
						if(symbol != null){
							CapitalHistoryList capitalHistoryList = new CapitalHistoryList();
							capitalHistoryList.setSymbol(symbol);
							JsonArray items = data.getAsJsonArray("items");
							// A missing or empty items array shows the empty view. Otherwise every
							// element is parsed in order, so the adapter receives them in server
							// order.
							if(items != null && items.size() > 0){
								List<CapitalHistoryItem> itemList = new ArrayList<CapitalHistoryItem>();
								for (int i = 0; i < items.size(); i++) {
									itemList.add(parseHistoryItem(items.get(i).getAsJsonObject()));
								}
                                capitalHistoryList.setItems(itemList);
                                showCapitalHistory(capitalHistoryList);
							}else{
								showEmptyState();
							}
						}
					}

				}
			}
		});
	}

	private void showCapitalHistory(CapitalHistoryList capitalHistoryList){
		// The symbol check drops a response for any stock other than the one on screen and shows
		// the empty view instead.
		if(capitalHistoryList != null && capitalHistoryList.getSymbol() != null
				&& TextUtils.equals(capitalHistoryList.getSymbol(), stock.symbol)){
			// The empty and no-network views detach the list via removeAllViews, so a null parent
			// means it must be put back under the action bar before new rows appear.
			if (pullRefreshListView.getParent() == null) {
				container.removeAllViews();
				container.addView(actionBar);
				container.addView(pullRefreshListView);
			}
			adapter.setItems(capitalHistoryList.getItems());
			adapter.notifyDataSetChanged();
		}else{
			showEmptyState();
		}
	}

	private void showEmptyState(){
		// Inflated on first use and cached, so later calls only swap it back into the container.
		if (emptyView == null) {
			emptyView = LayoutInflater.from(this).inflate(R.layout.stock_capital_flow_list_empty, container, false);
			emptyView.setMinimumHeight(0);
			int height = ThemeManager.getInstance().getContentHeight();
			emptyView.getLayoutParams().height = height;
			emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		// Clearing and re-adding the action bar keeps the back button on top whichever state is
		// shown.
		container.removeAllViews();
		container.addView(actionBar);
		container.addView(emptyView);
	}

    private void showNoNetworkState(){
        // Same lazy, cached pattern as the empty view, using the no-network layout.
        if (noNetworkView == null) {
            noNetworkView = LayoutInflater.from(this).inflate(R.layout.stock_capital_flow_list_nonetwork, container, false);
            noNetworkView.setMinimumHeight(0);
            int height = ThemeManager.getInstance().getContentHeight();
            noNetworkView.getLayoutParams().height = height;
            noNetworkView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        container.removeAllViews();
        container.addView(actionBar);
        container.addView(noNetworkView);
    }

	private CapitalHistoryItem parseHistoryItem(JsonObject itemObj){
		// A null object gives null, and the caller adds that to the list unchanged. Each field is
		// read with JsonUtils and copied into the item.
		if(itemObj != null) {
			CapitalHistoryItem item = new CapitalHistoryItem();
			long timestamp = JsonUtils.getLong(itemObj, "timestamp");
			double percent = JsonUtils.getDouble(itemObj, "percent");
			double amount = JsonUtils.getDouble(itemObj, "amount");
			double large = JsonUtils.getDouble(itemObj, "large");
			double medium = JsonUtils.getDouble(itemObj, "medium");
			double small = JsonUtils.getDouble(itemObj, "small");
			double close = JsonUtils.getDouble(itemObj, "close");
			item.setTimestamp(timestamp);
			item.setClose(close);
			item.setAmount(amount);
			item.setLarge(large);
			item.setMedium(medium);
			item.setSmall(small);
			item.setPercent(percent);
			return item;
		}
		return null;
	}

	private void bindViews() {
		pullRefreshListView = (NewPortfolioListView)findViewById(R.id.capital_history_listview);
		container = (LinearLayout)findViewById(R.id.capital_flow_list_container);
		actionBar = (RelativeLayout)findViewById(R.id.capital_flow_action_bar);

		// The back button only closes this activity.
		View btn = findViewById(R.id.action_back);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setupListView() {
		ListView listview = pullRefreshListView.getRefreshableView();
		listview.setClipToPadding(false);
		listview.setSelector(ResourceUtil.getThemeDrawable(R.attr.attr_listview_selector, this.getTheme()));
		listview.setDivider(null);

		// A pull re-runs the same fetch that onResume starts.
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				StockCapitalFlowListActivity.this.onRefreshRequested();
			}
		});

		// Order matters: createHeaderLayout sets headerContainer, which addListView gives to the
		// new horizontal list, and setupHorizontalList then needs that list to exist.
		addListView(createHeaderLayout());
		setupHorizontalList();
	}

	private void setupHorizontalList(){
		// The adapter is created only once and keeps the stock it was given here.
		if(adapter == null){
			adapter = new CapitalFlowAdapter(this, stock);
		}
		horizontalListView.setAdapter(adapter);
		// The first column is fixed at 100dp, and horizontal scrolling is limited by a 550dp width
		// passed to the list.
		horizontalListView.setFixedFirstColumnWidth((int)DensityUtil.dp2px(100));
		horizontalListView.setScrollLimitedWidth((int)DensityUtil.dp2px(550));
		horizontalListView.setOnHorizontalScrollChangedListener(new HorizontalPortfolioListView.OnHorizontalScrollChangedListener() {
			@Override
			public void onHorizontalScrollChanged(int offset) {
				// The horizontal offset is forwarded to the adapter so that row cells can follow
				// the header as it scrolls sideways.
				adapter.setHorizontalOffset(offset);
			}
		});
		horizontalListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				StockCapitalFlowListActivity.this.onRefreshRequested();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Pull-to-refresh is enabled only at the very top. For example, with
				// firstVisibleItem 0 and that child's top at 0 it is enabled, but with the top at
				// -12 after a partial scroll it is disabled, so a downward drag scrolls the list
				// instead of refreshing.
				final int FIRST_ITEM = 0;
				View childView = view.getChildAt(firstVisibleItem);
				// firstVisibleItem, first visible in list
				if (firstVisibleItem == FIRST_ITEM && (childView == null || childView.getTop() == 0)) {
					// enable the pulldown
					pullRefreshListView.setPullToRefreshEnabled(true);
				} else {
				    pullRefreshListView.setPullToRefreshEnabled(false);
				}
			}
		});
	}


	@NonNull
	private LinearLayout createHeaderLayout() {
		// create list header view
		LinearLayout listViewHeader = new LinearLayout(this);
		listViewHeader.setOrientation(LinearLayout.VERTICAL);
		// The 50dp bottom margin leaves space below the horizontal list inside the pull-to-refresh
		// view.
		LinearLayout.LayoutParams FramelistLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		FramelistLayoutParams.setMargins(0, 0, 0, (int)DensityUtil.dp2px(50));
		listViewHeader.setLayoutParams(FramelistLayoutParams);
		headerView = LayoutInflater.from(this).inflate(R.layout.capital_history_list_horizontallistview_head, null);
		headerView.setVisibility(View.VISIBLE);
		// headerContainer is the row inside the inflated header that the horizontal list is later
		// told to use as its header.
		headerContainer = (LinearLayout)headerView.findViewById(R.id.head);
		// The underline background is chosen for night or day mode here, when the header is built.
		if (ThemeManager.getInstance().isNightMode()) {
			headerView.setBackgroundResource(R.drawable.horizontal_list_row_underline_bg_night);
		}else{
			headerView.setBackgroundResource(R.drawable.horizontal_list_row_underline_bg_day);
		}
		listViewHeader.addView(headerView);
		return listViewHeader;
	}

	private void addListView(LinearLayout listViewHeader) {

		horizontalListView = new HorizontalPortfolioListView(this);
		horizontalListView.setDivider(null);
		horizontalListView.setVerticalScrollBarEnabled(false);

		// The header must be assigned before initialize() so that the list can set itself up with
		// it.
		horizontalListView.header = headerContainer;
		listViewHeader.addView(horizontalListView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		horizontalListView.initialize();

		// The whole header layout, holding the header row and the horizontal list, becomes the
		// pull-to-refresh view's content.
		pullRefreshListView.addView(listViewHeader);

	}

	@Override
	protected void applyTheme() {
		// Night mode uses the night style directly; otherwise the base activity applies its own
		// theme.
		if (ThemeManager.getInstance().isNightMode()) {
			setTheme(R.style.SNB_Theme_Night);
		}
		else {
			super.applyTheme();
		}
	}

}
