/*
 * Shows a stock's concept subjects as a list with two header tabs, correlation and point.
 * initViews builds the RecyclerView with a header holding both tab labels and an empty view, then
 * loads the current tab. A tab click switches currentTab, recolors the tabs, clears the list,
 * refetches and reports a tracking event. Each tab calls its own API, and a reply is shown only if
 * the same tab is still selected and the reply is non-empty. Such a reply replaces that tab's
 * cached list. Each onShow also refetches the current tab.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.event.EventFacade;
import com.sollenex.android.event.TrackEvent;
import com.sollenex.android.foundation.http.ResponseListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.f10.ConceptSubjectCorrelation;
import com.sollenex.android.stockmodule.model.f10.ConceptSubjectPoint;
import com.sollenex.android.stockmodule.quotecenter.widget.CommonLinearLayoutManager;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter.F10ConceptSubjectAdapter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;
import java.util.List;

public class F10CNConceptSubjectFragment extends F10CNBaseFragment {
    private FrameLayout containerLayout;
    private RecyclerView recyclerView;
    private BaseQuickAdapter adapter;

    private TextView correlationTextView;
    private TextView pointTextView;
    private StockQuote stockQuote;
    // 1: correlation tab, 2: point tab
    private int currentTab = 1;

    /**
     * Hold the last non-empty result for each tab; a new result clears and refills the same list
     * rather than assigning a new one.
     */
    private List<Object> correlationList = new ArrayList<>();
    private List<Object> pointList = new ArrayList<>();

    private boolean isFirstPage = false;

    public static F10CNConceptSubjectFragment newInstance(StockQuote stockQuote, boolean isFirstPage) {
        F10CNConceptSubjectFragment fragment = new F10CNConceptSubjectFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", stockQuote);
        bundle.putBoolean("isFirstPage",isFirstPage);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, argument reading and view setup all happen only the first time; a recreated
        // view just returns the cached one.
        if (this.cachedContentView == null) {
            this.cachedContentView = inflater.inflate(R.layout.fragment_f10_cn_concept_subject, container, false);
            loadArguments();
            initViews();
        }
        return this.cachedContentView;
    }

    private void loadArguments() {
        if (getArguments() != null) {
            stockQuote = getArguments().getParcelable("quote");
            isFirstPage = getArguments().getBoolean("isFirstPage");
        }
    }

    private void initViews() {
        recyclerView = cachedContentView.findViewById(R.id.concept_subject_recyclerview);
        // If the layout has no list, setup stops here and recyclerView stays null, which in turn
        // makes loadData do nothing.
        if (recyclerView == null)
            return;
        containerLayout = cachedContentView.findViewById(R.id.concept_subject_container);
        final CommonLinearLayoutManager manager = new CommonLinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        adapter = new F10ConceptSubjectAdapter();
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.stock_detail_concept_subject, recyclerView, false);
        correlationTextView = headerView.findViewById(R.id.concept_subject_correlation);
        pointTextView = headerView.findViewById(R.id.concept_subject_point);
        adapter.addHeaderView(headerView);
        adapter.setEmptyView(R.layout.empty_view, recyclerView);
        // Shows the header together with the empty view, so the tab labels stay visible and
        // clickable when a tab has no rows.
        adapter.setHeaderAndEmpty(true);
        adapter.setEnableLoadMore(false);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClicked(adapter, view, position));
        correlationTextView.setOnClickListener(view -> onCorrelationTabClick(view));
        pointTextView.setOnClickListener(view -> onPointTabClick(view));
        // Correlation is highlighted first, matching the starting currentTab of 1.
        updateTabColors(true, false);
        loadData();
    }

    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        onItemSelected(position);
    }

    private void onCorrelationTabClick(View view) {
        currentTab = 1;
        updateTabColors(true, false);
        // Clearing before the fetch keeps the old tab's rows from showing under the new tab. If
        // the new fetch fails or returns nothing, the list stays empty and the empty view shows.
        adapter.setNewData(new ArrayList<Object>());
        fetchData();
        logTabEvent();
    }

    private void onPointTabClick(View view) {
        currentTab = 2;
        updateTabColors(false, true);
        // Same sequence as the correlation tab, with currentTab 2 and the highlight reversed.
        adapter.setNewData(new ArrayList<Object>());
        fetchData();
        logTabEvent();
    }

    private void updateTabColors(boolean correlationSelected, boolean pointSelected) {
        setTabColor(correlationTextView, correlationSelected);
        setTabColor(pointTextView, pointSelected);
    }

    private void setTabColor(TextView textView, boolean selected) {
        // Without a context no color can be resolved, so the label keeps its current color.
        if (getContext() == null)
            return;

        if (selected) {
            textView.setTextColor(getResources().getColor(R.color.blu_level3));
        } else {
            textView.setTextColor(ResourceUtil.getThemeColor(R.attr.attr_notice_button_text_color, getContext().getTheme()));
        }
    }

    @Override
    public void onFirstShow() {
        super.onFirstShow();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Each time this page is shown the current tab is fetched again, so its list is refreshed.
        loadData();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    protected void loadData() {
        // recyclerView is null until initViews has found it, so calls made earlier are ignored.
        if (recyclerView == null)
            return;
        fetchData();
    }

    @Override
    protected void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    private void onItemSelected(int position) {
    }

    private void logTabEvent() {
        // Both tab clicks report this same event, whichever tab was chosen.
        EventFacade.report(new TrackEvent(1600, 245));
    }

    private void fetchData() {
        if (currentTab == 1) {
            // The quote's type is converted with StockUtils before being sent along with the
            // symbol.
            StockModuleManager.getInstance().getBasicApi().getConceptSubjectCorrelation(StockUtils.convertStockType(stockQuote.getType()), stockQuote.symbol, 1, 500, new ResponseListener() {
                @Override
                public void onResponse(Object response) {
                    List<ConceptSubjectCorrelation> correlationList = (List<ConceptSubjectCorrelation>) response;
                    // Load-more state is closed before the data check, so it is reset even when
                    // the reply is empty.
                    onLoadFinished();
                    // currentTab is checked again because the user may have switched tabs while
                    // the request ran. Example: the user clicks points, then a correlation reply
                    // with 5 items arrives. currentTab is 2, so neither the cache nor the list
                    // changes.
                    if (currentTab == 1 && correlationList != null && correlationList.size() > 0) {
                        F10CNConceptSubjectFragment.this.correlationList.clear();
                        F10CNConceptSubjectFragment.this.correlationList.addAll(correlationList);
                        showList(F10CNConceptSubjectFragment.this.correlationList);
                    }
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    onLoadFinished();
                }
            });
        } else if (currentTab == 2) {
            StockModuleManager.getInstance().getBasicApi().getConceptSubjectPoints(StockUtils.convertStockType(stockQuote.getType()), stockQuote.symbol, new ResponseListener() {
                @Override
                public void onResponse(Object response) {
                    List<ConceptSubjectPoint> pointList = (List<ConceptSubjectPoint>) response;
                    onLoadFinished();
                    // Same stale-tab check as for correlation, here requiring currentTab 2.
                    if (currentTab == 2 && pointList != null && pointList.size() > 0) {
                        F10CNConceptSubjectFragment.this.pointList.clear();
                        F10CNConceptSubjectFragment.this.pointList.addAll(pointList);
                        showList(F10CNConceptSubjectFragment.this.pointList);
                    }
                }

                @Override
                public void onErrorResponse(SNBFClientException error) {
                    onLoadFinished();
                }
            });
        }
    }

    private void showList(List<Object> list) {
        // An empty list leaves the adapter as it is, which after a tab click is the cleared list
        // with the empty view.
        if (list != null && list.size() > 0) {
            adapter.setNewData(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void onLoadFinished() {
        // Guarded because initViews may have returned before the adapter was built. Otherwise it
        // ends load-more and turns it off, since this list is loaded in a single request.
        if (adapter == null)
            return;
        adapter.loadMoreComplete();
        adapter.loadMoreEnd(true);
        adapter.setEnableLoadMore(false);
    }
}
