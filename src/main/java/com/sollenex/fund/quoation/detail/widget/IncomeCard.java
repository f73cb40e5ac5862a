/*
 * Shows a plan's returns: it inflates `view_income`, binds its child views, and `setData` fills
 * the yield, the T yield, the founding date, the fund tags and the unit NAV. `setYield` and
 * `setYieldT` turn a numeric string into a signed two-decimal percentage coloured by its sign, and
 * show any other text unchanged in the neutral colour. Clicks on the question area and the NAV
 * area call the page actions stored by `setPage`.
 */
package com.sollenex.fund.quoation.detail.widget;

import com.sollenex.fund.quoation.R;
import android.content.Context;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.percentlayout.widget.PercentFrameLayout;

import com.text.span.SpannableBuilder;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.basePages.PageBinder;
import com.sollenex.fund.commonlib.model.plan.PlanInfo;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.quoation.detail.group.PlanDetailContract;

public class IncomeCard extends FrameLayout implements PageBinder<PlanDetailContract.PlanPageActions, PlanInfo> {

    public TextView yieldName;
    public ImageView tipIncomeIcon;
    public FrameLayout questionContainer;
    public View incomeLine;
    public DINTextView yieldView;
    public TextView yieldNameT;
    public DINTextView yieldTView;
    public DINTextView unitNavTitle;
    public ImageView tipNavIcon;
    public DINTextView unitNavValue;
    public RelativeLayout navContainer;
    public PercentFrameLayout navLayout;
    public View incomeLine2;
    public TextView tipsView;
    public DINTextView salesView;
    public LinearLayout incomeContainer;
    private PlanDetailContract.PlanPageActions pageActions;


    public IncomeCard(Context context) {
        super(context);
        init();
    }

