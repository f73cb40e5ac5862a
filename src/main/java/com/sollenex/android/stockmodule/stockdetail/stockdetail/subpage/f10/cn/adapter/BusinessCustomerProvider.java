/*
 * Binds one counterparty entry, made up of a company name, an amount and a ratio, next to a
 * colored dot chosen by row position. The dot drawables come from the builder's full dot list.
 * F10CNRecyclerAdapter sends customer detail items here through view type 5.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.f10.BusinessCustomer;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.data.BusinessPieDataBuilder;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

class BusinessCustomerProvider extends BaseItemProvider<Object, BaseViewHolder> {

    private StockQuote stockQuote;
    /**
     * Full dot list from BusinessPieDataBuilder. convert cycles through six of its entries, so the
     * list needs at least six ids.
     */
    private int[] backgroundResIds;

    public BusinessCustomerProvider(StockQuote stockQuote) {
        this.stockQuote = stockQuote;
        backgroundResIds = BusinessPieDataBuilder.INSTANCE.getFullDotResIds();
    }

    @Override
    public int layout() {
        return R.layout.item_f10_business_customer_supplier;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        if (data instanceof BusinessCustomer.BusinessCustomerDetail) {
            BusinessCustomer.BusinessCustomerDetail item = (BusinessCustomer.BusinessCustomerDetail) data;
            String columnName = item.getCorpName() == null ?
                    "--" : item.getCorpName();
            String columnTwo = item.getAmt() == null ?
                    "--" : TextFormatter.formatLargeNumber(item.getAmt());
            // Unlike the business analysis rows, the ratio goes to the formatter as it is, with no
            // multiplication by 100; a null ratio shows "--".
            String columnThree = item.getRatio() == null ?
                    "--" : TextFormatter.formatPercentNullable(item.getRatio(), 2);

            // Row 7 gets 7 % 6 = 1, so it shows the same dot as row 1.
            helper.getView(R.id.icon).setBackground(mContext.getResources().getDrawable(backgroundResIds[position % 6]));
            ((TextView) helper.getView(R.id.column_one)).setText(columnName);
            ((TextView) helper.getView(R.id.column_two)).setText(columnTwo);
            ((TextView) helper.getView(R.id.column_three)).setText(columnThree);
        }

    }

    @Override
    public int viewType() {
        // Ties this provider to view type 5 in F10CNRecyclerAdapter.
        return 5;
    }
}
