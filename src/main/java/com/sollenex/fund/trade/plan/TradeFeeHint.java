/*
 * Builds the multi-line hint shown under the amount input of a group-plan purchase, and decides
 * whether the entered amount can be submitted. refreshHint stores the plan info, order, pay
 * channel and order-list provider in inherited fields, then runs four steps in a fixed order: fee
 * estimate, plan detail lines, manager notice, and amount validation. Every step writes into the
 * same SpannableStringBuilder. The fee step clears the builder, and validation can replace its
 * whole content with a single warning. The plan info is kept in the inherited holding field and
 * cast to GroupTradeInfo wherever rates, type or details are read.
 */
package com.sollenex.fund.trade.plan;

import com.sollenex.fund.trade.R;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.logging.core.Logger;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.manager.ProductTypeManager;
import com.sollenex.fund.commonlib.model.AccountAndCards;
import com.sollenex.fund.commonlib.model.Action;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.bankcard.BankCard;
import com.sollenex.fund.commonlib.model.trade.FundFeeRate;
import com.sollenex.fund.commonlib.model.trade.GroupTradeInfo;
import com.sollenex.fund.commonlib.model.trade.Order;
import com.sollenex.fund.commonlib.ui.span.CustomTypefaceSpan;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.djbasiclib.utils.FontUtils;
import com.sollenex.fund.djbasiclib.utils.NumberFormatUtils;

import java.util.Iterator;
import java.util.List;

public class TradeFeeHint extends PlanOrderHandler {
    /**
     * Holds the user's bank cards, which are searched by id to find the card behind the selected
     * pay channel when the amount exceeds that channel's limit.
     */
    private AccountAndCards accountAndCards;
    /**
     * Passed to RouteManager when the user taps the card-signing link in a limit warning.
     */
    private WindowController windowController;
    private OrderListProvider orderProvider;
    /**
     * Set by validateAmount and read again when the link is tapped, so a click uses whichever card
     * the latest validation chose.
     */
    private BankCard selectedCard;

    /**
     * Supplies the per-fund buy elements used for the fee estimate. An empty list, as opposed to
     * null, makes buildFeeText fall back to the plan's own buy elements.
     */
    public interface OrderListProvider {
        List<GroupTradeInfo.TradeMapBean.TradeElement> getOrderList();
    }

    public void setAccountAndCards(AccountAndCards accountAndCards) {
        this.accountAndCards = accountAndCards;
    }

    public void setWindowController(WindowController windowController) {
        this.windowController = windowController;
    }

    public TradeFeeHint(EditText amountInput, TextView hintView, Button btnSubmit, TextView extraView) {
        bindViews(amountInput, hintView, btnSubmit, extraView);
    }

