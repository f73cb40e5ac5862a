/*
 * Builds the fee and limit hint text shown under a plan order amount, writing styled spans into a
 * SpannableStringBuilder owned by the caller. Rates, bounds and limits come from the inherited
 * holding, which every accessor casts to PlanTradeInfoRsp. appendFeeSection picks one of several
 * rate layouts, and appendDetail adds the lines the server supplies. validateAmount checks the
 * amount against the channel balance and the plan minimum and maximum, appending a warning span
 * and returning false when a check fails. Several branches clear the builder, so text the caller
 * appended earlier can be discarded.
 */
package com.sollenex.fund.trade.plan;

import com.sollenex.fund.trade.R;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.plan.PlanTradeInfoRsp;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.ui.span.CustomTypefaceSpan;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

class FeeHintBuilder extends PlanOrderHandler {

    /**
     * Hands the amount field, plan text, confirm button and detail view to the inherited
     * bindViews.
     */
    public FeeHintBuilder(EditText amountText, TextView planText, Button confirmButton, TextView detailLayout) {
        bindViews(amountText, planText, confirmButton, detailLayout);
    }

    @Override
    public void appendFeeSection(double inputAmount, SpannableStringBuilder planInfoBuilder, Object outerPlanInfo,
            Order order) {
        // getMaxValue is -1 without plan data and min(max, dailyLimit) otherwise. A non-positive
        // limit leaves the builder untouched, without even the trailing newline.
        if (getMaxValue() <= 0) {
            return;
        }
        // Starts from an empty builder so the purchase-cost label, first-purchase or regular,
        // leads the section. Other actions get no label.
        planInfoBuilder.clear();
        if (Action.isBuyFrist(order.action)) {
            planInfoBuilder.append("" + ResourceUtil.getString(R.string.trade_purchas_frist_cost));
        } else if (Action.isBuy(order.action)) {
            planInfoBuilder.append("" + ResourceUtil.getString(R.string.trade_purchas_cost));
        }

        // -1 means the plan rates are missing. A real rate of 0 replaces the label; any other
        // value is appended formatted, in the medium typeface.
        if (getRealRate() != -1) {
            if (getRealRate() == 0) {
                planInfoBuilder.clear();
                if (Action.isBuyFrist(order.action)) {
                    planInfoBuilder.append("");
                } else if (Action.isBuy(order.action)) {
                    planInfoBuilder.append("");
                }
            } else {
                SpannableString realRate = new SpannableString(FundStringUtil.formatNumber(getRealRate()));
                realRate.setSpan(
                        new CustomTypefaceSpan(FundStringUtil.formatNumber(getRealRate()),
                                FontUtils.getMediumTypeface(context.getApplicationContext())),
                        0,
                        FundStringUtil.formatNumber(getRealRate()).length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                planInfoBuilder.append(" ").append(realRate).append("");
            }
        } else {
            planInfoBuilder.append("");
        }
        // Discount case: both rates are known, the real rate is positive and it differs from the
        // listed fee rate. The listed rate is appended after the real rate, struck through, in the
        // level-3 text color at size 12.
        if (getFeeRate() != -1.0 && getRealRate() != -1 && getRealRate() > 0 && getFeeRate() != getRealRate()) {
            SpannableString feeRate = new SpannableString(FundStringUtil.formatNumber(getFeeRate()) + "");
            feeRate.setSpan(new StrikethroughSpan(), 0, feeRate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            feeRate.setSpan(new CustomTypefaceSpan(feeRate.toString(),
                            FontUtils.getMediumTypeface(context.getApplicationContext())), 0, feeRate.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            feeRate.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_text_level3_color)), 0,
                    feeRate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            feeRate.setSpan(
                    new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12)),
                    0, feeRate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            planInfoBuilder.append(feeRate);

            // With a nonzero amount, the rate text is replaced by the fee amount and the money
            // saved.
            if (inputAmount != 0.00) {
                planInfoBuilder.clear();
                // 如果是定投省钱的话
                double fmoney = inputAmount / (1 + getRealRate() * 0.01f) - inputAmount / (1 + getFeeRate() * 0.01f);
                // fmoney is the amount net of fee at the real rate minus the amount net of fee at
                // the listed rate, with rates in percent. savedFeeRate is the fee at the real
                // rate, amount*r/(1+r). For 1000 at real 0.15 and listed 1.5: 1000/1.0015 −
                // 1000/1.015 ≈ 998.50 − 985.22 = 13.28 saved, and the fee is 1.5/1.0015 ≈ 1.50.
                String savedFeeRate = FundStringUtil.formatNumber(
                        (getRealRate() * inputAmount * 0.01f) / (1 + getRealRate() * 0.01f));
                String savedFeeRateString = ("" + savedFeeRate + "");
                // The typeface span covers only the number inside the surrounding string, so
                // indexOf finds its bounds.
                int indexStart = savedFeeRateString.indexOf(savedFeeRate);
                int indexEnd = indexStart + savedFeeRate.length();
                SpannableString val = new SpannableString(savedFeeRateString);
                CustomTypefaceSpan sizeSpan = new CustomTypefaceSpan(savedFeeRateString,
                        FontUtils.getMediumTypeface(context.getApplicationContext()));
                val.setSpan(sizeSpan, indexStart, indexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                String string = String.format("", fmoney);
                SpannableString saveMoneyValue = new SpannableString(string);
                // The saved amount is drawn in the fund-up color with the medium typeface.
                saveMoneyValue.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)), 0,
                        saveMoneyValue.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                saveMoneyValue.setSpan(new CustomTypefaceSpan(string,
                                FontUtils.getMediumTypeface(context.getApplicationContext())),
                        0, saveMoneyValue.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                planInfoBuilder.append(val)
                        .append("" + ResourceUtil.getString(R.string.trade_has_save_money))
                        .append(saveMoneyValue)
                        .append(ResourceUtil.getString(R.string.trade_money) + "");
            }
        } else if (getFeeRate() != -1.0 && getRealRate() != -1 && getRealRate() > 0 && inputAmount != 0) {
            // Reached when the listed and real rates are equal and an amount is entered. The
            // section becomes just the fee at the real rate, computed as in the discount case.
            planInfoBuilder.clear();
            String savedFeeRate = FundStringUtil.formatNumber(
                    (getRealRate() * inputAmount * 0.01f) / (1 + getRealRate() * 0.01f));
            SpannableString val = new SpannableString(savedFeeRate);
            CustomTypefaceSpan sizeSpan = new CustomTypefaceSpan(savedFeeRate,
                    FontUtils.getMediumTypeface(context.getApplicationContext()));
            val.setSpan(sizeSpan, 0, savedFeeRate.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            planInfoBuilder.append("" + val + "");
        }
        Logger.log("", planInfoBuilder.toString());
        // Appended after logging, whichever branch ran, so the next section starts on its own
        // line.
        planInfoBuilder.append("\n");
    }

    /**
     * Returns the plan's realRate, or -1 when holding or its planRates is null.
     */
    private double getRealRate() {
        if (holding != null && ((PlanTradeInfoRsp) holding).planRates != null) {
            return ((PlanTradeInfoRsp) holding).planRates.realRate;
        }
        return -1;
    }

    private double getFeeRate() {
        if (holding == null) {
            return -1.0;
        }
        if (((PlanTradeInfoRsp) holding).planRates == null) {
            return -1.0;
        }
        return ((PlanTradeInfoRsp) holding).planRates.feeRate;
    }

    @Override
    public void appendDetail(double inputAmount, SpannableStringBuilder planInfoBuilder,
            Object outerPlanInfo, Order order) {
        // When outerPlanInfo is non-null it must be a PlanTradeInfoRsp. Each detail string becomes
        // its own line, and a null or empty list adds nothing.
        if (outerPlanInfo != null) {
            PlanTradeInfoRsp infoRsp = (PlanTradeInfoRsp) outerPlanInfo;
            if (infoRsp.detail != null && infoRsp.detail.size() > 0) {
                for (String str : infoRsp.detail) {
                    planInfoBuilder.append("" + str + "\n");
                }
            }
        }
    }

    @Override
    protected void appendManagerNotice(double inputAmount, SpannableStringBuilder planInfoBuilder, Object outerPlanInfo, Order order) {

    }

    /**
     * Returns true when the amount may be submitted. Cash channels check, in order, the channel
     * balance (-1 means no balance limit), the plan maximum and then the minimum. Other channels
     * check the minimum, then the smaller of the plan maximum and the channel amount. clearOnFail
     * decides whether a failure wipes the earlier text before the warning span is appended.
     */
    @Override
    public boolean validateAmount(double inputAmount, SpannableStringBuilder planInfoBuilder,
            Object outerPlanInfo, Order order) {
        // 现金渠道需先校验渠道可用金额
        if (PayChannel.isCashChannel(order.channel)) {
            PayChannel.Channel channel = payChannel.getChannel(order.channel);

            // An unknown cash channel fails without a message.
            if (channel == null) {
                return false;
            }

            if (channel.amount < inputAmount && channel.amount != -1) {
                if (clearOnFail) {
                    planInfoBuilder.clear();
                }
                SpannableString val = new SpannableString(ResourceUtil.getString(R.string.buy_over_xjb));
                val.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0,
                        val.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                planInfoBuilder.append(val);
                return false;
            }
            if (inputAmount > getMaxValue() && getMaxValue() > 0) {
                if (clearOnFail) {
                    planInfoBuilder.clear();
                }
                SpannableString val = new SpannableString(String.format("",
                        getMaxValue()));
                val.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0,
                        val.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                planInfoBuilder.append(val);
                return false;
            } else if (getMinValue() != -1 && inputAmount < getMinValue()) {
                // Below the minimum on a cash channel, the builder is left as it was and no
                // warning is added.
                return false;
            }
            return true;
        } else if (getMinValue() != -1 && inputAmount < getMinValue()) {
            // Below the minimum on a non-cash channel, earlier text may be cleared but no warning
            // is appended.
            if (clearOnFail) {
                planInfoBuilder.clear();
            }
            return false;
        } else if (getMaxValue() > 0 && getChannelAmount() > 0) {
            // The cap is the tighter limit: a max of 5000 and a channel amount of 3000 give 3000,
            // which takes the channel branch. When both are equal, the channel message wins
            // because it is tested first.
            double maxValue = Math.min(getMaxValue(), getChannelAmount());
            if (inputAmount > maxValue) {
                if (clearOnFail) {
                    planInfoBuilder.clear();
                }
                SpannableString val;
                if (maxValue == getChannelAmount()) {
                    val = new SpannableString("");
                } else if (maxValue == getMaxValue()) {
                    val = new SpannableString(String.format("",
                            maxValue));
                } else {
                    val = new SpannableString("");
                }
                val.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0,
                        val.toString().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                planInfoBuilder.append(val);
                return false;
            }
        }
        return true;
    }

    @Override
    public void attachTextView(TextView confirmButton) {
        // do nothing
    }

    /**
     * For example, max 50000 and dailyLimit 10000 give 10000. Without plan data the result is -1,
     * which appendFeeSection treats as no section.
     */
    @Override
    public double getMaxValue() {
        if (holding == null) {
            return -1;
        } else {
            return Math.min(((PlanTradeInfoRsp) holding).max, ((PlanTradeInfoRsp) holding).dailyLimit);
        }
    }

    /**
     * -1 when holding is null, which validateAmount reads as no minimum.
     */
    @Override
    public double getMinValue() {
        if (holding == null) {
            return -1;
        } else {
            return ((PlanTradeInfoRsp) holding).min;
        }
    }
}
