/*
 * Builds the stock overview page from a stack of section views, each given the same quote.
 * onCreateView reads the quote from arguments and inflates the layout once per instance. initViews
 * then looks up every section view, binds the quote to it and scrolls to the top. Some sections
 * also receive the fragment or the hosting activity. Fetching data is left to the section views,
 * so loadData here is empty. The big event section is also driven from this fragment's resume and
 * destroy callbacks.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNBigEventRemindView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNBusinessAnalysisFirstPageView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNCompanyIntroductionView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNCompositeRatingView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNConceptSubjectView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNDividendView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNFinanceValuationView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNIndustryCompareView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNMainIndicatorView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNPerformanceTrendsView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNShareholdersView;
import com.sollenex.community.bottomSheet.SNBNestedScrollView;
import com.sollenex.temp.stock.StockQuote;

public class F10CNOverviewFragment extends F10CNBaseFragment {

    private SNBNestedScrollView scrollView;
    private F10CNCompanyIntroductionView companyIntroView;
    private F10CNMainIndicatorView mainIndicatorView;
    private F10CNBigEventRemindView bigEventRemindView;
    private F10CNConceptSubjectView conceptSubjectView;
    private F10CNBusinessAnalysisFirstPageView businessAnalysisView;
    private F10CNCompositeRatingView compositeRatingView;
    private F10CNIndustryCompareView industryCompareView;
    private F10CNPerformanceTrendsView performanceTrendsView;
    private F10CNDividendView dividendView;
    private F10CNShareholdersView shareholdersView;
    private F10CNFinanceValuationView financeValuationView;

    private StockQuote stockQuote;

    /**
     * Only the quote is stored; unlike the other F10 CN fragments no first-page flag is passed.
     */
    public static F10CNOverviewFragment newInstance(StockQuote stockQuote) {
        F10CNOverviewFragment fragment = new F10CNOverviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", stockQuote);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before initViews so the binds below get the quote; without arguments stockQuote
        // stays null and null is bound to every section.
        if (getArguments() != null) {
            stockQuote = getArguments().getParcelable("quote");
        }
        // The inflated view is kept in cachedContentView and returned again when the view is recreated,
        // so each instance inflates the layout only once.
        if (this.cachedContentView == null) {
            this.cachedContentView = inflater.inflate(R.layout.fragment_f10_cn_cpbd, container, false);
        }
        // Runs on every onCreateView, even when cachedContentView is reused, so every view is looked up
        // and rebound each time.
        initViews();
        return this.cachedContentView;
    }

    public void initViews() {
        scrollView = this.cachedContentView.findViewById(R.id.f10_cn_scroll_view);
        companyIntroView = this.cachedContentView.findViewById(R.id.company_intro_view);
        mainIndicatorView = this.cachedContentView.findViewById(R.id.main_indicator_view);
        bigEventRemindView = this.cachedContentView.findViewById(R.id.big_event_remind_view);
        conceptSubjectView = this.cachedContentView.findViewById(R.id.concept_subject_view);
        businessAnalysisView = this.cachedContentView.findViewById(R.id.business_customer_view);
        compositeRatingView = this.cachedContentView.findViewById(R.id.composite_rating_view);
        industryCompareView = this.cachedContentView.findViewById(R.id.industry_compare_view);
        performanceTrendsView = this.cachedContentView.findViewById(R.id.performance_trends_view);
        dividendView = this.cachedContentView.findViewById(R.id.dividend_view);
        shareholdersView = this.cachedContentView.findViewById(R.id.shareholders_view);
        financeValuationView = this.cachedContentView.findViewById(R.id.finance_valuation_view);
        // Each section has its own bind method; the order below is the order they are bound, not
        // their layout order.
        companyIntroView.setData(stockQuote, "", true);
        mainIndicatorView.updateStockQuote(stockQuote);
        // The big event view is the only section handed this fragment itself.
        bigEventRemindView.bind(stockQuote, this);
        conceptSubjectView.bind(stockQuote);
        // These sections receive the hosting activity, which getActivity returns as null if the
        // fragment is not attached at this moment.
        businessAnalysisView.bind(stockQuote, getActivity());
        performanceTrendsView.bindStock(stockQuote, getActivity());
        dividendView.bind(stockQuote, getActivity());
        shareholdersView.bind(stockQuote, getActivity());
        industryCompareView.bindStock(stockQuote, getActivity());
        compositeRatingView.setStockQuote(stockQuote);
        financeValuationView.bindStock(stockQuote, getActivity());
        // Runs after every rebind, so a recreated view starts at the top even though the cached
        // layout could keep an older scroll offset.
        scrollToTop();
    }

    @Override
    public void onFirstShow() {
        super.onFirstShow();
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void scrollToTop() {
        // scrollView is set only by initViews; earlier calls are ignored.
        if (scrollView == null) {
            return;
        }
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume of the fragment calls pauseView on the big event view; the field is set
        // because onCreateView runs before the first onResume.
        bigEventRemindView.pauseView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and calls resumeView on the big event view found by the last
        // initViews.
        bigEventRemindView.resumeView();
    }

}
