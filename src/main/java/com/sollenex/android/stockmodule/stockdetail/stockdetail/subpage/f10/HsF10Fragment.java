/*
 * Builds a stock's F10 tab as a scroll view of sections picked by market (HS, HK or US). Each
 * section's view is either looked up in the layout or inflated from a ViewStub, then bound to this
 * page and the inherited stockQuote. loadData finds the scroll view, binds the main indicators at
 * once and posts the other sections 500 ms later through the inherited handler. initView, the
 * visibility callbacks and onDestroyView then act only on the fields those steps have set.
 * Sections that don't apply to the quote's market keep null fields, and each later call checks for
 * null, so those sections are skipped.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailBasePage;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10BusinessAnalysisView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10CompanyControllerView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10DividendView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10HKCompanyControllerView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10HKDividendView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10HKStockChangeView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10HKUSShareHoldersView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10HSShareHoldersView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10HoldUSView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10HoldView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10IndustryCompareView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10IndustryView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10MainIndicatorContainerView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10USCompanyControllerView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10USDividendView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.view.F10USStockChangeView;
import com.sollenex.community.bottomSheet.SNBBottomSheetBehavior;
import com.sollenex.community.bottomSheet.SNBNestedScrollView;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

/**
 * 个股F10 tab
 */

public class HsF10Fragment extends StockDetailBasePage {
    /**
     * Set in loadData and null until then, which is why loadContent, dispatchInvisible and
     * setBottomSheetBehavior check it first.
     */
    private SNBNestedScrollView nestedScrollView;
    /**
     * Looked up in the layout rather than inflated from a stub; it is the only section that is
     * started, stopped and released along with page visibility and view teardown.
     */
    private F10IndustryView industryView;
    private F10MainIndicatorContainerView mainIndicatorContainerView;
    private F10IndustryCompareView industryCompareView;
    /**
     * For each kind of section, at most one of the market-specific fields below is set: the one
     * matching the branch taken on stockQuote.type in its init method.
     */
    private F10HSShareHoldersView hsShareHoldersView;
    private F10HKUSShareHoldersView hkusShareHoldersView;
    private F10CompanyControllerView companyControllerView;
    private F10HKCompanyControllerView hkCompanyControllerView;
    private F10USCompanyControllerView usCompanyControllerView;
    private F10HKStockChangeView hkStockChangeView;
    private F10USStockChangeView usStockChangeView;
    private F10DividendView dividendView;
    private F10HKDividendView hkDividendView;
    private F10USDividendView usDividendView;
    private F10HoldView holdView;
    private F10HoldUSView holdUSView;
    private F10BusinessAnalysisView businessAnalysisView;

