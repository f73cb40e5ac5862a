/*
 * Draws one row of the industry comparison: rank, stock name, a bar scaled by the item's compare
 * ratio, and the metric value as text. compareKey selects the metric, and IndustryCompareUtil uses
 * it both to read the value and to format it. F10CNIndustryCompareAdapter changes the key through
 * setCompareKey. bindItem caches the row views in fields before updateBar reads them, so that
 * order has to hold.
 */
package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.F10IndustryCompareBean;
import com.sollenex.android.stockmodule.util.IndustryCompareUtil;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.PrivilegeConfig;

class IndustryCompareProvider extends BaseItemProvider {

    /**
     * Color source for the value text. resolveCode and getEqualCode supply the int colors that
     * getValueColor returns.
     */
    private PrivilegeConfig colorConfig = PrivilegeConfig.getInstance();

    private StockQuote stockQuote;
    /**
     * These fields hold the views of the row bound most recently. Each bind overwrites them, so
     * they are valid only during that bind.
     */
    private TextView rankView;
    private TextView nameView;
    private View barView;
    private TextView valueView;
    private String compareKey;

    public IndustryCompareProvider(StockQuote stockQuote, String compareKey) {
        this.stockQuote = stockQuote;
        this.compareKey = compareKey;
    }

    @Override
    public int layout() {
        return R.layout.item_f10_cn_industry_compare;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        // Casts without a type check, so only ItemBean objects may reach this provider.
        bindItem(helper, (F10IndustryCompareBean.ItemBean) data, position);
    }

    public void bindItem(BaseViewHolder helper, F10IndustryCompareBean.ItemBean item, int pos) {
        rankView = helper.getView(R.id.item_rank);
        nameView = helper.getView(R.id.item_stock_name);
        barView = helper.getView(R.id.item_ratio_view);
        valueView = helper.getView(R.id.item_value);

        rankView.setText(String.valueOf(item.getCompareRank()));
        nameView.setText(item.getName());
        // Must run after barView is set above, since updateBar reads that field.
        updateBar(item);
        valueView.setText(IndustryCompareUtil.formatMetricValue(compareKey, item));
        valueView.setTextColor(getValueColor(compareKey, item));
    }

    private void updateBar(F10IndustryCompareBean.ItemBean item) {
        ViewGroup.LayoutParams barParams = barView.getLayoutParams();
        // The width comes from calcBarWidth before the color is chosen.
        barParams.width = calcBarWidth(item);
        barView.setLayoutParams(barParams);

        Double metricValue = IndustryCompareUtil.getMetricValue(compareKey, item);
        // The own stock is always orange, whatever its value. Other stocks are blue for zero or
        // more, grey for negative values and transparent when the metric is missing. A NaN value
        // matches none of these branches and keeps the row's previous background.
        if (item.isSelf()) {
            barView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_industry_compare_orange));
        } else if (metricValue != null && metricValue >= 0) {
            barView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_industry_compare_blue));
        } else if (metricValue != null && metricValue < 0) {
            barView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_industry_compare_grey));
        } else if (metricValue == null) {
            barView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private int calcBarWidth(F10IndustryCompareBean.ItemBean item) {
        // getDimension returns the dimension in pixels, as a float, for the current screen.
        float barWidthMax = mContext.getResources()
                .getDimension(R.dimen.stock_f10_cn_industry_compare_bar_max);
        float barWidthMin = mContext.getResources()
                .getDimension(R.dimen.stock_f10_cn_industry_compare_bar_min);
        // With a 200px maximum and a ratio of 0.35, the bar is 70px. A ratio of 0.01 gives 2px,
        // which is then raised to the minimum, and a negative ratio also ends at the minimum. The
        // cast truncates any fraction.
        int barWidth = (int) (barWidthMax * item.getCompareRatio());
        if (barWidth < barWidthMin) {
            barWidth = (int) barWidthMin;
        }
        return barWidth;
    }

    private int getValueColor(String compareKey, F10IndustryCompareBean.ItemBean item) {
        Double metricValue = IndustryCompareUtil.getMetricValue(compareKey, item);
        // Only trend metrics that have a value get a value-dependent color. Other metrics and
        // missing values use the equal code.
        if (IndustryCompareUtil.isTrendMetric(compareKey) && metricValue != null) {
            return colorConfig.resolveCode(metricValue);
        } else {
            return colorConfig.getEqualCode();
        }
    }

    public void setCompareKey(String compareKey) {
        // Takes effect on the next bind. Rows already on screen keep their old text and color
        // until they are rebound.
        this.compareKey = compareKey;
    }

    @Override
    public int viewType() {
        // Matches the constant that F10CNIndustryCompareAdapter returns for every item.
        return 1;
    }
}
