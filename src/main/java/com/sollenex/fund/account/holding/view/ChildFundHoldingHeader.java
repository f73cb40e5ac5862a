/*
 * A header view for one child fund inside a plan holding. It inflates its layout, holds references
 * to the name, summary, parameter grid, chart and pending-info views, and fills them from a
 * ChildFundHoldingRsp. Tapping the summary opens the fund through the router when a page is set
 * and the product type is not the Xjb type. setFunctionPage should come before setChartParams,
 * because the chart takes its page from here. setNameAndCode is the only method that sets the
 * product type used to hide the arrow and block routing.
 */
package com.sollenex.fund.account.holding.view;

import com.sollenex.fund.account.R;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundRouter;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.ChildFundHoldingRsp;
import com.sollenex.fund.commonlib.model.PlanChildFundUnconfirmInfo;
import com.sollenex.fund.commonlib.ui.widget.DINAutoResizeTextView;
import com.sollenex.fund.commonlib.ui.widget.DINTextView;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

import java.util.List;

public class ChildFundHoldingHeader extends LinearLayout
{
    protected TextView nameView;
    protected DINTextView codeView;
    protected RelativeLayout summaryLayout;
    protected TextView holdingMoneyTitle;
    protected DINAutoResizeTextView holdingMoneyView;
    protected LinearLayout holdingMoneyLayout;
    protected TextView dailyGainTitle;
    protected DINAutoResizeTextView dailyGainView;
    protected LinearLayout dailyGainLayout;
    protected TextView totalGainTitle;
    protected DINAutoResizeTextView totalGainView;
    protected LinearLayout totalGainLayout;
    protected FrameLayout paramsContainer;
    protected HoldingChart chart;
    protected FrameLayout infoContainer;
    protected TextView infoExplain;
    /**
     * Null until setFunctionPage is called. While it is null, summary taps do nothing and the
     * chart receives a null page.
     */
    private FunctionPage page;
    /**
     * Set only by setData, and used as the inner code for summary-tap routing.
     */
    private String fundCode;
    private View moreArrow;
    /**
     * Set only by setNameAndCode from the code passed to it. setData does not update it.
     */
    String productType;

    public ChildFundHoldingHeader(final Context context) {
        super(context);
        this.initViews();
    }

    public ChildFundHoldingHeader(final Context context, @Nullable final AttributeSet set) {
        super(context, set);
        this.initViews();
    }

    public ChildFundHoldingHeader(final Context context, @Nullable final AttributeSet set, final int n) {
        super(context, set, n);
        this.initViews();
    }

    /**
     * Looks up the product type from the code. For the Xjb type it hides the more arrow, and
     * nothing here shows the arrow again.
     */
    public void setNameAndCode(final String text, final String code) {
        this.codeView.setText(code);
        this.nameView.setText(text);
        this.productType= ProductTypeManager.getProductType(code);
        if(ProductTypeManager.isXjbType(productType)){
            moreArrow.setVisibility(View.GONE);
        }
    }

