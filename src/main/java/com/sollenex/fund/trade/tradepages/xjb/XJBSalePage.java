/*
 * Runs the sale page that sells a money-fund cash order from a trade-input page. `subscribeData`
 * starts two independent requests: money-fund info and the holding for the order's fund code. Each
 * reply is stored in a field and refreshes the pay helper and the input hint. The info reply also
 * rebuilds the list of sale options. Tapping an option sets `cashOrder.isRealtime`, which then
 * decides whether `getMaxAmount` and `getInputHintText` cap the amount by `realtime_max`. Most fee
 * and limit getters return -1, the append hooks add nothing, and `submitOrder` passes the cash
 * order to `MoneyFundOrderHandler.sell`.
 */
package com.sollenex.fund.trade.tradepages.xjb;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.ViewInflater;
import com.sollenex.fund.commonlib.fundutils.EventUtils;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.TitleBar;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.order.MoneyFundOrderHandler;
import com.sollenex.fund.commonlib.model.CashInfo;
import com.sollenex.fund.commonlib.model.HoldingFund;
import com.sollenex.fund.commonlib.model.PayChannel;
import com.sollenex.fund.commonlib.model.trade.CashOrder;
import com.sollenex.fund.commonlib.ui.uiRouter.RouteManager;
import com.sollenex.fund.trade.plan.OrderHelper;
import com.sollenex.fund.trade.plan.PlanOrderHandler;
import com.sollenex.fund.trade.tradepages.TradeInputPage;

import java.util.List;

/**
 * 现金宝转出
 */
@DJRouteNode(pageId = 56, path = "/xjb/sale", desc = "\u73b0\u91d1\u5b9d\u8d4e\u56de\u9875")
public class XJBSalePage extends TradeInputPage {
    /**
     * Filled by the money-fund info reply and null until then, in which case the realtime cap is
     * ignored and `buildSaleOptions` draws nothing.
     */
    CashInfo cashInfo;
    /**
     * Filled by the holding reply; it is only read as an argument to `payHelper.refresh`.
     */
    HoldingFund holdingFund;
    /**
     * Set only when the inherited order is a `CashOrder`; this is the object whose `isRealtime`
     * the option clicks change and which `submitOrder` sells.
     */
    CashOrder cashOrder;
    /**
     * Tick state of the option list: -1 before any list is drawn, 0 once the realtime option is
     * ticked, 1 once the other option is ticked. It lives outside the views so a rebuilt list
     * keeps the choice.
     */
    int checkedState = -1;
    private final int checkedFirst= 0;
    private final int checkedSecond= 1;
    private final int checkedNone = -1;

    /**
     * After the base constructor sets `order`, this narrows it to a cash order and records a
     * tracking event.
     */
    public XJBSalePage(WindowController windowController, Bundle arguments) {
        super(windowController, arguments);
        if(order instanceof CashOrder)
            cashOrder = (CashOrder) order;
        EventUtils.trackEvent(10603, 0);
    }

    @Override
    protected void subscribeData() {
        // The two replies may arrive in either order. Both handlers refresh the helper and hint,
        // so the page shows whatever has arrived and treats still-null fields as unknown.
        HttpSubscriber subscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object res) {
                handleCashInfo((CashInfo) res);
            }

