/*
 * Binds one market quote row inside the home page's vertical marquee: name, current value, change
 * and percentage, with the current value coloured by the sign of chg. showMarket creates it and
 * passes the IndexPage, so the holder can reach the host activity's application context when
 * loading the medium font.
 */
package com.sollenex.fund.commonlib.mainpages.contract;

import android.view.View;
import android.widget.TextView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.model.StockMarketItemRsp;
import com.sollenex.fund.commonlib.ui.widget.VerticalMarqueeLayout;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

class MarketItemHolder extends VerticalMarqueeLayout<StockMarketItemRsp>.ItemHolder {

    final IndexPage indexPage;

    MarketItemHolder(IndexPage indexPage, VerticalMarqueeLayout<StockMarketItemRsp> marqueeView) {
        // ItemHolder is an inner class of VerticalMarqueeLayout, so this qualified super call ties
        // the holder to the given marquee instance.
        marqueeView.super();
        this.indexPage = indexPage;
    }

    @Override
    public void bindView(View view, StockMarketItemRsp data) {
        TextView marketName = view.findViewById(R.id.tv_market_name);
        TextView marketNav = view.findViewById(R.id.tv_market_nav);
        marketNav.setTypeface(FontUtils.getMediumTypeface(indexPage.getHostActivity().getApplicationContext()));
        TextView marketPer = view.findViewById(R.id.tv_market_per);
        marketPer.setTypeface(FontUtils.getMediumTypeface(indexPage.getHostActivity().getApplicationContext()));
        TextView marketGrow = view.findViewById(R.id.tv_market_grow);
        marketGrow.setTypeface(FontUtils.getMediumTypeface(indexPage.getHostActivity().getApplicationContext()));

        marketName.setText(data.name);
        marketNav.setText(String.valueOf(data.current));
        // chg and percentage arrive as strings and are parsed with Double.parseDouble, so a
        // non-numeric value throws NumberFormatException. The colour uses the sign of chg: for
        // example, "-0.52" selects the down colour and "0" the balance colour.
        FundViewUtils.setPercentText(marketGrow, Double.parseDouble(data.chg));
        FundViewUtils.setAmountText(marketPer, Double.parseDouble(data.percentage));
        if (Double.parseDouble(data.chg) > 0) {
            marketNav.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
        } else if (Double.parseDouble(data.chg) == 0) {
            marketNav.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
        } else {
            marketNav.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
        }
    }
}
