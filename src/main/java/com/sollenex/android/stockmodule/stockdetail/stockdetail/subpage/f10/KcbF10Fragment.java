/*
 * Builds the F10 tab for a KCB stock from four child fragments: issue declaration, connected
 * stocks, company overview and finance overview. loadData creates each child from the inherited
 * stockQuote and puts it into its own container. initView clears the refresh layout of every child
 * created so far. Quote updates posted on EventBus are passed to the connected-stock child while
 * the fragment is started. The scroll view found in loadData also receives invisibility notices
 * and the bottom sheet behavior.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10;

import android.os.Bundle;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.quotecenter.fragment.kcb.KcbCompanyInfoFragment;
import com.sollenex.android.stockmodule.quotecenter.fragment.kcb.KcbConnectedStockFragment;
import com.sollenex.android.stockmodule.quotecenter.fragment.kcb.KcbDeclareInfoFragment;
import com.sollenex.android.stockmodule.quotecenter.fragment.kcb.KcbFinanceInfoFragment;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailBasePage;
import com.sollenex.community.bottomSheet.SNBBottomSheetBehavior;
import com.sollenex.community.bottomSheet.SNBNestedScrollView;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.StockQuote;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 科创板F10 tab
 */

public class KcbF10Fragment extends StockDetailBasePage {
    private SNBNestedScrollView nestedScrollView;
    private KcbDeclareInfoFragment declareInfoFragment;
    private KcbConnectedStockFragment connectedStockFragment;
    private KcbCompanyInfoFragment companyConclusionFragment;
    private KcbFinanceInfoFragment financeConclusionFragment;

    /**
     * Uses the same "quote" and "title" argument keys as the HS F10 tab.
     */
    public static KcbF10Fragment newInstance(StockQuote stockQuote, TabTitle tabTitle) {
        KcbF10Fragment finance10Fragment = new KcbF10Fragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", stockQuote);
        args.putString("title", tabTitle.value);
        finance10Fragment.setArguments(args);
        return finance10Fragment;
    }

    @Override
    public void loadContent() {
        // Relies on loadData having already set nestedScrollView, since it is used here without a
        // null check.
        nestedScrollView.scrollTo(0, 0);
    }

    @Override
    public void initView() {
        // Before loadData every child field is null, so this does nothing on a fresh fragment.
        detachRefreshLayouts();
    }

    @Override
    public int getLayoutId() {
        return R.layout.stock_detail_f10_kcb_new_tab_view;
    }

    @Override
    public void loadData() {
        nestedScrollView = (SNBNestedScrollView) findViewById(R.id.nested_scroll_view);
        // 发行声明
        initDeclareInfo();
        // 关联个股
        initConnectedStock();
        // 公司概况
        initCompanyConclusion();
        // 财务概况
        initFinanceConclusion();
    }

    /**
     * 发行声明
     */
    private void initDeclareInfo() {
        declareInfoFragment = KcbDeclareInfoFragment.newInstance(stockQuote, true);
        // replace swaps out any fragment the container already holds, so running loadData again
        // replaces the children instead of stacking them. commitAllowingStateLoss lets the commit
        // go through even after state has been saved, but the change may then be lost when state
        // is restored.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_declare_info_container, declareInfoFragment)
                .commitAllowingStateLoss();
    }

    /**
     * 关联个股
     */
    private void initConnectedStock() {
        connectedStockFragment = KcbConnectedStockFragment.newInstance(stockQuote);
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_connected_stock_container, connectedStockFragment)
                .commitAllowingStateLoss();
    }

    /**
     * 公司概况
     */
    private void initCompanyConclusion() {
        companyConclusionFragment = KcbCompanyInfoFragment.newInstance(stockQuote);
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_company_conclusion_container, companyConclusionFragment)
                .commitAllowingStateLoss();
    }

    /**
     * 财务概况
     */
    private void initFinanceConclusion() {
        financeConclusionFragment = KcbFinanceInfoFragment.newInstance(stockQuote);
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_finance_conclusion_container, financeConclusionFragment)
                .commitAllowingStateLoss();
    }

    public void detachRefreshLayouts() {
        if (declareInfoFragment != null) {
            // The cast fixes which parameter type of setRefreshLayout the null is passed as.
            declareInfoFragment.setRefreshLayout((SmartRefreshLayout) null);
        }
        if (connectedStockFragment != null) {
            connectedStockFragment.setRefreshLayout((SmartRefreshLayout) null);
        }
        if (companyConclusionFragment != null) {
            companyConclusionFragment.setRefreshLayout((SmartRefreshLayout) null);
        }
        if (financeConclusionFragment != null) {
            financeConclusionFragment.setRefreshLayout((SmartRefreshLayout) null);
        }
    }

    /**
     * Delivered on the main thread; events that arrive before loadData has created the child are
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        if (connectedStockFragment == null) {
            return;
        }
        connectedStockFragment.onQuoteUpdate(event.quote);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means quote updates only arrive while the
        // fragment is started.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onVisible() {

    }

    @Override
    public void onInvisible() {

    }

    @Override
    public void dispatchInvisible() {
        super.dispatchInvisible();
        // The base class handles the page becoming invisible first; then the scroll view, if
        // found, is told.
        if (nestedScrollView != null) {
            nestedScrollView.onPageInvisible();
        }
    }

    public void setBottomSheetBehavior(SNBBottomSheetBehavior<View> behavior) {
        // Not stored here, so a call made before loadData has no effect.
        if (nestedScrollView != null) {
            nestedScrollView.setBottomSheetBehavior(behavior);
        }
    }
}
