/*
 * Shows a stock's shareholder-count history as a two-axis chart plus one text row per report, and
 * switches between that content and empty or error placeholders. A caller passes the report list
 * to setHolderNumbers. It first resets visibility through updateVisibility, then builds the chart
 * series and rebuilds the rows. A null or empty list only switches to the placeholder state.
 * Because updateVisibility also puts a blank chart in place, chart data must be bound after it, as
 * setHolderNumbers does. Text colors for the change column come from the shared ChartScaler
 * instance.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.base.util.DateFormatUtil;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.F10ChartItemBean;
import com.sollenex.android.stock.model.F10ChartShareNumberBean;
import com.sollenex.android.stock.model.HSF10ShareHolderNumber;

import java.util.Date;
import java.util.List;

/**
 * 股东户数View
 */
public class F10ShareHolderNumberView extends LinearLayout {
    /**
     * Kept after construction because row layouts are inflated later, on each data update.
     */
    private final Context context;
    private LinearLayout contentLayout;
    private F10ChartView chartView;
    private LinearLayout emptyViewLayout;/*请求数据为空或者网络错误显示*/
    private LinearLayout emptyDataLayout;/*单独请求数据出错，全部显示*/
    private ChartScaler colorHelper;

    public F10ShareHolderNumberView(Context context) {
        this(context, null);
    }

    public F10ShareHolderNumberView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10ShareHolderNumberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        colorHelper = ChartScaler.getInstance();
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    private void initViews() {
        View view = inflate(context, R.layout.widget_f10_share_holder_number, this);
        contentLayout = (LinearLayout) view.findViewById(R.id.share_holder_number_content);
        chartView = (F10ChartView) view.findViewById(R.id.f10_chart_view);
        emptyViewLayout = (LinearLayout) view.findViewById(R.id.empty_view_for_all);
        emptyDataLayout = (LinearLayout) view.findViewById(R.id.empty_data_ll);
    }

    public void updateVisibility(boolean networkError, boolean showErrorText) {
        // With both flags false, content and emptyDataLayout show. Error text alone hides content
        // and shows both placeholders. A network error alone hides content and emptyDataLayout and
        // shows only emptyViewLayout.
        emptyDataLayout.setVisibility(networkError && !showErrorText ? View.GONE : View.VISIBLE);
        contentLayout.setVisibility((showErrorText || networkError) ? View.GONE : View.VISIBLE);
        emptyViewLayout.setVisibility((showErrorText || networkError) ? View.VISIBLE : View.GONE);
        //设置一个默认值图表
        showEmptyChart();
    }

    /**
     * 设置折线图数据
     */
    public void setHolderNumbers(List<HSF10ShareHolderNumber> dataList) {
        // A null list and an empty list are handled the same way, as finished requests with no
        // data.
        if (dataList != null && dataList.size() > 0) {
            // The reset comes before bindChartData because updateVisibility replaces the chart
            // with an empty one.
            updateVisibility(false, false);
            bindChartData(dataList);
            // Clears rows from any earlier call so they do not pile up; the empty-list branch
            // below leaves old rows in place, only hidden.
            contentLayout.removeAllViews();
            for (HSF10ShareHolderNumber model : dataList) {
                addItemView(model);
            }
        } else {
            //请求数据完成，但是没数据
            updateVisibility(false, true);
        }
    }

    private void showEmptyChart() {
        F10ChartShareNumberBean data = new F10ChartShareNumberBean("股东人数(万户)", "股价(元)");
        chartView.setData(data);
    }

    private void bindChartData(List<HSF10ShareHolderNumber> dataList) {
        F10ChartShareNumberBean data = new F10ChartShareNumberBean("股东人数(万户)", "股价(元)");
        for (int i = 0; i < dataList.size(); i++) {
            HSF10ShareHolderNumber numberModel = dataList.get(i);
            // A null holder count is plotted as 0; the count is truncated to a long before it
            // becomes a float.
            Float number = numberModel.getHolderNumber() == null ? 0f : (float) numberModel.getHolderNumber().longValue();
            // The price goes through its string form to a Float, with null read as "0".
            Float price = Float.valueOf(numberModel.getHolderPrice() == null ? "0" : "" + numberModel.getHolderPrice());

            // Entries without a timestamp get an empty axis label instead of a formatted date.
            String time = "";
            if (numberModel.getTimestamp() != null)
                time = DateFormatUtil.format(new Date(numberModel.getTimestamp()), "yyyy/MM/dd");
            F10ChartItemBean item = new F10ChartItemBean(number, price, time);
            // Inserting at index 0 reverses the list order: entries A, B, C become chart items C,
            // B, A.
            data.items.add(0, item);
        }
        chartView.setData(data);
    }

    /**
     * 添加条目
     */
    private void addItemView(HSF10ShareHolderNumber mode) {
        // Entries with no holder count get no row, although bindChartData still plots them at 0.
        if (mode.getHolderNumber() != null) {
            View view = inflate(context, R.layout.item_f10_share_holder_number, null);
            contentLayout.addView(view);
            bindItemView(mode, view);
        }
    }

    /**
     * 绑定数据
     */
    private void bindItemView(HSF10ShareHolderNumber model, View view) {
        TextView timeTv = (TextView) view.findViewById(R.id.time);
        TextView numberTv = (TextView) view.findViewById(R.id.number);
        TextView chgTv = (TextView) view.findViewById(R.id.chg);
        TextView priceTv = (TextView) view.findViewById(R.id.price);

        String timeText = model.getTimestamp() == null ? "--" : DateFormatUtil.format(new Date(model.getTimestamp()), "yyyy/MM/dd");
        timeTv.setText(timeText);

        String numberText = model.getHolderNumber() == null ? "--" : NumberFormatUtil.formatHolderNumber(model.getHolderNumber(), true);
        numberTv.setText(numberText);

        String chgText = model.getHolderChg() == null ? "--" : NumberFormatUtil.formatHolderChange(model.getHolderChg(), 2);
        chgTv.setText(chgText);

        String priceText = (model.getHolderPrice() == null) ? "--" : NumberFormatUtil.formatHolderPrice(model.getHolderPrice(), 2);
        priceTv.setText(priceText);
        // A null change is colored as 0.0.
        chgTv.setTextColor(colorHelper.getColor(model.getHolderChg() == null ? 0.0 : model.getHolderChg().doubleValue()));
    }
}
