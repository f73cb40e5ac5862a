/*
 * Supplies the list item type that shows one stock rating report, inflating the composite-rating
 * layout and handing the report, its position and the quote given at construction to the custom
 * report view.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.StockReport;
import com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view.F10CNCompositeReportItemView;
import com.sollenex.temp.stock.StockQuote;

// 个股评级模块
public class CompositeReportItemProvider extends BaseItemProvider {
    private StockQuote mQuote;

    public CompositeReportItemProvider(StockQuote quote) {
        this.mQuote = quote;
    }

    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.item_composite_rating;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        // The cast assumes every item routed to view type 1 is a StockReport; any other object
        // throws ClassCastException.
        bindReport(helper, (StockReport)data, position);
    }

    public void bindReport(BaseViewHolder helper, StockReport report, int position) {
        F10CNCompositeReportItemView view = (F10CNCompositeReportItemView)helper.getView(R.id.composite_report_item);
        view.bind(position, mQuote,report);
    }
}
