/*
 * Shows a sortable, pull-to-refresh table of winner list entries for one list type. Data is loaded
 * through the module's basic API using the type from the fragment arguments and a filter id.
 * Loaded rows replace the contents of one items list that the adapter was given. Sorting turns the
 * adapter's sort column and order into a static sort type on WinnerListSymbolData, then sorts that
 * list in place and redraws the table. Each response also sends a summary to the host
 * WinnerslistActivity, and setFilterId lets the host change the filter, which reloads.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.common.ui.fragment.ThemedFragment;
import com.sollenex.android.stockmodule.model.WinnerListData;
import com.sollenex.android.stockmodule.model.WinnerListSymbolData;
import com.sollenex.android.stockmodule.quotecenter.activity.WinnerslistActivity;
import com.sollenex.android.stockmodule.quotecenter.adapter.WinnerListAdapter;
import com.sollenex.android.stockmodule.quotecenter.scrollabletable.RefreshableScrollTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WinnersListFragment extends ThemedFragment {
    RefreshableScrollTable scrollTable;
    RelativeLayout emptyLayout;

    private WinnerListAdapter adapter;
    private WinnerslistActivity winnersActivity;
    /**
     * Set in onActivityCreated once the views and adapter are ready; showItems waits until it is
     * true.
     */
    private boolean initialized = false;
    /**
     * Cleared and refilled in place, never reassigned; this instance is the one handed to the
     * adapter.
     */
    private List<WinnerListSymbolData> items = new ArrayList();
    /**
     * Stays 0 until setFilterId is called.
     */
    private long filterId = 0;
    private int fragmentType = 0;

    /**
     * Stores the type under "type_fragment"; onActivityCreated reads it back as the list type to
     * load.
     */
    public static WinnersListFragment newInstance(int type) {
        WinnersListFragment f = new WinnersListFragment();
        Bundle b = new Bundle();
        b.putInt("type_fragment", type);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = themedInflater.inflate(R.layout.fragment_winners_list, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        scrollTable = view.findViewById(R.id.scroll_table);
        emptyLayout = view.findViewById(R.id.rl_empty);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires WinnerslistActivity as host; any other activity throws
        // ClassCastException here.
        winnersActivity  = ((WinnerslistActivity) getActivity());
        fragmentType = getArguments().getInt("type_fragment");

        initialized = true;

        setTitleRes(R.string.winners_list_title);

        // Load-more is off; only pull-to-refresh reloads the list.
        scrollTable.getSmartRefreshLayout().setEnableLoadMore(false);

        adapter = new WinnerListAdapter(getContext(), items);
        scrollTable.setTableAdapter(adapter);


        bindTableListeners();
        // The first load uses filter 0 unless setFilterId ran earlier.
        loadItems(fragmentType, filterId);
    }

    private void bindTableListeners() {
        scrollTable.setHeaderClickListener((position, view) -> onHeaderClick(position, view));

        scrollTable.setRowClickListener(position -> onRowClick(position));

        scrollTable.getSmartRefreshLayout().setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) refreshLayout -> onRefresh(refreshLayout));
    }

    private void onHeaderClick(int position, View view) {
        // The adapter updates its sortColumn and sortOrder, which sortAndRefresh then reads.
        adapter.onHeaderClick(position);
        sortAndRefresh();
    }

    private void onRowClick(int position) {
        adapter.openDetail(position);
    }

    private void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        loadItems(fragmentType, filterId);
    }


    /**
     * Stops the refresh indicator and replaces the items. A null or empty list shows the empty
     * layout; otherwise the layout is hidden. The rows are then sorted with the current settings.
     */
    public void showItems(final List<WinnerListSymbolData> data) {
        if (initialized) {
            scrollTable.getSmartRefreshLayout().finishRefresh();
            items.clear();
            if (data != null) {
                items.addAll(data);
            }

            if(data == null || data.size()==0)
            {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            else {
                emptyLayout.setVisibility(View.GONE);
            }

            sortAndRefresh();
        } else {
            // views are not set up yet, try again shortly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showItems(data);
                }
            }, 100);
        }
    }

    /**
     * Changing the filter reloads at once with the current type.
     */
    public void setFilterId(long id) {
        this.filterId = id;
        loadItems(fragmentType, filterId);
    }

    private void loadItems(int type, long filterId) {
        StockModuleManager.getInstance().getBasicApi().getLonghuWinnerList(type, filterId, new ResponseListener<WinnerListData>(){
            @Override
            public void onResponse(WinnerListData response) {
                // Skips null responses and responses that arrive before the host activity is set.
                if (response != null && winnersActivity!=null) {
                    WinnersListFragment.this.showItems(response.getItems());
                    winnersActivity.updateSummary(response);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // An error can arrive after the views are gone; it is ignored then.
                if (scrollTable == null || scrollTable.getSmartRefreshLayout() == null || emptyLayout == null) {
                    return;
                }

                scrollTable.getSmartRefreshLayout().finishRefresh();


                // On failure the earlier rows stay, and the empty layout shows only when no rows
                // were loaded.
                if(items.size()==0)
                {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                else {
                    emptyLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A positive order picks the _UP type for the column, and zero or a negative order picks
     * _DOWN. For example, column 2 with order 1 gives CONTRACT_VALUE_UP. A column outside 0 to 3
     * leaves the earlier static sort type in place.
     */
    private void sortAndRefresh() {
        int order = adapter.sortOrder;
        int column = adapter.sortColumn;
        if (order > 0) {
            if (column == 0) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.CHANGE_UP);
            } else if (column == 1) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.NET_BUY_UP);
            } else if (column == 2) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.CONTRACT_VALUE_UP);
            } else if (column == 3) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.MARKET_VALUE_UP);
            }
        } else {
            if (column == 0) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.CHANGE_DOWN);
            } else if (column == 1) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.NET_BUY_DOWN);
            } else if (column == 2) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.CONTRACT_VALUE_DOWN);
            } else if (column == 3) {
                WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.MARKET_VALUE_DOWN);
            }
        }

        // Sorts by the items' natural ordering, after the static sort type has been set above.
        Collections.sort(items);
        scrollTable.notifyDataChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