    /**
     * Puts the quote and the tab title's value into the arguments bundle under the keys "quote"
     * and "title"; fragment arguments are kept when the fragment is re-created.
     */
    public static HsF10Fragment newInstance(StockQuote stockQuote, TabTitle tabTitle) {
        HsF10Fragment fragment = new HsF10Fragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", stockQuote);
        args.putString("title", tabTitle.value);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadContent() {
        // Until loadData has found the scroll view there is nothing to scroll.
        if (nestedScrollView == null) {
            return;
        }
        if (StockUtils.isHK(stockQuote.type)) {
            // 港股延迟后再回到顶部
            nestedScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nestedScrollView.scrollTo(0, 0);
                }
            }, 500);
        } else {
            nestedScrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void initView() {
        // On a fresh fragment every section field is null and this does nothing; once sections
        // exist, it makes each one load its data again instead of inflating it again.
        releaseViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.stock_detail_f10_hs_new_tab_view;
    }

    @Override
    public void loadData() {
        nestedScrollView = (SNBNestedScrollView) findViewById(R.id.nested_scroll_view);
        LinearLayout wrapperLayout = (LinearLayout) findViewById(R.id.f10_hs_tab_wrapper);
        // The wrapper is made focusable and given focus, so it holds the focus rather than any
        // child section.
        wrapperLayout.setFocusable(true);
        wrapperLayout.setFocusableInTouchMode(true);
        wrapperLayout.requestFocus();

        // Only the main indicators are bound now; the rest wait for the delayed initSubViews.
        initMainIndicatorView();

        // Until this delayed call runs, every section field except the main indicator is null, so
        // onVisible and releaseViews skip those sections.
        handler.postDelayed(() -> initSubViews(), 500);
    }

    /**
     * Inflating removes each ViewStub from the hierarchy, so this must run only once per view: a
     * second run would find no stub to inflate.
     */
    private void initSubViews() {
        // 行业分析
        initIndustryView();
        // 行业对比指标
        initIndustryCompareView();
        // 股东股户
        initShareholderViews();
        // 公司高管
        initCompanyControllerViews();
        // 股本股东
        initStockChangeView();
        // 分红送股
        initDividendViews();
        // Hold
        initHoldViews();
        // 业务分析
        initBusinessAnalysisView();
    }

    @Override
    public void onVisible() {
        // Has no effect before initSubViews has set industryView.
        startIndustryRefresh();
    }

    @Override
    public void onInvisible() {
        stopIndustryRefresh();
    }

    /**
     * 股本股东
     */
    private void initStockChangeView() {
        // Only HK and US quotes get a stock-change section; for HS quotes both fields stay null.
        if (StockUtils.isHK(stockQuote.type)) {
            // The stub's inflate returns the section view, which is cast to the class used for
            // that market.
            hkStockChangeView = (F10HKStockChangeView) ((ViewStub) findViewById(R.id.fl_hk_container_stock_change_viewStub)).inflate();
            hkStockChangeView.bind(this, stockQuote, false);
        } else if (StockUtils.isUS(stockQuote.type)) {
            usStockChangeView = (F10USStockChangeView) ((ViewStub) findViewById(R.id.fl_us_container_stock_change_viewStub)).inflate();
            usStockChangeView.bind(this, stockQuote, false);
        }
    }

    /**
     * 业务分析
     */
    private void initBusinessAnalysisView() {
        if (stockQuote == null) {
            return;
        }
        // 美股不支持
        if (StockUtils.isUS(stockQuote.type)) {
            return;
        }
        businessAnalysisView = (F10BusinessAnalysisView) ((ViewStub) findViewById(R.id.fl_container_business_analysis_viewStub)).inflate();
        businessAnalysisView.bind(this, stockQuote);
    }

    /**
     * 行业对比指标
     */
    private void initIndustryCompareView() {
        if (stockQuote == null) {
            return;
        }
        // 不支持港股
        if (StockUtils.isHK(stockQuote.type)) {
            return;
        }
        // This section is bound through setData rather than bind.
        industryCompareView = (F10IndustryCompareView) ((ViewStub) findViewById(R.id.fl_industry_compare_container_viewStub)).inflate();
        industryCompareView.setData(this, stockQuote);
    }

    /**
     * 主要指标
     */
    private void initMainIndicatorView() {
        if (stockQuote == null) {
            return;
        }
        // This view is already part of the layout, so if the id is not found the section is simply
        // left unbound.
        mainIndicatorContainerView = (F10MainIndicatorContainerView) findViewById(R.id.fl_main_indicator_container);
        if (mainIndicatorContainerView != null) {
            mainIndicatorContainerView.bind(this, stockQuote);
        }
    }

    /**
     * Hold
     */
    private void initHoldViews() {
        if (stockQuote == null) {
            return;
        }
        // HS and US each have their own hold view; HK quotes get no hold section.
        if (StockUtils.isHS(stockQuote.type)) {
            holdView = (F10HoldView) ((ViewStub) findViewById(R.id.fl_container_hold_viewStub)).inflate();
            holdView.bindData(this, stockQuote);
        } else if (StockUtils.isUS(stockQuote.type)) {
            holdUSView = (F10HoldUSView) ((ViewStub) findViewById(R.id.fl_us_container_hold_viewStub)).inflate();
            holdUSView.bindData(this, stockQuote);
        }
    }

    /**
     * 股东股户
     */
    private void initShareholderViews() {
        if (stockQuote == null) {
            return;
        }
        // HK and US share one shareholder view; HS has its own.
        if (StockUtils.isHS(stockQuote.type)) {
            hsShareHoldersView = (F10HSShareHoldersView) ((ViewStub) findViewById(R.id.fl_hs_shareholder_container_viewStub)).inflate();
            hsShareHoldersView.bind(this, stockQuote);
        } else if (StockUtils.isHK(stockQuote.type) || StockUtils.isUS(stockQuote.type)) {
            hkusShareHoldersView = (F10HKUSShareHoldersView) ((ViewStub) findViewById(R.id.fl_hkus_shareholder_container_viewStub)).inflate();
            hkusShareHoldersView.bind(this, stockQuote);
        }
    }

    /**
     * 公司高管
     */
    private void initCompanyControllerViews() {
        if (stockQuote == null) {
            return;
        }
        // Each of the three markets gets its own controller view; the HK and US ones are bound
        // with an extra false argument.
        if (StockUtils.isHS(stockQuote.type)) {
            companyControllerView = (F10CompanyControllerView) ((ViewStub) findViewById(R.id.fl_container_company_controller_viewStub)).inflate();
            companyControllerView.bind(this, stockQuote);
        } else if (StockUtils.isHK(stockQuote.type)) {
            hkCompanyControllerView = (F10HKCompanyControllerView) ((ViewStub) findViewById(R.id.fl_hk_container_company_controller_viewStub)).inflate();
            hkCompanyControllerView.bind(this, stockQuote, false);
        } else if (StockUtils.isUS(stockQuote.type)) {
            usCompanyControllerView = (F10USCompanyControllerView) ((ViewStub) findViewById(R.id.fl_us_container_company_controller_viewStub)).inflate();
            usCompanyControllerView.bind(this, stockQuote, false);
        }
    }

    /**
     * 分红送股
     */
    private void initDividendViews() {
        if (stockQuote == null) {
            return;
        }
        if (StockUtils.isHS(stockQuote.type)) {
            dividendView = (F10DividendView) ((ViewStub) findViewById(R.id.fl_container_dividend_viewStub)).inflate();
            dividendView.bind(this, stockQuote);
        } else if (StockUtils.isHK(stockQuote.type)) {
            hkDividendView = (F10HKDividendView) ((ViewStub) findViewById(R.id.fl_hk_container_dividend_viewStub)).inflate();
            hkDividendView.bind(this, stockQuote, false);
        } else if (StockUtils.isUS(stockQuote.type)) {
            usDividendView = (F10USDividendView) ((ViewStub) findViewById(R.id.fl_us_container_dividend_viewStub)).inflate();
            usDividendView.bind(this, stockQuote, false);
        }
    }

    /**
     * 行业分析
     */
    private void initIndustryView() {
        // Because the view is looked up rather than inflated, the field is set even when
        // stockQuote is null, but the view is then left unbound.
        industryView = (F10IndustryView) findViewById(R.id.fl_industry_container);
        if (industryView != null && stockQuote != null) {
            industryView.bind(this, stockQuote);
        }
    }

    /**
     * Public, and does nothing until initIndustryView has set the field.
     */
    public void stopIndustryRefresh() {
        if (industryView != null) {
            industryView.stopRefresh();
        }
    }

    public void startIndustryRefresh() {
        if (industryView != null) {
            industryView.startRefresh();
        }
    }

    /**
     * Each created section loads its data again through its own method (reload, refresh,
     * loadLeaders, loadStockChanges, loadChanges or loadDividends). Null fields belong to sections
     * never created for this market, or not yet created, and are skipped.
     */
    public void releaseViews() {
        // 主要指标
        if (mainIndicatorContainerView != null) {
            mainIndicatorContainerView.reload();
        }
        // 行业分析
        if (industryView != null) {
            industryView.refresh();
        }
        // 行业对比指标
        if (industryCompareView != null) {
            industryCompareView.refresh();
        }
        // 股东股户
        if (hsShareHoldersView != null) {
            hsShareHoldersView.refresh();
        }
        if (hkusShareHoldersView != null) {
            hkusShareHoldersView.refresh();
        }
        // 公司高管
        if (companyControllerView != null) {
            companyControllerView.refresh();
        }
        if (hkCompanyControllerView != null) {
            hkCompanyControllerView.loadLeaders();
        }
        if (usCompanyControllerView != null) {
            usCompanyControllerView.loadLeaders();
        }
        // 股本股东
        if (hkStockChangeView != null) {
            hkStockChangeView.loadStockChanges();
        }
        if (usStockChangeView != null) {
            usStockChangeView.loadChanges();
        }
        // 分红送股
        if (dividendView != null) {
            dividendView.refresh();
        }
        if (hkDividendView != null) {
            hkDividendView.loadDividends();
        }
        if (usDividendView != null) {
            usDividendView.loadDividends();
        }
        // Hold
        if (holdView != null) {
            holdView.refresh();
        }
        if (holdUSView != null) {
            holdUSView.refresh();
        }
        // 业务分析
        if (businessAnalysisView != null) {
            businessAnalysisView.refresh();
        }
    }

    @Override
    public void dispatchInvisible() {
        // The base class handles the page becoming invisible first; then the scroll view is told.
        super.dispatchInvisible();
        if (nestedScrollView != null) {
            nestedScrollView.onPageInvisible();
        }
    }

    /**
     * The behavior is passed straight to the scroll view and not stored here, so a call made
     * before loadData has no effect.
     */
    public void setBottomSheetBehavior(SNBBottomSheetBehavior<View> behavior) {
        if (nestedScrollView != null) {
            nestedScrollView.setBottomSheetBehavior(behavior);
        }
    }

    @Override
    public void onDestroyView() {
        // After the base teardown, only the industry section gets a release call.
        super.onDestroyView();
        if (industryView != null) {
            industryView.release();
        }
    }
}
