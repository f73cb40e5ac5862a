/*
 * A variant of the chart section that only loads the return curve. Holdings, history, message and
 * estimated-NAV rendering are empty overrides, and no axis model is supplied. loadGrowth registers
 * its subscriber with the callback before requesting growth from the fund API. It then forwards
 * results the same way as the full panel, while completion and transport errors are swallowed.
 */
package com.sollenex.fund.quoation.detail.widget.chart;

import com.sollenex.fund.quoation.R;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.NavHistoryItem;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.fund.FundHoldingInfo;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.BaseAxis;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.ScaledPercentFormatter;

/**
 * 只加载收益曲线的面板，不处理{@link SectionBase}的：
 * <ul>
 * <li> 加载净值估算
 * <li> 加载持仓明细
 * <li> 加载历史净值
 * </ul>
 */
public class SingleChartPanel extends SectionBase {

    @Override
    public BaseAxis createChartModel() {
        return new ScaledPercentFormatter();
    }

    /**
     * No axis model is created for this panel.
     */
    @Override
    public BaseAxis createAxisModel() {
        return null;
    }

    @Override
    public void renderHoldings(LinearLayout container, @Nullable FundHoldingInfo fundHoldingInfo) {
    }

    @Override
    public void renderHistory(LinearLayout container, @Nullable OptionalPage<NavHistoryItem> page) {
    }

    @Override
    public void renderMessage(LinearLayout container, String message) {
    }

    /**
     * Hides both tab labels and shows the single-chart title instead. That title is looked up from
     * the grandparent of the first label, so the labels must sit two levels inside a ViewGroup
     * that contains rl_single_chart_title.
     */
    @Override
    public void clearLabels(TextView tvLabel1, TextView tvLabel2) {
        tvLabel1.setVisibility(View.GONE);
        tvLabel2.setVisibility(View.GONE);
        ViewParent viewParent = tvLabel1.getParent();
        View viewChild = ((ViewGroup) viewParent.getParent()).findViewById(R.id.rl_single_chart_title);
        viewChild.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadGrowth(String fundCode, final String type, final boolean setTitle) {
        HttpSubscriber<Growth> subscriber = new HttpSubscriber<Growth>() {
            @Override
            public void onNext(Growth growth) {
                handleGrowth(growth);
            }

            // These empty overrides replace the base subscriber's handling of completion and
            // transport errors with nothing. Response errors still go to the base handler.
            @Override
            public void onCompleted() {
            }

            @Override
            public void onHttpError(VolleyError error) {
            }

            @Override
            public void onRspError(int errCode, String errStr) {
                super.onRspError(errCode, errStr);
            }

            public void handleGrowth(Growth growth) {
                if (setTitle && title.equalsIgnoreCase(type)) {
                    if (callback != null) {
                        callback.onPrimaryGrowthLoaded(growth);
                    }
                }
                if (callback != null) {
                    callback.onGrowthLoaded(type, growth);
                }
            }
        };
        // Unlike every other callback use here, this one is not null-checked, so loadGrowth
        // requires a callback to be set. The subscriber is handed over before the request starts.
        callback.onSubscribe(subscriber);
        FundHttpManager.getInstance().getFundApi().getNavGrowth(fundCode, type, subscriber);
    }

    /**
     * This panel never shows the estimated-NAV block, so the container, code and content are
     * ignored.
     */
    @Override
    public void renderGrowth(LinearLayout container, String fundCode, @Nullable String content) {
    }


}