    public IncomeCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IncomeCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout editor preview uses the platform `LayoutInflater`, while the app at runtime
        // goes through `ViewInflater`; both attach the layout to this card.
        if (isInEditMode()) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_income, this, true);
        } else {
            ViewInflater.inflate(R.layout.view_income, this, true);
        }
        bindViews(this);
    }

    public void setYield(String yield) {
        // `INVISIBLE` rather than `GONE` keeps the slot's space, so neighbouring views do not
        // shift when there is no yield.
        if (TextUtils.isEmpty(yield)) {
            yieldView.setVisibility(INVISIBLE);
            return;
        }
        yieldView.setVisibility(VISIBLE);
        SpannableBuilder builder = new SpannableBuilder();
        float v = 0;
        // Unparseable text such as "--" is shown as is in the neutral colour, and no sign or
        // percent sign is added.
        try {
            v = Float.parseFloat(yield);
        } catch (Exception e) {
            yieldView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
            yieldView.setText(yield);
            return;
        }
        // For "3.456" the output is "+" at 35dp, "3.46" at 45dp and "%" at 14dp in the up colour;
        // for "-1.2" it is "-1.20%", whose minus sign comes from the format, in the down colour;
        // "0" gives "0.00%" in the neutral colour.
        if (v > 0) {
            builder.append("+", new AbsoluteSizeSpan(35, true));
            yieldView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
        } else if (v < 0) {
            yieldView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
        } else {
            yieldView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
        }
        builder.append(String.format("%.2f", Float.valueOf(yield)), new AbsoluteSizeSpan(45, true))
                .append("%", new AbsoluteSizeSpan(14, true));
        yieldView.setText(builder);
    }

    /**
     * Works like `setYield` with smaller sizes (14/18/14) but has no empty check, so a null or
     * empty string fails parsing and is set as the text directly.
     */
    public void setYieldT(String yieldT) {
        SpannableBuilder builder = new SpannableBuilder();
        float v = 0;
        try {
            v = Float.parseFloat(yieldT);
        } catch (Exception e) {
            yieldTView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
            yieldTView.setText(yieldT);
            return;
        }
        if (v > 0) {
            builder.append("+", new AbsoluteSizeSpan(14, true));
            yieldTView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
        } else if (v < 0) {
            yieldTView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
        } else {
            yieldTView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
        }
        builder.append(String.format("%.2f", Float.valueOf(yieldT)), new AbsoluteSizeSpan(18, true))
                .append("%", new AbsoluteSizeSpan(14, true));
        yieldTView.setText(builder);
    }

    /**
     * 设置基金标签
     */
    public void setFundTags(PlanInfo.OpFund.FundTag[] fundTags) {
        // A null array leaves whatever text `tipsView` already had.
        if (fundTags == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0, size = fundTags.length; i < size; i++) {
            PlanInfo.OpFund.FundTag fundTag = fundTags[i];
            if (fundTag != null && !TextUtils.isEmpty(fundTag.name)) {
                sb.append(fundTag.name);
            }
            // A separator follows every position except the last, even when that position's tag
            // was skipped, so [A, null, B] gives "A··B".
            if (i < size - 1) {
                sb.append("·");
            }
        }
        tipsView.setText(sb.toString());
    }

    private void bindViews(View includedView) {
        yieldName = (TextView) includedView.findViewById(R.id.tv_yield_name);
        tipIncomeIcon = (ImageView) includedView.findViewById(R.id.iv_tip_income);
        questionContainer = (FrameLayout) includedView.findViewById(R.id.vg_question);
        incomeLine = includedView.findViewById(R.id.line_income);
        yieldView = (DINTextView) includedView.findViewById(R.id.tv_yield);
        yieldNameT = (TextView) includedView.findViewById(R.id.tv_yield_name_t);
        yieldTView = (DINTextView) includedView.findViewById(R.id.tv_yield_t);
        unitNavTitle = (DINTextView) includedView.findViewById(R.id.tv_unit_nav_title);
        tipNavIcon = (ImageView) includedView.findViewById(R.id.iv_tip_nav);
        unitNavValue = (DINTextView) includedView.findViewById(R.id.tv_unit_nav_value);
        navContainer = (RelativeLayout) includedView.findViewById(R.id.rl_nav_container);
        navLayout = (PercentFrameLayout) includedView.findViewById(R.id.vg_nav);
        incomeLine2 = includedView.findViewById(R.id.line_income2);
        tipsView = (TextView) includedView.findViewById(R.id.tv_tips);
        salesView = (DINTextView) includedView.findViewById(R.id.tv_sales);
        incomeContainer = (LinearLayout) includedView.findViewById(R.id.vg_income);
    }

    @Override
    public void setData(PlanInfo planInfo) {
        yieldName.setText(planInfo.yieldName);
        setYield(planInfo.yield);
        // A tap reloads the data for a normal plan and refreshes the page otherwise; the yield
        // name forwards its taps here through `performClick`.
        questionContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (planInfo.isNormal()) {
                    pageActions.reloadData();
                } else {
                    pageActions.onPageRefresh();
                }
            }
        });
        yieldName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                questionContainer.performClick();
            }
        });
        yieldNameT.setText(planInfo.yieldNameT);
        setYieldT(planInfo.yieldT);
        salesView.setText(planInfo.found_date + "成立");
        if (planInfo.opFund != null) {
            setFundTags(planInfo.opFund.fundTags);
        } else {
            setFundTags((PlanInfo.OpFund.FundTag[]) null);
        }
        // Opens navigation target 60, and only when page actions have been set.
        navLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageActions != null) {
                    pageActions.navigateTo(60);
                }
            }
        });

        if (planInfo.planDerived != null) {
            // `orNull` may pass null, which clears the NAV text.
            unitNavValue.setText(planInfo.planDerived.unitNav.orNull());
            if (planInfo.planDerived.endDate.isPresent()) {
                String endDate = planInfo.planDerived.endDate.get();
                // Requires at least seven characters and drops the first five, so a "yyyy-MM-dd"
                // string becomes "MM-dd" in the title; shorter values leave the title unchanged.
                if (endDate.length() > 6) {
                    unitNavTitle.setText(String.format("净值(%s)", endDate.substring(5)));
                }
            }
        }
    }

    @Override
    public void setPage(PlanDetailContract.PlanPageActions pageActions) {
        this.pageActions = pageActions;
    }
}
