/*
 * Shows a Hong Kong stock's dividends in a RecyclerView that pages on load-more. Pull-to-refresh
 * is off; each load-more raises page and calls loadData, which requests that page with the fixed
 * count 50. Non-empty responses are appended to the adapter's list. The first empty response turns
 * load-more off and shows either the empty view or the existing rows, depending on whether it came
 * for page 1. page is shared by the listener and both callbacks, which keep it pointing at the
 * last page loaded.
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
import com.sollenex.android.stockmodule.model.HKF10Dividend;
import com.sollenex.android.stockmodule.stockdetail.adapter.DividendAdapter;
import com.sollenex.temp.AppBaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HkDividendFragment extends AppBaseFragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout titlesLayout;
    private DividendAdapter adapter;
    private View emptyView;
    private StockQuote quote;
    private boolean showAll;
    /**
     * A 1-based page number: the page being requested while a load runs, otherwise the last page
     * that loaded.
     */
    private int page = 1;

    public static HkDividendFragment newInstance(StockQuote quote, boolean isAll) {
        HkDividendFragment fragment = new HkDividendFragment();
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
        return inflater.inflate(R.layout.fragment_f10_hk_dividend_add_more, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (SmartRefreshLayout) findViewInLayout(R.id.smart_refresh_layout_hk_dividend);
        titlesLayout = (LinearLayout) findViewInLayout(R.id.hk_dividend_titles);
        // The list and the empty view are looked up inside the refresh layout, while the titles
        // row is looked up in the fragment layout.
        recyclerView = refreshLayout.findViewById(R.id.hk_dividend_list_view_add_more);
        emptyView = refreshLayout.findViewById(R.id.empty_view_for_all);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Pull-down refresh is turned off, so new rows arrive only through load-more at the
        // bottom.
        refreshLayout.setEnableRefresh(false);
        adapter = new DividendAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Incremented before the request, so loadData always asks for the page after the
                // last one loaded.
                page = page + 1;
                loadData();
            }
        });

        loadData();
    }

    public void loadData() {
        // Load-more is enabled again at the start of every call, because an earlier empty page
        // turns it off.
        refreshLayout.setEnableLoadMore(true);
        if (quote == null) {
            return;
        }
        StockModuleManager.getInstance().getBasicApi().getHkDividend(quote.symbol, page, 50, new HostBoundListener<HKF10Dividend>(this) {

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // A failed load rolls page back, so the next load-more asks for the same page
                // again. Example: page 3 fails, page goes back to 2, and the next load-more
                // requests 3. On page 1 it stays at 1.
                if (page > 1) {
                    page = page - 1;
                }
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onResponse(HKF10Dividend hkf10Dividend) {
                if (hkf10Dividend.getBonus() != null && hkf10Dividend.getBonus().size() > 0) {
                    // New bonuses are added to the end of the adapter's current list before it is
                    // set back. Example: page 1 returns 20 and page 2 returns 12, so the adapter
                    // ends up holding 32.
                    List<HKF10Dividend.BonusBean> bonuses = adapter.getBonuses();
                    bonuses.addAll(hkf10Dividend.getBonus());
                    adapter.setBonuses(bonuses);
                    refreshLayout.finishLoadMore();
                    emptyView.setVisibility(View.GONE);
                    titlesLayout.setVisibility(View.VISIBLE);
                } else {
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
