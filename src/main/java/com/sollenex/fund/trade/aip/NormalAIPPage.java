/*
 * Drives the screen where a user starts, revises or converts a periodic automatic investment
 * order. createPaymentView first reads cycle, date and mode flags from the AIPOrder and then
 * inflates and wires the form; initViews reads isChangePlan, so this order matters. Once the base
 * page reports a pay channel, product limits and fees load into planRsp or fundInfo, and the base
 * class's getters read them, returning -1 until data arrives. Editing the amount refreshes the
 * tips and, for new plans, queries coupons again; a chosen coupon can raise the amount to its
 * threshold. Picking a cycle and day updates the label and fetches the next debit date, and
 * submitting copies the page state into the order and hands it to AutoInvestManager.
 */
package com.sollenex.fund.trade.aip;

import com.sollenex.fund.trade.R;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.logging.core.Logger;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundwindow.FunctionPage;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.manager.order.AutoInvestManager;
import com.sollenex.fund.commonlib.manager.order.PeStoreManager;
import com.sollenex.fund.commonlib.model.AIPNextDay;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.CouponItem;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.TradeFundInfo;
import com.sollenex.fund.commonlib.model.plan.PlanTradeInfoRsp;
import com.sollenex.fund.commonlib.model.trade.AIPOrder;
import com.sollenex.fund.commonlib.model.trade.IntelligentAIPOrder;
import com.sollenex.fund.commonlib.ui.pickerview.builder.PickerViewBuilder;
import com.sollenex.fund.commonlib.ui.pickerview.listener.OnOptionsChangeListener;
import com.sollenex.fund.commonlib.ui.pickerview.listener.OnOptionsSelectListener;
import com.sollenex.fund.commonlib.ui.pickerview.view.PickerView;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.commonlib.ui.widget.SwitchButton;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;
import com.sollenex.fund.trade.tradepages.BaseTradePage2;
import com.sollenex.fund.trade.ui.AmountInputFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The pageId here is the same value getPageID returns; keep the two equal.
 */
@DJRouteNode(pageId = 35, path = "/aip/normal", desc = "")
public class NormalAIPPage extends BaseTradePage2 {

    /**
     * weekLabels has five entries and is indexed by date - 1 for cycles 1 and 2; monthDayLabels
     * has 28 entries and is indexed the same way for cycle 0. updateDateText clamps date to these
     * lengths before indexing.
     */
    public final static String[] placeholderOne = {""};
    public final static String[] weekLabels = {"", "", "", "", ""};
    public final static String[] monthDayLabels = {"", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            "", "", ""};
    // ---- views
    View paymentView;
    TextView fundName;
    EditText fundAmount;
    Button nextButton;
    TextView fundDateText;
    ImageView fundDateIcon;
    LinearLayout aipDateLayout;
    TextView explainText;
    TextView nextCostDayText;

    SwitchButton buyNowSwitch;
    View buyNowContainer;
    TextView buyNowText;
    FrameLayout fundAmountHelpLayout;
    View intelligentContainer;
    LinearLayout couponContainer;
    RelativeLayout selectCouponContainer;

    TextView couponContentText;
    TextView couponExplainText;

    // ---- data
    private boolean suppressTextWatch = false; // 防止出现TextWatch的死循环
    /**
     * planRsp holds limits and rates for plan-type codes; fundInfo holds them for fund, Xjb and Mf
     * codes. Both stay null until their load returns, and the getters treat null as unknown by
     * returning -1.
     */
    PlanTradeInfoRsp planRsp;
    TradeFundInfo fundInfo;
    /**
     * Defaults that initPlanFromOrder replaces when the order carries non-null values;
     * submitAipOrder writes both back to the order unchanged.
     */
    public Integer scope = 5;
    public Double inflationRate = 0.0;
    /**
     * One shared filter array; initViews installs it on the amount field.
     */
    InputFilter[] amountFilters = new InputFilter[]{new AmountInputFilter()};
    /**
     * Cycle 0 shows a day of the month, cycles 1 and 2 show a weekday, and cycle 3 shows only the
     * period title. date is a 1-based index into the labels for the current cycle.
     */
    int cycle;
    int date;
    LinearLayout fundAmountContainer;
    LinearLayout fundNameContainer;

    public boolean isChangePlan = false; // 是否是修改 定投的 页面
    public boolean isTransformFromIntelligent = false; // 是否是 从智能定投 转成 普通定投

