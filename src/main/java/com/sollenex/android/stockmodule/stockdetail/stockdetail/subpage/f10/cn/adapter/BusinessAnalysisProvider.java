/*
 * Draws one row of the business-segment breakdown: a colored dot, the segment name, its income
 * share, its operating income and its profit rate. The dot drawables come from the resource list
 * that BusinessPieDataBuilder exposes. Each row picks a dot by its position, so the rows and the
 * builder's data draw their colors from one list.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.finance.FinanceBean;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.data.BusinessPieDataBuilder;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

class BusinessAnalysisProvider extends BaseItemProvider<Object, BaseViewHolder> {

    private StockQuote stockQuote;

    /**
     * Drawable ids are read once, at construction. convert only ever indexes the first four of
     * them.
     */
    private int[] backgroundResIds;

    public BusinessAnalysisProvider(StockQuote stockQuote) {
        this.stockQuote = stockQuote;
        backgroundResIds = BusinessPieDataBuilder.INSTANCE.getDotResIds();
    }

    @Override
    public int layout() {
        return R.layout.item_f10_business_analysis;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        if (data instanceof FinanceBean.BusinessListItem) {
            FinanceBean.BusinessListItem item = (FinanceBean.BusinessListItem) data;
            String columnName = item.getBusinessName() == null ?
                    "--" : item.getBusinessName();
            // Ratios are multiplied by 100 before formatting with two decimals, so 0.1234 is
            // passed on as 12.34. A null ratio shows "--" and is never scaled.
            String columnTwo = item.getIncomeRatio() == null ?
                    "--" : TextFormatter.formatPercentOrDash(item.getIncomeRatio() * 100, 2);
            String columnThree = item.getOperatingIncome() == null ?
                    "--" : TextFormatter.formatLargeNumber(item.getOperatingIncome());
            String columnFour = item.getProfitRate() == null ?
                    "--" : TextFormatter.formatPercentOrDash(item.getProfitRate() * 100, 2);
            // position % 4 cycles through four dots: rows 0 to 3 take indexes 0 to 3, and row 5
            // takes index 1 again. The array must therefore hold at least four ids.
            helper.getView(R.id.icon).setBackground(mContext.getResources().getDrawable(backgroundResIds[position % 4]));
            ((TextView) helper.getView(R.id.column_one)).setText(columnName);
            ((TextView) helper.getView(R.id.column_two)).setText(columnTwo);
            ((TextView) helper.getView(R.id.column_three)).setText(columnThree);
            ((TextView) helper.getView(R.id.column_four)).setText(columnFour);
        }

    }

    @Override
    public int viewType() {
        // Must match the type F10CNRecyclerAdapter gives business list items.
        return 4;
    }
}
