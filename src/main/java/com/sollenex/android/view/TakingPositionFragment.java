/*
 * Shows the user's holdings in a pull-to-refresh list, with a second group of market positions
 * drawn as a footer beneath it, plus a stock search that swaps the list for an autocomplete list.
 * A refresh fetches one JSON response: its object "1" feeds the list, and its object "2" is stored
 * in marketTpData, after which showMarketTpData rebuilds the footer. onStop writes both groups to
 * default shared preferences, and onCreateView reads them back when the adapter is empty, so
 * cached rows show before the first refresh. The options menu toggles the adapter's edit mode and
 * hosts the search action view.
 */
package com.sollenex.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.sollenex.android.StockTypeClassifier;
import com.sollenex.android.api.ResponseListener;
import com.sollenex.android.api.SnowBallClient;
import com.sollenex.android.model.Group;
import com.sollenex.android.model.Stock;
import com.sollenex.android.model.TakingPosition;
import com.sollenex.android.model.parser.GroupParser;
import com.sollenex.android.model.parser.Parser;
import com.sollenex.android.model.parser.TakingPositionParser;
import com.sollenex.android.preferences.ObjectPreferences;
import com.sollenex.android.util.ErrorHandler;
import com.sollenex.android.util.SearchParams;
import com.sollenex.android.util.TrackingEvent;
import com.sollenex.android.view.adapter.SBArrayAdapter;
import com.sollenex.android.view.adapter.TakingPositionListAdapter;
import com.sollenex.android.view.widget.PullToRefreshListViewWithMore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 持仓列表页面
 */
public class TakingPositionFragment extends BaseFragment {

    public static final String EXTRA_SCREENNAME = "extra_userid";

    private static final int MENU_ITEM_SEARCH = 0;
    /**
     * Item ids. MENU_ITEM_SEARCH is also the index passed to menu.getItem, which works only
     * because the search item is the first one added.
     */
    private static final int MENU_ITEM_EDIT = 1;

    SBListView<TakingPosition> tpListView = null;
    TakingPositionListAdapter tpListAdapter = null;
    ListView autoCompleteList = null;
    /**
     * Backing list of the autocomplete adapter. It is cleared and refilled in place so the adapter
     * keeps seeing the same object.
     */
    private Group<Stock> autoCompleteListData = null;

    /**
     * Latest stock search request, kept so a newer keystroke can cancel it.
     */
    Request<Group<Stock>> realtimeGetStocksRequest = null;
    /**
     * Kept so a re-expanded search view can drop the previous watcher before adding a new one.
     */
    private TextWatcher searchTextWatcher = null;

    /**
     * Market positions shown in the footer. They are set by the refresh parser or from the cache,
     * not by the list rows.
     */
    Group<TakingPosition> marketTpData = null;

    /**
     * 仓位列表回调
     */
    private SBListView.SBListDataRequestListener<TakingPosition> tpListRequestListener = new SBListView.SBListDataRequestListener<TakingPosition>() {

        @Override
        public void onRequestDataComplete(Group<TakingPosition> data, Exception error, boolean isGetMore) {
            // Work is skipped once the fragment is detached, since ErrorHandler and the footer
            // need an activity.
            if (getActivity() != null) {
                // A failed request arrives as null data. The error is reported and an empty group
                // is used so the checks below still run.
                if (data == null) {
                    ErrorHandler.handle(getActivity(), error);
                    data = new Group<TakingPosition>();
                }

                // Existing rows are cleared only on a refresh that returned rows, so an empty or
                // failed refresh does not clear what is shown.
                if (isGetMore == false && data.size() > 0) {
                    tpListView.clearData();
                }

                // The parser has already replaced marketTpData during this refresh, so the footer
                // is rebuilt from the new data.
                if (marketTpData != null && marketTpData.size() > 0) {
                    showMarketTpData();
                }
            }
        }

        @Override
        public Request<Group<TakingPosition>> onPullToRefresh(ResponseListener<Group<TakingPosition>> listener) {
            SnowBallClient requestManager =((SnowBallApplication)getActivity().getApplication()).getRequestManager();
			Parser<Group<TakingPosition>> parser = new Parser<Group<TakingPosition>>() {
				@Override
				public Group<TakingPosition> parse(JSONArray json)
						throws JSONException {
					return null;
				}

				@Override
				public Group<TakingPosition> parse(JSONObject json)
						throws JSONException {
					// The response holds two result arrays, under keys "1" and "2". Only the first
					// is returned to the list; the second is kept as a side effect for the footer.
					Group<TakingPosition> results = new GroupParser(new TakingPositionParser()).parse(json.getJSONObject("1").getJSONArray("result"));
					marketTpData = new GroupParser(new TakingPositionParser()).parse(json.getJSONObject("2").getJSONArray("result"));
					return results;
				}
			};
			return requestManager.transactionService.fetchTakingPositions(listener, parser);
        }

        @Override
        public Request<Group<TakingPosition>> onGetMore(ResponseListener<Group<TakingPosition>> listener) {
        	// More-requests answer at once with an empty group and send no network request.
        	// setShowMoreAction(false) below also hides the action.
        	listener.onResponse(new Group<TakingPosition>());
        	return null;
        }
    };

