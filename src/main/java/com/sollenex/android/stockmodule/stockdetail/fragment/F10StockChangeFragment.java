/*
 * Shows a stock's share-change records in a list that loads more pages as the user scrolls, 50
 * records per request. In show-all mode a loading dialog is shown until the first response or
 * error arrives. The load-more gesture raises the page counter and calls loadStockChanges, which
 * adds each non-empty page after the adapter's current items. An empty response turns load-more
 * off, and on the first page it also shows the empty view instead of the column titles. A failed
 * request lowers the page counter again and shows the empty view.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.USF10StockChange;
import com.sollenex.android.stockmodule.stockdetail.adapter.F10USStockChangeListAddMoreAdapter;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class F10StockChangeFragment extends AppBaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout titleLayout;
    private StockQuote quote;
    /**
     * The next page to request, starting at 1; a failed load-more lowers it back by one.
     */
    private int page = 1;
    private F10USStockChangeListAddMoreAdapter stockChangeAdapter;
    private boolean showAll;
    private View emptyView;

    public static F10StockChangeFragment newInstance(StockQuote quote, boolean isAll) {
        F10StockChangeFragment fragment = new F10StockChangeFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putBoolean("isAll", isAll);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            showAll = getArguments().getBoolean("isAll");
        }
        View rootView = inflater.inflate(R.layout.fragment_f10_us_stock_change_add_more, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleLayout = findViewById(R.id.us_stock_change_layout_titles);
        refreshLayout = findViewById(R.id.smart_refresh_layout_hk_stock_change);
        recyclerView = refreshLayout.findViewById(R.id.us_stock_change_list_view);
        // Unlike the list, the empty view is looked up from the fragment's root, not from inside
        // the refresh layout.
        emptyView = findViewById(R.id.empty_view_for_all);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        refreshLayout.setEnableRefresh(false);
        stockChangeAdapter = new F10USStockChangeListAddMoreAdapter(getContext());
        recyclerView.setAdapter(stockChangeAdapter);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                page = page + 1;
                loadStockChanges();
            }
        });
        // Only the show-all mode blocks the screen with a dialog; both the success and the error
        // paths dismiss it.
        if (showAll) {
            showRequestingDialog();
        }
        loadStockChanges();
    }

    public void loadStockChanges() {
        // Load-more is turned back on before each request, which undoes the switch-off made after
        // an earlier empty page.
        refreshLayout.setEnableLoadMore(true);
        if (quote == null) return;
        // Besides the symbol and the page, the request passes a page size of 50, a fixed value of
        // 5 and the current time in milliseconds.
        StockModuleManager.getInstance().getBasicApi().getUsStockChange(quote.symbol, page, 50, 5, System.currentTimeMillis(), new HostBoundListener(this) {
            @Override
            public void onResponse(Object result) {
                USF10StockChange stockChange = (USF10StockChange) result;
                handleChanges(stockChange);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                // Example: page 2 fails, so page returns to 1, and the next load-more asks for
                // page 2 again.
                if (page > 1) {
                    page = page - 1;
                }
                dismissLoadingDialog();
                refreshLayout.finishLoadMore();
                // The empty view is shown on any error, even when earlier pages are already in the
                // list.
                setEmptyVisible(true);
            }

            public void handleChanges(USF10StockChange result) {
                if (result != null && result.getItems() != null && result.getItems().size() > 0) {
                    setEmptyVisible(false);
                    titleLayout.setVisibility(View.VISIBLE);
                    // New records go after the adapter's current items, keeping pages in the order
                    // they were fetched.
                    List<USF10StockChange.ItemsBean> list = stockChangeAdapter.getItems();
                    list.addAll(result.getItems());
                    stockChangeAdapter.setItems(list);
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishLoadMore();
                    refreshLayout.setEnableLoadMore(false);
                    // An empty first page shows the empty view without titles; an empty later page
                    // keeps the titles and just ends the paging.
                    if (page == 1) {
                        setEmptyVisible(true);
                        titleLayout.setVisibility(View.GONE);
                    } else {
                        setEmptyVisible(false);
                        titleLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Runs on both the empty and the non-empty branch, so the dialog from
                // onViewCreated is always dismissed once a response arrives.
                dismissLoadingDialog();
            }
        });
    }

    private void setEmptyVisible(boolean show) {
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
