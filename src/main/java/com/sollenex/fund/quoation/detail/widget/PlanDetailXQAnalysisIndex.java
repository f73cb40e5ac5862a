/*
 * Shows a table of analysis indicators for a plan. The first row holds the plan's values and the
 * second the benchmark's, and the three columns hold max drawdown, volatility and Sharpe ratio.
 * setPage must be called before setData, because setData for a plan that is not normal registers a
 * request subscriber with the page. The response either hides the container (when null) or fills
 * the table. It also wires a click that opens the analysis dialog and tracks an event whose id
 * depends on the stored plan's isAip flag.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.plan.PlanAnalyseIndicator;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.quoation.detail.group.PlanDetailContract;
import com.sollenex.fund.quoation.detail.widget.analysis.PlanAnalysisDialog;

public class PlanDetailXQAnalysisIndex extends ConstraintLayout implements PageBinder<PlanDetailContract.PlanPageActions, PlanInfo> {

    /**
     * Null until setPage runs. It is used both to register request subscribers and to reach the
     * host activity for the dialog.
     */
    private PlanDetailContract.PlanPageActions page;

    protected LinearLayout indicatorLayout;
    protected ImageView questionIcon;

    /**
     * Row labels: raw0 is the plan row and raw1 the benchmark row, as filled in
     * setAnalyseIndicator.
     */
    protected TextView raw0Name;
    protected TextView raw1Name;
    protected TextView column0Name;
    protected TextView column1Name;
    protected TextView column2Name;

    /**
     * A value cell is written only when its value is non-null. A missing value keeps whatever text
     * the layout or an earlier response left there.
     */
    protected DINTextView raw0Column0;
    protected DINTextView raw1Column0;
    protected DINTextView raw0Column1;
    protected DINTextView raw1Column1;
    protected DINTextView raw0Column2;
    protected DINTextView raw1Column2;
    private TextView moreText;
    /**
     * Hidden when the response is null and made visible when a response arrives.
     */
    private View indicatorContainer;

    public PlanDetailXQAnalysisIndex(Context context) {
        super(context);
        inflateLayout();
    }

    public PlanDetailXQAnalysisIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public PlanDetailXQAnalysisIndex(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    public void inflateLayout() {
        // attachToRoot is true, so the inflated children become children of this view and
        // bindViews can find them by id. bindViews must run after this call or every lookup
        // returns null.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_group_plan_xq_analysis, this, true);
        bindViews();
    }

    private void bindViews() {
        indicatorLayout = findViewById(R.id.analyse_indicator_layout);
        indicatorContainer = findViewById(R.id.vg_analyse_indicator);
        questionIcon = findViewById(R.id.iv_analyse_indicator_question);
        raw0Name = findViewById(R.id.tv_raw0_name);
        raw1Name = findViewById(R.id.tv_raw1_name);
        column0Name = findViewById(R.id.tv_column0_name);
        column1Name = findViewById(R.id.tv_column1_name);
        column2Name = findViewById(R.id.tv_column2_name);
        raw0Column0 = findViewById(R.id.tv_raw0_column0);
        raw1Column0 = findViewById(R.id.tv_raw1_column0);
        raw0Column1 = findViewById(R.id.tv_raw0_column1);
        raw1Column1 = findViewById(R.id.tv_raw1_column1);
        raw0Column2 = findViewById(R.id.tv_raw0_column2);
        raw1Column2 = findViewById(R.id.tv_raw1_column2);
        moreText = findViewById(R.id.tv_more);
    }

    /**
     * Kept for the click handler, which reads it at click time, so a later setData changes which
     * event id is tracked.
     */
    private PlanInfo planInfo;

    @Override
    public void setData(PlanInfo data) {
        this.planInfo = data;
        // Normal plans start no request, so the container keeps the visibility set by the layout.
        if (!data.isNormal()) {
            // load analyse indicator for this plan
            String code = data.planCode;
            requestAnalyseIndicator(code);
        }
    }

    private void requestAnalyseIndicator(String code) {
        HttpSubscriber<PlanAnalyseIndicator> subscriber = new HttpSubscriber<PlanAnalyseIndicator>() {
            @Override
            public void onNext(PlanAnalyseIndicator planAnalyseIndicator) {
                handleIndicator(planAnalyseIndicator);
            }

            public void handleIndicator(PlanAnalyseIndicator indicator) {
                setAnalyseIndicator(indicator);
            }
        };

        // The subscriber is handed to the page before the request starts. This throws if setPage
        // has not been called yet.
        page.subscribeTo(subscriber);

        FundHttpManager.getInstance().getRankApi().getNavIndicator(code, subscriber);
    }

    private void setAnalyseIndicator(final PlanAnalyseIndicator indicator) {
        if (indicator == null) {
            this.indicatorContainer.setVisibility(GONE);
        } else {

            this.indicatorContainer.setVisibility(View.VISIBLE);
            raw0Name.setText(indicator.planKey);
            raw1Name.setText(indicator.benchmarkKey);
            column0Name.setText(indicator.maxDrawdownTitle);
            column1Name.setText(indicator.volatilityTitle);
            column2Name.setText(indicator.sharpeTitle);
            if (indicator.maxDrawdown != null) {
                // Example: a maxDrawdown of 12.3456 formats as "12.35%". The plan row passes 8 /
                // 16.0f, which is 0.5, as the span argument, while the benchmark row passes 0.8f.
                // String.format uses the default locale, so the decimal separator can differ
                // between devices.
                raw0Column0.setText(FundViewUtils.createPercentSpan(String.format("%.2f%%", indicator.maxDrawdown), 8 / 16.0f));
            }
            if (indicator.volatility != null) {
                raw0Column1.setText(FundViewUtils.createPercentSpan(String.format("%.2f%%", indicator.volatility), 8 / 16.0f));
            }
            if (indicator.sharpeRatio != null) {
                // The Sharpe ratio is shown with two decimals and no percent sign, and as plain
                // text rather than a span.
                raw0Column2.setText(String.format("%.2f", indicator.sharpeRatio));
            }

            if (indicator.benchmarkMaxDrawdown != null) {
                raw1Column0.setText(FundViewUtils.createPercentSpan(String.format("%.2f%%", indicator.benchmarkMaxDrawdown), 0.8f));
            }

            if (indicator.benchmarkVolatility != null) {

                raw1Column1.setText(FundViewUtils.createPercentSpan(String.format("%.2f%%", indicator.benchmarkVolatility), 0.8f));
            }

            if (indicator.benchmarkSharpeRatio != null) {
                raw1Column2.setText(String.format("%.2f", indicator.benchmarkSharpeRatio));
            }

            // Each response replaces the previous listener, and the new one captures this
            // response's indicator.
            indicatorLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showIndicatorDialog(indicator);
                    // The check is made when the click happens, so it uses whichever plan was set
                    // most recently.
                    if (PlanDetailXQAnalysisIndex.this.planInfo != null && PlanDetailXQAnalysisIndex.this.planInfo.isAip()) {
                        EventUtils.trackEvent(10740, 20);
                    } else {
                        EventUtils.trackEvent(10750, 20);
                    }
                }
            });
        }
    }

    // 弹框
    private void showIndicatorDialog(PlanAnalyseIndicator indicator) {
        // The dialog is attached to the page's host activity, which also requires setPage to have
        // run.
        PlanAnalysisDialog dialog = new PlanAnalysisDialog(page.getWindowController().getHostActivity());
        dialog.show();
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions planPageActions) {
        // Must be called before setData triggers a request.
        this.page = planPageActions;
    }
}
