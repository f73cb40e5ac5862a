/*
 * Fills a dividend-history row with the dividend year, the plan text and the ex-dividend date.
 * F10CNRecyclerAdapter maps dividend items to type 1, which is the type this provider declares.
 * Only DividendItemBean data is written to the row.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10DividendBean;
import com.sollenex.gear.util.DateUtil;
import com.sollenex.temp.stock.StockQuote;

class DividendProvider extends BaseItemProvider<Object, BaseViewHolder> {

    private StockQuote stockQuote;

    public DividendProvider(StockQuote stockQuote) {
        this.stockQuote = stockQuote;
    }

    @Override
    public int layout() {
        return R.layout.item_f10_dividend;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        if (data instanceof F10DividendBean.DividendItemBean) {
            F10DividendBean.DividendItemBean item = (F10DividendBean.DividendItemBean) data;
            // TextUtils.isEmpty covers both null and "", so either case shows "--". The year is
            // written into the view with id publish_date.
            String dividendYear = TextUtils.isEmpty(item.dividend_year)? "--" : item.dividend_year;
            String dividendDetail = TextUtils.isEmpty(item.plan_explain)? "--" : item.plan_explain;
            // A null ex-dividend date shows "--"; otherwise the date is formatted yyyy-MM-dd.
            String dividendDate = item.ashare_ex_dividend_date == null ?
                    "--" : DateUtil.formatDate(item.ashare_ex_dividend_date, "yyyy-MM-dd");
            ((TextView) helper.getView(R.id.publish_date)).setText(dividendYear);
            ((TextView) helper.getView(R.id.dividend_detail)).setText(dividendDetail);
            ((TextView) helper.getView(R.id.dividend_date)).setText(dividendDate);
        }

    }

    @Override
    public int viewType() {
        // Must match the type F10CNRecyclerAdapter returns for dividend items.
        return 1;
    }
}
