/*
 * Binds one additional-issue record to a row of four text columns: listing date, issued volume,
 * net amount raised and issue price. The owning multi-type adapter picks this provider when its
 * getViewType returns 2 for an item. It inflates the layout returned by layout(), then calls
 * convert with the item and its row position.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10DividendBean;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

class AdditionalIssueProvider extends BaseItemProvider<Object, BaseViewHolder> {

    private StockQuote stockQuote;

    public AdditionalIssueProvider(StockQuote stockQuote) {
        this.stockQuote = stockQuote;
    }

    @Override
    public int layout() {
        return R.layout.item_f10_additional;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        // Items of any other class are skipped, so a recycled row keeps whatever text it showed
        // before.
        if (data instanceof F10DividendBean.AddtionItemBean) {
            F10DividendBean.AddtionItemBean item = (F10DividendBean.AddtionItemBean) data;
            // Each null field shows "--" instead of being formatted; a present listing date is
            // written with the yyyy-MM-dd pattern.
            String date = item.listing_ad == null ?
                    "--" : DateUtil.formatDate(item.listing_ad, "yyyy-MM-dd");
            String actualIssueVol = item.actual_issue_vol == null ?
                    "--" : TextFormatter.formatLargeNumber(item.actual_issue_vol);
            String actualRcNetAmt = item.actual_rc_net_amt == null ?
                    "--" : TextFormatter.formatLargeNumber(item.actual_rc_net_amt);
            // The price keeps two decimal places, while the volume and the amount go through the
            // large-number formatter.
            String actualIssuePrice = item.actual_issue_price == null ?
                    "--" : TextFormatter.formatFixed(item.actual_issue_price, 2);
            ((TextView) helper.getView(R.id.additional_date)).setText(date);
            ((TextView) helper.getView(R.id.additional_num)).setText(actualIssueVol);
            ((TextView) helper.getView(R.id.additional_total)).setText(actualRcNetAmt);
            ((TextView) helper.getView(R.id.additional_price)).setText(actualIssuePrice);
        }

    }

    @Override
    public int viewType() {
        // Must equal the value F10CNRecyclerAdapter returns for addition items, because the
        // delegate finds this provider by that number.
        return 2;
    }
}