    public void refreshHint(Object planInfo, Order order, Object holding, PayChannel payChannel, OrderListProvider orderProvider) {
        // planInfo goes into holding and the holding argument goes into extra. All rate lookups
        // and isAipOrder read holding, so it must be a GroupTradeInfo or null.
        this.holding = planInfo;
        this.order = order;
        this.payChannel = payChannel;
        this.extra = holding;
        this.orderProvider = orderProvider;
        if (this.amountInput == null) {
            return;
        }
        // Empty or non-numeric input leaves amount at 0. The fee section then shows only the rate,
        // and validation reports not ready.
        double amount = 0.0;
        Editable text = this.amountInput.getText();
        if (!TextUtils.isEmpty(text)) {
            try {
                amount = Double.valueOf(text.toString()).doubleValue();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Order matters: buildFeeText clears the builder, so it must run first or it would erase
        // the detail and notice lines.
        appendFeeSection(amount, sb, planInfo, order);
        appendDetail(amount, sb, planInfo, order);
        appendManagerNotice(amount, sb, planInfo, order);
        // The readiness flag comes from validation, which may also have replaced the hint text
        // with a single warning.
        this.ready = validateAmount(amount, sb, planInfo, order);
        setTextOrHide(this.hintView, sb);
        attachTextView(this.extraView);
    }

    @Override
    public void appendFeeSection(double amount, SpannableStringBuilder sb, Object planTradeInfo, Order order) {
        // 基金估算费用
        if (!(planTradeInfo instanceof GroupTradeInfo)) return;
        // Only plans whose type passes isTypeTwo get a fee line. For others, the builder starts
        // with the detail lines.
        if (!ProductTypeManager.isTypeTwo(((GroupTradeInfo)planTradeInfo).getType())) return;
        buildFeeText(amount, sb);
    }

    public SpannableStringBuilder buildFeeText(double amount, SpannableStringBuilder sb) {
        if (sb == null) sb = new SpannableStringBuilder();
        sb.clear();
        // Starts with the subscription or purchase cost label, picked by order action. Actions
        // that are neither kind get no label.
        if (Action.isBuyFrist(this.order.action)) {
            sb.append("· " + ResourceUtil.getString(R.string.trade_purchas_frist_cost));
        } else if (Action.isBuy(this.order.action)) {
            sb.append("· " + ResourceUtil.getString(R.string.trade_purchas_cost));
        }
        String str;
        // -1 is the sentinel for an unknown rate (no plan info or no planRates) and shows as "--".
        // A rate of exactly 0 replaces the label with a fee-free line.
        if (getPlanRealRate() != -1) {
            if (getPlanRealRate() == 0){
                sb.clear();
                if (Action.isBuyFrist(this.order.action)) {
                    sb.append("· 免认购费");
                } else if (Action.isBuy(this.order.action)) {
                    sb.append("· 免申购费");
                }
            }else {
                SpannableString spannableString = new SpannableString(FundStringUtil.formatNumber(getPlanRealRate()));
                spannableString.setSpan(new CustomTypefaceSpan(FundStringUtil.formatNumber(getPlanRealRate()), FontUtils.getMediumTypeface(this.context.getApplicationContext())),
                        0,
                        FundStringUtil.formatNumber(getPlanRealRate()).length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append(" ").append(spannableString).append("% ");
            }
        } else {
            sb.append("-- ");
        }

        // This branch runs only when a discounted real rate exists and differs from the listed
        // rate. The listed rate is then appended struck through, in grey, at 12-size font.
        if (getPlanFeeRate() != -1 && getPlanRealRate() != -1 && getPlanRealRate() > 0 && getPlanFeeRate() != getPlanRealRate()) {
            SpannableString s = new SpannableString(FundStringUtil.formatNumber(getPlanFeeRate()) + "%");
            s.setSpan(new StrikethroughSpan(), 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_text_level3_color)),
                    0,
                    s.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            s.setSpan(new CustomTypefaceSpan(s.toString(), FontUtils.getMediumTypeface(this.context.getApplicationContext())),
                    0,
                    s.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            s.setSpan(new AbsoluteSizeSpan(ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_12)), 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(s);

            List<GroupTradeInfo.TradeMapBean.TradeElement> orderList = null;
            if (this.orderProvider != null) {
                orderList = orderProvider.getOrderList();
            }

            // The fallback applies only when a provider returned an empty list. A null provider
            // leaves orderList null, and the estimate below then returns null.
            if (orderList != null && orderList.size() == 0 && this.holding instanceof GroupTradeInfo) {
                orderList = ((GroupTradeInfo) this.holding).getTradeMap().getBuyElementList();
            }

            if (amount != 0) {
                // With a non-zero amount, the rate text built above is discarded and replaced by
                // the estimate. With no orders, the builder is left empty and null is returned.
                sb.clear();
                if (orderList == null || orderList.size() == 0) return null;
                double feeTotal = 0;
                double declareTotal = 0;
                for (GroupTradeInfo.TradeMapBean.TradeElement trade : orderList) {
                    // The element's declared rate is a percentage, and dividing by 100 gives a
                    // fraction. For example, 1.5 becomes 0.015, and with a discount of 0.1 the
                    // real rate is 0.0015.
                    double declareRate = trade.getDeclareRate() / 100;
                    double realRate = declareRate * trade.getDiscount();

                    // Each element's own amount is used, not the typed amount. The typed amount
                    // only decides whether an estimate is shown at all.
                    double thisAmount = trade.getAmount();
                    FundFeeRate targetFundRates = null;
                    if (((GroupTradeInfo) this.holding).getPlanRates() != null && ((GroupTradeInfo) this.holding).getPlanRates().getFundFeeInfos() != null) {
                        for (FundFeeRate fundRate : ((GroupTradeInfo) this.holding).getPlanRates().getFundFeeInfos()) {
                            // The fee table is matched by fund code ignoring case, and the first
                            // match wins.
                            if (fundRate.fdCode.equalsIgnoreCase(trade.getFdCode())) {
                                targetFundRates = fundRate;
                                break;
                            }
                        }
                    }

                    FundFeeRate.GroupRateTable targetRateTable = null;
                    if (targetFundRates != null) {
                        for (FundFeeRate.GroupRateTable rate : targetFundRates.rateTables) {
                            // The first tier whose range contains the element's amount is used.
                            if (rate.contains(thisAmount)) {
                                targetRateTable = rate;
                                break;
                            }
                        }
                    }

                    if (targetRateTable != null) {
                        switch (targetRateTable.rateUnit) {
                            // Unit "1" is a flat fee amount, added unchanged to both the declared
                            // and the real totals.
                            case "1":// 费金额
                                Logger.logTag("阶梯费率", "命中: declareRate:" + targetRateTable.rate + " realRate:" + targetRateTable.rate);
                                declareTotal += targetRateTable.rate;
                                feeTotal += targetRateTable.rate;
                                break;
                            case "2":// 比例
                                declareRate = targetRateTable.rate / 100;
                                realRate = declareRate * targetFundRates.discount;
                                // The fee is taken as included in the amount: amount*r/(1+r). With
                                // 1000 at a real rate of 0.0015 that gives about 1.50, and the
                                // declared 0.015 gives about 14.78.
                                feeTotal += thisAmount * realRate / (1 + realRate);
                                Logger.logTag("阶梯费率", "命中: cost:" + feeTotal + " declareRate:" + declareRate + " realRate:" + realRate);
                                declareTotal += thisAmount * declareRate / (1 + declareRate);
                                break;
                            // Any other unit adds nothing to either total for this element.
                            default:
                                break;
                        }
                    } else {
                        Logger.logTag("阶梯费率", "miss");

                        // With no matching tier, the element's own declared rate and discount are
                        // used in the same included-fee formula.
                        feeTotal += thisAmount * realRate / (1 + realRate);
                        declareTotal += thisAmount * declareRate / (1 + declareRate);
                    }
                }

                // The saving is the declared fee minus the real fee. With the numbers above it is
                // about 13.28, and it is shown only when positive.
                double saveTotal = declareTotal - feeTotal;
                str = FundStringUtil.formatNumber(feeTotal);
                String hint = "· 估算费用 " + str + " 元";
                // indexOf finds the number because the fixed prefix contains no digits, so only
                // the number gets the medium typeface.
                int start = hint.indexOf(str);
                int end = start + str.length();
                SpannableString saveFeeSpan = new SpannableString(hint);
                saveFeeSpan.setSpan(new CustomTypefaceSpan(hint, FontUtils.getMediumTypeface(this.context.getApplicationContext())), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                String saveFee = String.format("%.2f ", saveTotal);
                SpannableString spannableString = new SpannableString(saveFee);
                spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)),
                        0,
                        spannableString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new CustomTypefaceSpan(saveFee, FontUtils.getMediumTypeface(this.context.getApplicationContext())),
                        0,
                        spannableString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.append(saveFeeSpan);
                if (saveTotal > 0) {
                    sb.append("（" + ResourceUtil.getString(R.string.trade_has_save_money))
                            .append(spannableString)
                            .append(ResourceUtil.getString(R.string.trade_money) + "）");
                }
            }
        } else if (getPlanFeeRate() != -1 && getPlanRealRate() != -1 && getPlanRealRate() > 0 && amount != 0) {
            double realRate = getPlanRealRate();
            double feeTotal = realRate * amount * 0.01f / (1 + realRate * 0.01f);
            str = FundStringUtil.formatNumber(feeTotal);
            SpannableString spannableString = new SpannableString(str);
            spannableString.setSpan(new CustomTypefaceSpan(str, FontUtils.getMediumTypeface(this.context.getApplicationContext())),
                    0,
                    str.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append("· 估算费用 ").append(spannableString).append(" 元");
        }

        // A trailing newline separates the fee line from the detail lines that follow.
        sb.append("\n");
        return sb;
    }

    /**
     * A plan counts as an AIP order when its type is "2", ignoring case. With a null holding or an
     * empty type it does not.
     */
    private boolean isAipOrder() {
        if (this.holding == null) return false;
        if (FundStringUtil.isEmpty(((GroupTradeInfo) this.holding).getType())) return false;
        return ((GroupTradeInfo) this.holding).getType().equalsIgnoreCase("2");
    }

    /**
     * Returns -1 when there is no plan info or no planRates, and buildFeeText treats -1 as
     * unknown.
     */
    private double getPlanRealRate() {
        if (this.holding == null) return -1;
        else if (((GroupTradeInfo) this.holding).getPlanRates() != null) {
            return ((GroupTradeInfo) this.holding).getPlanRates().getRealRate();
        }
        return -1;
    }

    private double getPlanFeeRate() {
        if (this.holding == null) return -1;
        else if (((GroupTradeInfo) this.holding).getPlanRates() != null) {
            return ((GroupTradeInfo) this.holding).getPlanRates().getFeeRate();
        }
        return -1;
    }

    @Override
    public void appendDetail(double amount, SpannableStringBuilder sb, Object info, Order order) {
        if (sb == null) {
            sb = new SpannableStringBuilder();
        }
        // The detail lines are only added when the plan provides at least one entry.
        CharSequence detailText = buildDetailText();
        if (null != detailText) {
            sb.append(detailText);
        }
    }

    public SpannableStringBuilder buildDetailText() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // Returns null both for missing plan info and for an empty or absent detail list, so
        // appendDetail adds nothing in either case.
        GroupTradeInfo info = (GroupTradeInfo) this.holding;
        if (info == null) return null;
        List<String> details = info.getDetail();
        if (details != null && details.size() > 0) {
            for (String item : details) {
                // Each entry becomes its own bullet line ending in a newline.
                sb.append("· " + item + "\n");
            }
        } else {
            return null;
        }
        return sb;
    }

    @Override
    protected void appendManagerNotice(double amount, SpannableStringBuilder sb, Object info, Order order) {
        // The AIP notice casts the info argument to read the manager's buy amount, so info must be
        // a GroupTradeInfo. Other plans get the allocation notice. Neither notice ends with a
        // newline.
        if (isAipOrder()) {
            sb.append("· 主理人买入¥" + FundStringUtil.formatNumber(((GroupTradeInfo) info).getManagerAmount()) + "，" + ResourceUtil.getString(R.string.total_amount_card_notice_aip));
        } else {
            sb.append("· " + ResourceUtil.getText(R.string.total_amount_card_notice_allocation));
        }
    }

    @Override
    public boolean validateAmount(double amount, SpannableStringBuilder warnSb, Object info, Order order) {
        // Blank input is checked on the raw text before the parsed amount, so it returns not-ready
        // with the default grey color and keeps the hint text.
        if (NumberFormatUtils.isBlankSequence(this.amountInput.getText())) {
            this.hintView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            return false;
        }
        boolean ready = false;
        // A missing plan info or pay channel also yields not-ready with no warning.
        if (amount == 0 || info == null || this.payChannel == null) {
            this.hintView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
            return ready;
        }
        double minValue = ((GroupTradeInfo) info).getMin();
        double maxValue = ((GroupTradeInfo) info).getMax();
        // An unknown channel counts as a limit of 0, so any positive amount then exceeds realMax.
        double channelMax = this.payChannel.getChannel(order.channel) != null ? this.payChannel.getChannel(order.channel).amount : 0;
        double realMax = Math.min(maxValue, channelMax);
        // For example, with a plan max of 50000, a channel limit of 20000 and an amount of 30000,
        // the channel limit is the binding one and the channel warning below is shown.
        if (amount > realMax) {
            if (maxValue > channelMax) {
                warnSb.clear();
                // The card is found by the channel's card_id, and a missing channel gives id 0.
                long cardId = this.payChannel.getChannel(order.channel) != null ? this.payChannel.getChannel(order.channel).card_id : 0l;
                this.selectedCard = null;
                if (this.accountAndCards != null) {
                    Iterator<BankCard> iterator = this.accountAndCards.bankcards.iterator();
                    while (iterator.hasNext()) {
                        BankCard card = iterator.next();
                        if (card.getId() == cardId) {
                            this.selectedCard = card;
                            break;
                        }
                    }
                }

                SpannableString spannableString;
                boolean isCashChannel = PayChannel.isCashChannel(order.channel);
                // A cash channel gets a fixed over-limit message. A card with both sign text and
                // URL gets a tappable sign link. Any other case recommends cash.
                if (isCashChannel) {
                    spannableString = new SpannableString(ResourceUtil.getString(R.string.buy_over_xjb));
                } else if (this.selectedCard != null && !TextUtils.isEmpty(this.selectedCard.getSign_channel_txt())
                        && !TextUtils.isEmpty(this.selectedCard.getSign_channel_url())) {
                    // LinkMovementMethod is needed for the ClickableSpan to receive taps inside
                    // the TextView.
                    hintView.setMovementMethod(LinkMovementMethod.getInstance());
                    spannableString = new SpannableString(this.selectedCard.getSign_channel_txt());
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            RouteManager.getInstance().openUrlSimple(windowController, selectedCard.getSign_channel_url());
                            EventUtils.trackEvent(10601, 4);
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setUnderlineText(false);//去掉下划线
                        }
                    }, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString = new SpannableString(ResourceUtil.getString(R.string.over_card_limit_recommend_cash));
                }
                spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)),
                        0,
                        spannableString.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                warnSb.append(spannableString);
            } else {
                // When the plan maximum is the binding limit, the warning quotes realMax.
                this.hintView.setTextColor(ResourceUtil.getColor(R.color.orange));
                warnSb.clear();
                warnSb.append(String.format(ResourceUtil.getString(R.string.buy_over_max), NumberFormatUtils.formatAmount(realMax)));
            }
        } else {
            // Once amount is at most realMax it is also at most channelMax, so in practice only
            // the plan minimum decides readiness here. For example, a minimum of 10 rejects an
            // amount of 5.
            if (amount <= channelMax && amount >= minValue) {
                this.hintView.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
                ready = true;
            } else {
                this.hintView.setTextColor(ResourceUtil.getColor(R.color.orange));
                warnSb.clear();
                warnSb.append(String.format(ResourceUtil.getString(R.string.buy_below_min), NumberFormatUtils.formatAmount(minValue)));
            }
        }
        return ready;
    }

    /**
     * Left empty here, so refreshHint's final call has no effect on extraView.
     */
    @Override
    public void attachTextView(TextView hintView) {

    }

    @Override
    public double getMinValue() {
        return 0;
    }

    @Override
    public double getMaxValue() {
        return 0;
    }
}
