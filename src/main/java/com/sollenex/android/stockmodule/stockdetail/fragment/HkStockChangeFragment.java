/*
 * Shows the stock-holding changes of a Hong Kong stock in a RecyclerView that pages on load-more.
 * onViewCreated builds the list with refresh turned off, registers a load-more listener that
 * raises page before each request, and triggers the first load. loadData requests the current page
 * through getHkStockChange and appends the returned items to the adapter's list. An empty response
 * stops paging, and a failed one rolls page back so the same page is requested again. page is
 * shared by the listener and both callbacks.
 */
package com.sollenex.android.stockmodule.stockdetail.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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
import com.sollenex.android.stockmodule.model.HKF10StockChange;
import com.sollenex.android.stockmodule.stockdetail.adapter.HkStockChangeRecyclerAdapter;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HkStockChangeFragment extends AppBaseFragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private RelativeLayout titlesLayout;
    private HkStockChangeRecyclerAdapter adapter;
    /**
     * A 1-based page number: the page being requested while a load runs, otherwise the last one
     * that loaded.
     */
    private int page = 1;
    private View emptyView;
    private StockQuote quote;

    /**
     * Read from the "isAll" argument, defaulting to false when the key is absent.
     */
    private boolean showAll;

    public static HkStockChangeFragment newInstance(StockQuote quote, boolean isAll) {
        HkStockChangeFragment fragment = new HkStockChangeFragment();
        Bundle b = new Bundle();
        b.putParcelable("quote", quote);
        b.putBoolean("isAll", isAll);
        fragment.setArguments(b);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
            showAll = getArguments().getBoolean("isAll");
        }
        View rootView = inflater.inflate(R.layout.fragment_f10_hk_stock_change_add_more, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SmartRefreshLayout) findViewInLayout(R.id.smart_refresh_layout_hk_stock_change);
        // The list and the empty view come from inside the refresh layout, and the titles row
        // comes from the fragment layout.
        recyclerView = refreshLayout.findViewById(R.id.hk_stock_change_list_view);
        titlesLayout = (RelativeLayout) findViewInLayout(R.id.hk_stock_change_layout_titles);
        emptyView = refreshLayout.findViewById(R.id.empty_view_for_all);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Only load-more is enabled, so the list grows only from the bottom and never reloads from
        // page 1.
        refreshLayout.setEnableRefresh(false);
        adapter = new HkStockChangeRecyclerAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Raised before the request, so each load-more asks for the page after the last
                // one loaded.
                page = page + 1;
                loadData();
            }
        });
        loadData();
    }

    public void loadData() {
        // Re-enabled on every call, because an empty page turns load-more off.
        refreshLayout.setEnableLoadMore(true);
        if (quote == null) {
            return;
        }
        // Requests the current page for the quote's symbol with the fixed arguments 50 and 5; the
        // response arrives as an HKF10StockChange object.
        StockModuleManager.getInstance().getBasicApi().getHkStockChange(quote.symbol, page, 50, 5,
                new HostBoundListener<HKF10StockChange>(this) {
                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        // Rolls page back after a failure so the next load-more retries the same
                        // page. Example: page 4 fails, page returns to 3, and the next load-more
                        // asks for 4 again. Page 1 is never lowered.
                        if (page > 1) {
                            page = page - 1;
                        }
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onResponse(HKF10StockChange hkf10StockChange) {
                        if (hkf10StockChange.getSkholderchg() != null && hkf10StockChange.getSkholderchg().size() > 0) {
                            // Items are appended to the adapter's existing list, so earlier pages
                            // stay on screen. Example: pages of 20 and 12 items leave 32 rows.
                            List<HKF10StockChange.SkholderchgBean> items = adapter.getItems();
                            items.addAll(hkf10StockChange.getSkholderchg());
                            adapter.setItems(items);
                            emptyView.setVisibility(View.GONE);
                            titlesLayout.setVisibility(View.VISIBLE);
                            refreshLayout.finishLoadMore();
                        } else {
                            // An empty or null list means paging is over. For page 1 the empty
                            // view replaces the titles; for a later page the rows and titles
                            // already shown are kept.
                            refreshLayout.finishLoadMore();
                            refreshLayout.setEnableLoadMore(false);
                            if (page == 1) {
                                emptyView.setVisibility(View.VISIBLE);
                                titlesLayout.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                titlesLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }
}
