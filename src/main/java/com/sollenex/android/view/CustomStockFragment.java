/*
 * Shows the user's stock groups as a sortable price list, with a nav-bar menu to switch groups, a
 * search box with live suggestions, and a timed quote refresh. A pull-to-refresh goes through
 * portFolioListRequestListener: getStockGroupData reloads the groups and resolves currentGroup,
 * then the portfolios of that group are requested. A repeating runnable on mHandler starts
 * AutoRefreshDataTask, which patches prices in place. stockGroups, currentGroup, cachedPortFolios
 * and the adapter's Group are shared by network callbacks, broadcast receivers, the handler and
 * the nav listener. Receivers are registered in onCreate and removed in onDestroy, and
 * onDestroyView saves the selected menu item so the next onCreateView can rebuild the menu.
 */
package com.sollenex.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sollenex.android.R;
import com.sollenex.android.SnowBallApplication;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.data.UserStore;
import com.sollenex.android.model.BaseGroupInfo;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.PortFolio;
import com.sollenex.android.model.PortFolio.SortByChangeDown;
import com.sollenex.android.model.PortFolio.SortByChangeUp;
import com.sollenex.android.model.PortFolio.SortByCurrentPriceDown;
import com.sollenex.android.model.PortFolio.SortByCurrentPriceUp;
import com.sollenex.android.model.PortFolio.SortByPercentageDown;
import com.sollenex.android.model.PortFolio.SortByPercentageUp;
import com.sollenex.android.model.PortFolio.SortByStockSymbolDown;
import com.sollenex.android.model.PortFolio.SortByStockSymbolUp;
import com.sollenex.android.model.Stock;
import com.sollenex.android.model.StockGroup;
import com.sollenex.android.util.ApiConstants;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.SearchParams;
import com.sollenex.android.util.TrackingEvent;
import com.sollenex.android.view.SBListView.SBListDataRequestListener;
import com.sollenex.android.view.adapter.PortFolioListAdapter;
import com.sollenex.android.view.adapter.StockListAdapter;
import com.sollenex.android.view.widget.NavBarWithMenu;
import com.sollenex.android.view.widget.NavBarWithMenu.NavMenuItem;
import com.sollenex.android.view.widget.NavBarWithMenu.NavMenuListener;
import com.sollenex.android.view.widget.NavBarWithMenu.OnEditGroupItemClickedListener;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomStockFragment extends BaseFragment {

	/**
	 * Any broadcast with this action makes stockAttentonOrCancelBr reload the list.
	 */
	public static final String INTENT_ACTION_STOCK_ATTENTION_OR_CANCEL = "intent_action_stocks_attention_change";

	/**
	 * Message codes handled by mHandler.
	 */
	private static final int MSG_ON_MENU_SELECTED = 0;
	private static final int MSG_INVALIDATE_MENUS = 1;

	public static final String EXTRA_SCREENNAME = "extra_userid";

	private static final int MENU_ITEM_SEARCH = 0;
	private static final int MENU_ITEM_EDIT = 1;

	/**
	 * Sort codes, each naming a column and a direction; the initial value 0 matches none of them,
	 * so the list stays in server order until a header is clicked.
	 */
	private static final int SORT_BY_NAME_DOWN = 1;
	private static final int SORT_BY_NAME_UP = 2;
	private static final int SORT_BY_CHANGE_DOWN = 3;
	private static final int SORT_BY_CHANGE_UP = 4;
	private static final int SORT_BY_PERCENTAGE_DOWN = 5;
	private static final int SORT_BY_PERCENTAGE_UP = 6;
	private static final int SORT_BY_CURRENTPRICE_DOWN = 7;
	private static final int SORT_BY_CURRENTPRICE_UP = 8;

	/**
	 * Keeps its value across view recreation, so onCreateView restores the same arrow and order.
	 */
	int currentSortType = 0;

	public static final String STOCK_GROUP_CHANAGE_SUCCESS = "com.sollenex.android.STOCK_GROUP_CHANAGE_SUCCESS";
	public static final int ONCE_RETURN_STOCK_COUNT = 20;
	/**
	 * Passed to getStockGroups and reset to 1 whenever another group is selected.
	 */
	int pageNo = 1;
	SBListView<PortFolio> mSBListView = null;

	PortFolioListAdapter portFolioListAdapter = null;
	NavBarWithMenu mNavBarWithMenu = null;

	/**
	 * Null until the first group fetch or a group-change broadcast fills it.
	 */
	Group<StockGroup> stockGroups = null;
	/**
	 * Selected by group id, either from the nav selection or from the first fetched group.
	 */
	StockGroup currentGroup = null;

	private Map<Integer, Group<PortFolio>> portFolioData = new HashMap<Integer, Group<PortFolio>>();

	TextView changeTitle = null;

	ListView autoCompleteList = null;
	private Group<Stock> autoCompleteListData = null;
	/**
	 * The latest search request, which searchStock cancels before it issues a newer one.
	 */
	private Request<Group<Stock>> realtimeGetStocksRequest = null;
	private TextWatcher searchTextWatcher = null;

	/**
	 * Rows saved per group id when the user leaves a group, so switching back shows them without
	 * waiting for the network.
	 */
	Map<Integer, Group<PortFolio>> cachedPortFolios = new HashMap<Integer, Group<PortFolio>>();
	/**
	 * Captured in onDestroyView and used by onCreateView to reselect the same menu entry.
	 */
	private NavMenuItem mSelectedItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both receivers live from onCreate to onDestroy; they must be unregistered there with the
		// same activity, or they outlive the fragment.
		getActivity().registerReceiver(mStockGroupChanageListener,
				new IntentFilter(STOCK_GROUP_CHANAGE_SUCCESS));
		getActivity().registerReceiver(stockAttentonOrCancelBr,
				new IntentFilter(INTENT_ACTION_STOCK_ATTENTION_OR_CANCEL));
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		// The guide opens whenever this preference is missing or true.
		boolean isFirstUse = p.getBoolean(getString(R.string.show_welcom_page),
				true);
		if (isFirstUse) {
			Intent intent = new Intent(getContext(),
					GuideTutorialActivity.class);
			intent.putExtra("extra_which_view",
					getString(R.string.welcome_view_id));
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		// Rows are persisted only when the list is non-empty and a user is logged in; onCreateView
		// reads them back through getCachedPortFolios.
		if (portFolioListAdapter != null
				&& portFolioListAdapter.getCount() > 0
				&& ((SnowBallApplication) getActivity().getApplication())
						.isLoggedIn()) {
			UserStore.getInstance(getContext()).saveCachedPortFolios(portFolioListAdapter.getGroup());
		}
		getActivity().unregisterReceiver(mStockGroupChanageListener);
		getActivity().unregisterReceiver(stockAttentonOrCancelBr);
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.fragment_custom_stock, container,
				false);

		// The adapter outlives the view, so on recreation it is reused and only its colours are
		// refreshed.
		if (portFolioListAdapter == null) {
			portFolioListAdapter = new PortFolioListAdapter(getActivity());
		} else {
			portFolioListAdapter.setStockShowColor();
		}

		PullToRefreshListViewWithMore pullToRefreshListView = (PullToRefreshListViewWithMore) view
				.findViewById(R.id.fragment_custom_stock_listview);

		mSBListView = new SBListView<PortFolio>(pullToRefreshListView,
				portFolioListRequestListener);
		mSBListView.setOnceReturnCount(1000);
		mSBListView.setAdapter(portFolioListAdapter);
		mSBListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				// The clicked row is read from the adapter at position minus one, not at position
				// itself.
				PortFolio stock = (PortFolio) mSBListView.getAdapter().getItem(
						position - 1);
				Intent intent = new Intent(getActivity(),
						StockDetailActivity.class);
				intent.putExtra("extra_stock", stock);
				startActivity(intent);
			}
		});
		mSBListView.setShowMoreAction(false);

		mNavBarWithMenu = new NavBarWithMenu(getActionBar());
		mNavBarWithMenu.setListNavigationCallbacks(mNavMenuListener);
		mNavBarWithMenu
				.setOnEditGroupItemClickedListener(new OnEditGroupItemClickedListener() {
					@Override
					public void onEditGroupItemClicked() {
						Intent intent = new Intent(getActivity(),
								ManageGroupInfoActivity.class);
						intent.putExtra("group_type_extra", 2);
						startActivity(intent);
					}
				});
		// There are two paths. On first creation, or with no remembered selection, the menu comes
		// from preferences and the rows from the cache. After a view recreation, the menu is
		// rebuilt from stockGroups and mSelectedItem.
		if (stockGroups == null || mSelectedItem == null) {
			SharedPreferences defaultSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			String stockMenuItemJson = defaultSharedPreferences.getString(
					"stock_menu_item_string", null);
			String content = defaultSharedPreferences.getString(
					"stock_menu_item_string", null);
			// The saved JSON is written by mNavMenuListener. Only that single saved entry is added
			// until the real groups arrive; without it, a default entry with id -1 is shown.
			if (!TextUtils.isEmpty(stockMenuItemJson)) {
				try {
					JSONObject json = new JSONObject(content);
					if (json.has("menu_item_id")
							&& json.has("menu_item_index")
							&& json.has("menu_item_title")) {
						NavMenuItem navMenuItem = new NavMenuItem(
								json.getInt("menu_item_id"),
								json.getString("menu_item_title"),
								json.getInt("menu_item_index"));
						mNavBarWithMenu.addMenuItem(navMenuItem.getItemId(),
								navMenuItem.getItemTitle());
						mNavBarWithMenu.setSelectedNavigationItem(navMenuItem);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				mNavBarWithMenu.addMenuItem(-1,
						getString(R.string.custom_title));
			}
			Group<PortFolio> cachedData = UserStore.getInstance(getContext()).getCachedPortFolios();
			Group<PortFolio> myPortStockData = new Group<>(cachedData);
			// With cached rows, they appear at once and a quote refresh starts; with none, a full
			// pull-to-refresh load begins.
			if (myPortStockData.size() > 0) {
				mSBListView.setGroup(myPortStockData);
				AutoRefreshDataTask autoRefreshDataTask = new AutoRefreshDataTask(
						this);
				autoRefreshDataTask.execute(new Void[0]);
			} else {
				mSBListView.toRefreshing();
			}
		} else {
			// The group whose id equals the remembered item's id becomes currentGroup; a fixed
			// entry with id 99 is appended after all groups.
			for (StockGroup group : stockGroups) {
				mNavBarWithMenu.addMenuItem(group.getGrouId(), group.getName());
				if (group.getGrouId() == mSelectedItem.getItemId()) {
					currentGroup = group;
				}
			}
			mNavBarWithMenu.addMenuItem(99, "编辑股票分组");
			mNavBarWithMenu.setSelectedNavigationItem(mSelectedItem);
		}

		autoCompleteList = (ListView) view.findViewById(R.id.listview);
		// The suggestion adapter shares this Group, so onGetStocksTaskComplete can replace its
		// contents in place and only needs to notify.
		autoCompleteListData = new Group<Stock>();
		final StockListAdapter adapter = new StockListAdapter(getActivity());
		adapter.setGroup(autoCompleteListData);
		autoCompleteList.setAdapter(adapter);
		autoCompleteList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Stock stock = adapter.getGroup().get(position);
				Intent intent = new Intent(getActivity(),
						StockDetailActivity.class);
				// A search result is wrapped as a PortFolio so the detail screen receives the same
				// extra type as a list row.
				PortFolio portFolio = new PortFolio(stock.getName(),
						stock.getCode());
				intent.putExtra("extra_stock", portFolio);
				startActivity(intent);
			}
		});

		view.findViewById(R.id.symbolName_tv);
		TextView name = (TextView) view.findViewById(R.id.symbol_tv);
		// All three headers share one listener, which tells them apart by view id.
		name.setOnClickListener(sortByTitleClickListener);
		TextView currentTitle = (TextView) view.findViewById(R.id.change_tv);
		currentTitle.setOnClickListener(sortByTitleClickListener);
		changeTitle = (TextView) view.findViewById(R.id.rate_tv);
		changeTitle.setOnClickListener(sortByTitleClickListener);
		// Registered with every new view and removed in onDestroyView, so observers do not pile up
		// on the retained adapter.
		portFolioListAdapter.registerDataSetObserver(rowDateChangeObserver);
		// Reapplies the arrow and the order for a sort type kept from an earlier view.
		refreshTitleSortIcon(view);
		mSBListView.setEmptyDataDesc(getString(R.string.empty_portfolio));
		return view;
	}

	@Override
	public void onDestroyView() {
		// Saved before the view goes so the next onCreateView can restore the same group.
		mSelectedItem = mNavBarWithMenu.getSelectedNavigationItem();
		portFolioListAdapter.unregisterDataSetObserver(rowDateChangeObserver);
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		// The first timer tick comes after one second; onStop removes the callback, so no refresh
		// runs while the fragment is stopped.
		mHandler.postDelayed(refreshPortFolioDataRunnable, 1000);
		mSBListView.toRefreshing(false);
		super.onStart();
	}

	@Override
	public void onStop() {
		mHandler.removeCallbacks(refreshPortFolioDataRunnable);
		super.onStop();
	}

	/**
	 * Loads one page of groups into stockGroups and resolves currentGroup. If a group is already
	 * chosen, it is swapped for the fresh object with the same id, so its latest stock codes are
	 * used; if that id is gone, the old object stays. Otherwise the nav selection's id decides,
	 * and failing that the first group is taken. The listener is then told, and a menu rebuild is
	 * queued.
	 */
	private void getStockGroupData(final GetStockGroupDataListener listener) {
		SnowBallClient client = ((SnowBallApplication) getActivity()
				.getApplication()).getRequestManager();
		ResponseListener<Group<StockGroup>> responseListener = new ResponseListener<Group<StockGroup>>() {

			@Override
			public void onResponse(Group<StockGroup> response) {
				stockGroups = response;
				if (currentGroup != null) {
					for (StockGroup group : stockGroups) {
						if (group.getGrouId() == currentGroup.getGrouId()) {
							currentGroup = group;
							break;
						}
					}
				} else {
					if (mNavBarWithMenu.getSelectedNavigationItem() != null) {
						for (StockGroup group : stockGroups) {
							if (group.getGrouId() == mNavBarWithMenu
									.getSelectedNavigationItem().getItemId()) {
								currentGroup = group;
								break;
							}
						}
					}
					if (currentGroup == null) {
						// The fallback also moves the nav selection to this group, but through a
						// queued message rather than directly.
						currentGroup = stockGroups.get(0);
						NavMenuItem navMenuItem = mNavBarWithMenu
								.getNavMenuItem(currentGroup.getGrouId());

						if (navMenuItem != null) {
							Message message = new Message();
							message.what = MSG_ON_MENU_SELECTED;
							message.obj = navMenuItem;
							// This message is queued before MSG_INVALIDATE_MENUS, so
							// invalidateMenuItems later captures the new selection and restores it
							// after rebuilding.
							mHandler.sendMessage(message);
						}
					}
				}
				listener.onSuccess();
				mHandler.sendEmptyMessage(MSG_INVALIDATE_MENUS);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onFailed(error);
			}

		};
		client.getStockGroups(SnowBallApplication.getCurrentUserId(),
				pageNo, responseListener);
	}

	/**
	 * Rebuilds the menu from stockGroups, which must be non-null. The selection is captured before
	 * removeAllItems and set again afterwards, so the user stays on the same group.
	 */
	final void invalidateMenuItems() {
		NavMenuItem selectedNavigationItem = mNavBarWithMenu
				.getSelectedNavigationItem();
		mNavBarWithMenu.removeAllItems();
		for (StockGroup group : stockGroups) {
			mNavBarWithMenu.addMenuItem(group.getGrouId(), group.getName());
		}
		mNavBarWithMenu.addMenuItem(99, "编辑股票分组");
		mNavBarWithMenu.setSelectedNavigationItem(selectedNavigationItem);
	}

	/**
	 * Refreshes in two steps: groups first, then the portfolios of the resolved currentGroup. The
	 * result arrives only through listener, and the returned request is null. A group with no
	 * codes gets an empty Group at once without a second request.
	 */
	final Request<Group<PortFolio>> manualRefreshPortFolioData(
			final ResponseListener<Group<PortFolio>> listener) {
		final SnowBallClient client = ((SnowBallApplication) getActivity()
				.getApplication()).getRequestManager();

		getStockGroupData(new GetStockGroupDataListener() {
			@Override
			public void onSuccess() {
				String[] stockCodes = currentGroup.getStockCodes();
				if (stockCodes == null || stockCodes.length == 0) {
					listener.onResponse(new Group<PortFolio>());
					return;
				}
				client.getPortFolios(stockCodes, ApiConstants.PORTFOLIO_FIELDS, listener);
			}

			@Override
			public void onFailed(VolleyError error) {
				// A failed group fetch is reported to the list as a failed portfolio load.
				listener.onErrorResponse(error);
			}
		});
		return null;
	}

	/**
	 * Maps currentSortType to a header and an arrow; change and percentage both use rate_tv. For
	 * an unknown type such as 0, both ids stay 0 and nothing is cleared or sorted. For example,
	 * type 6 clears all three headers and puts an up arrow at the right end of rate_tv.
	 */
	final void refreshTitleSortIcon(View rootView) {
		int icon_res_id = 0;
		int sortTextViewId = 0;
		switch (currentSortType) {
		case SORT_BY_NAME_DOWN:
			sortTextViewId = R.id.symbol_tv;
			icon_res_id = R.drawable.shares_sort_arrow_down;
			break;
		case SORT_BY_NAME_UP:
			sortTextViewId = R.id.symbol_tv;
			icon_res_id = R.drawable.shares_sort_arrow_up;
			break;
		case SORT_BY_CHANGE_DOWN:
			sortTextViewId = R.id.rate_tv;
			icon_res_id = R.drawable.shares_sort_arrow_down;
			break;
		case SORT_BY_CHANGE_UP:
			sortTextViewId = R.id.rate_tv;
			icon_res_id = R.drawable.shares_sort_arrow_up;
			break;
		case SORT_BY_PERCENTAGE_DOWN:
			sortTextViewId = R.id.rate_tv;
			icon_res_id = R.drawable.shares_sort_arrow_down;
			break;
		case SORT_BY_PERCENTAGE_UP:
			sortTextViewId = R.id.rate_tv;
			icon_res_id = R.drawable.shares_sort_arrow_up;
			break;
		case SORT_BY_CURRENTPRICE_DOWN:
			sortTextViewId = R.id.change_tv;
			icon_res_id = R.drawable.shares_sort_arrow_down;
			break;
		case SORT_BY_CURRENTPRICE_UP:
			sortTextViewId = R.id.change_tv;
			icon_res_id = R.drawable.shares_sort_arrow_up;
			break;
		}

		if (icon_res_id != 0 && sortTextViewId != 0) {
			TextView percentageTextView = (TextView) rootView
					.findViewById(R.id.rate_tv);
			percentageTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
					0);
			TextView symbolNameTextView = (TextView) rootView
					.findViewById(R.id.symbol_tv);
			symbolNameTextView
					.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			TextView currentPriceTextView = (TextView) rootView
					.findViewById(R.id.change_tv);
			currentPriceTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, 0);
			((TextView) rootView.findViewById(sortTextViewId))
					.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							icon_res_id, 0);
			// Sorts the adapter's Group in place to match the arrow just drawn.
			sortDataByTitle(currentSortType, mSBListView.getAdapter()
					.getGroup());
		}

	}

	/**
	 * Sorts the given Group in place with Collections.sort and returns the same instance. A null
	 * or empty group, or an unknown sort type, is returned unchanged.
	 */
	final Group<PortFolio> sortDataByTitle(int sortType,
			Group<PortFolio> cachedPortFolios) {
		if (cachedPortFolios != null && cachedPortFolios.size() != 0) {
			switch (sortType) {
			case SORT_BY_NAME_DOWN:
				Collections.sort(cachedPortFolios,
						new SortByStockSymbolDown());
				break;
			case SORT_BY_NAME_UP:
				Collections.sort(cachedPortFolios, new SortByStockSymbolUp());
				break;
			case SORT_BY_CHANGE_DOWN:
				Collections.sort(cachedPortFolios, new SortByChangeDown());
				break;
			case SORT_BY_CHANGE_UP:
				Collections.sort(cachedPortFolios, new SortByChangeUp());
				break;
			case SORT_BY_PERCENTAGE_DOWN:
				Collections.sort(cachedPortFolios, new SortByPercentageDown());
				break;
			case SORT_BY_PERCENTAGE_UP:
				Collections.sort(cachedPortFolios, new SortByPercentageUp());
				break;
			case SORT_BY_CURRENTPRICE_DOWN:
				Collections.sort(cachedPortFolios, new SortByCurrentPriceDown());
				break;
			case SORT_BY_CURRENTPRICE_UP:
				Collections.sort(cachedPortFolios, new SortByCurrentPriceUp());
				break;
			}
		}
		return cachedPortFolios;
	}

	/**
	 * Each keystroke issues a fresh search for up to 10 stocks. The previous request is cancelled
	 * first, so an older answer is not delivered after a newer query, and a tracking event for the
	 * query is queued on the application.
	 */
	final void searchStock(String symbol) {
		if (realtimeGetStocksRequest != null
				&& !realtimeGetStocksRequest.isCanceled()) {
			realtimeGetStocksRequest.cancel();
		}
		realtimeGetStocksRequest = null;
		ResponseListener<Group<Stock>> taskCompleteListener = new ResponseListener<Group<Stock>>() {
			@Override
			public void onResponse(Group<Stock> response) {
				onGetStocksTaskComplete(response, null);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				onGetStocksTaskComplete(null, error);
			}
		};
		realtimeGetStocksRequest = ((SnowBallApplication) getApplication())
				.getRequestManager().searchStocks(symbol, 10,
						SnowBallApplication.getCurrentUserId(), taskCompleteListener);

		SnowBallApplication app = (SnowBallApplication) getApplication();
		TrackingEvent trackingEvent = new TrackingEvent("stock/search",
				"stock_search_query", getString(R.string.CustomStock));
		trackingEvent.setUserId(SnowBallApplication.getCurrentUserId());
		trackingEvent.setSource("android_portfolio");
		SearchParams params = new SearchParams();
		params.query = symbol;
		params.count = 20;
		trackingEvent.setParams(params.build());
		app.addPendingEvent(trackingEvent);

	}

	/**
	 * A null result is handed to ErrorHandler with its reason. An empty result keeps the previous
	 * suggestions; a non-empty one replaces them in place.
	 */
	final void onGetStocksTaskComplete(Group<Stock> stocks, Exception reason) {
		if (stocks == null) {
			ErrorHandler.handle(getActivity(), reason);
			return;
		}
		if (stocks.size() > 0) {
			autoCompleteListData.clear();
			autoCompleteListData.addAll(stocks);
			((StockListAdapter) autoCompleteList.getAdapter())
					.notifyDataSetChanged();
		}
	}

	/**
	 * Ignored when the list is empty. Clicking the header of the current sort toggles between down
	 * and up, and any other header starts at down. For rate_tv, the adapter's change-rate mode
	 * decides the key. For example, with type 5 and rate mode on, a click gives 6; with rate mode
	 * off, it gives 3.
	 */
	private OnClickListener sortByTitleClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!(v instanceof TextView)
					|| mSBListView.dataSize() == 0) {
				return;
			}
			switch (v.getId()) {
			case R.id.symbol_tv:
				if (currentSortType == SORT_BY_NAME_DOWN) {
					currentSortType = SORT_BY_NAME_UP;
				} else {
					currentSortType = SORT_BY_NAME_DOWN;
				}
				break;
			case R.id.rate_tv:
				if (portFolioListAdapter.isShowChangeRate()) {
					if (currentSortType == SORT_BY_PERCENTAGE_DOWN) {
						currentSortType = SORT_BY_PERCENTAGE_UP;
					} else {
						currentSortType = SORT_BY_PERCENTAGE_DOWN;
					}
				} else {
					if (currentSortType == SORT_BY_CHANGE_DOWN) {
						currentSortType = SORT_BY_CHANGE_UP;
					} else {
						currentSortType = SORT_BY_CHANGE_DOWN;
					}
				}
				break;
			case R.id.change_tv:
				if (currentSortType == SORT_BY_CURRENTPRICE_DOWN) {
					currentSortType = SORT_BY_CURRENTPRICE_UP;
				} else {
					currentSortType = SORT_BY_CURRENTPRICE_DOWN;
				}
				break;
			}
			// notifyDataSetChanged also fires rowDateChangeObserver; the resort and arrow update
			// follow in refreshTitleSortIcon.
			mSBListView.getAdapter()
					.notifyDataSetChanged();
			refreshTitleSortIcon(getView());
		}
	};

	// Refreshes quickly while a market is open, otherwise every two minutes
	Runnable refreshPortFolioDataRunnable = new Runnable() {
		@Override
		public void run() {
			// When no market is open, no task starts and the runnable only checks again after
			// 120000 ms; while one is open, it checks every 2000 ms.
			int delayTime = 120000;
			if (ApiConstants.isCnMarketOpen() || ApiConstants.isHkMarketOpen() || ApiConstants.isUsMarketOpen()) {
				// A new task starts only when none exists or the last one has finished, so
				// timer-started tasks never overlap.
				if (mAutoRefreshDataTask == null
						|| mAutoRefreshDataTask.getStatus() == AsyncTask.Status.FINISHED) {
					mAutoRefreshDataTask = new AutoRefreshDataTask(
							CustomStockFragment.this);
					mAutoRefreshDataTask.execute(new Void[0]);
				}
				delayTime = 2000;
			}
			// The runnable reposts itself on every run; the chain ends only when onStop removes
			// it.
			mHandler.postDelayed(refreshPortFolioDataRunnable, delayTime);
		}
	};

	/**
	 * Keeps the rate_tv label in step with the adapter's rate or change mode whenever the data
	 * changes. Its arrow is cleared only when the label actually flips, because the column then
	 * means a different value.
	 */
	private DataSetObserver rowDateChangeObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			String title = changeTitle.getText().toString();
			if (portFolioListAdapter.isShowChangeRate()
					&& !title.equals(getString(R.string.change_rate))) {
				changeTitle.setText(R.string.change_rate);
				TextView percentageTextView = (TextView) getView().findViewById(
						R.id.rate_tv);
				percentageTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						0);
			} else if (!portFolioListAdapter.isShowChangeRate()
					&& title.equals(getString(R.string.change_rate))) {
				changeTitle.setText(R.string.change);
				TextView percentageTextView = (TextView) getView().findViewById(
						R.id.rate_tv);
				percentageTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
						0);
			}
			super.onChanged();
		}
	};

	/**
	 * Holds the last task started by the timer so that the next tick can check its status.
	 */
	AutoRefreshDataTask mAutoRefreshDataTask = null;
	/**
	 * Before switching, the visible rows are saved under the group being left. The listener
	 * returns false if the groups are unknown, if the same group is chosen again, or if no group
	 * has the chosen id. On a switch, the choice is written to preferences, and either the cached
	 * rows are shown or the list is cleared and reloaded. Any exception shows a toast and returns
	 * false.
	 */
	private NavMenuListener mNavMenuListener = new NavMenuListener() {
		@Override
		public boolean onNavMenuItemSelected(NavMenuItem menu) {
			if (currentGroup != null) {
				cachedPortFolios.put(currentGroup.getGrouId(), new Group<>(
						mSBListView.getAdapter().getGroup()));
			}
			if (stockGroups == null
					|| menu.getItemId() == currentGroup.getGrouId()) {
				return false;
			}
			try {
				boolean found = false;
				for (StockGroup group : stockGroups) {
					if (menu.getItemId() == group.getGrouId()) {
						currentGroup = group;
						found = true;
						break;
					}
				}
				if (!found) {
					return false;
				}

				// These keys are what onCreateView reads back on a later launch.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("menu_item_id", menu.getItemId());
				jsonObject.put("menu_item_title", menu.getItemTitle());
				jsonObject.put("menu_item_index", menu.getItemIndex());
				StringBuilder codeString = new StringBuilder();
				String[] stockCodes = currentGroup.getStockCodes();
				if (stockCodes != null && stockCodes.length != 0) {
					// Codes are joined with commas and no trailing comma, so ["A","B","C"] becomes
					// "A,B,C" and an empty group gives "".
					for (int i = 0; i < stockCodes.length; i++) {
						codeString.append(stockCodes[i]);
						if (i < stockCodes.length - 1) {
							codeString.append(",");
						}
					}
				}
				jsonObject.put("stock_codes", codeString.toString());
				SharedPreferences defaultSharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getActivity());
				defaultSharedPreferences.edit()
						.putString("stock_menu_item_string",
								jsonObject.toString()).commit();
				if (cachedPortFolios.containsKey(currentGroup.getGrouId())) {
					mSBListView.setGroup(cachedPortFolios.get(currentGroup
							.getGrouId()));
				} else {
					mSBListView.clearData();
					mSBListView.toRefreshing();
				}
				// Group switches always start from the first page.
				pageNo = 1;
			} catch (Exception e) {
				Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}
	};

	/**
	 * Rebuilds stockGroups from the parcelled group list. The existing Group is cleared in place
	 * rather than replaced, and each entry's id is cast to int. The menu is then redrawn. Intents
	 * without the bundle or the list are ignored.
	 */
	private BroadcastReceiver mStockGroupChanageListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			Bundle bundle = intent.getBundleExtra("groupBundleData");
			if (bundle != null) {
				ArrayList<BaseGroupInfo> infos = bundle
						.getParcelableArrayList("grouData");
				if (infos != null) {
					if (stockGroups == null) {
						stockGroups = new Group<StockGroup>();
					} else {
						stockGroups.clear();
					}
					for (BaseGroupInfo info : infos) {
						StockGroup stockGroup = new StockGroup();
						stockGroup.setGrouId((int) info.mId);
						stockGroup.setName(info.mName);
						stockGroup.setOrderId(info.mOrderId);
						stockGroups.add(stockGroup);
					}
					invalidateMenuItems();
				}
			}
		}
	};

	/**
	 * Connects SBListView to this fragment's data.
	 */
	private SBListDataRequestListener<PortFolio> portFolioListRequestListener = new SBListDataRequestListener<PortFolio>() {

		@Override
		public void onRequestDataComplete(Group<PortFolio> response,
				Exception reason, boolean loadMore) {
			// A failed load is shown through ErrorHandler and then treated as an empty result.
			if (response == null) {
				ErrorHandler.handle(getActivity(), reason);
				response = new Group<>();
			}
			sortDataByTitle(currentSortType, response);
			// Old rows are cleared only for a non-empty fresh load, so a failed or empty refresh
			// keeps what was on screen.
			if (!loadMore && response.size() > 0) {
				mSBListView.clearData();
			}
		}

		@Override
		public Request<Group<PortFolio>> onPullToRefresh(
				ResponseListener<Group<PortFolio>> listener) {
			return manualRefreshPortFolioData(listener);
		}

		@Override
		public Request<Group<PortFolio>> onGetMore(
				ResponseListener<Group<PortFolio>> listener) {
			// No second page exists; the more action was switched off in onCreateView.
			return null;
		}
	};

	/**
	 * Built with the default constructor, so it runs on the looper of the thread that creates the
	 * fragment. It carries the refresh timer and the deferred menu updates.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ON_MENU_SELECTED:
				NavMenuItem navMenuItem = (NavMenuItem) msg.obj;
				mNavBarWithMenu.setSelectedNavigationItem(navMenuItem);
				break;
			case MSG_INVALIDATE_MENUS:
				invalidateMenuItems();
				break;
			}
		}
	};

	private BroadcastReceiver stockAttentonOrCancelBr = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered in onCreate, so a broadcast can arrive before onCreateView has created
			// the list.
			if (mSBListView != null) {
				mSBListView.toRefreshing(false);
			}
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The order of this array sets the indexes used below: 0 is the edit icon, 1 the cancel
		// icon, 2 the search icon.
		int[] attrs = new int[] { R.attr.custom_stock_edit_icon,
				R.attr.custom_stock_cancel_icon, R.attr.navbar_search_icon, };
		TypedArray ta = getActivity().getTheme().obtainStyledAttributes(
				attrs);
		MenuItem searchViewMenuItem = menu.add(Menu.NONE, MENU_ITEM_SEARCH,
				Menu.NONE, R.string.search_hint);
		searchViewMenuItem.setIcon(ta.getResourceId(2, 0)).setActionView(
				R.layout.ab_search_layout).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
						| MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.getItem(0)
				.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						final EditText searchText = (EditText) item
								.getActionView().findViewById(
										R.id.ab_search_edittext);
						searchText.setHint(R.string.search_hint);
						// Expanding again would otherwise add a second watcher, and each keystroke
						// would search twice.
						if (searchTextWatcher != null) {
							searchText.removeTextChangedListener(searchTextWatcher);
						}
						searchTextWatcher = new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								// Non-empty text shows the suggestions and searches on every
								// change; clearing the text hides them but keeps their space.
								if (s.length() > 0) {
									if (autoCompleteList.getVisibility() != View.VISIBLE) {
										autoCompleteList
												.setVisibility(View.VISIBLE);
									}
									searchStock(s.toString());
								} else if (s.length() == 0) {
									autoCompleteList.setVisibility(View.INVISIBLE);

								}
							}
						};
						searchText.addTextChangedListener(searchTextWatcher);

						// Posted so that focus and the soft keyboard are requested after the
						// action view is laid out.
						searchText.post(new Runnable() {
							@Override
							public void run() {
								searchText.requestFocus();
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(searchText,
										InputMethodManager.SHOW_IMPLICIT);
							}
						});
						return true;
					}

					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						findViewById(R.id.listview).setVisibility(
								View.GONE);
						EditText et = (EditText) item.getActionView()
								.findViewById(R.id.ab_search_edittext);
						et.setText(null);
						return true;
					}
				});
		// The edit item's title and icon follow the adapter's delete mode, which
		// onOptionsItemSelected toggles before it rebuilds the menu.
		if (portFolioListAdapter != null
				&& portFolioListAdapter.isShowDeleteAttentionIcon()) {
			menu.add(Menu.NONE, MENU_ITEM_EDIT, Menu.NONE,
					R.string.action_complete).setIcon(
					ta.getResourceId(1, 0)).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);

		} else {
			menu.add(Menu.NONE, MENU_ITEM_EDIT, Menu.NONE,
					R.string.action_edit).setIcon(
					ta.getResourceId(0, 0)).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		ta.recycle();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Toggles delete mode, redraws the rows and rebuilds the menu so the edit item changes its
		// title and icon; all other items return false.
		if (item.getItemId() == MENU_ITEM_EDIT) {
			boolean isShowDeleteAttentionIcon = portFolioListAdapter
					.isShowDeleteAttentionIcon();
			portFolioListAdapter
					.setShowDeleteAttentionIcon(!isShowDeleteAttentionIcon);
			portFolioListAdapter.notifyDataSetChanged();
			((SherlockFragmentActivity) getActivity()).invalidateOptionsMenu();
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onBackPressed() {
		// Back is consumed only to clear a non-empty search text; otherwise false is returned.
		EditText et = (EditText) getActivity().findViewById(R.id.ab_search_edittext);
		if (et != null && et.length() > 0) {
			et.setText("");
			return true;
		}
		return false;
	}

}
