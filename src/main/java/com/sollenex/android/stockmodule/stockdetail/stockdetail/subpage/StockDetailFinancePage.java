/*
 * Builds the finance tab of a stock detail page by revealing and binding finance section views
 * chosen by the stock's type code. loadData picks the sections in a switch and binds most of them
 * at once. The profit and special-indicator sections wait for an F10 request, whose org_type
 * decides their variant. After setup the scroll view is posted back to the top, and the host can
 * forward invisibility and a bottom sheet behavior to the scroll view.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.sollenex.android.client.HostBoundListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stockmodule.StockModuleManager;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.TabTitle;
import com.sollenex.android.stockmodule.stockdetail.finance.fragment.FinanceBalanceView;
import com.sollenex.android.stockmodule.stockdetail.finance.fragment.FinanceBaseView;
import com.sollenex.android.stockmodule.stockdetail.finance.fragment.FinanceLongImageView;
import com.sollenex.android.stockmodule.stockdetail.finance.fragment.FinanceMainBusinessView;
import com.sollenex.android.stockmodule.stockdetail.finance.fragment.FinanceMainRatioView;
import com.sollenex.android.stockmodule.stockdetail.finance.fragment.FinanceReportView;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.StockDetailBasePage;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNFinanceValuationView;
import com.sollenex.community.bottomSheet.SNBBottomSheetBehavior;
import com.sollenex.community.bottomSheet.SNBNestedScrollView;
import com.sollenex.gear.util.JsonFieldReader;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

/**
 * 财务Tab
 */
public class StockDetailFinancePage extends StockDetailBasePage {

    /**
     * Null until loadData runs; loadContent, dispatchInvisible and attachBottomSheet check it, so
     * they do nothing before then.
     */
    private SNBNestedScrollView scrollView;
    private LinearLayout contentLayout;
    private FinanceReportView reportView;
    private FinanceMainBusinessView businessView;
    private FinanceMainRatioView ratioView;
    private FinanceBalanceView balanceView;
    private FinanceLongImageView longImageView;
    private F10CNFinanceValuationView valuationView;

    /**
     * Three sections share the FinanceBaseView type and are told apart by the key and title passed
     * to setData.
     */
    private FinanceBaseView profitView;
    private FinanceBaseView moneyView;
    private FinanceBaseView specialView;

    /**
     * 创建新实例
     */
    public static StockDetailFinancePage newInstance(StockQuote stockQuote, TabTitle tabTitle) {
        StockDetailFinancePage fragment = new StockDetailFinancePage();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", stockQuote);
        bundle.putString("title", tabTitle.value);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void loadContent() {
        // The scroll is posted rather than done directly, so it runs after the UI work already
        // queued, including laying out sections just made visible in loadData.
        if (scrollView != null) {
            scrollView.post(() -> doScrollToTop());
        }
    }

    private void doScrollToTop() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void initView() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.stock_detail_finance_tab_view;
    }

    @Override
    public void loadData() {
        scrollView = (SNBNestedScrollView) findView(R.id.nested_scroll_view);
        contentLayout = (LinearLayout) findView(R.id.ll_content);
        contentLayout.setFocusable(true);
        contentLayout.setFocusableInTouchMode(true);
        contentLayout.requestFocus();
        // Stops before any section is set up if the fragment has no view, though the lookups above
        // have already run.
        if (getView() == null) {
            return;
        }

        // Sections depend on the type code. Types 11 and 82 get all nine sections, and type 61
        // gets every one except the long image. Type 0 leaves out the special indicator and the
        // report, and type 30 also leaves out the business section. Any other type shows no
        // sections. The profit and special sections appear later, once their requests return.
        switch (stockQuote.type) {
            case 0: {
                initLongImageView();
                initValuationView();
                initRatioView();
                loadProfitView();
                initBalanceView();
                initMoneyView();
                initBusinessView();
                break;
            }
            case 11:
            case 82: {
                initLongImageView();
                initValuationView();
                initRatioView();
                loadProfitView();
                initBalanceView();
                initMoneyView();
                loadSpecialIndicator();
                initBusinessView();
                initReportView();
                break;
            }
            case 30: {
                initLongImageView();
                initValuationView();
                initRatioView();
                loadProfitView();
                initBalanceView();
                initMoneyView();
                break;
            }
            case 61: {
                initValuationView();
                initRatioView();
                loadProfitView();
                initBalanceView();
                initMoneyView();
                loadSpecialIndicator();
                initBusinessView();
                initReportView();
                break;
            }
            default:
                break;
        }
        // Scrolls back to the top once the chosen sections have been revealed or requested.
        loadContent();
    }

    private void initLongImageView() {
        longImageView = (FinanceLongImageView) findView(R.id.fl_finance_long_image);
        longImageView.setVisibility(View.VISIBLE);
        longImageView.loadReport(stockQuote);
    }

    /**
     * Ignored for a null or empty name and before initLongImageView has run, which happens only
     * for the types that include the long image.
     */
    public void updateLongImage(String reportName) {
        if (longImageView != null && !TextUtils.isEmpty(reportName)) {
            longImageView.setReportName(reportName);
        }
    }

