/*
 * Validates share amounts for converting a fund portfolio plan and builds the fee text shown for
 * it. bind stores the plan info, order, holding and an order-list provider, then reads the amount
 * field. It runs appendDetail and then validateAmount on one builder, so detail lines come first
 * and any warning follows, shows the result and caches the outcome in ready. Limits come from
 * PlanTradeInfoRsp or GroupPlanTransformInfo, the held volume from one of two holding types.
 * buildFeeText formats the discounted and listed purchase rates and, for a nonzero amount, an
 * estimated fee summed over trade elements.
 */
package com.sollenex.fund.trade.plan;

import com.sollenex.fund.trade.R;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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
import com.sollenex.fund.commonlib.model.GroupPlanTransformInfo;
import com.sollenex.fund.commonlib.model.TransformTypeRsp;
import com.sollenex.fund.commonlib.model.plan.PlanTradeInfoRsp;
import com.sollenex.fund.commonlib.model.trade.FundFeeRate;
import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.model.trade.TradeAccountHolding;
import com.sollenex.fund.commonlib.ui.span.CustomTypefaceSpan;
import com.sollenex.fund.djbasiclib.utils.FeeCalculator;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ComboTransformFee extends PlanOrderHandler {

    /**
     * Either a PlanTradeInfoRsp or a GroupPlanTransformInfo. The limit and detail methods return
     * -1 or add nothing for other types, while the fee-rate getters and buildFeeText cast it to
     * GroupPlanTransformInfo.
     */
    private Object info;
    /**
     * Declared here, it hides the inherited holding field, so inherited code that reads holding
     * does not see the value stored by bind.
     */
    private Object holding;
    /**
     * Minimum shares that may remain after a partial conversion. validateAmount refreshes it from
     * info and keeps the previous value when info is neither supported type.
     */
    private double minHold;

    private OrderListProvider orderListProvider;

    /**
     * Supplies the trade elements whose amounts drive the per-fund fee estimate in buildFeeText.
     */
    public interface OrderListProvider {
        List<GroupTradeInfo.TradeMapBean.TradeElement> getOrderList();
    }


    public ComboTransformFee(EditText amountInput, TextView hintView, Button confirmButton, TextView extraView) {
        bindViews(amountInput, hintView, confirmButton, extraView);
    }

    public void bind(Object info, Order order, Object extra, Object holding, OrderListProvider orderListProvider) {
        this.info = info;
        this.order = order;
        this.holding = holding;
        this.extra = extra;
        this.orderListProvider = orderListProvider;

        // Without an input view the references are still stored, but nothing is validated or
        // displayed and ready keeps its previous value.
        if (amountInput == null) {
            return;
        }
        double realValue = 0.0;
        Editable text = amountInput.getText();
        if (!TextUtils.isEmpty(text)) {
            // An unparsable amount is logged and treated as 0, which validateAmount rejects.
            try {
                realValue = Double.valueOf(text.toString());
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        SpannableStringBuilder detailSSB = new SpannableStringBuilder();
        // appendDetail clears the builder, so it must run before validateAmount or the warning
        // appended there would be wiped.
        appendDetail(realValue, detailSSB, info, order);
        ready = validateAmount(realValue, detailSSB, info, order);
        Logger.log("组合转换", "kit valid: " + ready);
        setTextOrHide(extraView, detailSSB);
        attachTextView(this.hintView);
        // Only the PlanTradeInfoRsp case updates the confirm button here; for other info types its
        // state is not changed.
        if (info instanceof PlanTradeInfoRsp) {
            setButtonEnabled(confirmButton, ready);
        }
    }

    /**
     * Reports the outcome of the last bind that reached validation; it does not revalidate.
     */
    public boolean isValid() {
        return ready;
    }

    @Override
    protected void appendManagerNotice(double amount, SpannableStringBuilder detailSSB, Object info, Order order) {

    }

    @Override
    public void appendDetail(double amount, SpannableStringBuilder detailSSB, Object info, Order order) {
        // The builder is cleared even when info is null, leaving it empty.
        detailSSB.clear();
        if (info == null) {
            return;
        }
        List<String> detail = new ArrayList<>();
        if (info instanceof PlanTradeInfoRsp) {
            detail = ((PlanTradeInfoRsp) info).detail;
        } else if (info instanceof GroupPlanTransformInfo) {
            detail = ((GroupPlanTransformInfo) info).detail;
        }
        // Each detail string becomes a bulleted line ending in a newline; a null or empty list
        // adds nothing.
        if (detail != null && detail.size() > 0) {
            Iterator<String> iterator = detail.iterator();
            while (iterator.hasNext()) {
                detailSSB.append("· " + iterator.next());
                detailSSB.append("\n");
            }
        }
    }

    @Override
    public boolean validateAmount(double value, SpannableStringBuilder detailSSB, Object info, Order order) {
        // Checks run in order and stop at the first failure, each appending one coloured warning:
        // below the minimum, above the smaller of the maximum and the held volume, or leaving a
        // remainder under minHold. A zero amount fails silently.
        if (value == 0) {
            return false;
        }
        if (value < getMinValue()) {
            SpannableString ss = new SpannableString("转换份额不小于" + FundStringUtil.formatNumber(getMinValue()) + "份");
            ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, ss.toString().length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            detailSSB.append(ss);
            return false;
        }
        // With no holding the volume is -1, so the bound is at most -1 and every positive amount
        // fails here.
        if (value > Math.min(getMaxValue(), getHoldingVolume())) {
            SpannableString ss = new SpannableString("最多可转出" + FundStringUtil.formatNumber(Math.min(getMaxValue(), getHoldingVolume())) + "份");
            ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, ss.toString().length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            detailSSB.append(ss);
            return false;
        }
        if (info instanceof PlanTradeInfoRsp) {
            // minHold is only read once both range checks have passed.
            minHold = ((PlanTradeInfoRsp) info).minHold;
        }
        if (info instanceof GroupPlanTransformInfo) {
            minHold = ((GroupPlanTransformInfo) info).minHold;
        }
        // 当转出后的剩余份额大于0，并且小于目前设置的minHold，则不能允许转出
        if (value > 0 && FeeCalculator.subtract(getHoldingVolume(), value) > 0 && FeeCalculator.subtract(getHoldingVolume(), value) < minHold) {
            SpannableString ss = new SpannableString("剩余份额低于最小保留份额，需全部转出");
            ss.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)), 0, ss.toString().length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            detailSSB.append(ss);
            return false;
        }
        return true;
    }

    @Override
    public void appendFeeSection(double amount, SpannableStringBuilder detailSSB, Object info, Order order) {
    }

    @Override
    public double getMaxValue() {
        // -1 stands for missing info or an unsupported info type, the same convention getMinValue
        // follows.
        if (info == null) {
            return -1;
        }
        if (info instanceof GroupPlanTransformInfo) {
            return ((GroupPlanTransformInfo) info).max;
        }
        if (info instanceof PlanTradeInfoRsp) {
            return ((PlanTradeInfoRsp) info).max;
        }
        return -1;
    }

    @Override
    public double getMinValue() {
        if (info == null) {
            return -1;
        }
        if (info instanceof GroupPlanTransformInfo) {
            return ((GroupPlanTransformInfo) info).min;
        }
        if (info instanceof PlanTradeInfoRsp) {
            return ((PlanTradeInfoRsp) info).min;
        }
        return -1;
    }

    @Override
    public void attachTextView(TextView textView) {

    }

    public double getHoldingVolume() {
        // Reads the volume from whichever of the two holding types was bound; -1 means no usable
        // holding.
        if (holding == null) {
            return -1;
        }
        if (holding instanceof TransformTypeRsp.ItemsBean) {
            return ((TransformTypeRsp.ItemsBean) holding).getVolume();
        }
        if (holding instanceof TradeAccountHolding.Holding) {
            return ((TradeAccountHolding.Holding) holding).volume;
        }
        return -1;
    }

    private double getRealRate() {
        // -1 means no rate is available; buildFeeText then shows "--" instead of a percentage.
        if (info == null || ((GroupPlanTransformInfo) info).planRates == null) {
            return -1;
        }
        return ((GroupPlanTransformInfo) info).planRates.realRate;
    }

    private double getFeeRate() {
        if (info == null) {
            return -1;
        }
        return ((GroupPlanTransformInfo) info).planRates != null ? ((GroupPlanTransformInfo) info).planRates.feeRate : -1;
    }

    /**
     * Returns the filled builder, or a new one when null is passed. It returns null when the
     * amount is nonzero, the two rates differ and no trade elements are available, so callers must
     * handle null.
     */
    public SpannableStringBuilder buildFeeText(double amount, SpannableStringBuilder detailSSB) {

        if (detailSSB == null) {
            detailSSB = new SpannableStringBuilder();
        }
        detailSSB.clear();

        // The label depends on the action: first-purchase actions get the subscription wording,
        // other buy actions the purchase wording, and any other action gets no label.
        if (Action.isBuyFrist(order.action)) {
            detailSSB.append("· " + ResourceUtil.getString(R.string.trade_purchas_frist_cost));
        } else if (Action.isBuy(order.action)) {
            detailSSB.append("· " + ResourceUtil.getString(R.string.trade_purchas_cost));
        }
        // -1 shows "--". A zero rate replaces the label with a fee-free line, and any other rate
        // is appended as a percentage in the medium typeface.
        if (getRealRate() != -1) {
            if (getRealRate() == 0) {
                detailSSB.clear();
                if (Action.isBuyFrist(order.action)) {
                    detailSSB.append("· 免认购费");
                } else if (Action.isBuy(order.action)) {
                    detailSSB.append("· 免申购费");
                }
            } else {
                SpannableString feeSS = new SpannableString(FundStringUtil.formatNumber(getRealRate()));
                feeSS.setSpan(
                        new CustomTypefaceSpan(FundStringUtil.formatNumber(getRealRate()), FontUtils.getMediumTypeface(context.getApplicationContext())),
                        0,
                        FundStringUtil.formatNumber(getRealRate()).length(),
                        SpannableString.SPAN_INCLUSIVE_EXCLUSIVE
                );
                detailSSB.append(" ").append(feeSS).append("% ");
            }
        } else {
            detailSSB.append("-- ");
        }
        // The listed rate follows the discounted rate only when the discounted rate is positive
        // and differs from it, struck through in grey at size 12. For example, real 0.15 and
        // listed 1.5 give " 0.15% " followed by a struck "1.5%".
        if (getFeeRate() != -1 && getRealRate() != -1 && getRealRate() > 0 && getFeeRate() != getRealRate()) {
            SpannableString feeDeleteSS = new SpannableString(FundStringUtil.formatNumber(getFeeRate()) + "%");
            feeDeleteSS.setSpan(
                    new StrikethroughSpan(),
                    0,
                    feeDeleteSS.length(),
                    SpannableString.SPAN_INCLUSIVE_EXCLUSIVE
            );
            feeDeleteSS.setSpan(
                    new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_text_level3_color)),
                    0,
                    feeDeleteSS.length(),
                    SpannableString.SPAN_INCLUSIVE_EXCLUSIVE
            );
            feeDeleteSS.setSpan(
                    new CustomTypefaceSpan(feeDeleteSS.toString(), FontUtils.getMediumTypeface(context.getApplicationContext())),
                    0,
                    feeDeleteSS.length(),
                    SpannableString.SPAN_INCLUSIVE_EXCLUSIVE
            );
            feeDeleteSS.setSpan(
                    new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12)),
                    0,
                    feeDeleteSS.length(),
                    SpannableString.SPAN_INCLUSIVE_EXCLUSIVE
            );
            detailSSB.append(feeDeleteSS);

            /*
             * 购买手续费
             */
            List<GroupTradeInfo.TradeMapBean.TradeElement> orderList = null;
            if (orderListProvider != null) {
                orderList = orderListProvider.getOrderList();
            }
            // If the provider returns an empty list and info is a GroupTradeInfo, that info's buy
            // elements are used instead; a null list is not replaced.
            if(orderList != null && orderList.size() == 0 && info instanceof GroupTradeInfo) {
                orderList = ((GroupTradeInfo) info).getTradeMap().getBuyElementList();
            }
            if (amount != 0.0) {
                // A nonzero amount replaces the rate text with the estimated fee line.
                detailSSB.clear();
                if (orderList == null || orderList.size() == 0) {
                    return null;
                }
                double realUse = 0, useNoDiscount = 0;
                for (GroupTradeInfo.TradeMapBean.TradeElement tradeElement : orderList) {
                    // The element's own declared percentage, converted to a fraction and scaled by
                    // its discount, is the default; a matching tiered rate below overrides it.
                    double declareRate = tradeElement.getDeclareRate() / 100;
                    double realRate = declareRate * tradeElement.getDiscount();
                    double at = tradeElement.getAmount();
                    FundFeeRate.GroupRateTable groupRateTable = null;
                    FundFeeRate fundFeeRate = null;
                    // 获取匹配执行的费率
                    if (((GroupPlanTransformInfo) info).planRates != null && ((GroupPlanTransformInfo) info).planRates.fundFeeInfos != null) {
                        Iterator<FundFeeRate> iterator = ((GroupPlanTransformInfo) info).planRates.fundFeeInfos.iterator();
                        while (iterator.hasNext()) {
                            FundFeeRate item = iterator.next();
                            // The first fund fee entry whose code matches the element's, ignoring
                            // case, is used, and within it the first rate table containing the
                            // element's amount.
                            if (item.fdCode.equalsIgnoreCase(tradeElement.getFdCode())) {
                                fundFeeRate = item;
                                break;
                            }
                        }
                    }
                    if (fundFeeRate != null) {
                        Iterator<FundFeeRate.GroupRateTable> iterator = fundFeeRate.rateTables.iterator();
                        while (iterator.hasNext()) {
                            FundFeeRate.GroupRateTable item = iterator.next();
                            if (item.contains(at)) {
                                groupRateTable = item;
                                break;
                            }
                        }
                    }
                    if (groupRateTable != null) {
                        // Unit "1" adds a fixed fee to both totals; unit "2" treats rate as a
                        // percentage discounted by the fund's discount; any other unit adds
                        // nothing.
                        switch (groupRateTable.rateUnit) {
                            case "1":   // 固定金额
                                Logger.log("阶梯费率", "命中: declareRate:" + groupRateTable.rate + " realRate:" + groupRateTable.rate);
                                declareRate = groupRateTable.rate;
                                realRate = groupRateTable.rate;
                                realUse += declareRate;
                                useNoDiscount += realRate;
                                break;
                            case "2":    // 费率
                                declareRate = groupRateTable.rate / 100d;
                                realRate = declareRate * fundFeeRate.discount;
                                // at * r / (r + 1) takes the fee out of an amount that already
                                // includes it. Example: 10000 at 1.5 percent with discount 0.1
                                // gives r 0.0015 and about 14.98, against about 147.78
                                // undiscounted.
                                realUse += at * realRate / (realRate + 1);
                                Logger.log("阶梯费率", "命中: cost:" + realUse + " declareRate:" + declareRate + " realRate:" + realRate);
                                useNoDiscount += at * declareRate / (declareRate + 1);
                                break;
                        }
                    } else {
                        Logger.log("阶梯费率", "miss");
                        // Without a matching tier, the element's own declared and discounted rates
                        // go through the same formula.
                        realUse += at * realRate / (realRate + 1);
                        useNoDiscount += at * declareRate / (declareRate + 1);
                    }
                }
                String realUseS = FundStringUtil.formatNumber(realUse);
                // This local String hides the info field for the rest of the block.
                String info = "· 估算费用 " + realUseS + " 元";
                // The typeface span covers only the formatted number, located by its first
                // occurrence in the line.
                int start = info.indexOf(realUseS);
                int end = start + realUseS.length();
                SpannableString ss = new SpannableString(info);
                ss.setSpan(
                        new CustomTypefaceSpan(info, FontUtils.getMediumTypeface(context.getApplicationContext())),
                        start,
                        end,
                        SpannableString.SPAN_INCLUSIVE_EXCLUSIVE
                );

                // The saving is the undiscounted total minus the discounted one, printed with two
                // decimals in the rise colour inside full-width brackets; the example above gives
                // 132.81.
                String saveInfo = String.format("%.2f ", useNoDiscount - realUse);
                SpannableString saveMoney = new SpannableString(saveInfo);
                saveMoney.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)),
                        0, saveMoney.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                saveMoney.setSpan(new CustomTypefaceSpan(saveInfo, FontUtils.getMediumTypeface(context.getApplicationContext()))
                        , 0, saveMoney.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                detailSSB.append(ss)
                        .append("（" + ResourceUtil.getString(R.string.trade_has_save_money))
                        .append(saveMoney)
                        .append(ResourceUtil.getString(R.string.trade_money) + "）");
            }
        } else if (getFeeRate() != -1 && getRealRate() != -1 && getRealRate() > 0 && amount != 0) {
            // Reached when the listed and real rates are equal and positive and the amount is
            // nonzero, so no discount is shown. The fee follows the rate text. Example: 1000 at
            // 1.2 gives 1000 * 0.012 / 1.012, about 11.86.
            double calValue = amount * getRealRate() * 0.01f / (getRealRate() * 0.01f + 1);
            String feeValue = FundStringUtil.formatNumber(calValue);
            SpannableString feeSS = new SpannableString(feeValue);

            feeSS.setSpan(
                    new CustomTypefaceSpan(feeValue, FontUtils.getMediumTypeface(context.getApplicationContext())),
                    0,
                    feeValue.length(),
                    SpannableString.SPAN_INCLUSIVE_EXCLUSIVE
            );
            detailSSB.append("· 估算费用 ").append(feeSS).append(" 元");
        }
        // Every non-null result ends with a newline.
        detailSSB.append("\n");


        return detailSSB;
    }
}
