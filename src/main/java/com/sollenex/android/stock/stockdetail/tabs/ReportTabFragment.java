/*
 * Builds a stock's analyst-report tab as one RecyclerView whose header holds a composite rating
 * bar, an earnings forecast view, section titles and a provider link. loadData creates these views
 * and the adapter, so it has to run before loadAll, whose callbacks write to them. loadAll
 * requests the ratings and the latest 20 reports in parallel. The ratings only switch the header
 * between the bar and its empty view, while the report request alone decides when the list is made
 * visible. A map of rating colors is filled first and handed to the list adapter.
 */
package com.sollenex.android.stock.stockdetail.tabs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rensara.framework.router.DefaultUrlOpener;
import com.sollenex.android.R;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.commonui.util.ErrorNotifier;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.stockdetail.adapter.StockReportListAdapter;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.stockmodule.model.StockReport;
import com.sollenex.android.stockmodule.model.f10.cn.F10CNCompositeRating;
import com.sollenex.android.stockmodule.quotecenter.widget.CommonLinearLayoutManager;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailBasePage;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNCompositeEarningForecastView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNCompositeRatingBarView;
import com.sollenex.android.stockmodule.util.AppRouter;
import com.sollenex.android.stockmodule.view.StockEmptyView;
import com.sollenex.android.stockmodule.view.TabTitleView;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportTabFragment extends StockDetailBasePage {
    private StockReportListAdapter reportAdapter;
    private RecyclerView reportList;
    private ViewGroup headerView;
    /**
     * Counts the report responses that contained items; each non-empty response adds 1.
     */
    private int page = 0;

    /**
     * Keyed by rating label: the five plain labels and the same labels with "b" appended, filled
     * by initRatingColors before the adapter receives the map.
     */
    private Map<String, Integer> ratingColors = new HashMap<>();

    private TabTitleView compositeRatingTitle;
    private StockEmptyView emptyView;
    private F10CNCompositeRatingBarView ratingBar;
    private F10CNCompositeEarningForecastView earningForecastView;

    private TabTitleView reportTitle;

    /**
     * Requests still awaited before the list is shown; only the report request counts toward it.
     */
    private int pendingRequests;

    public static ReportTabFragment newInstance(StockQuote stockQuote, String title) {
        ReportTabFragment fragment = new ReportTabFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", stockQuote);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void loadContent() {
        // Scrolls back to the first item, which is the header.
        reportList.scrollToPosition(0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.stock_detail_report_tab_view;
    }

    @Override
    public void initView() {
        loadAll();
    }

    @Override
    public void onFirstVisible() {
        loadAll();
    }

    @Override
    public void loadData() {
        // The colors are filled first because the same map is passed to the adapter constructor a
        // few lines below.
        initRatingColors();

        reportList = (RecyclerView) findView(R.id.stock_detail_report_tab_list_view);
        reportList.setLayoutManager(new CommonLinearLayoutManager(getContext()));

        headerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_report_tab_view_header_new, reportList, false);
        // 初始化rating部分
        compositeRatingTitle = headerView.findViewById(R.id.composite_rating_title);
        emptyView = headerView.findViewById(R.id.composite_rating_empty);
        ratingBar = headerView.findViewById(R.id.composite_rating_bar);
        earningForecastView = headerView.findViewById(R.id.composite_earning_forecast_view);

        reportTitle = headerView.findViewById(R.id.composite_report_title);

        reportAdapter = new StockReportListAdapter(getContext(), stockQuote, ratingColors);
        reportAdapter.addHeaderView(headerView);
        // Keeps the header visible alongside the empty view when there are no reports, so the
        // ratings still show.
        reportAdapter.setHeaderAndEmpty(true);
        reportAdapter.setEmptyView(R.layout.empty_view, reportList);
        reportList.setAdapter(reportAdapter);

        View providerTip = headerView.findViewById(R.id.report_provider);

        providerTip.setVisibility(View.VISIBLE);
        providerTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fixed site path, built by UrlBuilder, through the default URL opener.
                DefaultUrlOpener.INSTANCE.open(ReportTabFragment.this.getContext(), UrlBuilder.build("/5351390332"));
            }
        });

        bindTitles();
    }

    private void bindTitles() {
        // Both titles are bound with an empty second argument, false and null; the forecast view
        // gets the quote with both flags true.
        compositeRatingTitle.bind(getContext().getResources().getString(R.string.stock_f10_cn_composite_rating), "", false, null);
        reportTitle.bind(getContext().getResources().getString(R.string.stock_f10_cn_composite_report), "", false, null);
        earningForecastView.bindStockQuote(stockQuote, true, true);
    }

    private void setRatingEmpty(boolean empty /* 是否不显示 */) {
        // Exactly one of the empty view and the rating bar is visible after each call.
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        ratingBar.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void loadAll() {
        // Set to 1 because loadReports is the only request that calls onRequestFinished; the
        // rating request does not take part.
        pendingRequests = 1;
        loadRatings();
        loadReports();
    }

    private void loadRatings() {
        // With no symbol the rating call is skipped, and the header stays in whatever state the
        // layout gives it.
        if (TextUtils.isEmpty(stockQuote.symbol)) {
            return;
        }
        StockModuleManager.getInstance().getBasicApi()
                .getCompositeRatings(StockUtils.toMarketType(stockQuote.getType()),
                        stockQuote.symbol, new ResponseListener<List<F10CNCompositeRating>>() {
                            @Override
                            public void onResponse(List<F10CNCompositeRating> response) {
                                if (response != null && response.size() > 0) {
                                    setRatingEmpty(false);
                                    ratingBar.setRatings(response);
                                } else {
                                    // A null or empty list and a failed request both end in the
                                    // empty state.
                                    setRatingEmpty(true);
                                }
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException e) {
                                setRatingEmpty(true);
                            }
                        });
    }

    private void loadReports() {
        StockModuleManager.getInstance().getBasicApi()
                .getLatestReports(stockQuote.symbol, 20, new HostBoundListener<ArrayList<StockReport>>(ReportTabFragment.this) {
                    @Override
                    public void onResponse(ArrayList<StockReport> response) {
                        // A non-empty response replaces the adapter's reports; an empty one leaves
                        // the list and page unchanged.
                        if (response.size() > 0) {
                            reportAdapter.setReports(response);
                            page++;
                        }
                        // Called on both success and failure, so the list becomes visible even
                        // when the reports could not be loaded.
                        onRequestFinished();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        // A failure is shown to the user through ErrorNotifier before the list is
                        // revealed.
                        ErrorNotifier.showError(e);
                        onRequestFinished();
                    }
                });
    }

    private void onRequestFinished() {
        pendingRequests--;
        // Uses <= 0 rather than == 0, so extra calls past zero still leave the list visible.
        if (pendingRequests <= 0) {
            reportList.setVisibility(View.VISIBLE);
        }
    }

    private void initRatingColors() {
        ratingColors.put("买入", Color.parseColor("#336AFF"));
        ratingColors.put("增持", Color.parseColor("#3DA2FF"));
        ratingColors.put("中性", Color.parseColor("#AAAAAA"));
        ratingColors.put("减持", Color.parseColor("#FFA728"));
        ratingColors.put("卖出", Color.parseColor("#FF8B2E"));
        // The "b" entries take one of two palettes depending on AppRouter.isAppReady(), while the
        // five plain entries are the same in both cases.
        if (AppRouter.isAppReady()) {
            ratingColors.put("买入b", Color.parseColor("#1E3569"));
            ratingColors.put("增持b", Color.parseColor("#1F3D58"));
            ratingColors.put("中性b", Color.parseColor("#3B3D40"));
            ratingColors.put("减持b", Color.parseColor("#4D432F"));
            ratingColors.put("卖出b", Color.parseColor("#513C2D"));
        } else {
            ratingColors.put("买入b", Color.parseColor("#DAE5FF"));
            ratingColors.put("增持b", Color.parseColor("#DAEDFF"));
            ratingColors.put("中性b", Color.parseColor("#EDF0F5"));
            ratingColors.put("减持b", Color.parseColor("#FFF0D0"));
            ratingColors.put("卖出b", Color.parseColor("#FFECD8"));
        }
    }
}