    /**
     * Requests special-indicator data. An org_type of 2, 3 or 4 picks the key and title handed to
     * the section. Any other value, including a missing field read as 0, returns early and leaves
     * the section hidden, as does a failed request.
     */
    private void loadSpecialIndicator() {
        StockModuleManager.getInstance().getBasicApi().getFormattedF10Json(stockQuote.symbol,
                "/v5/stock/finance/%s/special_indicator", StockUtils.getFinanceMarket(
                        stockQuote.type), "", new HostBoundListener<JsonObject>(this) {
                    @Override
                    public void onResponse(JsonObject response) {
                        handleSpecialIndicator(response);
                    }

                    public void handleSpecialIndicator(JsonObject response) {
                        if (response != null) {
                            // 2:银行 3:保险 4:证券
                            int type = !JsonFieldReader.isAbsent(response.getAsJsonObject("data"), "org_type") ?
                                    response.getAsJsonObject("data").get("org_type").getAsInt() : 0;
                            String key = null;
                            String title = null;
                            if (type == 2) {
                                key = "bank";
                                title = "银行";
                            } else if (type == 3) {
                                key = "insurance";
                                title = "保险";
                            } else if (type == 4) {
                                key = "security";
                                title = "证券";
                            } else {
                                return;
                            }
                            specialView = (FinanceBaseView) findView(R.id.fl_finance_special);
                            specialView.setVisibility(View.VISIBLE);
                            specialView.setData(stockQuote, key, title, StockDetailFinancePage.this);
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException ex) {}
                });
    }

    private void initBalanceView() {
        balanceView = (FinanceBalanceView) findView(R.id.fl_finance_balance);
        balanceView.setVisibility(View.VISIBLE);
        balanceView.bindQuote(stockQuote, this);
    }

    private void initMoneyView() {
        moneyView = (FinanceBaseView) findView(R.id.fl_finance_money);
        moneyView.setVisibility(View.VISIBLE);
        // Passes a null key and title, unlike the profit and special sections, which choose theirs
        // from org_type.
        moneyView.setData(stockQuote, null, null, this);
    }

    /**
     * Shows the section whenever a non-null response arrives. org_type 3 selects the "finance"
     * key, and any other value, including a missing field read as 0, selects "common". On failure
     * the section stays hidden.
     */
    private void loadProfitView() {
        StockModuleManager.getInstance().getBasicApi().getFormattedF10Json(stockQuote.symbol,
                "/v5/stock/finance/%s/income", StockUtils.getFinanceMarket(stockQuote.type), "",
                new HostBoundListener<JsonObject>(this) {
                    @Override
                    public void onResponse(JsonObject response) {
                        handleProfitResponse(response);
                    }

                    public void handleProfitResponse(JsonObject response) {
                        if (response != null) {
                            String key = null;
                            int type = !JsonFieldReader.isAbsent(response.getAsJsonObject("data"), "org_type") ?
                                    response.getAsJsonObject("data").get("org_type").getAsInt() : 0;
                            if (type == 3) {
                                key = "finance";
                            } else {
                                key = "common";
                            }
                            profitView = (FinanceBaseView) findView(R.id.fl_finance_profit);
                            profitView.setVisibility(View.VISIBLE);
                            profitView.setData(stockQuote, key, null, StockDetailFinancePage.this);
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException ex) {}
                });
    }

    private void initValuationView() {
        valuationView = (F10CNFinanceValuationView) findView(R.id.fl_finance_valuation);
        valuationView.setVisibility(View.VISIBLE);
        valuationView.bindStock(stockQuote, getActivity());
    }

    private void initRatioView() {
        ratioView = (FinanceMainRatioView) findView(R.id.fl_finance_main_ratio);
        ratioView.setVisibility(View.VISIBLE);
        // Always bound with the "common" key, whatever the org_type.
        ratioView.setup(stockQuote, "common", this);
    }

    private void initBusinessView() {
        businessView = (FinanceMainBusinessView) findView(R.id.fl_finance_main_business);
        businessView.setVisibility(View.VISIBLE);
        businessView.setStock(stockQuote);
    }

    private void initReportView() {
        reportView = (FinanceReportView) findView(R.id.fl_finance_report);
        reportView.setVisibility(View.VISIBLE);
        reportView.setQuote(stockQuote);
    }

    /**
     * Forwards invisibility to the scroll view after the base handling; before loadData only the
     * base handling runs.
     */
    @Override
    public void dispatchInvisible() {
        super.dispatchInvisible();
        if (this.scrollView != null) {
            this.scrollView.onPageInvisible();
        }
    }

    /**
     * Does nothing if called before loadData, and the behavior is not kept for a scroll view found
     * later.
     */
    public void attachBottomSheet(SNBBottomSheetBehavior<View> bottomSheetBehavior) {
        if (this.scrollView != null) {
            this.scrollView.setBottomSheetBehavior(bottomSheetBehavior);
        }
    }

}
