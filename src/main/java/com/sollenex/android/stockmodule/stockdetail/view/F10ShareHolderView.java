/*
 * Shows a stock's shareholder list as a bar chart with one inflated row per holder, or switches to
 * empty-state layouts when the model has no holder items. setData drives everything. It sets the
 * column title from the holder type. Then it either configures and redraws the chart and rebuilds
 * the row container, or hides the chart and shows the empty views through updateVisibility. The
 * row container is cleared before rows are added, so calling setData again with data replaces the
 * rows instead of appending to them.
 */
package com.sollenex.android.stockmodule.stockdetail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.model.HSF10ShareHolderItem;
import com.sollenex.android.stockmodule.model.HSF10ShareHolderModel;
import com.sollenex.android.base.util.DensityUtils;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.util.PrivilegeConfig;

import java.util.List;

/**
 * 股票详情-F10-股东结构
 */
public class F10ShareHolderView extends LinearLayout {

    /**
     * Kept from the constructor for inflating rows and for the dp-to-pixel conversion of the bar
     * width.
     */
    private final Context context;
    private LinearLayout shareHolderContent;
    private LinearLayout emptyViewAll;
    private LinearLayout emptyDataLayout;
    private F10ShareHolderBarChart barChart;
    private TextView nameTitleView;//股东对应的标题--股东或流通股股东
    /**
     * Singleton that maps each row's change value to a text color for the change column.
     */
    private PrivilegeConfig colorProvider;
    private LinearLayout shareholderTitleLayout;

    public F10ShareHolderView(Context context) {
        this(context, null);
    }

    public F10ShareHolderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public F10ShareHolderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        colorProvider = PrivilegeConfig.getInstance();
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout to it, so contentView is this view
        // and the lookups below search the inflated children.
        View contentView = inflate(context, R.layout.widget_f10_share_holder, this);
        shareHolderContent = (LinearLayout) contentView.findViewById(R.id.share_holder_content);
        emptyViewAll = (LinearLayout) contentView.findViewById(R.id.empty_view_for_all);
        emptyDataLayout = (LinearLayout) contentView.findViewById(R.id.empty_data_ll);
        nameTitleView = (TextView) contentView.findViewById(R.id.name_title);
        barChart = (F10ShareHolderBarChart) contentView.findViewById(R.id.barchart);
        shareholderTitleLayout = (LinearLayout) contentView.findViewById(R.id.shareholder_title);
    }

    /**
     * Traced cases: (false,false) shows the title, emptyDataLayout and the content, and hides
     * emptyViewAll; (false,true) hides the title and content and shows both empty layouts;
     * (true,false) hides the title, emptyDataLayout and content and shows only emptyViewAll.
     */
    public void updateVisibility(boolean isEmptyViewsHidden, boolean isAllEmpty) {
        shareholderTitleLayout.setVisibility(isEmptyViewsHidden || isAllEmpty ? GONE : VISIBLE);
        emptyDataLayout.setVisibility(isEmptyViewsHidden && !isAllEmpty ? GONE : VISIBLE);
        shareHolderContent.setVisibility(!isEmptyViewsHidden && !isAllEmpty ? VISIBLE : GONE);
        emptyViewAll.setVisibility(isAllEmpty || isEmptyViewsHidden ? VISIBLE : GONE);
    }

    public void setData(HSF10ShareHolderModel shareHolderModel, String holderType, boolean isSimplified) {
        setNameTitleText(holderType);
        if (shareHolderModel != null && shareHolderModel.getHolderItemList() != null && shareHolderModel.getHolderItemList().size() > 0) {
            updateVisibility(false, false);
            barChart.setVisibility(VISIBLE);
            barChart.setBarWidth(DensityUtils.dp2px(context, 10));
            // The chart is told to lay out 10 bars whatever the number of holders in the list.
            barChart.setTotalBarCount(10);//设置竖柱形个数为10
            barChart.setShareHolderModel(shareHolderModel, isSimplified);
            barChart.invalidate();
            List<HSF10ShareHolderItem> holderList = shareHolderModel.getHolderItemList();
            if (isSimplified) {
                // Simplified mode caps the rows at five, for example 8 items give subList(0,5) and
                // 3 items give subList(0,3). The sublist is a view over the model's list.
                holderList = holderList.subList(0, holderList.size() < 5 ? holderList.size() : 5);
            }
            if (holderList != null && holderList.size() > 0) {
                // Drops rows from the previous call.
                shareHolderContent.removeAllViews();//避免重复添加
                for (HSF10ShareHolderItem item : holderList) {
                    addHolderItem(item);
                }
            }
        } else {
            // The chart still receives the model, which may be null here, before it is hidden.
            updateVisibility(false, true);
            barChart.setShareHolderModel(shareHolderModel, isSimplified);
            barChart.invalidate();
            barChart.setVisibility(GONE);
        }
    }

    private void addHolderItem(HSF10ShareHolderItem item) {
        // Inflated with no parent, so the row root's XML layout params are not applied and addView
        // gives it default LinearLayout params.
        View itemView = inflate(context, R.layout.item_f10_share_holder, null);
        shareHolderContent.addView(itemView);
        bindItemView(item, itemView);
    }

    private void bindItemView(HSF10ShareHolderItem item, View itemView) {
        TextView nameView = (TextView) itemView.findViewById(R.id.name);
        TextView holderNumView = (TextView) itemView.findViewById(R.id.number);//持股数
        TextView holderRatioView = (TextView) itemView.findViewById(R.id.ratio);//持股比例
        TextView holderChgView = (TextView) itemView.findViewById(R.id.chg);//增减情况

        nameView.setText(item.getHolderName() != null && !TextUtils.isEmpty(item.getHolderName()) ?
                item.getHolderName() : "--");
        holderNumView.setText(item.getHolderNumber() == null ? "--" : TextFormatter.formatLargeNumber(item.getHolderNumber().longValue()));
        holderRatioView.setText(item.getHolderRatio() == null ? "--" :
                TextFormatter.formatPercentNullable(item.getHolderRatio(), 2));
        holderChgView.setText(getChangeText(item));
        // A null change is given color code 1, the same case that the text shows as a new holder.
        holderChgView.setTextColor(colorProvider.resolveCode(item.getHolderChg() == null ? 1 : item.getHolderChg()));
    }

    /**
     * Null means a new holder, 0 means unchanged, and any other value is shown as a formatted
     * percent.
     */
    private String getChangeText(HSF10ShareHolderItem item) {
        if (item.getHolderChg() == null) {
            return "新进股东";
        }
        return item.getHolderChg() == 0 ? "不变" : TextFormatter.formatPercent(item.getHolderChg());
    }

    /**
     * Any other type, null included, leaves the title text as it was.
     */
    private void setNameTitleText(@Nullable String type) {
        if (TextUtils.equals(type, "type_circula")) {
            nameTitleView.setText("流通股股东");
        } else if (TextUtils.equals(type, "type_top10")) {
            nameTitleView.setText("股东");
        }
    }
}
