/*
 * Binds one market quote row in the home page marquee: the name, the current value, the change
 * percent and the amount, with the value colored by the sign of the change.
 */
package com.sollenex.fund.commonlib.mainpages;

import android.view.View;
import android.widget.TextView;

import com.sollenex.fund.commonlib.R;
import com.sollenex.fund.commonlib.ResourceUtil;
import com.sollenex.fund.commonlib.fundutils.FundViewUtils;
import com.sollenex.fund.commonlib.model.StockMarketItemRsp;
import com.sollenex.fund.commonlib.ui.widget.VerticalMarqueeLayout;
import com.sollenex.fund.djbasiclib.utils.FontUtils;

/**
 * An inner ItemHolder of VerticalMarqueeLayout, so an instance can only be created for a
 * particular marquee.
 */
class MarketItemBinder extends VerticalMarqueeLayout<StockMarketItemRsp>.ItemHolder {
  final IndexFragment fragment;

  MarketItemBinder(IndexFragment fragment, VerticalMarqueeLayout marketBanner) {
    // The qualified super call gives this inner-class holder its enclosing marquee instance, and
    // it must come first in the constructor.
    marketBanner.super();
    this.fragment = fragment;
  }

  @Override
  public void bindView(View itemView, StockMarketItemRsp item) {
    TextView title = itemView.findViewById(R.id.tv_market_name);
    TextView navView = itemView.findViewById(R.id.tv_market_nav);
    // The fragment must be attached while rows are bound, because getContext() supplies the
    // context for the typeface.
    navView.setTypeface(FontUtils.getMediumTypeface(fragment.getContext().getApplicationContext()));
    TextView per = itemView.findViewById(R.id.tv_market_per);
    per.setTypeface(FontUtils.getMediumTypeface(fragment.getContext().getApplicationContext()));
    TextView navGrow = itemView.findViewById(R.id.tv_market_grow);
    navGrow.setTypeface(FontUtils.getMediumTypeface(fragment.getContext().getApplicationContext()));
    title.setText(item.name);
    navView.setText(String.valueOf(item.current));
    FundViewUtils.setPercentText(navGrow, Double.valueOf(item.chg));
    FundViewUtils.setAmountText(per, Double.valueOf(item.percentage));
    // A positive chg uses the up color, zero uses the balance color, and anything else uses the
    // down color; for example, a chg of -0.35 gives the down color.
    if(Double.valueOf(item.chg) > 0) {
      navView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_up));
    } else if(Double.valueOf(item.chg) == 0) {
      navView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_balance));
    } else {
      navView.setTextColor(ResourceUtil.getColor(R.color.dj_fund_down));
    }
  }
}