            public void handleCashInfo(CashInfo res) {
                cancelLoadingDelay();
                cashInfo = res;
                updatePayHelper();
                updateInputHint();
                updatePayTips();
                buildSaleOptions();
            }
        };
        addSubscription(subscriber);
        FundHttpManager.getInstance().getFeedApi().fetchMoneyFundInfo(subscriber);

        HttpSubscriber holdingSubscriber = new HttpSubscriber() {
            @Override
            public void onNext(Object res) {
                handleHoldingFund((HoldingFund) res);
            }

            public void handleHoldingFund(HoldingFund res) {
                cancelLoadingDelay();
                holdingFund = res;
                updatePayHelper();
                updateInputHint();
            }
        };
        addSubscription(holdingSubscriber);
        // The holding is requested by `cashOrder.fd_code`, so `cashOrder` must already be set when
        // data is subscribed.
        FundHttpManager.getInstance().getTradeApi2().getHoldingFund(cashOrder.fd_code,
                holdingSubscriber);
    }

    @Override
    protected List<String> getHints() {
        // This page supplies no hint list.
        return null;
    }

    @Override
    protected void updatePayTips() {
        // The pay tips view is hidden whatever data has arrived.
        payTips.setVisibility(View.GONE);
    }

    @Override
    protected PlanOrderHandler createPayHelper() {
        // The helper is built over the page's input, content, button and tips views;
        // `updatePayHelper` later feeds it data.
        return OrderHelper.create("xjb", "024", inputMoney,
                contentText, confirmButton, payTips);
    }

    @Override
    protected void updatePayHelper() {
        // A reply can arrive before the helper exists, so the refresh is skipped until it does.
        if (payHelper != null) {
            payHelper.refresh(cashInfo, cashOrder, holdingFund, payChannel);
        }
    }

    /**
     * This hook adds nothing to the builder, like the fee and sale-info hooks below.
     */
    @Override
    protected void appendSaleWarning(double amount, SpannableStringBuilder builder, boolean show) {
    }

    @Override
    protected void appendFeeHint(SpannableStringBuilder sb) {
    }

    @Override
    protected void appendSaleInfo(double amount, SpannableStringBuilder sb) {
    }

    @Override
    protected void submitOrder() {
        MoneyFundOrderHandler.getInstance().sell(cashOrder, mWindowController);
    }

    @Override
    public int getPageID() {
        return 56;
    }

    /**
     * This returns -1, as do the remain, keep, discount and fee getters that follow.
     */
    @Override
    protected double getDailyLimit() {
        return -1;
    }

    @Override
    protected double getDailyRemain() {
        return -1;
    }

    @Override
    protected double getMinKeep() {
        return -1;
    }

    @Override
    protected double getDiscountRate() {
        return -1;
    }

    @Override
    protected double getFeeRate() {
        return -1;
    }

    @Override
    protected double getMinAmount() {
        // The smallest amount accepted is 0.01.
        return 0.01;
    }

    @Override
    protected double getMaxAmount() {
        // Example: with a channel volume of 5000 and a realtime order whose `realtime_max` is
        // 3000, the result is 3000. With `realtime_max` -1, or a non-realtime order, the result is
        // 5000. If there is no pay channel, no matching channel or no volume, the result is 0.
        if (payChannel == null ||
                payChannel.getChannel(cashOrder.channel) == null)
            return 0;

        Double result = payChannel.getChannel(cashOrder.channel).volume;
        if (result == null) {
            return 0;
        }
        if (cashInfo != null
                && order.isRealtime
                && cashInfo.realtime_max != -1) {
            result = Math.min(cashInfo.realtime_max, payChannel.getChannel(cashOrder.channel).volume);
        }
        return result;
    }

    @Override
    public TitleBar.TitleBarConfig getTitlebarParams() {
        return TitleBar.createTitleConfig(ResourceUtil.getString(R.string.out));
    }

    /**
     * 输入框提示：实时转出时显示实时转出上限，否则显示渠道可转出金额
     */
    @Override
    protected String getInputHintText() {
        // The channel is looked up once and is null when `payChannel` is missing, which the checks
        // below rely on.
        PayChannel.Channel channel = payChannel != null ? payChannel.getChannel(cashOrder.channel) : null;
        // Example: `realtime_max` 2000 and volume 3500.456 give a hint built from min = 2000,
        // formatted to two decimals.
        if (cashOrder.isRealtime && cashInfo != null && cashInfo.realtime_max != -1
                && channel != null && channel.volume != null) {
            double result = Math.min(cashInfo.realtime_max, channel.volume);
            return String.format(ResourceUtil.getString(R.string.xjb_quick_sale_max_hint),
                    FundStringUtil.formatTwoDecimals(result));
        }

        // Otherwise the hint shows the raw channel volume, or falls back to the generic hint when
        // the channel is unknown.
        if (payChannel != null) {
            return payChannel != null && cashOrder != null && channel != null ?
                    String.format(ResourceUtil.getString(com.sollenex.fund.trade.R.string.hint_xjb_sale_limit_channel_max),
                            channel.volume)
                    : ResourceUtil.getString(R.string.cash_treasure_input_hint_out);
        }
        return ResourceUtil.getString(R.string.cash_treasure_input_hint_out);
    }

    // 构建转出方式选择列表
    void buildSaleOptions() {
        // Nothing is drawn until the info reply arrives. Clearing the container first means a
        // repeated reply replaces the list instead of duplicating it.
        if (cashInfo == null) {
            return;
        }
        chooseContainer.removeAllViews();
        chooseContainer.setBackgroundColor(ResourceUtil.getColor(R.color.white));
        chooseContainer.addView(createHeaderView());
        chooseContainer.addView(createDividerView());
        // The list is laid out as a header, then a divider, then an item and a divider for each
        // entry of `sale_info`.
        for(int i = 0; i < cashInfo.sale_info.size(); i++){
            CashInfo.SaleInfo saleInfo = cashInfo.sale_info.get(i);
            chooseContainer.addView(createSaleItemView(chooseContainer, saleInfo));
            chooseContainer.addView(createDividerView());
        }
    }

    View createHeaderView() {
        TextView tip = new TextView(mWindowController.getHostActivity());
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(ResourceUtil.getColor(R.color.dj_text_level2_color));
        tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(R.dimen.common_fontsize_14));
        tip.setText("\u8f6c\u51fa\u65b9\u5f0f");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ResourceUtil.getDimensionPixelSize(R.dimen.common_35dp));
        params.gravity = Gravity.LEFT;
        params.leftMargin = ResourceUtil.getDimensionPixelSize(R.dimen.common_margin);
        tip.setLayoutParams(params);
        return tip;
    }

    View createDividerView() {
        View divider = new View(mWindowController.getHostActivity());
        divider.setBackgroundColor(ResourceUtil.getColor(R.color.line));
        divider.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtil.getDimensionPixelSize(R.dimen.line_size_1px)));
        return divider;
    }

    View createSaleItemView(ViewGroup container, CashInfo.SaleInfo saleInfo) {
        // The item is inflated unattached; `buildSaleOptions` adds it to the container.
        View itemView = ViewInflater.inflate(R.layout.cash_sale_choose_item,
                container, false);
        // On the first item ever drawn, realtime options are ticked and the state moves to 0. In
        // state 0, realtime options stay ticked. In state 1, non-realtime options are ticked
        // instead.
        if(checkedState == checkedNone){
            ((ImageView) itemView.findViewById(R.id.checkbox)).setImageDrawable(ResourceUtil.getDrawable(saleInfo.is_realtime ?
                    R.drawable.common_icon_checkbox_selected:R.drawable.common_icon_checkbox));
            checkedState = checkedFirst;
        }else if(checkedState == checkedFirst) {
            ((ImageView) itemView.findViewById(R.id.checkbox)).setImageDrawable(ResourceUtil.getDrawable(saleInfo.is_realtime ?
                    R.drawable.common_icon_checkbox_selected:R.drawable.common_icon_checkbox));
        }else {
            ((ImageView) itemView.findViewById(R.id.checkbox)).setImageDrawable(ResourceUtil.getDrawable(saleInfo.is_realtime ?
                    R.drawable.common_icon_checkbox : R.drawable.common_icon_checkbox_selected));
        }
        ((TextView) itemView.findViewById(R.id.title)).setText(saleInfo.title);
        // The explain text is set only when `desc` is non-empty; otherwise the layout's own text
        // stays.
        if (!FundStringUtil.isEmpty(saleInfo.desc)) {
            SpannableString spannableString = new SpannableString(saleInfo.desc);
            if (!FundStringUtil.isEmpty(saleInfo.highlight)){//高亮显示关键字
                // The highlight is only coloured when it occurs in desc, since indexOf returns -1
                // otherwise and setSpan rejects a negative start. If it is found at index 5 with
                // length 4, the span covers 5 to 9.
                int startIndex = saleInfo.desc.indexOf(saleInfo.highlight);
                int endIndex = startIndex + saleInfo.highlight.length();
                if (startIndex >= 0) {
                    spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)),
                            startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ((TextView) itemView.findViewById(R.id.explain)).setText(spannableString);
            }else{
                ((TextView) itemView.findViewById(R.id.explain)).setText(saleInfo.desc);
            }
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cashOrder.isRealtime = saleInfo.is_realtime;
                // The choice is kept here so that buildSaleOptions, which runs again whenever cashInfo
                // arrives, draws the same item as ticked.
                checkedState = cashOrder.isRealtime ? checkedFirst: checkedSecond;
                // Every child that holds a checkbox is unticked, and the header and dividers are
                // skipped by the null check. The tapped item is then ticked alone.
                for (int i = 0; i < chooseContainer.getChildCount(); i++) {
                    View child = chooseContainer.getChildAt(i);
                    if(child.findViewById(R.id.checkbox) != null)
                    ((ImageView) child.findViewById(R.id.checkbox)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.common_icon_checkbox));
                }
                ((ImageView) itemView.findViewById(R.id.checkbox)).setImageDrawable(ResourceUtil.getDrawable(R.drawable.common_icon_checkbox_selected));
                // Refreshing here makes the cap and hint follow the new realtime choice at once.
                updatePayHelper();
                updateInputHint();
            }
        });
        return itemView;
    }

    @Override
    protected void initLargeIncomeText() {
        // The protocol text must occur inside the tips text, since its index is used as the span
        // start and end.
        String mLargeRedeemProtocol = ResourceUtil.getString(R.string.quick_sale_protocol);
        String quickLargeSale = ResourceUtil.getString(R.string.quick_sale_tips);
        largeIncomeText.setVisibility(View.VISIBLE);
        SpannableString spannableString = new SpannableString(quickLargeSale);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn in the support colour without an underline.
                ds.setColor(ResourceUtil.getColor(R.color.common_support_color));
                ds.setUnderlineText(false);
                contentText.setHighlightColor(ResourceUtil.getColor(R.color.transparent));
            }

            @Override
            public void onClick(View widget) {
                // A tap opens an article page through `RouteManager`.
                RouteManager.getInstance().openUrlSimple(mWindowController,"https://invest-app.example/article/524.html");

            }
        }, quickLargeSale.indexOf(mLargeRedeemProtocol), quickLargeSale.indexOf(mLargeRedeemProtocol) + mLargeRedeemProtocol.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // `LinkMovementMethod` is what lets the `ClickableSpan` receive taps in this `TextView`.
        largeIncomeText.setMovementMethod(LinkMovementMethod.getInstance());
        largeIncomeText.setText(spannableString);
    }

    @Override
    protected void initPaymentView() {
        // The base view is set up first, then this page replaces the button text and shows the
        // option and destination views.
        super.initPaymentView();
        confirmButton.setText(ResourceUtil.getString(R.string.cash_treasure_button_out_text));
        chooseContainer.setVisibility(View.VISIBLE);
        saleToView.setVisibility(View.VISIBLE);
        ((TextView) paymentView.findViewById(R.id.item_title)).setText("\u8f6c\u51fa\u91d1\u989d");
        paymentView.findViewById(R.id.tv_unit_symbol).setVisibility(View.VISIBLE);
    }
}
