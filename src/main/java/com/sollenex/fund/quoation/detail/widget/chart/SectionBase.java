/*
 * Abstract base for chart sections on the fund detail page, holding the shared callback, title and
 * subtitle that subclasses read while rendering. It loads NAV history over HTTP and passes the
 * page to the subclass's renderHistory. It also provides view factories for empty states, footer
 * text and history rows, plus signed-number formatting that subclasses can override. Subclasses
 * define the chart and axis models, growth loading and the other render steps. setCallback and
 * setTitle must be called before any request that reports through the callback or compares against
 * the title.
 */
package com.sollenex.fund.quoation.detail.widget.chart;

import com.sollenex.fund.quoation.R;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.model.NavHistoryItem;
import com.sollenex.fund.commonlib.model.OptionalPage;
import com.sollenex.fund.commonlib.model.fund.FundHoldingInfo;
import com.sollenex.fund.commonlib.ui.widget.chart.axis.BaseAxis;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

public abstract class SectionBase {

    /**
     * Read when asynchronous responses arrive, so replacing it redirects results that are already
     * in flight.
     */
    protected SectionCallback callback;
    /**
     * Compared against requested periods to decide whether a growth load is the primary one.
     */
    protected String title;
    protected String subtitle;

    public void setCallback(SectionCallback callback) {
        this.callback = callback;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * The subscriber captures layout, so the view passed here is the one rendered into when the
     * response arrives.
     */
    public void loadHistory(final LinearLayout layout, final String fdCode) {
        final HttpSubscriber<OptionalPage<NavHistoryItem>> subscriber = new HttpSubscriber<OptionalPage<NavHistoryItem>>() {
            @Override
            public void onNext(OptionalPage<NavHistoryItem> response) {
                onHistoryLoaded(response);
            }

            public void onHistoryLoaded(OptionalPage<NavHistoryItem> data) {
                renderHistory(layout, data);
            }

        };
        // The response arrives asynchronously and is handed unchanged, possibly null, to the
        // subclass renderer.
        FundHttpManager.getInstance().getTradeApi2().getNavHistory(fdCode, 5, 1, subscriber);
    }

    public abstract void renderMessage(LinearLayout layout, String message);
    public abstract void renderHistory(LinearLayout layout, @Nullable OptionalPage<NavHistoryItem> data);
    public abstract void renderHoldings(LinearLayout layout, @Nullable FundHoldingInfo data);
    public abstract void renderGrowth(LinearLayout layout, String fdCode, @Nullable String period);
    public abstract BaseAxis createChartModel();
    public abstract BaseAxis createAxisModel();
    public abstract void clearLabels(TextView left, TextView right);
    public abstract void loadGrowth(final String fdCode, final String period, final boolean primary);

    /**
     * Inflated without attaching, so callers add the returned view themselves, as renderHistory
     * does.
     */
    protected View createEmptyView(ViewGroup parent, String message) {
        View emptyView = ViewInflater.inflate(R.layout.fund_detail_chart_empty, parent, false);
        TextView emptyText = emptyView.findViewById(R.id.text);
        emptyText.setText(message);
        return emptyView;
    }

    /**
     * A footer row with a single label; the caller attaches any click handling.
     */
    protected View createBottomTextView(String text, ViewGroup parent) {
        View item = ViewInflater.inflate(R.layout.fund_detail_chart_bottom_text, parent, false);
        TextView name = item.findViewById(R.id.name);
        name.setText(text);
        return item;
    }

    /**
     * All three columns use the secondary text color and raw text, which suits a header row
     * without numeric formatting.
     */
    protected View createRankItemView(String date, String rank, String increase, ViewGroup parent) {
        View item = ViewInflater.inflate(R.layout.dj_fund_rank_detail_item, parent, false);
        TextView itemRankDate = item.findViewById(R.id.rank_date);
        itemRankDate.setText(date);
        itemRankDate.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        TextView itemRankDesc = item.findViewById(R.id.rank_rank);
        itemRankDesc.setText(rank);
        itemRankDesc.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        TextView itemIncrease = item.findViewById(R.id.rank_increase);
        itemIncrease.setText(increase);
        itemIncrease.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        return item;
    }

    /**
     * Default data row: every column gets the medium typeface. The middle column's rank text is
     * colored and signed through bindIncreaseText, while the date and increase are shown raw.
     */
    protected View createRankItemWithFont(String date, String rank, String increase, ViewGroup parent) {
        View item = ViewInflater.inflate(R.layout.dj_fund_rank_detail_item, parent, false);
        ((TextView)item.findViewById(R.id.rank_date)).setText(date);
        ((TextView)item.findViewById(R.id.rank_date)).setTypeface(FontUtils.getMediumTypeface(parent.getContext().getApplicationContext()));
        bindIncreaseText(((TextView)item.findViewById(R.id.rank_rank)), rank);
        ((TextView)item.findViewById(R.id.rank_rank)).setTypeface(FontUtils.getMediumTypeface(parent.getContext().getApplicationContext()));
        ((TextView)item.findViewById(R.id.rank_increase)).setText(increase);
        ((TextView)item.findViewById(R.id.rank_increase)).setTypeface(FontUtils.getMediumTypeface(parent.getContext().getApplicationContext()));
        return item;
    }

    /**
     * The base version adds no suffix; subclasses can pass a unit such as "%".
     */
    protected void bindIncreaseText(final TextView itemIncrease, String value) {
        itemIncrease.setTextColor(RateFormatUtils.getRateColorByText(value));
        bindSignedText(itemIncrease, value, "");
    }

    protected void bindSignedText(final TextView label, String text, String detail) {
        if (!TextUtils.isEmpty(text)) {
            // Float.valueOf throws NumberFormatException for non-numeric text, and that exception
            // reaches the caller.
            float number = Float.valueOf(text);
            // Only strictly positive values get "+", so "3" is signed but "0" and "-3" are not.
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