    /**
     * All three constructors call this. Inflating with this view as the root is what lets the
     * findViewById lookups below find the child views.
     */
    private void initViews() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.layout_child_fund_header, this);
        this.nameView = (TextView)this.findViewById(R.id.tv_fd_name);
        this.codeView = (DINTextView)this.findViewById(R.id.tv_fd_code);
        this.summaryLayout = (RelativeLayout)this.findViewById(R.id.rl_fd_summary);
        this.holdingMoneyTitle = (TextView)this.findViewById(R.id.tv_holding_money_title);
        this.holdingMoneyView = (DINAutoResizeTextView)this.findViewById(R.id.tv_holding_money);
        this.holdingMoneyLayout = (LinearLayout)this.findViewById(R.id.ll_holding_money);
        this.dailyGainTitle = (TextView)this.findViewById(R.id.tv_daily_gain_title);
        this.dailyGainView = (DINAutoResizeTextView)this.findViewById(R.id.tv_daily_gain);
        this.dailyGainLayout = (LinearLayout)this.findViewById(R.id.ll_daily_gain);
        this.totalGainTitle = (TextView)this.findViewById(R.id.tv_total_gain_title);
        this.totalGainView = (DINAutoResizeTextView)this.findViewById(R.id.tv_total_gain);
        this.totalGainLayout = (LinearLayout)this.findViewById(R.id.ll_total_gain);
        this.paramsContainer = (FrameLayout)this.findViewById(R.id.fl_holding_params_container);
        this.infoContainer = (FrameLayout)this.findViewById(R.id.holding_info_container);
        this.infoExplain = (TextView)this.findViewById(R.id.holding_info_explain);
        this.chart = (HoldingChart)this.findViewById(R.id.child_fund_holding_chart);
        moreArrow = findViewById(R.id.iv_more_arrow);
        // Puts the chart into single-chart mode once, at creation.
        this.chart.setSingleChartMode(true);
        this.summaryLayout.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Routing needs both a page, for its window controller, and a product type other
                // than Xjb.
                if (ChildFundHoldingHeader.this.page != null) {
                    if(!ProductTypeManager.isXjbType(productType)){
                        FundRouter.routeByInnerCode(ChildFundHoldingHeader.this.page.mWindowController, "", ChildFundHoldingHeader.this.fundCode);
                    }
                }
            }
        });
    }

    public void setFunctionPage(final FunctionPage page) {
        this.page = page;
    }

    /**
     * Rebuilds the parameter grid and summary texts from one response. The latest NAV shows "--"
     * unless navDate is non-empty and nav is not NaN. For example, nav 1.23456 is formatted as
     * "1.2346" followed by the date in brackets.
     */
    public void setData(final ChildFundHoldingRsp childFundHoldingRsp) {
        this.fundCode = childFundHoldingRsp.code;
        String s = "--";
        if (!FundStringUtil.isEmpty(childFundHoldingRsp.navDate) && !Double.isNaN(childFundHoldingRsp.nav)) {
            s = String.format("%.4f", childFundHoldingRsp.nav) + " (" + childFundHoldingRsp.navDate + ")";
        }
        // Builds four rows: total gain rate with volume, hold gain with hold gain rate, daily
        // change rate with holding cost at four digits, then the latest NAV alone.
        final HoldingParamView build = new HoldingParamView.Builder().withContext(this.getContext()).clear().addRow(new HoldingParamView.ParamItem(ResourceUtil.getString(R.string.total_gain_rate_title), childFundHoldingRsp.totalGainRate, true, true), new HoldingParamView.ParamItem(ResourceUtil.getString(R.string.holding_volumn_title), childFundHoldingRsp.volume)).addRow(new HoldingParamView.ParamItem(ResourceUtil.getString(R.string.holding_gain_title), childFundHoldingRsp.holdGain, true, false), new HoldingParamView.ParamItem(ResourceUtil.getString(R.string.holding_gain_rate_title), childFundHoldingRsp.holdGainRate, true, true)).addRow(new HoldingParamView.ParamItem(ResourceUtil.getString(R.string.daily_change_rate_title), childFundHoldingRsp.dailyGainRate, true, true), new HoldingParamView.ParamItem(ResourceUtil.getString(R.string.holding_price_title), childFundHoldingRsp.holdingCost, 4)).addRow(new HoldingParamView.ParamItem(ResourceUtil.getString(R.string.latest_nav_title), s)).build();
        // Each call replaces the parameter view in the container.
        this.paramsContainer.removeAllViews();
        this.paramsContainer.addView(build);
        // Name and code are set again here from the response, which overwrites any earlier
        // setNameAndCode text but leaves productType unchanged.
        this.nameView.setText((CharSequence)childFundHoldingRsp.name);
        this.codeView.setText((CharSequence)childFundHoldingRsp.code);
        // Market value is shown with two decimal digits.
        this.holdingMoneyView.setText(FundStringUtil.formatWithDigits(childFundHoldingRsp.marketValue, 2));
        // When the explain text is empty, the title keeps whatever it showed before.
        if (!FundStringUtil.isEmpty(childFundHoldingRsp.marketValueExplain)) {
            this.holdingMoneyTitle.setText((CharSequence)childFundHoldingRsp.marketValueExplain);
        }
        // Falls back to the plain label when no daily gain date is given. Otherwise the date goes
        // in brackets after it.
        String format = "日收益";
        if (!FundStringUtil.isEmpty(childFundHoldingRsp.dailyGainDate)) {
            format = String.format("日收益(%s)", childFundHoldingRsp.dailyGainDate);
        }
        this.dailyGainTitle.setText((CharSequence)format);
        // The gain title is replaced only when holdGainExplain is non-empty.
        if (!FundStringUtil.isEmpty(childFundHoldingRsp.holdGainExplain)) {
            this.totalGainTitle.setText((CharSequence)childFundHoldingRsp.holdGainExplain);
        }
        // Both gain values go through the shared percent formatter.
        FundViewUtils.setPercentText(this.dailyGainView, childFundHoldingRsp.dailyGain);
        FundViewUtils.setPercentText(this.totalGainView, childFundHoldingRsp.totalGain);
    }

    /**
     * Passes the stored page to the chart first, then loads the asset and day profile, sets the
     * name, hides the point marker and selects the given range. The boolean is passed to
     * selectRange unchanged, together with an empty string.
     */
    public void setChartParams(final String chartAsset, final String name, final String dayProfile, final String dayName, final boolean b) {
        this.chart.setPage(this.page);
        this.chart.loadFund(chartAsset, dayProfile);
        this.chart.setName(name);
        this.chart.hideChartPoint();
        this.chart.selectRange(dayName, b, "");
    }

    /**
     * A null or empty list hides the info container. Otherwise the entries' contents are
     * highlighted and joined with commas; for example, three entries give "A,B,C".
     */
    public void setUnconfirmInfo(final List<PlanChildFundUnconfirmInfo> list) {
        if (list != null && list.size() > 0) {
            final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            for (final PlanChildFundUnconfirmInfo planChildFundUnconfirmInfo : list) {
                if (list.indexOf(planChildFundUnconfirmInfo) != 0) {
                    spannableStringBuilder.append((CharSequence)",");
                }
                spannableStringBuilder.append(FontUtils.highlightNumbers(this.getContext(), planChildFundUnconfirmInfo.content));
            }
            this.infoContainer.setVisibility(View.VISIBLE);
            this.infoExplain.setText((CharSequence)spannableStringBuilder);
        }
        else {
            this.infoContainer.setVisibility(View.GONE);
        }
    }
}
