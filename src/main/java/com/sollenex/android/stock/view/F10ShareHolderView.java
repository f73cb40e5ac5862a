/*
 * Shows a list of major shareholders as a bar chart plus one text row per holder, with a title
 * chosen from a type string. bindModel sets the title first. It then either switches to the
 * placeholder state, or configures and redraws the chart and rebuilds the rows. The chart is
 * handed the model in both cases, even when the model is null or has no items. In split mode
 * (isDiv) the rows are cut to the first five holders. updateVisibility here takes showErrorText
 * first and networkError second, the reverse order of the count view's method.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ChartScaler;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.HSF10ShareHolderItem;
import com.sollenex.android.stock.model.HSF10ShareHolderModel;
import com.sollenex.chart.util.ChartUtils;

import java.util.List;

/**
 * 股东（流通股股东/前十大股东）View
 */
public class F10ShareHolderView extends LinearLayout {
    private final Context context;
    private LinearLayout contentLayout;
    private F10ShareHolderBarChart barChart;
    private LinearLayout emptyViewLayout;/*请求数据为空或者网络错误显示*/
    private LinearLayout emptyDataLayout;/*单独请求数据出错，全部显示*/
    private TextView titleView;
    private ChartScaler colorHelper;

    public F10ShareHolderView(Context context) {
        this(context, null);
    }

    public F10ShareHolderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10ShareHolderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        colorHelper = ChartScaler.getInstance();
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    private void initViews() {
        View view = inflate(context, R.layout.widget_f10_share_holder, this);
        contentLayout = (LinearLayout) view.findViewById(R.id.share_holder_content);
        emptyViewLayout = (LinearLayout) view.findViewById(R.id.empty_view_for_all);
        emptyDataLayout = (LinearLayout) view.findViewById(R.id.empty_data_ll);
        titleView = (TextView) view.findViewById(R.id.name_title);
        barChart = (F10ShareHolderBarChart) view.findViewById(R.id.barchart);
    }

    public void updateVisibility(boolean showErrorText, boolean networkError) {
        // Both flags false shows content and emptyDataLayout. networkError alone hides content and
        // shows both placeholders. showErrorText alone hides content and emptyDataLayout and shows
        // only emptyViewLayout.
        emptyDataLayout.setVisibility((showErrorText && !networkError) ? View.GONE : View.VISIBLE);
        contentLayout.setVisibility((showErrorText || networkError) ? View.GONE : View.VISIBLE);
        emptyViewLayout.setVisibility((showErrorText || networkError) ? View.VISIBLE : View.GONE);
    }

    public void bindModel(HSF10ShareHolderModel dataModel, String type, boolean isDiv) {
        setNameTitleText(type);
        // A null model, a null item list and an empty item list all take the placeholder path.
        if (dataModel == null || dataModel.getHolderItemList() == null ||
                dataModel.getHolderItemList().size() <= 0) {
            // Empty data is shown with the network-error flag set, which keeps both placeholders
            // visible. The chart is still handed the possibly null model and redrawn.
            updateVisibility(false, true);
            barChart.setHolderModel(dataModel, isDiv);
            barChart.invalidate();
            return;
        }
        updateVisibility(false, false);

        // Bars are 10dp wide, converted to pixels, and the chart is given room for 10 bars.
        int barWidth = ChartUtils.dp2px(context, 10.0F);
        barChart.setBarWidth(barWidth);
        barChart.setTotalBarCount(10);
        // The chart always receives the full model; only the text rows below are limited in split
        // mode.
        barChart.setHolderModel(dataModel, isDiv);
        barChart.invalidate();

        List<HSF10ShareHolderItem> itemList = dataModel.getHolderItemList();
        /*isDiv为true时只显示前5条*/
        if (isDiv) {
            // subList keeps the first min(size, 5) items: 8 holders give 5 rows, 3 holders give 3.
            itemList = itemList.subList(0, itemList.size() < 5 ? itemList.size() : 5);
        }
        if (itemList != null && itemList.size() > 0) {
            // Rows from an earlier bind are removed first so repeated calls do not stack them.
            contentLayout.removeAllViews();
            for (HSF10ShareHolderItem item : itemList) {
                addItemView(item);
            }
        }
    }

    /**
     * 添加条目
     */
    private void addItemView(HSF10ShareHolderItem item) {
        View view = inflate(context, R.layout.item_f10_share_holder, null);
        contentLayout.addView(view);
        bindItemView(item, view);
    }

    /**
     * 绑定数据
     */
    private void bindItemView(HSF10ShareHolderItem item, View view) {
        TextView nameTv = (TextView) view.findViewById(R.id.name);
        TextView numberTv = (TextView) view.findViewById(R.id.number);
        TextView ratioTv = (TextView) view.findViewById(R.id.ratio);
        TextView chgTv = (TextView) view.findViewById(R.id.chg);

        // A null or empty holder name is shown as "--".
        String nameText = (item.getHolderName() == null || TextUtils.isEmpty(item.getHolderName())) ? "--" : item.getHolderName();
        nameTv.setText(nameText);

        String numberText = (item.getHolderNumber() == null) ? "--" : NumberFormatUtil.formatShareCount(item.getHolderNumber());
        numberTv.setText(numberText);

        String ratioText = (item.getHolderRatio() == null) ? "--" : NumberFormatUtil.formatRatio(item.getHolderRatio(), 2);
        ratioTv.setText(ratioText);

        String chgText = getChangeText(item);
        chgTv.setText(chgText);
        // A null change, shown as a new holder, is colored as 0.0.
        chgTv.setTextColor(colorHelper.getColor(item.getHolderChg() == null ? 0.0 : item.getHolderChg().doubleValue()));
    }

    /**
     * A null change is shown as a new holder, an exact zero as unchanged, and any other value
     * through formatChangeRate.
     */
    private String getChangeText(HSF10ShareHolderItem item) {
        if (item.getHolderChg() == null) {
            return "新进股东";
        } else if (item.getHolderChg().doubleValue() == 0.0) {
            return "不变";
        } else {
            return NumberFormatUtil.formatChangeRate(item.getHolderChg());
        }
    }

    private void setNameTitleText(String type) {
        // Only these two type keys change the title; any other value leaves the text from the
        // layout or from an earlier call.
        if (TextUtils.equals(type, "type_circula")) {
            titleView.setText("流通股股东");
        } else if (TextUtils.equals(type, "type_top10")) {
            titleView.setText("股东");
        }
    }
}
