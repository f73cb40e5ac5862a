/*
 * Renders the header of a fund detail page: tag line, headline yield, period label, follower count
 * or per-ten-thousand earnings, daily change, net value and star rating. Two paths fill it. In the
 * direct path updateHeaderLayout sets productType and adjusts the layout, then bindFundDetail
 * formats the fund data into the bound views. In the adapter path updateAdapter picks a
 * DetailWidget for the productType and bindAdapter hands it the controller and data. The
 * productType field is shared by both paths and chooses every type-specific branch, so it must be
 * set before binding; it starts as "fund".
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.RateFormatUtils;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.fund.FundDerived;
import com.sollenex.fund.commonlib.model.fund.FundDetail;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.quoation.detail.pe.PeDetailHeaderHolder;
import com.sollenex.fund.quoation.detail.zg.ZgHeaderAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FundDetailHeader extends LinearLayout {

    protected TextView nearMonthView;
    protected DINTextView followNumView;
    protected DINTextView rateView;
    protected DINTextView cashDailyView;
    protected TextView oneDayRateTitleView;
    protected DINTextView oneDayRateView;
    protected DINTextView valueTitleView;
    protected DINTextView netValueView;
    protected RelativeLayout valueContainer;
    protected LinearLayout topRightContainer;

    protected TextView tipsView;
    protected TextView salesView;
    protected ImageView starView1;
    protected ImageView starView2;
    protected ImageView starView3;
    protected ImageView starView4;
    protected ImageView starView5;
    protected LinearLayout rankContainer;
    /**
     * Star images as first inflated from the layout, captured in bindViews; updateRatingView
     * restores them before filling stars so a lower rating does not keep stars from an earlier
     * higher one.
     */
    private Drawable[] emptyStarDrawables;

    /**
     * Last non-null detail passed to bindFundDetail; the fiscal branch of updateRatingView reads
     * close_days from here rather than from its parameter.
     */
    FundDetail fundDetail;


    public FundDetailHeader(Context context) {
        super(context);
        init();
    }

    public FundDetailHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FundDetailHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Null until setHeaderAdapter or updateAdapter runs; bindAdapter dereferences it without a
     * check.
     */
    DetailWidget headerAdapter;

    public void setHeaderAdapter(HeaderWidget headerAdapter) {
        this.headerAdapter = headerAdapter;
    }

    /**
     * The layout is inflated straight into this view, then bound, so the header view fields are
     * only valid after this runs.
     */
    void init() {
        ViewInflater.inflate(R.layout.dj_fund_detail_header, this);
        bindViews(this);
        setBackgroundColor(ResourceUtil.getColor(R.color.white));
        setOrientation(VERTICAL);
    }

    String productType = "fund";

    /**
     * Stores the type and replaces the adapter with a new one from createAdapter; the earlier
     * adapter is dropped.
     */
    public void updateAdapter(WindowController controller, String productType, String fundCode) {
        this.productType = productType;
        headerAdapter = createAdapter();
    }

    /**
     * Requires an adapter to be set; the controller is given before the data so binding can use
     * it.
     */
    public void bindAdapter(WindowController controller, Object data) {
        headerAdapter.setController(controller);
        headerAdapter.bindData(data);
    }

    private DetailWidget createAdapter() {
        DetailWidget uiadapter = null;
        // Checks run in this order and the first match wins. Pf and Pbf types clear this view's
        // inflated children before their holder is built, so the views bound in bindViews are no
        // longer shown; the other types keep the inflated layout.
        if (ProductTypeManager.isPfType(productType)) {
            removeAllViews();
            uiadapter = new PeDetailHeaderHolder(this);
        } else if (ProductTypeManager.isPbfType(productType)) {
            removeAllViews();
            uiadapter = new ZgHeaderAdapter(this);
        } else if (ProductTypeManager.isMfType(productType) || ProductTypeManager.isFiscalType(productType)) {
            uiadapter = new TimeItemHolder(this);
        } else {
            uiadapter = new HeaderWidget(this);
        }
        return uiadapter;
    }


    /**
     * Money-market and fiscal types get the left-aligned earnings label, the daily earnings view,
     * a larger rate font and no top-right block; all other types show the top-right block and hide
     * the daily earnings view.
     */
    public void updateHeaderLayout(WindowController mwc, String productType, String fundCode) {
        this.productType = productType;
        if (ProductTypeManager.isMfType(productType) || ProductTypeManager.isFiscalType(productType)) {
            followNumView.setGravity(Gravity.LEFT);
            followNumView.setText("万份收益");
            cashDailyView.setVisibility(View.VISIBLE);
            topRightContainer.setVisibility(GONE);
            rateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ResourceUtil.getDimensionPixelSize(R.dimen.common_35dp));
        } else {
            followNumView.setGravity(Gravity.RIGHT);
            cashDailyView.setVisibility(View.GONE);
            topRightContainer.setVisibility(View.VISIBLE);
        }
        // The click reads FundDetailHeader.this.productType at tap time, so a later type change is
        // used, while the controller and fundCode stay as captured here; each tap also logs event
        // 10700 with the fund code.
        valueContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventUtils.trackEventWithProperties(
                        10700, 1, new Pair<String, String>("symbol", fundCode));
                FundRouter.openTypeCodeWindow(mwc, FundDetailHeader.this.productType, fundCode);
            }
        });
    }

    /**
     * A null detail is ignored and leaves the previous values on screen.
     */
    public void bindFundDetail(WindowController controller, FundDetail fundDetail) {
        if (fundDetail == null) {
            return;
        }
        this.fundDetail = fundDetail;
        // Tag names are joined with a middle dot and none after the last, e.g. tags A, B, C give
        // "A·B·C"; a missing fund, missing list or empty list shows "--".
        if (fundDetail.op_fund == null
                || fundDetail.op_fund.fund_tags == null
                || fundDetail.op_fund.fund_tags.size() == 0) {
            tipsView.setText("--");
        } else {
            String tips = "";
            for (int i = 0; i < fundDetail.op_fund.fund_tags.size(); i++) {
                tips = tips + fundDetail.op_fund.fund_tags.get(i).name;
                if (i != fundDetail.op_fund.fund_tags.size() - 1) {
                    tips = tips + "·";
                }
            }
            tipsView.setText(tips);
        }
        // The color is chosen from the raw yield text, before it is formatted.
        rateView.setTextColor(RateFormatUtils.getRateColorByText(fundDetail.yield));
        String text = "";
        // Fund types show two decimals with a plus sign only above zero, e.g. "1.234" becomes
        // "+1.23%", "-0.5" becomes "-0.50%" and "0" becomes "0.00%"; an empty yield shows "--%".
        if (ProductTypeManager.isFundType(productType)) {
            if (TextUtils.isEmpty(fundDetail.yield)) {
                text = "--%";
            } else {
                float val = Float.valueOf(fundDetail.yield);
                if (val > 0) {
                    text = "+" + String.format("%.2f", val) + "%";
                } else {
                    text = String.format("%.2f", val) + "%";
                }
            }
        } else if (ProductTypeManager.isMfType(productType) || ProductTypeManager.isFiscalType(productType)) {
            // Money-market and fiscal types use the seven-day annual yield with four decimals
            // instead, e.g. "2.1" becomes "+2.1000%".
            if (TextUtils.isEmpty(fundDetail.fund_derived.annual_yield7d)) {
                text = "--%";
            } else {
                double val = Double.valueOf(fundDetail.fund_derived.annual_yield7d);
                if (val > 0) {
                    text = "+" + String.format("%.4f", val) + "%";
                } else {
                    text = String.format("%.4f", val) + "%";
                }
            }
        }
        // Only the first "%" gets the smaller 12 size, e.g. in "+1.23%" the span covers index 5 to
        // 6.
        SpannableStringBuilder s3 = new SpannableStringBuilder(text);
        s3.setSpan(new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12)),
                text.indexOf("%"), text.indexOf("%") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        rateView.setText(s3);

        // A label from the data wins over the default three-month label; for money-market and
        // fiscal types it is overwritten below with the seven-day label.
        if (TextUtils.isEmpty(fundDetail.yieldName)) {
            nearMonthView.setText("近3个月收益");
        } else {
            nearMonthView.setText(fundDetail.yieldName);
        }
        // Fund types show the formatted follower count and fill the daily change and net value row
        // from fund_derived.
        if (ProductTypeManager.isFundType(productType)) {
            followNumView.setText(NumberFormatUtils
                    .formatCount(fundDetail.follower_count) + "人已关注");
            bindDerivedData(fundDetail.fund_derived);
        } else if (ProductTypeManager.isMfType(productType) || ProductTypeManager.isFiscalType(productType)) {
            followNumView.setText("万份收益");
            cashDailyView.setText(fundDetail.fund_derived.annual_gain);
            nearMonthView.setText("七日年化");
            // The end date is reparsed with the full date pattern and shown as month and day after
            // the earnings label; on a parse failure the error is only logged and the plain label
            // set just above stays.
            if (!TextUtils.isEmpty(fundDetail.fund_derived.end_date)) {
                try {
                    SimpleDateFormat sdfLong =
                            new SimpleDateFormat(DateUtils.datePattern);
                    Date date = sdfLong.parse(fundDetail.fund_derived.end_date);
                    SimpleDateFormat format =
                            new SimpleDateFormat(DateUtils.monthDayPattern);
                    followNumView.setText("万份收益(" + format.format(date) + ")");
                } catch (Exception e) {
                    Logger.d(e);
                }
            }
        }
        updateRatingView(fundDetail);
    }

    /**
     * Fiscal types never show stars; others show rating stars, or a no-rating label when the
     * rating is 0 or cannot be parsed.
     */
    void updateRatingView(FundDetail fundDetail) {
        try {
            // Fiscal types show the closed period in days in the medium font, or "--" when
            // close_days is empty, and return before the rating is read.
            if (ProductTypeManager.isFiscalType(productType)) {
                starView1.setVisibility(GONE);
                starView2.setVisibility(GONE);
                starView3.setVisibility(GONE);
                starView4.setVisibility(GONE);
                starView5.setVisibility(GONE);
                if (this.fundDetail != null && !NumberFormatUtils.isEmptyString(this.fundDetail.close_days)) {
                    FontUtils.applyMediumFont(getContext(), salesView);
                    salesView.setText(String.format("封闭期限%s天", this.fundDetail.close_days));
                } else {
                    salesView.setText("--");
                }
                return;
            }
            // Integer.valueOf throws for null or non-numeric text, and any exception here lands in
            // the catch below.
            int ratingLevel = Integer.valueOf(fundDetail.rating);
            if (ratingLevel == 0) {
                starView1.setVisibility(GONE);
                starView2.setVisibility(GONE);
                starView3.setVisibility(GONE);
                starView4.setVisibility(GONE);
                starView5.setVisibility(GONE);
                salesView.setText("暂无评级");
            } else {
                salesView.setText(fundDetail.rating_source);
                // All five stars are first shown and reset to their empty images so the fill below
                // starts from a clean row.
                ImageView[] stars = {starView1, starView2, starView3, starView4, starView5};
                for (int i = 0; i < stars.length; i++) {
                    stars[i].setVisibility(VISIBLE);
                    stars[i].setImageDrawable(emptyStarDrawables[i]);
                }
                // Each threshold fills one more star from the left, e.g. rating 3 fills stars 1 to
                // 3 and leaves 4 and 5 empty; values above 5 fill all five, and negative values
                // leave all five empty with the rating source shown.
                if (ratingLevel >= 1) {
                    starView1.setImageDrawable(ResourceUtil.getDrawable(R.drawable.fundinfor_icon_star));
                }
                if (ratingLevel >= 2) {
                    starView2.setImageDrawable(ResourceUtil.getDrawable(R.drawable.fundinfor_icon_star));
                }
                if (ratingLevel >= 3) {
                    starView3.setImageDrawable(ResourceUtil.getDrawable(R.drawable.fundinfor_icon_star));
                }
                if (ratingLevel >= 4) {
                    starView4.setImageDrawable(ResourceUtil.getDrawable(R.drawable.fundinfor_icon_star));
                }
                if (ratingLevel >= 5) {
                    starView5.setImageDrawable(ResourceUtil.getDrawable(R.drawable.fundinfor_icon_star));
                }
            }
        } catch (Exception e) {
            // Any failure in the rating logic hides every star and falls back to the no-rating
            // label.
            starView1.setVisibility(GONE);
            starView2.setVisibility(GONE);
            starView3.setVisibility(GONE);
            starView4.setVisibility(GONE);
            starView5.setVisibility(GONE);
            salesView.setText("暂无评级");
        }
    }

    /**
     * Fills the daily change and net value row; a null fund_derived leaves both untouched.
     */
    void bindDerivedData(FundDerived fundDerived) {
        if (fundDerived != null) {
            oneDayRateView.setTextColor(RateFormatUtils.getRateColorByText(fundDerived.nav_grtd));
            String text = "";
            if (TextUtils.isEmpty(fundDerived.nav_grtd)) {
                text = "--%";
            } else {
                // Same sign and two-decimal rule as the headline yield, e.g. "0.35" becomes
                // "+0.35%".
                float val = 0f;
                val = Float.valueOf(fundDerived.nav_grtd);
                if (val > 0) {
                    text = "+" + String.format("%.2f", val) + "%";
                } else {
                    text = String.format("%.2f", val) + "%";
                }
            }
            SpannableStringBuilder s3 = new SpannableStringBuilder(text);
            s3.setSpan(new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12)),
                    text.indexOf("%"), text.indexOf("%") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            oneDayRateView.setText(s3);
            // An empty net value shows "--".
            if (TextUtils.isEmpty(fundDerived.unit_nav)) {
                netValueView.setText("--");
            } else {
                // Values of six or more characters, such as "1.2345", switch to the smaller 16
                // size so they fit the row.
                if (fundDerived.unit_nav.length() >= 6) {
                    netValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_16));
                }
                netValueView.setText(fundDerived.unit_nav);
            }
            // As with the earnings label, the net value title gets the month and day of end_date,
            // and a parse failure only logs and keeps the previous title.
            if (!TextUtils.isEmpty(fundDerived.end_date)) {
                try {
                    SimpleDateFormat sdfLong =
                            new SimpleDateFormat(DateUtils.datePattern);
                    Date date = sdfLong.parse(fundDerived.end_date);
                    SimpleDateFormat format =
                            new SimpleDateFormat(DateUtils.monthDayPattern);
                    valueTitleView.setText("净值(" + format.format(date) + ")");
                } catch (Exception e) {
                    Logger.d(e);
                }
            }
        }
    }


    /**
     * Views are looked up by id inside the inflated header layout; they stop being shown once
     * createAdapter clears the children for Pf or Pbf types.
     */
    private void bindViews(View view) {
        nearMonthView = (TextView) view.findViewById(R.id.fund_near_month);
        followNumView = (DINTextView) view.findViewById(R.id.follow_num);
        rateView = (DINTextView) view.findViewById(R.id.fund_rate);
        cashDailyView = (DINTextView) view.findViewById(R.id.cash_daily);
        oneDayRateTitleView = (TextView) view.findViewById(R.id.fund_one_day_rate_title);
        oneDayRateView = (DINTextView) view.findViewById(R.id.fund_one_day_rate);
        valueTitleView = (DINTextView) view.findViewById(R.id.value_title);
        netValueView = (DINTextView) view.findViewById(R.id.fund_net_vaule);
        valueContainer = (RelativeLayout) view.findViewById(R.id.value_container);
        topRightContainer = (LinearLayout) view.findViewById(R.id.top_right_container);

        tipsView = (TextView) view.findViewById(R.id.fund_tips);
        salesView = (TextView) view.findViewById(R.id.fund_sales);
        starView1 = (ImageView) view.findViewById(R.id.star1);
        starView2 = (ImageView) view.findViewById(R.id.star2);
        starView3 = (ImageView) view.findViewById(R.id.star3);
        starView4 = (ImageView) view.findViewById(R.id.star4);
        starView5 = (ImageView) view.findViewById(R.id.star5);
        rankContainer = (LinearLayout) view.findViewById(R.id.fund_rank_container);
        // Captured here, before any rating is bound, so these are the layout's own empty-star
        // images.
        emptyStarDrawables = new Drawable[]{starView1.getDrawable(), starView2.getDrawable(),
                starView3.getDrawable(), starView4.getDrawable(), starView5.getDrawable()};
    }
}
