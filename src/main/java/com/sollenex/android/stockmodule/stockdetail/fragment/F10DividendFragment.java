/*
 * Shows a stock's dividend history in a list that loads more pages as the user scrolls.
 * onViewCreated sets up the RecyclerView and its adapter, turns off pull-to-refresh and makes the
 * load-more gesture advance the page counter. loadDividends fetches the current page, 50 records
 * at a time, and each non-empty page is added after the items the adapter already holds. An empty
 * page turns load-more off. When even the first page is empty, the empty view replaces the column
 * titles.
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
import com.sollenex.android.stockmodule.model.USF10Dividend;
import com.sollenex.android.stockmodule.stockdetail.adapter.UsDividendAdapter;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class F10DividendFragment extends AppBaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout titleLayout;
    private StockQuote quote;
    /**
     * The next page to request, starting at 1. It is raised before each load-more request and
     * lowered again when that request fails.
     */
    private int page = 1;
    private UsDividendAdapter dividendAdapter;
    private boolean showAll;
    private View emptyView;

    public static F10DividendFragment newInstance(StockQuote quote, boolean isAll) {
        F10DividendFragment fragment = new F10DividendFragment();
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
        View rootView = inflater.inflate(R.layout.fragment_f10_us_dividend_add_more, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = findViewById(R.id.smart_refresh_layout_us_dividend);
        titleLayout = findViewById(R.id.us_dividend_titles);
        // The list and the empty view are looked up inside the refresh layout, not through the
        // fragment's root.
        recyclerView = refreshLayout.findViewById(R.id.us_dividend_list_view_add_more);
        emptyView = refreshLayout.findViewById(R.id.empty_view_for_all);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Only load-more is used; pull-to-refresh stays off, so the list only grows and is never
        // reloaded from page 1.
        refreshLayout.setEnableRefresh(false);
        dividendAdapter = new UsDividendAdapter(getActivity());
        recyclerView.setAdapter(dividendAdapter);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request; on failure onErrorResponse lowers it, so
                // the next attempt asks for the same page again.
                page = page + 1;
                loadDividends();
            }
        });
        loadDividends();
    }

    public void loadDividends() {
        // Load-more is turned back on before each request, which undoes the switch-off made after
        // an earlier empty page.
        refreshLayout.setEnableLoadMore(true);
        if (quote == null) return;
        StockModuleManager.getInstance().getBasicApi().getUsDividend(quote.symbol, page, 50, new HostBoundListener(this) {
            @Override
            public void onResponse(Object result) {
                USF10Dividend dividend = (USF10Dividend) result;
                handleDividends(dividend);
            }

            @Override
            public void onErrorResponse(SNBFClientException ex) {
                // Example: page 3 fails, so page goes back to 2, and the next load-more asks for
                // page 3 again. Page 1 is never lowered.
                if (page > 1) {
                    page = page - 1;
                }
                refreshLayout.finishLoadMore();
            }

            public void handleDividends(USF10Dividend data) {
                if (data != null && data.getItems() != null && data.getItems().size() > 0) {
                    // New records go after the adapter's current items, so pages stay in the order
                    // they were fetched.
                    List<USF10Dividend.ItemsBean> list = dividendAdapter.getItems();
                    list.addAll(data.getItems());
                    dividendAdapter.setItems(list);
                    refreshLayout.finishLoadMore();
                    emptyView.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.VISIBLE);
                } else {
                    refreshLayout.finishLoadMore();
                    refreshLayout.setEnableLoadMore(false);
                    // An empty first page means there are no dividends at all, so the empty view
                    // replaces the titles; an empty later page just marks the end of the list.
                    if (page == 1) {
                        emptyView.setVisibility(View.VISIBLE);
                        titleLayout.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }
}
