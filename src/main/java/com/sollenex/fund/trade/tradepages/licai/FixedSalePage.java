/*
 * Runs the page for selling a held product: the user enters a share amount, and the page checks it
 * against limits from a fund-info request and enables or blocks the confirm button. Choosing a
 * channel sends the request. The response is stored in fundInfo, the risk level and name are
 * copied onto the order, and the channel and input hint are refreshed. The limit getters read
 * fundInfo and return -1 until it arrives. Fee, discount and daily-limit values are fixed at -1,
 * and no fee or extra hints are shown.
 */
package com.sollenex.fund.trade.tradepages.licai;

import com.sollenex.fund.trade.R;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.sollenex.fund.annotation.anno.DJRouteNode;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundStringUtil;
import com.sollenex.fund.commonlib.fundwindow.WindowController;
import com.sollenex.fund.commonlib.http.HttpSubscriber;
import com.sollenex.fund.commonlib.manager.FundHttpManager;
import com.sollenex.fund.commonlib.manager.order.OrderSubmitter;
import com.sollenex.fund.commonlib.model.TradeFundInfo;
import com.sollenex.fund.commonlib.model.trade.FixedOrder;
import com.sollenex.fund.djbasiclib.utils.DateUtils;
import com.sollenex.fund.trade.tradepages.TradeInputPage;

import java.util.Date;
import java.util.List;

/**
 * 理财产品赎回
 */
@DJRouteNode(desc = "理财产品赎回", pageId = 68, path = "/licai/sale")
public class FixedSalePage extends TradeInputPage
{
    /**
     * Null until the fund-info response arrives, and replaced on each later response; every limit
     * getter falls back to -1 while it is null.
     */
    TradeFundInfo fundInfo;

    public FixedSalePage(WindowController wc, Bundle args)
    {
        super(wc, args);
    }

    @Override
    protected void submitOrder()
    {
        // The cast assumes the inherited order is a FixedOrder; any other type throws
        // ClassCastException here.
        OrderSubmitter.getInstance().placeSaleOrder((FixedOrder) order, mWindowController);
    }

    @Override
    protected void initPaymentView()
    {
        super.initPaymentView();

        saleToView.setVisibility(View.VISIBLE);
        // Runs after the base setup so these sale-specific labels overwrite whatever it set.
        confirmButton.setText(R.string.confirm_sale);
        // 修改标题文案
        TextView tvTitle = (TextView) inputContainer.findViewById(R.id.item_title);
        tvTitle.setText(R.string.trade_fund_amount);
    }

