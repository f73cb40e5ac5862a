/*
 * Two view holders for a short-position section. HeaderHolder copies the non-null shortSelling of
 * each FundBaseBean into a reused list for a chart container and routes that container's drag-end
 * to ShortSellingPager.loadMore. It also sets a fixed title whose subtitle comes from the update
 * date of the pager's sellingBean. Holder fills one row's five text cells from a single
 * FundBaseBean, showing "--" for any missing field.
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
import com.sollenex.android.stockmodule.model.ShortSellingBean;
import com.sollenex.android.stockmodule.stockdetail.fund.view.FundShortSellingContainerView;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Date;

public class ZuoKongUSHolder {

    public static class HeaderHolder extends BaseViewHolder {

        private FundShortSellingContainerView container;
        TabTitleViewWithTips titleView;
        StockQuote quote;
        Context context;
        /**
         * Read both for the drag-to-load callback and for the sellingBean used in the subtitle.
         */
        ShortSellingPager pager;
        /**
         * Reused across binds: bindData clears and refills it, and the same instance is passed to
         * the container each time.
         */
        ArrayList<ShortSellingBean.ShortSelling> shortSellingList = new ArrayList<>();

        public HeaderHolder(Context context, View itemView, final StockQuote quote, final ShortSellingPager pager) {
            super(itemView);
            this.context = context;
            this.quote = quote;
            this.pager = pager;
            container = itemView.findViewById(R.id.short_selling_container_view);
            titleView = itemView.findViewById(R.id.titleview);
        }

        /**
         * A null or empty input returns early and leaves the previous chart, listener and title in
         * place. An input in which every entry lacks shortSelling still clears the list and binds
         * an empty chart.
         */
        public void bindData(ArrayList<FundBaseBean> fundBaseBeanList) {
            if (fundBaseBeanList == null || fundBaseBeanList.size() <= 0) {
                return;
            }
            shortSellingList.clear();
            for (FundBaseBean fundBaseBean : fundBaseBeanList) {
                if (fundBaseBean.shortSelling != null) {
                    shortSellingList.add(fundBaseBean.shortSelling);
                }
            }
            container.setData(shortSellingList, quote);
            // Set again on each non-empty bind; each drag-end asks the pager for another page.
            container.setOnDragEndListener(new ActionCallback() {
                @Override
                public void run() {
                    pager.loadMore();
                }
            });
            bindTitle(fundBaseBeanList);
        }


        /**
         * The subtitle stays empty unless pager.sellingBean has an update date. No link click
         * listener is passed to setContent, unlike the two titles in the other short-selling
         * holder.
         */
        private void bindTitle(ArrayList<FundBaseBean> fundBaseBeanList) {
            String subtitle = "";
            titleView.setOnTipsClickListener(new TabTitleViewWithTips.OnTipsClickListener() {
                @Override
                public void onTipsClick() {
                    AlertDialogBuilder.DialogBuilder.with(context).setTitle("做空持仓比例").setMessage((CharSequence) "做空持仓比例 = 未平仓股数 / 总股本数<br><br>做空成交比例升高，反映投资者看跌后市股价，另外由于后续平仓需要买入股票，也会刺激后市股价提升。").showWithButton("我知道了");
                }
            });

            if (pager.sellingBean != null && pager.sellingBean.getUpdateDate() != null) {
                Long date = pager.sellingBean.getUpdateDate();
                subtitle = String.format(ResourceUtil.getFormattedString(R.string.short_selling_subtitle, DateUtil.formatTimestamp(date)));
            }
            titleView.setContent("做空持仓比例", subtitle, true, false, null);
        }
    }


    public static class Holder extends BaseViewHolder {

        TextView dateText;
        TextView ratioText;
        TextView amountText;
        TextView daysText;
        TextView averageText;

        public Holder(Context context, View itemView, StockQuote quote) {
            super(itemView);
            dateText = itemView.findViewById(R.id.short_selling_date);
            ratioText = itemView.findViewById(R.id.short_selling_ratio);
            amountText = itemView.findViewById(R.id.short_selling_amount);
            daysText = itemView.findViewById(R.id.short_selling_days);
            averageText = itemView.findViewById(R.id.short_selling_average);
        }

        /**
         * Returns before any setText when the item or its shortSelling is null, so a recycled row
         * keeps its old text.
         */
        public void bindShortSelling(FundBaseBean item) {
            if (item == null || item.shortSelling == null) {
                return;
            }
            ShortSellingBean.ShortSelling shortSelling = item.shortSelling;
            String date;
            if (shortSelling.getTimestamp() == null) {
                date = "--";
            } else {
                // The timestamp is read as epoch milliseconds and shown as yyyy-MM-dd.
                Date time = new Date(shortSelling.getTimestamp());
                date = DateUtil.format(time, "yyyy-MM-dd");
            }
            dateText.setText(date);

            String ratio = "--";
            if (shortSelling.getShortPositionRatio() != null) {
                ratio = TextFormatter.formatRatio(shortSelling.getShortPositionRatio(), 2);
            }
            ratioText.setText(ratio);

            String amount = "--";
            if (shortSelling.getShortPositionVol() != null) {
                amount = TextFormatter.formatVolume((double) shortSelling.getShortPositionVol(), false);
            }
            amountText.setText(amount);

            String days = "--";
            if (shortSelling.getDayToCover() != null) {
                // Days to cover goes through formatNumber, while both volume cells use
                // formatVolume with the flag set to false.
                days = TextFormatter.formatNumber(shortSelling.getDayToCover());
            }
            daysText.setText(days);

            String average = "--";
            if (shortSelling.getAvgDailyShareVol() != null) {
                average = TextFormatter.formatVolume((double) shortSelling.getAvgDailyShareVol(), false);
            }
            averageText.setText(average);
        }

    }

}
