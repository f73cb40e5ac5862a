/*
 * A white, vertical block that shows return and rank rows for the last 1, 3 and 6 months, taken
 * from FundDetail.fund_derived, under a clickable title. bindDetail clears the rank container
 * before refilling it, so repeated calls do not stack rows. When fund_derived is null it hides
 * both the title and the container. A rank "p/q" gets its p part colored when p/q lies strictly
 * between 0 and 0.2. The title click records an event and opens a page with the detail serialized
 * as JSON.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.json.GsonHolder;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

public class FundDetailPerformance extends LinearLayout {


    /**
     * Used when setFundCode is never called. The title handler reads it when the click happens.
     */
    String fundCode = "fund";

    public FundDetailPerformance(Context context) {
        super(context);
        init();
    }

    public FundDetailPerformance(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FundDetailPerformance(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        ViewInflater.inflate(R.layout.fund_detail_performance, this);
        setOrientation(VERTICAL);
        setBackgroundColor(ResourceUtil.getColor(R.color.white));
    }

    public void setFundCode(String fundCode) {
        this.fundCode = fundCode;
    }

    /**
     * The row is inflated with attachToRoot false, so the caller adds it. bindDetail places it
     * above the rank rows.
     */
    View createTitleView(ViewGroup parent) {
        View v = ViewInflater.inflate(R.layout.dj_fund_rank_detail_title_item, parent, false);
        return v;
    }

    public void bindDetail(final WindowController controller, final FundDetail fundDetail) {
        if (fundDetail == null) {
            return;
        }
        // The title listener is replaced on each bind, so it always refers to the latest detail
        // and controller.
        final View titleView = findViewById(R.id.fund_performance_title);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fundDetail == null) {
                    return;
                }
                Pair<String, String> keyValuePair = null;
                if (fundDetail != null) {
                    keyValuePair = new Pair<>("symbol", fundDetail.fd_code);
                }
                // Fund-type codes log 10700/2 and mf-type codes log 10730/6. For any other type no
                // tracking call is made.
                if (ProductTypeManager.isFundType(fundCode)) {
                    EventUtils.trackEventWithProperties(10700, 2, keyValuePair);
                } else if (ProductTypeManager.isMfType(fundCode)) {
                    EventUtils.trackEventWithProperties(10730, 6, keyValuePair);
                } else {
                    ProductTypeManager.isFiscalType(fundCode);
                }
                final Bundle bundle = new Bundle();
                // The target page gets the detail as a Gson JSON string under key_data, not as a
                // Parcelable, and the page id is 12.
                String data = GsonHolder.getGson().toJson(fundDetail);
                bundle.putString("key_data", data);
                RouteManager.getInstance().openPage(controller, 12, bundle);
            }
        });
        final LinearLayout rankContainer = findViewById(R.id.rank_container);

        // Clearing first removes rows left by an earlier bind with data. Only after that are the
        // title and container hidden.
        if (fundDetail.fund_derived == null) {
            rankContainer.removeAllViews();
            findViewById(R.id.rank_container).setVisibility(GONE);
            findViewById(R.id.fund_performance_title).setVisibility(GONE);
        } else {
            // Row order is header, 1 month, 3 months, 6 months. Both views are made visible again,
            // since an earlier null bind may have hidden them.
            rankContainer.removeAllViews();
            rankContainer.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
            rankContainer.addView(createTitleView(rankContainer));

            View l1m = createRankItem("近1月", fundDetail.fund_derived.nav_grl1m, buildRankText(fundDetail.fund_derived.srank_l1m), rankContainer);
            rankContainer.addView(l1m);
            View l3m = createRankItem("近3月", fundDetail.fund_derived.nav_grl3m, buildRankText(fundDetail.fund_derived.srank_l3m), rankContainer);
            rankContainer.addView(l3m);
            View l6m = createRankItem("近6月", fundDetail.fund_derived.nav_grl6m, buildRankText(fundDetail.fund_derived.srank_l6m), rankContainer);
            rankContainer.addView(l6m);
        }
    }

    // 1/225 根据比例提亮颜色
    SpannableString buildRankText(String value) {
        // An empty value becomes "--". parseRatio("--") fails to parse and returns -1, so no span
        // is added.
        if (TextUtils.isEmpty(value)) {
            value = "--";
        }
        final SpannableString ss = new SpannableString(value);

        // For "12/300" the ratio is 0.04, so the span covers "12", from index 0 up to indexOf("/")
        // = 2. "150/300" gives 0.5 and "60/300" gives exactly 0.2, and neither is colored. A ratio
        // above 0 is only possible after a successful split, so a "/" is always present when the
        // span is set.
        final float l1m = parseRatio(value);
        if (l1m > 0 && l1m < 0.2) {
            final ForegroundColorSpan span = new ForegroundColorSpan(ResourceUtil.getColor(R.color.text_highlight_color));
            ss.setSpan(span, 0, value.indexOf("/"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Only the first two "/"-separated parts are used, so "1/2/3" gives 0.5. A missing second part
     * or non-numeric text is caught and returns -1. A zero denominator does not throw: it yields
     * Infinity or NaN, and neither passes the range check in buildRankText.
     */
    float parseRatio(String value) {
        if (TextUtils.isEmpty(value)) {
            return -1f;
        }
        try {
            String[] parts = value.split("/");

            final float p = Float.valueOf(parts[0]);
            final float q = Float.valueOf(parts[1]);

            return p / q;
        } catch (Exception e) {
            return -1f;
        }
    }

    /**
     * Inflates one row without attaching it. It then sets the date, the formatted return and the
     * rank text, and gives all three labels the medium typeface loaded through the application
     * context.
     */
    View createRankItem(String date, String value, SpannableString rank, ViewGroup rankContainer) {
        final View rootView = ViewInflater.inflate(R.layout.dj_fund_rank_detail_item, rankContainer, false);
        ((TextView) rootView.findViewById(R.id.rank_date)).setText(date);
        ((TextView) rootView.findViewById(R.id.rank_date)).setTypeface(FontUtils.getMediumTypeface(getContext().getApplicationContext()));
        setIncreaseText(((TextView) rootView.findViewById(R.id.rank_increase)), value);
        ((TextView) rootView.findViewById(R.id.rank_increase)).setTypeface(FontUtils.getMediumTypeface(getContext().getApplicationContext()));
        ((TextView) rootView.findViewById(R.id.rank_rank)).setText(rank);
        ((TextView) rootView.findViewById(R.id.rank_rank)).setTypeface(FontUtils.getMediumTypeface(getContext().getApplicationContext()));
        return rootView;
    }

    /**
     * The color comes from RateFormatUtils whatever the value is, including empty. "1.234" shows
     * "+1.23%", "-0.5" shows "-0.50%", "0" shows "0.00%", and empty or null shows "--". Non-empty
     * text that is not a number makes Float.valueOf throw, and that exception is not caught here.
     */
    void setIncreaseText(TextView increaseView, String value) {
        final int color = RateFormatUtils.getRateColorByText(value);
        increaseView.setTextColor(color);
        if (!TextUtils.isEmpty(value)) {
            final float f = Float.valueOf(value);

            if (f > 0) {
                increaseView.setText("+" + String.format("%.2f", f) + "%");
            } else {
                increaseView.setText(String.format("%.2f", f) + "%");
            }
        } else {
            increaseView.setText("--");
        }
        increaseView.setGravity(Gravity.CENTER);
    }

}
