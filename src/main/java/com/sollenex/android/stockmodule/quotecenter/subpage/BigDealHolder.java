/*
 * Fills one list row with a trade record: date, price, volume, amount, premium ratio and the
 * buying and selling branch names. The constructor caches the row's views and paints the buy and
 * sell markers once. Each time the row is reused, bindWithIndex or bind writes a FundBigDealBean
 * into those cached views. The StockQuote given at construction supplies the tick size for price
 * formatting, so it must be non-null before any bind.
 */
package com.sollenex.android.stockmodule.quotecenter.subpage;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.stockchart.util.ChartUtils;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.FundBigDealBean;
import com.sollenex.util.PrivilegeConfig;
import com.sollenex.util.StockUtils;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

import java.util.Date;

public class BigDealHolder extends BaseViewHolder {
    Context context;
    StockQuote quote;

    TextView dateText; // 日期
    TextView priceText; // 价格
    TextView volumeText; // 数量
    TextView amountText; // 成交单额
    TextView ratioText; // 溢价率
    TextView upContent; // 买入方
    TextView downContent; // 卖出方

    View separateLine; // separate line

    public BigDealHolder(Context context, View itemView, StockQuote stockQuote) {
        super(itemView);
        this.quote = stockQuote;
        this.context = context;

        // init ui
        separateLine = itemView.findViewById(R.id.big_deal_separate_line);

        dateText = itemView.findViewById(R.id.tv_date);
        priceText = itemView.findViewById(R.id.tv_jia);
        volumeText = itemView.findViewById(R.id.tv_liang);
        amountText = itemView.findViewById(R.id.tv_e);
        ratioText = itemView.findViewById(R.id.tv_lv);

        upContent = itemView.findViewById(R.id.tv_up_content);
        downContent = itemView.findViewById(R.id.tv_down_content);

        // The flag from isVersionChanged swaps the palette: when true the buy marker gets
        // fund_up_bg and the sell marker fund_down_bg, otherwise the reverse. The hint texts below
        // follow the same switch with fund_up and fund_down. This runs once per holder, so a later
        // flag change shows only on newly created rows.
        itemView.findViewById(R.id.v_buy).setBackgroundColor(context.getResources().getColor(PrivilegeConfig.getInstance().isVersionChanged() ? R.color.fund_up_bg : R.color.fund_down_bg));
        itemView.findViewById(R.id.v_sell).setBackgroundColor(context.getResources().getColor(PrivilegeConfig.getInstance().isVersionChanged() ? R.color.fund_down_bg : R.color.fund_up_bg));
        ((TextView) itemView.findViewById(R.id.tv_hint_buy)).setTextColor(context.getResources().getColor(PrivilegeConfig.getInstance().isVersionChanged() ? R.color.fund_up : R.color.fund_down));
        ((TextView) itemView.findViewById(R.id.tv_hint_sell)).setTextColor(context.getResources().getColor(PrivilegeConfig.getInstance().isVersionChanged() ? R.color.fund_down : R.color.fund_up));
    }

    /**
     * Null data returns before touching any view, so a recycled row keeps whatever the previous
     * bean wrote. Only index 0 shows the separator line and every other index hides it; this
     * matters because a recycled row may arrive with the line visible.
     */
    public void bindWithIndex(FundBigDealBean data, int index) {
        if (null == data) {
            return;
        }

        // td_date is wrapped in a Date and printed as year-month-day, and the price is formatted
        // to the digits implied by quote.tickSize.
        dateText.setText(DateUtil.format(new Date(data.td_date), "yyyy-MM-dd"));
        priceText.setText(StockUtils.formatPrice(quote.tickSize, data.trans_price));
        volumeText.setText(ChartUtils.formatVolume(data.vol) + "股");
        amountText.setText(TextFormatter.formatLargeNumber(data.trans_amt));
        ratioText.setText(TextFormatter.formatPercentZero(data.premium_rat, 2));
        // The text color is chosen by resolveCode from premium_rat itself, so the color follows
        // the value shown.
        ratioText.setTextColor(PrivilegeConfig.getInstance().resolveCode(data.premium_rat));
        upContent.setText(data.buy_branch_org_name);
        downContent.setText(data.sell_branch_org_name);

        if (index == 0) {
            separateLine.setVisibility(View.VISIBLE);
        } else {
            separateLine.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the same fields as bindWithIndex, but the separator is always hidden. On null data
     * nothing changes, not even the separator.
     */
    public void bind(FundBigDealBean data) {
        if (null != data) {
            separateLine.setVisibility(View.GONE);

            dateText.setText(DateUtil.format(new Date(data.td_date), "yyyy-MM-dd"));
            priceText.setText(StockUtils.formatPrice(quote.tickSize, data.trans_price));
            volumeText.setText(ChartUtils.formatVolume(data.vol) + "股");
            amountText.setText(TextFormatter.formatLargeNumber(data.trans_amt));
            ratioText.setText(TextFormatter.formatPercentZero(data.premium_rat, 2));
            ratioText.setTextColor(PrivilegeConfig.getInstance().resolveCode(data.premium_rat));
            upContent.setText(data.buy_branch_org_name);
            downContent.setText(data.sell_branch_org_name);
        }
    }

}
