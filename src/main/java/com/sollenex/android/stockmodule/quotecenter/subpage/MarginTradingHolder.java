/*
 * Groups two list holders for margin-trading data. Header drives a FundMarginTradingView chart
 * from the whole list, and Item prints one record's date and three amounts as text. Both read the
 * FundMarginTradingItem carried by a FundBaseBean and skip beans without one. On each call,
 * Header.bindData builds a fresh chart bean from the list and wires press handling that borrows
 * the surrounding SmartRefreshLayout, so scrolling and pull actions pause while the chart is held.
 */
package com.sollenex.android.stockmodule.quotecenter.subpage;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.FundBaseBean;
import com.sollenex.android.stockmodule.model.FundMarginTradingBean;
import com.sollenex.android.stockmodule.view.FundMarginTradingView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Date;

/**
 * Holds no state; it only namespaces the Header and Item holders.
 */
public class MarginTradingHolder {
    /**
     * 融资融券（头部）
     */
    public static class Header extends BaseViewHolder {
        Context context;
        private FundMarginTradingView marginView;

        StockQuote quote;

        public Header(Context context, View itemView, StockQuote quote) {
            super(itemView);
            this.context = context;
            this.quote = quote;
            marginView = itemView.findViewById(R.id.margin_trading_view);
        }

        /**
         * Each call pushes the quote, chart type 1 and a newly built bean into the chart, and
         * animate is passed straight to updateData. refreshLayout may be null, in which case only
         * touch interception is toggled.
         */
        public void bindData(ArrayList<FundBaseBean> marginList, final SmartRefreshLayout refreshLayout, boolean animate) {
            marginView.setStockQuote(quote);
            marginView.setLineChartType(1);
            marginView.updateData(buildMarginBean(marginList), animate);
            // A new press listener replaces the old one on every bind. While the chart is pressed,
            // the parent may not intercept touches and refresh is switched off, so
            // dragging across the chart is not taken as a scroll or a pull. Release restores both.
            marginView.setOnPressListener(new PressListener() {
                @Override
                public void onPressStart(float x, float y) {
                    marginView.getParent().requestDisallowInterceptTouchEvent(true);
                    if (refreshLayout != null) {
                        refreshLayout.setEnableLoadMore(false);
                        refreshLayout.setEnableRefresh(false);
                    }
                }

                // Moves and pauses need no handling; only press start and end change touch and
                // refresh state.
                @Override
                public void onPressMove(float x, float y) {

                }

                @Override
                public void onPressEnd() {
                    marginView.getParent().requestDisallowInterceptTouchEvent(false);
                    if (refreshLayout != null) {
                        refreshLayout.setEnableLoadMore(true);
                        refreshLayout.setEnableRefresh(true);
                    }
                }

                @Override
                public void onPressPause(float x, float y) {

                }
            });
        }

        /**
         * Copies every non-null fundMarginTradingItem into a new bean in list order, and
         * inclusion_date ends up taken from the last bean that had an item. Example: items at
         * positions 0 and 2 give a two-item list and position 2's inclusion_date. With no items
         * the list is empty and inclusion_date keeps the bean's default. fundBaseBeans itself must
         * be non-null, because the loop iterates it directly.
         */
        private FundMarginTradingBean buildMarginBean(ArrayList<FundBaseBean> fundBaseBeans) {
            FundMarginTradingBean marginTradingBean = new FundMarginTradingBean();
            marginTradingBean.marginTradingItemList = new ArrayList<>();
            for (FundBaseBean bean : fundBaseBeans) {
                if (bean.fundMarginTradingItem != null) {
                    marginTradingBean.marginTradingItemList.add(bean.fundMarginTradingItem);
                    marginTradingBean.inclusion_date = bean.inclusion_date;
                }
            }
            return marginTradingBean;
        }
    }

    /**
     * 融资融券
     */
    public static class Item extends BaseViewHolder {

        TextView dateText;
        TextView amtBalanceText;
        TextView balanceText;
        TextView shortSellingText;

        public Item(Context context, View itemView, StockQuote quote) {
            super(itemView);

            dateText = itemView.findViewById(R.id.td_date);
            amtBalanceText = itemView.findViewById(R.id.margin_trading_amt_balance);
            balanceText = itemView.findViewById(R.id.margin_trading_balance);
            shortSellingText = itemView.findViewById(R.id.short_selling_amt_balance);
        }

        /**
         * Returns early, leaving the old text, when the bean or its item is null. Each of the four
         * fields is checked on its own and shown as -- when null, so a partly filled record still
         * renders.
         */
        public void bind(FundBaseBean baseBean) {
            if (null == baseBean || baseBean.fundMarginTradingItem == null) {
                return;
            }
            dateText.setText(baseBean.fundMarginTradingItem.td_date == null ? "--" : DateUtil.format(new Date(baseBean.fundMarginTradingItem.td_date), "yyyy-MM-dd"));
            amtBalanceText.setText(baseBean.fundMarginTradingItem.margin_trading_amt_balance == null ? "--" : TextFormatter.formatAmount(baseBean.fundMarginTradingItem.margin_trading_amt_balance));
            balanceText.setText(baseBean.fundMarginTradingItem.margin_trading_buy_amt == null ? "--" : TextFormatter.formatAmount(baseBean.fundMarginTradingItem.margin_trading_buy_amt));
            String trading = baseBean.fundMarginTradingItem.margin_trading_net_buy_amt == null ? "--" : TextFormatter.formatAmount(baseBean.fundMarginTradingItem.margin_trading_net_buy_amt);
            shortSellingText.setText(trading);
        }
    }
}