    @Override
    protected void appendSaleInfo(double balance,
            SpannableStringBuilder builder)
    {
        // Only a positive query_date is shown; it is read as epoch milliseconds by new Date(long).
        if (fundInfo != null && fundInfo.query_date > 0) {
            String dzText = DateUtils.formatDate(new Date(fundInfo.query_date), DateUtils.dateTimePattern);
            String content = String.format("卖出资金预计到账 %1$s前\n", dzText);
            SpannableString d = new SpannableString(content);
            // indexOf finds the date inside the line, and only the date is coloured; the fixed
            // prefix holds no digits, so the first match is the date itself.
            d.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.dj_fund_up)),
                    content.indexOf(dzText), content.indexOf(dzText) + dzText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(d);
        }

    }

    @Override
    protected void appendSaleWarning(double amount, SpannableStringBuilder builder, boolean isClear)
    {
        // A zero or negative amount adds no warning and leaves the confirm state as it was.
        if (amount <= 0)
            return;
        // 卖出超过持有份额后，提示用户
        if (getMaxAmount() != -1 && amount > getMaxAmount()) {
            // Only the first matching branch runs. For example, with max 100 and amount 150, the
            // min/max hint is shown and confirm is disabled.
            if (isClear)
                builder.clear();
            String hint = String.format("·最少卖出份额%1$s份，最多可卖出%2$s份"
                    , FundStringUtil.formatNumber(getMinAmount())
                    , FundStringUtil.formatNumber(getMaxAmount()));

            SpannableString d = new SpannableString(hint);
            d.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)),
                    0, d.toString().length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            builder.append(d);

            // 超过最大份额，无法确认赎回
            setConfirmEnabled(false);
        }
        // 卖出可用份额
        else if (getMaxAmount() != -1 && amount == getMaxAmount()) {
            // An amount exactly equal to the holding is always allowed, even when it is below the
            // minimum sale, so a full sale stays possible.
            setConfirmEnabled(true);
        }
        // 持有份额低于最低保留份额与最低卖出份额之和，只能全部卖出
        else if (getMinKeep() != -1 && amount < getMaxAmount() && getMaxAmount() < getMinKeep() + getMinAmount()) {
            // The holding is too small to keep a remainder. For example, with keep 10, min 20, max
            // 25 and amount 5, max is below 30, so only a full sale is accepted.
            if (isClear)
                builder.clear();
            SpannableString d = new SpannableString("·卖出后剩余份额低于基金最低保留份额，请您全部卖出");
            d.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)),
                    0, d.toString().length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            builder.append(d);

            setConfirmEnabled(false);
        }
        // 卖出数量小于最低份额
        else if (getMinKeep() != -1 && amount < getMinAmount() && getMaxAmount() >= getMinKeep() + getMinAmount()) {
            // The holding allows a partial sale, but the amount is below the minimum. For example,
            // with max 100, min 20, keep 10 and amount 15, confirm is blocked.
            if (isClear)
                builder.clear();
            // The raw double is concatenated, so the text shows a value such as 20.0 rather than
            // the formatted number used above.
            SpannableString d = new SpannableString("·最低卖出份额" + getMinAmount() + "份 ");
            d.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)),
                    0, d.toString().length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            builder.append(d);

            setConfirmEnabled(false);
        }
        // 卖出后剩余份额小于最低保留份额
        else if (getMinKeep() != -1 && amount > getMinAmount() && getMaxAmount() >= getMinKeep() + getMinAmount() && getMaxAmount() - amount < getMinKeep()) {
            // For example, with max 100, keep 10, min 20 and amount 95, the remainder is 5, below
            // 10, so confirm is blocked. If no branch matches, confirm is left unchanged.
            if (isClear)
                builder.clear();
            SpannableString d = new SpannableString("·卖出后剩余份额低于基金最低保留份额，请您全部卖出");
            d.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.warning)),
                    0, d.toString().length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            builder.append(d);

            setConfirmEnabled(false);
        }
    }

    @Override
    protected void appendAmountWarning(double amount, SpannableStringBuilder builder, boolean isClear)
    {
        // Always passes true, so the builder is cleared whatever isClear the caller supplied.
        super.appendAmountWarning(amount, builder, true);
    }

    @Override
    protected void appendFeeHint(SpannableStringBuilder builder)
    {
    }

    @Override
    protected void appendHints(SpannableStringBuilder builder)
    {
    }

    @Override
    protected double getDailyRemain()
    {
        // This and the other fixed -1 values come straight from the overrides here, not from fund
        // data.
        return -1;
    }

    @Override
    protected double getFeeRate()
    {
        return -1;
    }

    @Override
    protected double getDiscountRate()
    {
        return -1;
    }

    @Override
    public int getPageID()
    {
        return 68;
    }

    @Override
    protected double getDailyLimit()
    {
        return -1;
    }

    @Override
    protected void onChannelSelected()
    {
        HttpSubscriber subscriber = new HttpSubscriber()
        {
            @Override
            public void onNext(Object o)
            {
                onFundInfoLoaded((TradeFundInfo) o);
            }

            @Override
            public void onHttpError(VolleyError error)
            {
                // A network error only ends the loading state; fundInfo and the order keep their
                // earlier values.
                cancelLoadingDelay();
            }

            @Override
            public void onRspError(int errorCode, String message)
            {
                super.onRspError(errorCode, message);
                cancelLoadingDelay();
            }

            public void onFundInfoLoaded(TradeFundInfo tradeFundInfo)
            {
                cancelLoadingDelay();
                // fundInfo must be set before onChannelChanged and updateInputHint so that they
                // read the new limits.
                fundInfo = tradeFundInfo;
                // 赋值风险等级
                order.orderRisk = tradeFundInfo.risk_level;
                order.fd_name = tradeFundInfo.fd_name;
                onChannelChanged();
                updateInputHint();
            }
        };
        // The subscriber is registered with the page before the request is sent.
        addSubscription(subscriber);
        // 请求基金信息
        FundHttpManager.getInstance().getTradeApi2().getTradeFundInfo(order.fd_code, "024",
                order.channel, order.transactionAccountId, subscriber);
    }

    @Override
    protected double getMaxAmount()
    {
        return null == fundInfo ? -1 : fundInfo.max;
    }

    @Override
    protected double getMinAmount()
    {
        return null == fundInfo ? -1 : fundInfo.min;
    }

    @Override
    protected double getMinKeep()
    {
        return null == fundInfo ? -1 : fundInfo.minHold;
    }

    @Override
    protected List<String> getHints()
    {
        return null == fundInfo ? null : fundInfo.detail;
    }
}