    private LinearLayout marketTpList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Needed for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);

        setTitle(R.string.holding_positions);

        View view = inflater.inflate(R.layout.frag_tp_list, container, false);
        PullToRefreshListViewWithMore listView = (PullToRefreshListViewWithMore)view.findViewById(R.id.list);

        tpListView = new SBListView<TakingPosition>(listView, tpListRequestListener);

        ((TextView)view.findViewById(R.id.list_row__title_stock_name)).setText(R.string.hoding_name);
        ((TextView)view.findViewById(R.id.list_row__title_shares)).setText(R.string.holding_shares);
        ((TextView)view.findViewById(R.id.list_row__title_tpfloat)).setText(R.string.float_profit);
        ((TextView)view.findViewById(R.id.list_row__title_accumulation)).setText(R.string.accmulation_profit);

        // The adapter outlives the view. When the view is recreated, the adapter and its listeners
        // are reused and keep their rows and display modes.
        if (tpListAdapter == null) {
            tpListAdapter = new TakingPositionListAdapter(getActivity());

            // When the adapter changes how values are shown, the footer rows, which are not
            // adapter rows, are redrawn to match.
            tpListAdapter.setOnRowDataShowChangedListener(new TakingPositionListAdapter.OnRowDataShowChangedListener() {
                @Override
                public void onChanged() {
                    showMarketTpData();
                }
            });

            tpListAdapter.setOnDeletedItemListener(new TakingPositionListAdapter.OnDeletedItemListener() {
                @Override
                public void onDeleted() {
                    // After a deletion the list reloads from the server.
                    tpListView.toRefreshing(false);
                }
            });
        }

        tpListView.setAdapter(tpListAdapter);
        tpListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are offset by one from the group, so position 1 maps to element 0.
				// Positions beyond the group size, such as the footer, are ignored.
				if (position <= tpListAdapter.getGroup().size()) {
					TakingPosition tp = tpListAdapter.getGroup().get(position - 1);

					Intent createIntent = new Intent(getActivity(), TransactionListActivity.class);
					createIntent.putExtra("extra_take_position", (Parcelable) tp);
					startActivity(createIntent);
				}
			}
        });
        tpListView.setShowMoreAction(false);

        autoCompleteList = (ListView)view.findViewById(R.id.list_view__auto_complete_list);
        autoCompleteListData = new Group<Stock>();
        final SBArrayAdapter<Stock> adapter = new SBArrayAdapter<Stock>(getActivity(),
        		R.layout.search_item, R.id.search_item, autoCompleteListData);
        autoCompleteList.setAdapter(adapter);
        autoCompleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Stock stock = adapter.getItem(position);

				// Type 3 from the classifier cannot take transactions, so a toast is shown instead
				// of opening the add screen.
				int stockType = StockTypeClassifier.classify(stock.getCode());
				// 该类型不能添加交易
				if (stockType == 3) {
					Toast.makeText(getActivity(), R.string.cannot_add_transaction_for_mutual_fund_otc, Toast.LENGTH_SHORT).show();
				} else {
					Intent createIntent = new Intent(getActivity(), TransactionAddOrUpdateActivity.class);
					createIntent.putExtra("extra_stock", stock);
					startActivity(createIntent);
				}
			}
        });

        // The cache is loaded only when the adapter has no rows, so a reused adapter is not
        // overwritten by older stored data.
        if (tpListAdapter.getCount() == 0) {
        	TakingPositionDataCacheObj cacheData = (TakingPositionDataCacheObj) ObjectPreferences.getObject(
        			PreferenceManager.getDefaultSharedPreferences(getContext()),
        			"taking_position_data_cache_obj", TakingPositionDataCacheObj.class);

        	if (cacheData != null) {
        		tpListView.setGroup(cacheData.stocksTpList);
        		marketTpData = cacheData.marketTpList;
        	}
        }

        // Covers both cached market data and data kept in the field from an earlier view.
        if (marketTpData != null && marketTpData.size() > 0) {
            showMarketTpData();
        }

        return view;
    }

    @Override
    public void onResume() {
        if (tpListView != null) {
            // Calls toRefreshing on each resume, passing true only when the adapter has no rows.
            tpListView.toRefreshing(tpListAdapter.getCount() == 0);
        }
        super.onResume();
    }

    /**
     * INVISIBLE hides the list. For any other value, the list is shown only when the adapter has
     * rows; otherwise it stays invisible.
     */
    final void showListContentView(int visibility) {
    	if (visibility == View.INVISIBLE) {
    		tpListView.setVisibility(visibility);
    	} else {
	        if (tpListAdapter != null && tpListAdapter.getGroup().size() == 0) {
	            tpListView.setVisibility(View.INVISIBLE);
	        } else {
	            tpListView.setVisibility(View.VISIBLE);
	        }
    	}
    }

    /**
     * Rebuilds the whole footer on each call rather than updating rows, so it follows the
     * adapter's display modes. Nothing is done while there is no market data.
     */
    final void showMarketTpData() {
        if (marketTpData == null || marketTpData.size() == 0) {
            return;
        }

        // The old footer is removed first; otherwise every call would stack another copy under the
        // list.
        if (tpListView.getActualListView().getFooterViewsCount() > 0 && marketTpList != null) {
            tpListView.getActualListView().removeFooterView(marketTpList);
        }

        marketTpList = new LinearLayout(getActivity());
        marketTpList.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        marketTpList.setOrientation(LinearLayout.VERTICAL);

        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.list_row__stock_mp_head, null);
        ((TextView)headView.findViewById(R.id.list_row__title_stock_name)).setText(R.string.stock_market);
        ((TextView)headView.findViewById(R.id.list_row__title_shares)).setText(R.string.shares);
        ((TextView)headView.findViewById(R.id.list_row__title_tpfloat)).setText(R.string.float_profit);
        ((TextView)headView.findViewById(R.id.list_row__title_accumulation)).setText(R.string.accmulation_profit);

        marketTpList.addView(headView);

        // Added as a non-selectable footer before its rows are appended. The rows go into the same
        // LinearLayout, so they appear inside it.
        tpListView.getActualListView().addFooterView(marketTpList, null, false);

        for (int i = 0; i < marketTpData.size(); i++) {
            TakingPosition tp = marketTpData.get(i);
            View tpRowView = LayoutInflater.from(getActivity()).inflate(R.layout.list_row__stock_tp, null);

            TakingPositionListAdapter.ViewHolder rowHolder = new TakingPositionListAdapter.ViewHolder();
            rowHolder.stockName = (TextView)tpRowView.findViewById(R.id.list_row__stock_name);
            rowHolder.stockCode = (TextView) tpRowView.findViewById(R.id.list_row__stock_code);
            // Market rows show only the name, not the code.
            rowHolder.stockCode.setVisibility(View.GONE);
            rowHolder.shares = (TextView)tpRowView.findViewById(R.id.list_row__stock_shares);
            rowHolder.tpFloat = (TextView)tpRowView.findViewById(R.id.list_row__stock_tpfloat);
            rowHolder.accumulation = (TextView)tpRowView.findViewById(R.id.list_row__stock_accumulation);
            // For these footer rows, isMarket is set on the holder and true is passed to
            // setItemValues below.
            rowHolder.isMarket = true;
            rowHolder.deleteAttention = (ImageView)tpRowView.findViewById(R.id.list_row__stock_delete_attention);

            // With three market rows, for example, only the row at i == 2 loses its divider.
            if (i == marketTpData.size() - 1) {
                // 最后一行，不要分割线
                tpRowView.findViewById(R.id.list_row__stock_divider).setVisibility(View.GONE);
            }

            rowHolder.accumulation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the shared display mode and redraws the adapter rows. It then
                    // rebuilds the footer so both sections show the same mode, which replaces the
                    // footer that holds the clicked view.
                    tpListAdapter.setShowAccumRate(!tpListAdapter.isShowAccumRate());
                    tpListAdapter.notifyDataSetChanged();
                    showMarketTpData();
                }
            });
            rowHolder.tpFloat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tpListAdapter.setShowFloatRate(!tpListAdapter.isShowFloatRate());
					tpListAdapter.notifyDataSetChanged();
					showMarketTpData();
				}
			});

            tpListAdapter.setItemValues(rowHolder, tp, true);

            marketTpList.addView(tpRowView);
        }
    }

    /**
     * Requests up to 10 matches for the typed text and queues a tracking event. Results arrive in
     * onGetStocksTaskComplete.
     */
    final void searchStock(String symbol) {
        realtimeGetStocksRequest = null;

        if (realtimeGetStocksRequest != null && !realtimeGetStocksRequest.isCanceled()) {
            realtimeGetStocksRequest.cancel();
        }

        ResponseListener<Group<Stock>> responseListener = new ResponseListener<Group<Stock>>() {
			@Override
			public void onResponse(Group<Stock> response) {
				onGetStocksTaskComplete(response, null);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				onGetStocksTaskComplete(null, error);
			}
		};
        // Success and error both go through onGetStocksTaskComplete, with a null result marking an
        // error.
        realtimeGetStocksRequest = ((SnowBallApplication)getApplication()).getRequestManager().searchStocks(symbol, 10, SnowBallApplication.getCurrentUserId(), responseListener);

        // The search is also recorded as a tracking event, with the query in its params, and added
        // to the application's pending events.
        TrackingEvent te  = new TrackingEvent("stock/search", "stock_search_query", getString(R.string.track_label_stock_search));
        te.addTag("android_performance");

        SearchParams tev3SearchParams = new SearchParams();
        tev3SearchParams.query = symbol;
        tev3SearchParams.count = 20;
        te.setParams(tev3SearchParams.build());
        ((SnowBallApplication)getApplication()).addPendingEvent(te);
    }

    final void onGetStocksTaskComplete(Group<Stock> results, Exception error) {
        // Errors reach here as null results. A successful empty result still clears the list.
        if (results == null) { // There was an exception
            ErrorHandler.handle(getActivity(), error);
        } else {
        	// Contents are replaced in place because the adapter wraps this exact group.
        	autoCompleteListData.clear();
        	autoCompleteListData.addAll(results);
			((ArrayAdapter<?>) autoCompleteList.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// Index 0 is the edit icon, 1 the clear icon and 2 the search icon, matching the order of
    	// the attribute array. The array is recycled at the end.
    	TypedArray styledAttrs = getActivity().getTheme().obtainStyledAttributes(new int[] {R.attr.navEditImage, R.attr.navClearImage, R.attr.navSearchImage});

    	menu.add(0, MENU_ITEM_SEARCH, 0, R.string.search_stock).setIcon(styledAttrs.getResourceId(2, 0))
    			.setActionView(R.layout.collapsible_action_view)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // The search action view is reused on each expand. The old watcher is removed before a new
        // one is added, so a keystroke does not start several searches.
        menu.getItem(MENU_ITEM_SEARCH).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				final EditText searchText = (EditText) item.getActionView().findViewById(R.id.collapsible_action_view__search_edit_text);

                searchText.setHint(R.string.search_stock);
                if (searchTextWatcher != null) {
                    searchText.removeTextChangedListener(searchTextWatcher);
                }
                searchTextWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    	// Typing shows the autocomplete list over a hidden holdings list, cancels
                    	// any search still in flight and starts a new one. Clearing the text
                    	// restores the holdings list.
                    	if (s.length() > 0) {
                    		if (autoCompleteList.getVisibility() != View.VISIBLE) {
                    			autoCompleteList.setVisibility(View.VISIBLE);
                    			showListContentView(View.INVISIBLE);
                    		}
    						if (realtimeGetStocksRequest != null && !realtimeGetStocksRequest.isCanceled()) {
    							realtimeGetStocksRequest.cancel();
    						}
    						searchStock(s.toString());
                    	} else if (s.length() == 0){
                    		autoCompleteList.setVisibility(View.INVISIBLE);
                    		showListContentView(View.VISIBLE);
                    	}
                    }
                };
                searchText.addTextChangedListener(searchTextWatcher);
                // Focus and keyboard requests are posted so they run after the expand has been
                // handled.
                searchText.post(new Runnable() {
                    @Override
                    public void run() {
                        searchText.requestFocus();
                        InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// On collapse, the autocomplete list is set GONE. setText(null) then fires the
				// watcher with empty text, which sets the list INVISIBLE and shows the holdings
				// list again.
				findViewById(R.id.list_view__auto_complete_list).setVisibility(View.GONE);
				EditText searchText = (EditText) item.getActionView().findViewById(R.id.collapsible_action_view__search_edit_text);
				searchText.setText(null);
				return true;
			}
		});

        // The edit item's label and icon follow the adapter's edit mode: "edit complete" with the
        // clear icon while delete icons show, otherwise "edit position" with the edit icon.
        if (tpListAdapter != null && tpListAdapter.isShowDeleteAttentionIcon() == true) {
            // 完成编辑
            menu.add(0, MENU_ITEM_EDIT, 0, R.string.edit_complete).setIcon(styledAttrs.getResourceId(1, 0)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            // 编辑持仓
            menu.add(0, MENU_ITEM_EDIT, 0, R.string.edit_position).setIcon(styledAttrs.getResourceId(0, 0)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        styledAttrs.recycle();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean consumed = true;

    	if (item.getItemId() == MENU_ITEM_EDIT) { // 编辑
            // Edit mode toggles only when there are rows, and invalidateOptionsMenu then rebuilds
            // the menu so the edit item switches label. The item is reported consumed even when
            // nothing changes.
            if (tpListAdapter != null && tpListAdapter.getCount() > 0) {
                boolean curEditMode = tpListAdapter.isShowDeleteAttentionIcon();
                tpListAdapter.setShowDeleteAttentionIcon(!curEditMode);
                tpListAdapter.notifyDataSetChanged();

                ((SherlockFragmentActivity)getActivity()).invalidateOptionsMenu();
            }
        } else {
    		consumed = false;
    	}

        return consumed;
    }

    @Override
    public void onStop() {
		// Saves both groups under the key read in onCreateView. An empty group is stored as null.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		TakingPositionDataCacheObj cacheData = new TakingPositionDataCacheObj();
		if (marketTpData != null && marketTpData.size() > 0) {
			cacheData.marketTpList = marketTpData;
		}

		if (tpListAdapter != null && tpListAdapter.getCount() > 0) {
			cacheData.stocksTpList = tpListAdapter.getGroup();
		}

		ObjectPreferences.putObject(preferences, cacheData, "taking_position_data_cache_obj");

		super.onStop();
    }

    /**
     * Serializable snapshot written through ObjectPreferences. Either field may be null when that
     * group was empty.
     */
    static class TakingPositionDataCacheObj implements Serializable {
		private static final long serialVersionUID = 1L;

		Group<TakingPosition> stocksTpList = null;

		Group<TakingPosition> marketTpList = null;
	}
}
