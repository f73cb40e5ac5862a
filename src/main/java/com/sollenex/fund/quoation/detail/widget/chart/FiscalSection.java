/*
 * Chart section for the fiscal mode. It supplies a percent chart model and a formatter axis, loads
 * growth data over HTTP and reports it to the SectionCallback. It renders the NAV history list as
 * a header row, then data rows or an empty view, then a footer that opens the full history. Growth
 * results flow only through the callback, and each history row shows the item's value as a signed,
 * colored percentage. The title set on the base must be present before a primary growth load
 * completes.
 */
package com.sollenex.fund.quoation.detail.widget.chart;

import com.sollenex.fund.quoation.R;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.NavHistoryItem;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.fund.FundHoldingInfo;
import com.sollenex.fund.commonlib.model.growth.Growth;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.BaseAxis;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.quoation.detail.widget.PercentChartModel;
import com.sollenex.fund.quoation.detail.widget.SafeNumberFormatter;

public class FiscalSection extends SectionBase {

    @Override
    public BaseAxis createChartModel() {
        return new PercentChartModel();
    }

    @Override
    public BaseAxis createAxisModel() {
        return new SafeNumberFormatter();
    }

    @Override
    public void clearLabels(TextView left, TextView right) {
        left.setText("");
        right.setText("");
    }

    /**
     * 加载业绩走势数据
     * @param fdCode 基金代码
     * @param period 区间
     * @param primary 为 true 且区间与当前标题一致时同时回调 onPrimaryGrowthLoaded
     */
    @Override
    public void loadGrowth(final String fdCode, final String period, final boolean primary) {
        // The primary notice is sent only when primary is true and the period matches the title
        // ignoring case, for example period "1y" with title "1Y". The title is read only in that
        // case. onGrowthLoaded fires for every response whenever a callback is set.
        final HttpSubscriber<Growth> subscriber = new HttpSubscriber<Growth>() {
            @Override
            public void onNext(Growth data) {
                onGrowth(data);
            }

            public void onGrowth(Growth data) {
                if (primary && title.equalsIgnoreCase(period) && callback != null) {
                    callback.onPrimaryGrowthLoaded(data);
                }
                if (callback != null) {
                    callback.onGrowthLoaded(period, data);
                }
            }
        };
        // The request completes asynchronously, so callback and title are read when the response
        // arrives, not when this method is called.
        FundHttpManager.getInstance().getTradeApi2().getGrowth(fdCode, period, subscriber);
    }

    @Override
    public void renderGrowth(final LinearLayout fiscalHistory, final String fdCode, final String period) {
        HttpSubscriber<Growth> subscriber = new HttpSubscriber<Growth>() {

            @Override
            public void onNext(Growth data) {
                onGrowth(data);
            }

            // On a response error, the base handling runs first and then the callback receives a
            // null update.
            @Override
            public void onRspError(int errCode, String errMsg) {
                super.onRspError(errCode, errMsg);
                if (callback != null) {
                    callback.onDataUpdated(null);
                }
            }

            // A successful detail load first sends the period's data, then sends the same data as
            // a general update.
            public void onGrowth(Growth data) {
                if (callback != null) {
                    callback.onGrowthDetailLoaded(period, data);
                    callback.onDataUpdated(data);
                }
            }
        };
        FundHttpManager.getInstance().getTradeApi2().getGrowth(fdCode, period, subscriber);

    }

    @Override
    public void renderHistory(LinearLayout rankHistory, @Nullable OptionalPage<NavHistoryItem> data) {
        // Rebuilds the whole list on every call: a header row, then one row per item or an empty
        // view, then the footer.
        rankHistory.removeAllViews();
        // The header row uses the plain base row style, with no numeric formatting.
        rankHistory.addView(createRankItemView("", "", "", rankHistory));
        // A null page, absent items or an empty item list all fall through to the empty view.
        if (data != null && data.items.orNull() != null && data.items.orNull().size() > 0) {
            for (NavHistoryItem item : data.items.orNull()) {
                // Each row passes the item's date, NAV and value. This class's row factory shows
                // the value in the middle column and the NAV in the last column.
                rankHistory.addView(
                        createRankItemWithFont(item.date.orNull(),
                        item.nav.orNull(),
                        item.value.orNull(), rankHistory));
            }
        } else {
            rankHistory.addView(createEmptyView(rankHistory, ""));
        }
        View viewMore = createBottomTextView("查看历史收益", rankHistory);
        viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看更多页面
                if (callback != null) {
                    // The click is tracked with the fund code only when a callback is set.
                    EventUtils.trackEventWithProperties(
                            10730,
                            24,
                            new Pair<>("symbol", callback.getFdCode()));
                }
                callback.openHistory();
            }
        });
        rankHistory.addView(viewMore);
   }


    @Override
    public void renderHoldings(LinearLayout holdingLayout, @Nullable FundHoldingInfo data) {

    }

    @Override
    public void renderMessage(LinearLayout historyLayout, String message) {

    }

    @Override
    protected View createRankItemWithFont(String date, String rank, String increase, ViewGroup parent) {
        // Unlike the base version, the middle column gets the increase argument formatted as a
        // signed percentage, and the last column gets the rank argument as plain text.
        View item = ViewInflater.inflate(R.layout.dj_fund_rank_detail_item, parent, false);
        ((TextView)item.findViewById(R.id.rank_date)).setText(date);
        // A non-numeric value makes bindSignedText throw NumberFormatException here, outside the
        // try block.
        bindIncreaseText(((TextView)item.findViewById(R.id.rank_rank)), increase);
        ((TextView)item.findViewById(R.id.rank_rank)).setTypeface(FontUtils.getMediumTypeface(parent.getContext().getApplicationContext()));
        // Failures while filling the last column are logged, and the row is still returned.
        try {
            ((TextView)item.findViewById(R.id.rank_increase)).setText(rank);
            ((TextView)item.findViewById(R.id.rank_increase)).setTypeface(FontUtils.getMediumTypeface(parent.getContext().getApplicationContext()));
        } catch (Exception ex) {
           Logger.d(ex.toString());
        }
        return item;
    }

    @Override
    protected void bindIncreaseText(final TextView itemIncrease, String value) {
        // The color is chosen from the raw text, before the sign and the percent suffix are added.
        itemIncrease.setTextColor(RateFormatUtils.getRateColorByText(value));
        bindSignedText(itemIncrease, value, "%");
    }

    @Override
    protected void bindSignedText(final TextView label, String text, String detail) {
        // Null or empty text shows "--". Strictly positive numbers get a leading "+": "2.1" is
        // signed, while "-0.5" and "0" are not.
        if (!TextUtils.isEmpty(text)) {
            float number = Float.valueOf(text);
            if (number > 0) {
                label.setText("+" + String.format("", number) + detail);
            } else {
                label.setText(String.format("", number) + detail);
            }
        } else {
            label.setText("--");
        }
    }
}
