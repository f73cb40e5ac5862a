/*
 * Fills a row of the allotment table with the allotment date, allotted share count, total amount
 * raised and per-share price, all from one allotment record. F10CNRecyclerAdapter routes an item
 * here when it maps that item to type 3. layout() supplies the row layout and convert writes the
 * four columns.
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

class AllotIssueProvider extends BaseItemProvider<Object, BaseViewHolder> {

    private StockQuote stockQuote;

    public AllotIssueProvider(StockQuote stockQuote) {
        this.stockQuote = stockQuote;
    }

    @Override
    public int layout() {
        return R.layout.item_f10_allotted;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        // Items of other classes leave the row untouched.
        if (data instanceof F10DividendBean.AllotItemBean) {
            F10DividendBean.AllotItemBean item = (F10DividendBean.AllotItemBean) data;
            // Null fields show "--". The date uses the yyyy-MM-dd pattern, the count and the total
            // go through the large-number formatter, and the price keeps two decimals.
            String date = item.allot_specification_ad == null ?
                    "--" : DateUtil.formatDate(item.allot_specification_ad, "yyyy-MM-dd");
            String allotNum = item.actual_allot_num == null ?
                    "--" : TextFormatter.formatLargeNumber(item.actual_allot_num);
            String allotTotal = item.actua_rc_total_amt == null ?
                    "--" : TextFormatter.formatLargeNumber(item.actua_rc_total_amt);
            String allotPrice = item.allot_price_ps == null ?
                    "--" : TextFormatter.formatFixed(item.allot_price_ps, 2);
            ((TextView) helper.getView(R.id.allot_date)).setText(date);
            ((TextView) helper.getView(R.id.allot_num)).setText(allotNum);
            ((TextView) helper.getView(R.id.allot_total)).setText(allotTotal);
            ((TextView) helper.getView(R.id.allot_price)).setText(allotPrice);
        }

    }

    @Override
    public int viewType() {
        // Must match the type F10CNRecyclerAdapter assigns to allotment items, since providers are
        // looked up by this value.
        return 3;
    }
}