    /**
     * Delegates to showReviseTips, so any view using this listener opens the same dialog.
     */
    public View.OnClickListener reviseTipsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showReviseTips();
        }
    };

    /**
     * -1 is the same value this page's other limit getters return when data is absent.
     */
    @Override
    protected double getMinKeep() {
        return -1;
    }

    /**
     * Seeds cycle, date and the mode flags before any view exists. The default is monthly on
     * tomorrow's day of month, wrapping to 1 from the 28th onward because the day list ends at 28.
     * On the 15th date becomes 16; on the 30th it becomes 1.
     */
    void initPlanFromOrder() {
        cycle = 0;
        date = 8;
        isChangePlan = false;
        Date today = new Date();
        if (today.getDate() >= 28) {
            date = 1;
        } else {
            date = today.getDate() + 1;
        }
        // The order's cycle is adopted unless it is -1 or 3; an order date of -1 keeps the default
        // computed above.
        if (((AIPOrder) order).cycle != -1 && ((AIPOrder) order).cycle != 3) {
            cycle = ((AIPOrder) order).cycle;
            date = ((AIPOrder) order).date == -1 ? date : ((AIPOrder) order).date;
        }
        if (((AIPOrder) order).inflation != null) {
            Logger.log("", ((AIPOrder) order).inflation);
            inflationRate = ((AIPOrder) order).inflation;
        }
        if (((AIPOrder) order).scope != null) {
            scope = ((AIPOrder) order).scope;
            Logger.log("", ((AIPOrder) order).scope);
        }

        // aip_type 6 marks a conversion from an intelligent plan and aip_type 1 marks a revision.
        // Other values keep isChangePlan false and leave isTransformFromIntelligent as it was.
        if (order instanceof AIPOrder) {
            if (((AIPOrder) order).aip_type == 6) {
                isChangePlan = false;
                isTransformFromIntelligent = true;
            } else if (((AIPOrder) order).aip_type == 1) {
                isChangePlan = true;
                isTransformFromIntelligent = false;
            }
        }
    }

    public NormalAIPPage(WindowController windowController, Bundle arguments) {
        super(windowController, arguments);
    }

    /**
     * Filled the first time showDatePicker runs; the picker built from them is reused afterwards.
     */
    private List<String> pickerTitles = new ArrayList<>();
    private ArrayList<ArrayList<String>> pickerOptions = new ArrayList<>();

    @Override
    protected double getDailyLimit() {
        // Plans take the limit from planRsp and all other codes take it from fundInfo; either
        // returns -1 until loaded.
        if (ProductTypeManager.isPlanType(order.code_type)) {
            if (planRsp == null) {
                return -1;
            }
            return planRsp.dailyLimit;
        } else {
            if (fundInfo == null) {
                return -1;
            }
            return fundInfo.dailyLimit;
        }
    }

    @Override
    protected void appendBuyFee(double count, SpannableStringBuilder builder) {
        // Xjb-type codes get no buy-fee text; all others use the base class wording.
        if (!ProductTypeManager.isXjbType(order.code_type)) {
            super.appendBuyFee(count, builder);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Passwords are always cleared. A new plan's amount is reset to 0 while a revision keeps
        // its original amount, and hasCheckRisk is reset so the risk check runs again on the next
        // entry.
        if (order != null) {
            order.clearAllPwd();
            if (!isChangePlan)
                order.count = 0;
            order.hasCheckRisk = false;
        }
        return super.onBackPressed();
    }

    @Override
    protected View createPaymentView(ViewGroup parent) {
        // Must come before initViews, because initViews branches on isChangePlan and
        // isTransformFromIntelligent, which this sets.
        initPlanFromOrder();
        initViews(parent);
        return paymentView;
    }

    @Override
    protected View createAlternateView(ViewGroup parent) {
        // This page has no alternate view, so the base page shows only the payment view.
        return null;
    }

    @Override
    protected void onChannelChanged() {
        // Recomputes tips from the current amount text, since the limits and fees may differ on
        // the new channel.
        updateTips(fundAmount.getText().toString());
    }

    @Override
    protected void onChannelSelected() {
        // Picks the loader by product type: plans use loadPlanInfo, fund and Xjb use loadFundInfo,
        // and Mf uses loadFundDetail. Any other code loads nothing, so its getters keep returning
        // -1.
        if (ProductTypeManager.isPlanType(order.code_type)) {
            loadPlanInfo();
        } else if (ProductTypeManager.isFundType(order.code_type)
                || ProductTypeManager.isXjb(order.code_type)) {
            loadFundInfo();
        } else if (ProductTypeManager.isMfType(order.code_type)) {
            loadFundDetail();
        }
    }

    @Override
    protected double getBuyAmount() {
        double amount = 0;
        // An empty or non-numeric field throws here; the exception is logged and the amount stays
        // 0. For example, "" gives 0 and "12.5" gives 12.5.
        try {
            amount = Double.valueOf(fundAmount.getText().toString());
        } catch (Exception e) {
            Logger.logException(e);
        }
        return amount;
    }


    @Override
    protected double getFeeRate() {
        double feeRate = -1;
        // Returns realRate from the loaded data, or -1 when nothing is loaded or the code matches
        // none of the types checked.
        if (ProductTypeManager.isPlanType(order.code_type)) {
            if (planRsp == null || planRsp.planRates == null) {
                feeRate = -1;
            } else {
                feeRate = planRsp.planRates.realRate;
            }
        } else if (ProductTypeManager.isFundType(order.code_type)
                || ProductTypeManager.isMfType(order.code_type)
                || ProductTypeManager.isXjb(order.code_type)) {
            if (fundInfo == null) {
                feeRate = -1;
            } else {
                feeRate = fundInfo.realRate;
            }
        }
        return feeRate;
    }

    @Override
    protected double getDiscountRate() {
        double feeRate = -1;
        if (ProductTypeManager.isPlanType(order.code_type)) {
            if (planRsp == null || planRsp.planRates == null) {
                feeRate = -1;
            } else {
                feeRate = planRsp.planRates.feeRate;
            }
        } else if (ProductTypeManager.isFundType(order.code_type)
                || ProductTypeManager.isXjb(order.code_type)) {
            if (fundInfo == null) {
                feeRate = -1;
            } else {
                feeRate = fundInfo.feeRate;
            }
        } else if (ProductTypeManager.isMfType(order.code_type)) {
            if (fundInfo == null) {
                feeRate = -1;
            } else {
                feeRate = fundInfo.feeRate;
            }
        }
        return feeRate;
    }

    @Override
    protected List<String> getHints() {
        // Mf and any unmatched code always return null, so they show no hint lines.
        if (ProductTypeManager.isPlanType(order.code_type)) {
            if (planRsp == null) {
                return null;
            }
            return planRsp.detail;
        } else if (ProductTypeManager.isFundType(order.code_type)
                || ProductTypeManager.isXjb(order.code_type)) {
            if (fundInfo == null) {
                return null;
            }
            return fundInfo.detail;
        } else {
            return null;
        }
    }

    @Override
    protected double getMaxAmount() {
        double max = -1;
        // The usable maximum is the lower of the per-order maximum and the daily limit. With max
        // 100000 and dailyLimit 50000 this returns 50000.
        if (ProductTypeManager.isPlanType(order.code_type)) {
            if (planRsp == null) {
                max = -1;
            } else {
                max = Math.min(planRsp.max, planRsp.dailyLimit);
            }
        } else if (ProductTypeManager.isFundType(order.code_type)
                || ProductTypeManager.isXjb(order.code_type)) {
            if (fundInfo == null) {
                max = -1;
            } else {
                max = Math.min(fundInfo.max, fundInfo.dailyLimit);
            }
        } else if (ProductTypeManager.isMfType(order.code_type)) {
            if (fundInfo == null) {
                max = -1;
            } else {
                max = Math.min(fundInfo.max, fundInfo.dailyLimit);
            }
        }
        return max;
    }

    @Override
    protected double getMinAmount() {
        double min = -1;
        // Returns the loaded minimum, or -1 when the matching data is not loaded yet.
        if (ProductTypeManager.isPlanType(order.code_type)) {
            if (planRsp == null) {
                min = -1;
            } else {
                min = planRsp.min;
            }
        } else if (ProductTypeManager.isFundType(order.code_type)
                || ProductTypeManager.isXjb(order.code_type)) {
            if (fundInfo == null) {
                min = -1;
            } else {
                min = fundInfo.min;
            }
        } else if (ProductTypeManager.isMfType(order.code_type)) {
            if (fundInfo == null) {
                min = -1;
            } else {
                min = fundInfo.min;
            }
        }
        return min;
    }

    @Override
    protected double getDailyRemain() {
        double remain = -1;
        // Plans report Double.MAX_VALUE, so they have no remaining-quota limit. Funds subtract
        // today's usage from the daily limit: limit 50000 and used 12000 leave 38000.
        if (ProductTypeManager.isPlanType(order.code_type)) {
            if (planRsp == null) {
                remain = -1;
            } else {
                remain = Double.MAX_VALUE;
            }
        } else if (ProductTypeManager.isFundType(order.code_type)
                || ProductTypeManager.isXjb(order.code_type)) {
            if (fundInfo == null) {
                remain = -1;
            } else {
                remain = FeeCalculator.subtract(fundInfo.dailyLimit, fundInfo.dailyUsed);
            }
        } else if (ProductTypeManager.isMfType(order.code_type)) {
            if (fundInfo == null) {
                remain = -1;
            } else {
                remain = FeeCalculator.subtract(fundInfo.dailyLimit, fundInfo.dailyUsed);
            }
        }
        return remain;
    }

    @Override
    protected void showInfo(CharSequence szInfo) {
        // LinkMovementMethod lets clickable spans in the info text respond to taps.
        explainText.setMovementMethod(LinkMovementMethod.getInstance());
        // Drops a single trailing newline. A text made only of "\n" has length 1 and is kept as it
        // is.
        if (szInfo.length() > 1 && szInfo.toString().endsWith("\n")) {
            szInfo = szInfo.subSequence(0, szInfo.length() - 1);
        }
        explainText.setText(szInfo);
        // Visibility is toggled only for Xjb-type codes; for other codes the view keeps whatever
        // visibility it already has.
        if (ProductTypeManager.isXjbType(order.code_type)) {
            if (TextUtils.isEmpty(szInfo)) {
                explainText.setVisibility(View.GONE);
            } else {
                explainText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void showTips(SpannableStringBuilder tips) {
    }

    @Override
    protected void setConfirmEnabled(boolean enabled) {
        // The base class decides when the amount is valid; this only reflects that on the next
        // button.
        nextButton.setEnabled(enabled);
    }

    @Override
    public int getPageID() {
        // Same id as the route annotation's pageId.
        return 35;
    }

    public void showReviseTips() {
        // A simple notice whose single button just closes it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getHostActivity());
        dialog.setMessage(ResourceUtil.getString(R.string.aip_revise_tips_new));
        dialog.setPositiveButton(ResourceUtil.getString(R.string.i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    protected void initViews(ViewGroup parent) {
        // Inflated without attaching; createPaymentView returns the view to the caller, which
        // places it.
        paymentView = ViewInflater.inflate(R.layout.aip_fund_start, parent, false);
        explainText = paymentView.findViewById(R.id.explain);
        nextCostDayText = paymentView.findViewById(R.id.next_cost_day);

        fundName = paymentView.findViewById(R.id.fund_name);
        fundAmount = paymentView.findViewById(R.id.fund_amount);

        nextButton = paymentView.findViewById(R.id.next);
        aipDateLayout = paymentView.findViewById(R.id.aip_date);
        fundDateText = paymentView.findViewById(R.id.fund_date_text);
        fundDateIcon = paymentView.findViewById(R.id.fund_date_icon);
        buyNowContainer = paymentView.findViewById(R.id.buy_now_container);
        buyNowText = paymentView.findViewById(R.id.buy_now_text);
        fundAmountHelpLayout = paymentView.findViewById(R.id.fl_fund_amount_help);
        fundAmountContainer = paymentView.findViewById(R.id.fund_amount_container);
        fundNameContainer = paymentView.findViewById(R.id.fund_name_container);
        intelligentContainer = paymentView.findViewById(R.id.intelligent_container);
        couponContainer = paymentView.findViewById(R.id.ll_coupon_container);
        selectCouponContainer = paymentView.findViewById(R.id.rl_select_coupon_container);
        // Tapping the coupon row opens the coupon page; the revision branch below can disable this
        // tap again.
        selectCouponContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCouponSelect();
            }
        });
        couponContentText = paymentView.findViewById(R.id.tv_coupon_content);
        couponExplainText = paymentView.findViewById(R.id.tv_coupon_explain);
        // When a plan that already has a coupon is revised, the coupon is shown read-only. The
        // text is right-aligned, the arrow is hidden and the row stops taking clicks, so the
        // coupon cannot be changed here.
        if (order.coupon != null) {
            if (isChangePlan) {
                couponContainer.setVisibility(View.VISIBLE);
                couponContentText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level3_color));
                couponContentText.setText(order.coupon.couponDesc);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) couponContentText.getLayoutParams();
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                View arrowView = selectCouponContainer.findViewById(R.id.iv_coupon_arrow);
                arrowView.setVisibility(View.GONE);
                selectCouponContainer.setClickable(false);

            }
        }

        fundAmountHelpLayout.setVisibility(View.GONE);

        // The date row toggles a single picker instance; see showDatePicker.
        aipDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        fundAmount.setFilters(amountFilters);
        fundAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Tips refresh on every change. The flag is consumed once so an amount set by
            // applyCoupon does not query coupons again, and revisions never query coupons here.
            @Override
            public void afterTextChanged(Editable s) {
                updateTips(s.toString());
                if (suppressTextWatch) {
                    suppressTextWatch = false;
                    return;
                }
                if (!isChangePlan) {
                    queryCoupons();
                }
            }
        });

        // Revisions and conversions reuse the confirm label meant for revising. Only a plain
        // revision re-reads cycle and date (date only when it is not -1) and hides the buy-now
        // option.
        if (isChangePlan || isTransformFromIntelligent) {
            fundAmount.setText(String.format("", order.count));
            nextButton.setText(R.string.aip_revise_ok);
            if (isChangePlan && !isTransformFromIntelligent) {
                cycle = ((AIPOrder) order).cycle;
                if (((AIPOrder) order).date != -1) {
                    date = ((AIPOrder) order).date;
                }
                buyNowContainer.setVisibility(View.GONE);
            }
        } else {
            buyNowContainer.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.aip_ok);
            fundAmountHelpLayout.setVisibility(View.GONE);
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty amount only shows a toast. A revision that carries a coupon shows a
                // warning before submitting, and every other case submits at once.
                if (TextUtils.isEmpty(fundAmount.getText())) {
                    Toast.makeText(getHostActivity(), R.string.aip_input_money, Toast.LENGTH_SHORT).show();
                } else {
                    if (order.coupon != null) {
                        if (isChangePlan) {
                            showCouponWarnThenSubmit();
                        } else {
                            submitAipOrder();
                        }
                    } else {
                        submitAipOrder();
                    }

                }
            }
        });

        // The info icon explains how the next debit day is chosen.
        paymentView.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNextAipDayTips();
            }
        });

        buyNowSwitch = paymentView.findViewById(R.id.buy_now);
        // The switch always starts off. Turning it on shows a notice and records event 11501/2;
        // the order's buy_now mirrors the switch in both directions.
        buyNowSwitch.setChecked(false);
        buyNowSwitch.switchChangeListener = new SwitchButton.OnSwitchChangeListener() {

            @Override
            public void onSwitch(boolean isChecked, View view) {
                if (isChecked) {
                    showBuyNowDialog();
                    EventUtils.trackEventWithProperties(11501, 2, order != null ?
                            new Pair("symbol", order.fd_code) : null);
                }
                ((AIPOrder) order).buy_now = isChecked;
            }
        };

        // Sets the initial date label, which also starts the next-debit-day request; new plans
        // then load coupons for the prefilled amount.
        updateDateText();
        if (!isChangePlan) {
            queryCoupons();
        }
    }

    private void submitAipOrder() {
        // A revision order with aip_type 1 is sent as aip_type 2. The amount is read again from
        // the field, so an empty field submits 0.
        if (((AIPOrder) order).aip_type == 1) {
            ((AIPOrder) order).aip_type = 2;
        }
        order.count = getBuyAmount();
        ((AIPOrder) order).cycle = cycle;
        ((AIPOrder) order).date = date;
        ((AIPOrder) order).scope = scope;
        ((AIPOrder) order).inflation = inflationRate;
        ((AIPOrder) order).confirmBetweenNormalAndIntelligent = true;
        ((AIPOrder) order).transactionAccountId = selectedChannel.transaction_account_id;
        // Cycle, date, scope, inflation and the selected channel's account id are all written to
        // the order before this call, because the manager reads them from the order.
        AutoInvestManager.getInstance().submitOrder((AIPOrder) order, mWindowController);
    }

    private void showCouponWarnThenSubmit() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getHostActivity());
        dialog.setMessage(ResourceUtil.getString(R.string.modify_aip_coupon_warn));
        // The dialog cannot be cancelled, so its only button is the way out, and that button
        // always submits.
        dialog.setCancelable(false);
        dialog.setNegativeButton(ResourceUtil.getString(R.string.ok_i_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                submitAipOrder();
            }
        });
        dialog.create().show();
    }

    private void openCouponSelect() {
        // The order's amount and cycle are updated before it is put into the bundle, so the coupon
        // page works from the values currently on screen.
        Bundle bundle = new Bundle();
        String amountStr = fundAmount.getText().toString();
        double amount = 0.0d;
        if (!TextUtils.isEmpty(amountStr)) {
            try {
                amount = Double.valueOf(amountStr);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        order.count = amount;
        ((AIPOrder) order).cycle = cycle;
        bundle.putParcelable("key_order", order);
        FunctionPage.ResultListener listener = new FunctionPage.ResultListener() {
            @Override
            public void onResult(Bundle data) {
                // The result holds the chosen coupon and a not-use flag. The amount is read from
                // the field again because it may have changed while the coupon page was open.
                if (data != null) {
                    CouponItem couponItem = data.getParcelable("key_coupon_item");
                    boolean isNotUser = data.getBoolean("key_not_use", false);
                    try {
                        applyCoupon(couponItem, (TextUtils.isEmpty(fundAmount.getText()) ? 0d : Double.valueOf(fundAmount.getText().toString())), isNotUser);
                        updateTips(fundAmount.getText().toString());
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        };
        // Page 79 is opened with a callback; its result comes back through the listener above.
        RouteManager.getInstance().openPageWithCallback(mWindowController, 79, bundle, listener);
    }

    private void showBuyNowDialog() {
        // Informational only; closing it leaves the switch on.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getHostActivity());
        dialog.setTitle(ResourceUtil.getString(R.string.open_buy_now_title));
        dialog.setMessage(ResourceUtil.getString(R.string.open_buy_now_msg));
        dialog.setCancelable(false);
        dialog.setNegativeButton(ResourceUtil.getString(R.string.i_do_know), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    void showNextAipDayTips() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getHostActivity());
        dialog.setMessage(ResourceUtil.getString(R.string.next_aip_day_tips));
        // The button label differs between revising and starting a plan; both buttons only close
        // the dialog.
        dialog.setNegativeButton(isChangePlan ? ResourceUtil.getString(R.string.next_aip_day_revise_sure)
                        : ResourceUtil.getString(R.string.next_aip_day_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void showDatePicker() {
        // The keyboard is hidden first so it does not cover the picker.
        hideKeyboard();

        // The picker is built only once per page; later calls just show or hide it, and its
        // options stay as first built.
        if (pickerView != null) {
            if (pickerView.isShowing()) {
                pickerView.dismiss();
            } else {
                pickerView.show();
            }
            return;
        }
        // Local copies decide the picker's initial selection; the listener writes the chosen
        // values back to the fields.
        int cycle = this.cycle;
        int date = this.date;

        ArrayList<String> monthDayArr = new ArrayList<>();

        // Day of month runs from 1 to 28, matching the length of monthDayLabels.
        for (int i = 0; i < 28; i++) {
            monthDayArr.add((i + 1) + "");
        }
        ArrayList<String> xingqiArr = new ArrayList<>();
        xingqiArr.add("");
        xingqiArr.add("");
        xingqiArr.add("");
        xingqiArr.add("");
        xingqiArr.add("");
        ArrayList<String> biweeklyArr = new ArrayList<>();
        biweeklyArr.add("");
        biweeklyArr.add("");
        biweeklyArr.add("");
        biweeklyArr.add("");
        biweeklyArr.add("");

        ArrayList<String> intelligentArr = new ArrayList<>();
        intelligentArr.add("");

        final int temp = this.cycle;

        // Plans get two cycle columns and IntelligentAIPOrder gets three; all other orders get a
        // fourth column with a single entry.
        if (ProductTypeManager.isPlanType(order.code_type)) {
            pickerOptions.add(monthDayArr);
            pickerOptions.add(xingqiArr);
        } else {
            if (order instanceof IntelligentAIPOrder) {
                pickerOptions.add(monthDayArr);
                pickerOptions.add(xingqiArr);
                pickerOptions.add(biweeklyArr);
            } else {
                pickerOptions.add(monthDayArr);
                pickerOptions.add(xingqiArr);
                pickerOptions.add(biweeklyArr);
                pickerOptions.add(intelligentArr);
            }
        }


        pickerView = new PickerViewBuilder(getHostActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                NormalAIPPage.this.cycle = fromPickerIndex(options1);
                NormalAIPPage.this.date = option2 + 1;
                updateDateText();
            }
        }).setContentTextSize(20).setDividerColor(0xFFCCCCCC)
                .setSelectOptions(toPickerIndex(cycle), date - 1).setBgColor(Color.WHITE).setTitleBgColor(Color.WHITE).setTitleColor(0xFFCCCCCC)
                .setCancelColor(ResourceUtil.getColor(R.color.common_main_color))
                .setSubmitColor(ResourceUtil.getColor(R.color.common_main_color))
                .setTextColorCenter(Color.BLACK).setCenterLabel(true).setCyclic(false).setOutsideColor(0).setOptionsChangeListener(new OnOptionsChangeListener() {
                    @Override
                    public void onOptionsChanged(int options1, int options2, int options3) {
                    }
                }).build();

        if (ProductTypeManager.isPlanType(order.code_type)) {
            pickerTitles = Arrays.asList(PeStoreManager.PERIODS_MONTHLY_BIWEEKLY);
        } else {
            if (order instanceof IntelligentAIPOrder) {
                pickerTitles = Arrays.asList(PeStoreManager.PERIODS_EXCEPT_DAILY);
            } else {
                pickerTitles = Arrays.asList(PeStoreManager.PERIODS_ALL);
            }
        }

        // Pairs each cycle title with its option list; the title arrays are chosen with the same
        // type checks that chose the lists.
        pickerView.setPicker(pickerTitles, pickerOptions);

        pickerView.show();
    }

    // 组合类型的选择器只有两项，周期2对应选择器中的第1项
    private int toPickerIndex(int nativeIndex) {
        // Every cycle other than 2 on a plan, and every cycle on other products, keeps its own
        // value, so this is the inverse of fromPickerIndex.
        if (ProductTypeManager.isPlanType(order.code_type)) {
            if (nativeIndex == 2) {
                return 1;
            }
        }
        return nativeIndex;
    }

    private int fromPickerIndex(int pickerIndex) {
        // Maps the plan's second column back to cycle 2; index 0 stays monthly and non-plan
        // indexes pass through unchanged.
        if (ProductTypeManager.isPlanType(order.code_type)) {
            if (pickerIndex == 1) {
                return 2;
            }
        }
        return pickerIndex;
    }

    /**
     * Null until the first showDatePicker call, which creates it once for the page.
     */
    private PickerView pickerView;

    private void hideKeyboard() {
        // peekDecorView does not create the decor view and may return null, so both it and its
        // window token are checked before hiding.
        View v = getHostActivity().getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        if (v != null && v.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    void updateDateText() {
        Logger.log("", cycle + "" + date);
        // Clamps date into 1..label count before indexing and writes the result back to the field,
        // so the submit uses the clamped value. Weekly with date 20 becomes 5; date 0 becomes 1.
        if ((date - 1) < 0) {
            date = 1;
        }
        if (cycle == 0) {
            if (date > monthDayLabels.length) {
                date = monthDayLabels.length;
            }
            fundDateText.setText(PeStoreManager.PERIODS_ALL[cycle] + " " + monthDayLabels[date - 1]);
        } else if (cycle == 1) {
            if (date > weekLabels.length) {
                date = weekLabels.length;
            }
            fundDateText.setText(PeStoreManager.PERIODS_ALL[cycle] + " " + weekLabels[date - 1]);
        } else if (cycle == 2) {
            if (date > weekLabels.length) {
                date = weekLabels.length;
            }
            fundDateText.setText(PeStoreManager.PERIODS_ALL[cycle] + " " + weekLabels[date - 1]);
        } else if (cycle == 3) {
            fundDateText.setText(PeStoreManager.PERIODS_ALL[cycle]);
        }
        // Every label change also requests the next debit date for the new cycle and day.
        fetchNextExecuteDay();
    }

    void fetchNextExecuteDay() {
        int aipday = date;
        HttpSubscriber<AIPNextDay> sub = new HttpSubscriber<AIPNextDay>() {
            @Override
            public void onNext(AIPNextDay data) {
                showNextExecuteDay(data);
            }

            // Formats the returned timestamp with the shared date pattern and colours the first
            // place that string appears in the message orange.
            public void showNextExecuteDay(AIPNextDay data) {
                String dateString = DateUtils.formatDate(new Date(data.next_execute_date_ts), DateUtils.datePattern);
                String succeed = String.format("· 下次扣款：%1$s，遇节假日将顺延下一交易日执行", dateString);
                SpannableString styledString = new SpannableString(succeed);
                styledString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.orange)), succeed.indexOf(dateString), succeed.indexOf(dateString) + dateString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                nextCostDayText.setText(styledString);
            }
        };
        // The subscription is registered with the page before the request starts.
        addSubscription(sub);
        // Weekly and biweekly cycles send date + 1 as the day; date 1 sends 2. Other cycles send
        // date unchanged.
        if (cycle == 1 || cycle == 2) {
            aipday = 1 + date;
        }
        FundHttpManager.getInstance().getRankApi().getNextInvestDay(order.fd_code, cycle, aipday, sub);
    }

    @Override
    public void visible() {
        super.visible();
        // Every time the page becomes visible, except for Xjb-type codes, the user's forced check
        // runs again through PeStoreManager.
        if (ProductTypeManager.isXjbType(order.code_type)) {
            return;
        }
        PeStoreManager.getInstance().checkUserForceCheck(order, mWindowController, null);
    }

    @Override
    public void firstVisible() {
        super.firstVisible();
        // After 200 ms the amount field takes focus, the cursor moves to the end of any prefilled
        // amount, and the soft keyboard is requested.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fundAmount.requestFocus();
                if (!TextUtils.isEmpty(fundAmount.getText())) {
                    fundAmount.setSelection(fundAmount.getText().length());
                }
                showSoftInputKeyboard();
            }

        }, 200);
        // Event 11501/1 marks the page opening; the buy-now switch records 11501/2.
        EventUtils.trackEventWithProperties(11501, 1, order != null ?
                new Pair("symbol", order.fd_code) : null);
    }

    public void showSoftInputKeyboard() {
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Asks to show the keyboard for the amount field only; the flag 0 requests no special
        // behaviour.
        imm.showSoftInput(fundAmount, 0);
    }

    void loadPlanInfo() {
        final HttpSubscriber<PlanTradeInfoRsp> sub = new HttpSubscriber<PlanTradeInfoRsp>() {
            @Override
            public void onNext(PlanTradeInfoRsp data) {
                showPlanInfo(data);
            }

            public void showPlanInfo(PlanTradeInfoRsp rsp) {
                // A null response is ignored, keeping any earlier planRsp.
                if (rsp == null) {
                    return;
                }
                // planRsp is assigned before getMinAmount runs, so the hint shows the real minimum
                // rather than -1.
                planRsp = rsp;
                order.orderRisk = rsp.riskLevel;
                order.fd_name = rsp.planName;
                fundName.setText(rsp.planName);
                fundAmount.setHint(String.format(ResourceUtil.getString(R.string.aip_plan_least_money_hint), NumberFormatUtils.formatAmount(getMinAmount())));
                // Tips are refreshed with the limits that just loaded.
                onChannelChanged();
            }
        };
        addSubscription(sub);
        FundHttpManager.getInstance().getFeedApi().fetchPlanTradeInfo(order.fd_code, order.action, order.channel, order.transactionAccountId, sub);
    }

    @Override
    protected void selectDefaultChannel(PayChannel channel) {
        // When revising, the order's existing channel is kept if the channel list still offers it
        // and the first entry is used otherwise; new orders always take the first entry. If the
        // list has no first entry, order.channel is left as it is.
        if (((AIPOrder) order).aip_type == 1) { // 如果是修改页面，选中它之前默认的支付渠道
            if (!channel.hasChannel(order.channel)) {
                if (PayChannel.getFirst(channel.list) != null) {
                    order.channel = PayChannel.getFirst(channel.list).channel;
                }
            }
        } else {
            if (PayChannel.getFirst(channel.list) != null) {
                order.channel = PayChannel.getFirst(channel.list).channel;
            }
        }
    }

    void loadFundInfo() {
        HttpSubscriber<TradeFundInfo> sub = new HttpSubscriber<TradeFundInfo>() {
            @Override
            public void onNext(TradeFundInfo data) {
                showFundInfo(data);
            }

            public void showFundInfo(TradeFundInfo rsp) {
                // Same flow as showPlanInfo: store the response, copy name and risk level into the
                // order, then set the minimum hint and refresh tips.
                if (rsp == null) {
                    return;
                }
                fundInfo = rsp;
                order.fd_name = rsp.fd_name;
                order.orderRisk = rsp.risk_level;
                fundName.setText(rsp.fd_name);
                fundAmount.setHint(String.format(ResourceUtil.getString(R.string.aip_plan_least_money_hint), NumberFormatUtils.formatAmount(getMinAmount())));
                onChannelChanged();
            }
        };
        addSubscription(sub);
        FundHttpManager.getInstance().getTradeApi2().getTradeFundInfo(order.fd_code, order.action, order.channel,
                order.transactionAccountId, sub);
    }

    @Override
    protected void refreshChannelView(boolean force) {
        super.refreshChannelView(force);
        if (force) {
            if (!isChangePlan) {
                queryCoupons();
            }
        }
    }

    /**
     * Used for Mf codes; it calls the same trade-info endpoint as loadFundInfo and stores the
     * result in fundInfo.
     */
    void loadFundDetail() {
        HttpSubscriber<TradeFundInfo> sub = new HttpSubscriber<TradeFundInfo>() {
            @Override
            public void onNext(TradeFundInfo data) {
                showFundDetail(data);
            }

            public void showFundDetail(TradeFundInfo rsp) {
                if (rsp == null) {
                    return;
                }
                fundInfo = rsp;
                order.fd_name = rsp.fd_name;
                order.orderRisk = rsp.risk_level;
                fundName.setText(rsp.fd_name);
                fundAmount.setHint(String.format(ResourceUtil.getString(R.string.aip_plan_least_money_hint), NumberFormatUtils.formatAmount(getMinAmount())));
                onChannelChanged();
            }
        };
        addSubscription(sub);
        FundHttpManager.getInstance().getTradeApi2().getTradeFundInfo(order.fd_code, order.action, order.channel,
                order.transactionAccountId, sub);
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        // The conversion title comes first, then the revision title. Only a new fund-type plan
        // whose order allows it gets the extra title item.
        if (isTransformFromIntelligent) {
            return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.trans_aip_intelligent_2_normal));
        }

        if (isChangePlan) {
            return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.aip_change_plan_title));
        } else {
            TitleBar.TitleBarConfig config = TitleBar.createTitleConfig(ResourceUtil
                    .getString(R.string.aip_start_plan_title));
            if (((AIPOrder) order).titleCanTransform &&
                    ProductTypeManager.isFundType(order.code_type)) {
                TitleBar.TitleBarItem item = TitleBar.createTitleItem("");
                item.clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Builds a new intelligent order that copies the fund code, source and
                        // selected account, with titleCanTransform false, and submits it through
                        // AutoInvestManager in place of this page's order.
                        IntelligentAIPOrder aipOrder = new IntelligentAIPOrder();
                        aipOrder.fd_code = order.fd_code;
                        aipOrder.code_type = "fund";
                        aipOrder.hasCheck = true;
                        aipOrder.action = "039";
                        aipOrder.source = order.source;
                        aipOrder.titleCanTransform = false;
                        aipOrder.transactionAccountId = selectedChannel.transaction_account_id;
                        AutoInvestManager.getInstance().submitIntelligentOrder(aipOrder, mWindowController);
                    }
                };
                config.rightItems.add(item);
            }
            return config;
        }
    }

    protected void queryCoupons() {
        // Sale actions never load coupons.
        if (Action.isSale(order.action)) {
            return;
        }
        String amountStr = fundAmount.getText().toString();
        try {
            // The amount is captured when the request is made and passed to applyCoupon with the
            // reply, which lets it tell whether the field changed meanwhile. A non-numeric field
            // throws here, and no request is sent.
            double amount = TextUtils.isEmpty(amountStr) ? 0.0d : Double.valueOf(amountStr);
            HttpSubscriber<List<CouponItem>> sub = new HttpSubscriber<List<CouponItem>>() {
                @Override
                public void onNext(List<CouponItem> data) {
                    showCoupons(data);
                }

                public void showCoupons(List<CouponItem> coupons) {
                    // An empty or null list hides the whole coupon row.
                    if (coupons == null || coupons.size() == 0) {
                        couponContainer.setVisibility(View.GONE);
                        return;
                    }
                    couponContainer.setVisibility(View.VISIBLE);
                    boolean hasUsed = false;
                    // Only the first coupon marked selected is applied; with none selected,
                    // applyCoupon(null) shows the prompt to choose one.
                    for (int i = 0; i < coupons.size(); i++) {
                        CouponItem couponItem = coupons.get(i);
                        if (couponItem.selected) {
                            applyCoupon(couponItem, amount, false);
                            hasUsed = true;
                            break;
                        }
                    }
                    if (!hasUsed) {
                        applyCoupon(null, amount, false);
                    }
                }
            };
            addSubscription(sub);
            // Sends the cycle stored on the order, which openCouponSelect and submitAipOrder
            // update from the page field.
            FundHttpManager.getInstance().getLogApi().fetchAutoInvestCouponList(order.fd_code, order.code_type, amount, order.channel, ((AIPOrder) order).cycle, sub);
        } catch (
                Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * @param couponItem 可以为null
     */
    private void applyCoupon(CouponItem couponItem, double amount, boolean isNotUse) {
        // order.coupon is always replaced, even with null, and even when the display update below
        // is skipped.
        order.coupon = couponItem;
        if (couponItem == null) {
            // The not-use flag only changes the wording: one text for a coupon declined on the
            // coupon page, another that prompts the user to pick one.
            if (isNotUse) {
                couponContentText.setText(ResourceUtil.getString(R.string.not_use_coupon));
            } else {
                couponContentText.setText(ResourceUtil.getString(R.string.plz_use_coupon));
            }
            couponContentText.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        } else {
            double copyAmount = 0.0d;
            String s = fundAmount.getText().toString();
            if (!TextUtils.isEmpty(s)) {
                try {
                    copyAmount = Double.valueOf(s);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            // The display changes only if the amount the coupon was fetched for still equals the
            // field, so a late reply for an older amount leaves the row as it is.
            if (amount == copyAmount) {
                // Raises the amount to the coupon threshold, using its whole-number part, when the
                // amount is below it. With 80 entered and a threshold of 100 the field becomes
                // 100. The flag makes the resulting text change update tips without querying
                // coupons again.
                if (amount < couponItem.value2.longValue()) {
                    suppressTextWatch = true;
                    fundAmount.setText(NumberFormatUtils.formatDoubleSmart(couponItem.value2.longValue()));
                    fundAmount.setSelection(fundAmount.getText().toString().length());
                    Toast.makeText(getHostActivity(), R.string.coupon_auto_input, Toast.LENGTH_LONG).show();
                }
                couponContentText.setText(couponItem.couponDesc);
                couponContentText.setTextColor(ResourceUtil.getColor(R.color.warning));

            }

        }
    }
}
