/*
 * Two list view holders for a holdings-ratio section. HeaderHolder collects the non-null
 * shareHolding of each FundBaseBean into a chart view and routes that view's drag-end to the
 * ShareHoldingLoader's loadMore. It also picks the title and tip text from the quote's kind.
 * Holder fills one row's four text cells from a single ShareHoldingBean.ShareHolding, and any
 * missing field shows as "--". HeaderHolder needs a non-null quote, because bindData reads it
 * without a check.
 */
package com.sollenex.android.stockmodule.stockdetail.fund;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.commonui.widget.AlertDialogBuilder;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.common.callback.ActionCallback;
import com.sollenex.android.stockmodule.common.widget.TabTitleViewWithTips;
import com.sollenex.android.stockmodule.model.FundBaseBean;
import com.sollenex.android.stockmodule.model.ShareHoldingBean;
import com.sollenex.android.stockmodule.stockdetail.fund.view.FundShareHoldBusView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;

import java.util.ArrayList;
import java.util.Date;

/**
 * Has no state of its own; it only groups the header holder and the row holder.
 */
public class TongHolder {

    public static class HeaderHolder extends BaseViewHolder {

        private FundShareHoldBusView busView;
        /**
         * Kept from the constructor, but the drag listener below captures the loader parameter
         * directly rather than this field.
         */
        ShareHoldingLoader callback;
        TabTitleViewWithTips titleView;
        Context context;
        StockQuote quote;

        public HeaderHolder(Context context,  View itemView, final StockQuote quote, final ShareHoldingLoader loader) {
            super(itemView);
            callback = loader;
            this.context = context;
            this.quote = quote;
            busView = itemView.findViewById(R.id.bus_view);
            titleView = itemView.findViewById(R.id.hsgt_title);

            // Registered once per holder, so rebinding does not add listeners, and each drag-end
            // on the chart asks the loader for another page.
            busView.setOnDragEndListener(new ActionCallback() {
                @Override
                public void run() {
                    loader.loadMore();
                }
            });
        }

        /**
         * Entries with a null shareHolding are skipped, so the chart and the subtitle only see
         * real records. An empty input gives an empty chart and an empty subtitle, and a null
         * input throws in the loop.
         */
        public void bindData(ArrayList<FundBaseBean> fundBaseBeanList) {
            ArrayList<ShareHoldingBean.ShareHolding> list = new ArrayList<ShareHoldingBean.ShareHolding>();
            for (FundBaseBean  fundBaseBean : fundBaseBeanList){
                if (fundBaseBean.shareHolding != null){
                    list.add(fundBaseBean.shareHolding);
                }
            }
            busView.setData(list, quote);

            // These are final because the tips click listener captures them. A quote for which
            // isHuGuTong, isShenGuTong and isGangGuTong are all false gets an empty title and
            // empty tips, so its dialog opens with no text.
            final String title;
            final String tips;
            if (quote.isHuGuTong()) {
                tips = "沪股通持股比例 = 香港沪股通账号持仓股数 / 流通股本数<br><br>沪股通持股比例升高，一定程度反映香港投资者看好后市股价。";
                title = "沪股通持股比例";
            } else if (quote.isShenGuTong()) {
                tips = "深股通持股比例 = 香港深股通账号持仓股数 / 流通股本数<br><br>深股通持股比例升高，一定程度反映香港投资者看好后市股价。";
                title = "深股通持股比例";
            } else if (quote.isGangGuTong()) {
                tips = "港股通持股比例 = 内地港股通账户持仓股数／流通股本数<br><br>港股通持股比例升高，一定程度反映内地投资者看好后市股价。";
                title = "港股通持股比例";
            } else {
                tips = "";
                title = "";
            }

            // Replaced on every bind, so the dialog shows the text chosen in the latest bindData
            // call.
            titleView.setOnTipsClickListener(new TabTitleViewWithTips.OnTipsClickListener() {
                @Override
                public void onTipsClick() {
                    AlertDialogBuilder.DialogBuilder.with(context).setTitle(title).setMessage((CharSequence) tips).showWithButton("我知道了");
                }
            });

            // The date comes only from the first collected entry. For example, input [bean with
            // null holding, holding with timestamp T, holding with timestamp U] gives a subtitle
            // built from T.
            String subtitle = "";
            if (list.size() > 0 &&  list.get(0).getTimestamp() != null){
                Long date = list.get(0).getTimestamp();
                subtitle = String.format(ResourceUtil.getFormattedString(R.string.short_selling_subtitle, DateUtil.formatTimestamp(date)));
            }
            titleView.setContent(title, subtitle, true, false, null);
        }
    }

    public static class Holder extends BaseViewHolder {

        TextView dateText;
        TextView ratioText;
        TextView amountText;
        TextView netBuyAmountText;

        public Holder(Context context, View itemView, StockQuote quote) {
            super(itemView);
            dateText = itemView.findViewById(R.id.share_holding_date);
            ratioText = itemView.findViewById(R.id.share_holding_ratio);
            amountText = itemView.findViewById(R.id.share_holding_amount);
            netBuyAmountText = itemView.findViewById(R.id.share_holding_net_buy_amount);
        }

        /**
         * A null item returns before any setText, so a recycled row keeps the text it showed
         * before.
         */
        public void bindHolding(ShareHoldingBean.ShareHolding item) {
            if (item == null){
                return;
            }

            String date;
            if (item.getTimestamp() == null) {
                date = "--";
            } else {
                // The timestamp is passed to Date as epoch milliseconds and shown as yyyy-MM-dd.
                Date time = new Date(item.getTimestamp());
                date = DateUtil.format(time, "yyyy-MM-dd");
            }
            dateText.setText(date);

            String ratio = "--";
            if (item.getFloatSharesRatio() != null) {
                ratio = TextFormatter.formatPercent(item.getFloatSharesRatio(), 2);
            }
            ratioText.setText(ratio);

            String amount = "--";
            if (item.getShareHolding() != null) {
                amount = TextFormatter.formatVolume(item.getShareHolding(), false);
            }
            amountText.setText(amount);

            String netBuyAmount = "--";
            if (item.getNetDealShares() != null) {
                // The same formatter as the amount column, differing only in the true flag.
                netBuyAmount = TextFormatter.formatVolume(item.getNetDealShares(), true);
            }
            netBuyAmountText.setText(netBuyAmount);

            // Falls back to getEqualCode when net deal shares are missing and otherwise uses
            // resolveCode on that value. Either way the text color is set on every bind, so no
            // color carries over from a recycled row.
            int netBuyAmountColor = PrivilegeConfig.getInstance().getEqualCode();
            if (item.getNetDealShares() != null) {
                netBuyAmountColor = PrivilegeConfig.getInstance().resolveCode(item.getNetDealShares());
            }

            netBuyAmountText.setTextColor(netBuyAmountColor);
        }

    }

}
