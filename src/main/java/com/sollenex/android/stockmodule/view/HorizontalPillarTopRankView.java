/*
 * Draws up to five horizontal bars ranking margin-trading entries. Each row has a name, a bar
 * scaled to the value's size against the largest absolute value, and a formatted value. The int
 * type picks the entry field (balance, financing buy, net buy or balance percent) and the value
 * format. bindData runs its steps in order: name rows, compute and print values, scale bars, then
 * attach row taps that open the single-stock page. The title arrow opens a detail list; both
 * setTitleText and bindData rebind it, and the last call wins.
 */
package com.sollenex.android.stockmodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.commonui.theme2.DisplayUtils;
import com.sollenex.android.commonui.util.ResourceUtil;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.click.DebouncedClickListener;
import com.sollenex.android.stockmodule.model.MarginListData;
import com.sollenex.android.stockmodule.quotecenter.activity.MarginStockDataDetailListActivity;
import com.sollenex.android.stockmodule.quotecenter.activity.SingleStockMarginActivity;
import com.sollenex.gear.util.TextFormatter;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 两融数据排行横柱视图
 */
public class HorizontalPillarTopRankView extends LinearLayout {
    private TextView titleView;
    private View emptyView;
    private ImageView arrowView;
    /**
     * The four lists are parallel: index i in each refers to the same row, and addItemViews fills
     * them together.
     */
    private List<TextView> barNameViews = new ArrayList<>();
    private List<View> ratioViews = new ArrayList<>();
    private List<TextView> valueViews = new ArrayList<>();
    private List<View> itemViews = new ArrayList<>();
    private final Context context;
    /**
     * Shown for missing or non-finite values; comparing against it also decides the value's left
     * margin.
     */
    private final String placeholderText = "--";

    public HorizontalPillarTopRankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
    }

    public HorizontalPillarTopRankView(Context context) {
        this(context, null);
    }

    public HorizontalPillarTopRankView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        View root = inflate(context, R.layout.widget_horizontal_pillar, this);
        titleView = root.findViewById(R.id.tv_title);
        arrowView = root.findViewById(R.id.iv_arrow);
        emptyView = root.findViewById(R.id.empty_view_for_all);
        // The empty state shows from construction until a non-empty bindData call.
        emptyView.setVisibility(VISIBLE);
    }

    private void addItemViews() {
        // Exactly five rows are appended under the header. A bound list must hold at most five
        // entries, because setBarName and computeItemValues index the row lists by entry position.
        for (int i = 0; i < 5; i++) {
            View view = inflate(context, R.layout.widget_horizontal_pillar_item, null);
            addView(view);
            TextView barNameView = (TextView) view.findViewById(R.id.stock_name);
            View ratioView = (View) view.findViewById(R.id.ratio_view);
            TextView valueView = (TextView) view.findViewById(R.id.value);
            barNameViews.add(barNameView);
            ratioViews.add(ratioView);
            valueViews.add(valueView);
            itemViews.add(view);
        }
    }

    /**
     * The arrow is rebound even for empty data. Empty or null data shows the empty view, hides the
     * rows and returns early. Rows are created lazily on the first non-empty bind, and only once.
     */
    public void bindData(String subscribe, String id, String symbol, int type, MarginListData listData) {
        // The arrow gets toApiType's mapping; for example, type 3 becomes 1 and type 2 becomes 0.
        bindMoreClick(subscribe, id, symbol, toApiType(type));
        if (listData == null || listData.getItems() == null || listData.getItems().size() <= 0) {
            emptyView.setVisibility(VISIBLE);
            for (View itemView : itemViews) {
                itemView.setVisibility(GONE);
            }
            return;
        }

        emptyView.setVisibility(GONE);

        if (barNameViews.size() == 0) {
            addItemViews();
        }
        // 设置名称
        setBarName(listData);

        // 设置数值
        List<Double> itemValues = computeItemValues(type, listData);

        // 柱子展示比例的基准
        double ratioRange = maxAbs(itemValues);

        // 根据数值设置柱子宽度和颜色
        updateBars(itemValues, ratioRange);

        // 设置点击跳转
        setItemClickListener(listData);

    }

    /**
     * Each row captures its own index and this bind's listData. Rebinding replaces every row
     * listener, so taps read the latest list.
     */
    private void setItemClickListener(MarginListData listData) {
        if (itemViews.size() > 0) {
            for (int i = 0; i < itemViews.size(); i++) {
                int index = i;
                itemViews.get(i).setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // This guard makes a tap on a row beyond the current entries do nothing.
                        if (listData != null && listData.getItems() != null && listData.getItems().size() > 0 && index < listData.getItems().size()) {
                            MarginListData.DataEntry dataEntry = listData.getItems().get(index);
                            StockQuote stockQuote = new StockQuote();
                            stockQuote.name = dataEntry.getName();
                            stockQuote.symbol = dataEntry.getSymbol();
                            // Only the name and symbol are filled on the new quote.
                            SingleStockMarginActivity.start(context,stockQuote);
                        }
                    }
                });
            }
        }
    }

    /**
     * Bars are scaled against ratioRange. Negative values turn gray; null, zero and positive
     * values stay blue.
     */
    private void updateBars(List<Double> itemValues, double ratioRange) {
        for (int i = 0; i < itemValues.size(); i++) {
            // 设置比例
            setBarWidth(ratioViews.get(i), ratioRange, itemValues.get(i));

            if (itemValues.get(i) != null && itemValues.get(i) < 0) {  //负值变灰
                ratioViews.get(i).setBackgroundColor(ResourceUtil.getThemeColor(R.attr.attr_primary_gray, context.getTheme()));
            } else {
                ratioViews.get(i).setBackgroundColor(ResourceUtil.getColor(R.color.primary_blue));
            }
        }
    }

    @NotNull
    private List<Double> computeItemValues(int type, MarginListData listData) {
        List<Double> itemValues = new ArrayList<>();
        for (int i = 0; i < listData.getItems().size(); i++) {
            Double value = pickValue(type, listData.getItems().get(i));
            itemValues.add(value);
            String s = placeholderText;
            if (value != null && !value.isNaN() && !value.isInfinite()) {
                if (type == 4) { //占比
                    s = TextFormatter.formatPercentZero(value, 2);
                } else {
                    s = TextFormatter.formatLargeNumber(value);
                }
            }

            TextView valueView = valueViews.get(i);

            //调整value的左边距
            boolean isPlaceHolderText = s.equals(placeholderText);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);

            // A placeholder gets no left margin and a real value gets 10dp. The new params wrap
            // content both ways (-2 is WRAP_CONTENT).
            layoutParams.setMargins((isPlaceHolderText ? 0 : (int) DisplayUtils.dipToPx(getContext(), 10.0f)), 0, 0, 0);


            valueView.setLayoutParams(layoutParams);

            valueView.setText(s);
        }
        return itemValues;
    }

    private void setBarName(MarginListData listData) {
        // Rows past the entry count are hidden; for example, three entries leave rows 3 and 4
        // GONE.
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).setVisibility(i < listData.getItems().size() ? VISIBLE : GONE);
        }
        for (int i = 0; i < listData.getItems().size(); i++) {
            MarginListData.DataEntry item = listData.getItems().get(i);
            barNameViews.get(i).setText(item.getName());
        }
    }

    // 按类型取对应的数值
    private Double pickValue(int type, MarginListData.DataEntry dataEntry) {
        // Type 1, and any type not listed below, falls back to the margin balance.
        Double result;
        result = dataEntry.getMarginTradingAmtBalance();
        if (type == 2) {
            result = dataEntry.getMarginTradingBuyAmt();
        } else if (type == 3) {
            result = dataEntry.getMarginTradingNetBuyAmt();
        } else if (type == 4) {
            result = dataEntry.getBalancePercent();
        }
        return result;
    }

    // 更新标题
    public void setTitleText(int type) {
        // Maps type to a title and an api type: 2 gives 0, 3 gives 1, 4 keeps the default 3, and
        // anything else gives 2. The arrow is bound with the title as subscribe and with an empty
        // id and symbol; a later bindData rebinds it with its own values.
        String name = "";
        int apiType = 3;
        if (type == 2) {
            name = "融资买入";
            apiType = 0;
        } else if (type == 3) {
            name = "融资净买入";
            apiType = 1;
        } else if (type == 4) {
            name = "两融余额增幅";
        } else {
            name = "两融余额";
            apiType = 2;
        }
        String finalName = name;
        setTitleTextView(finalName);
        bindMoreClick(finalName,"","",apiType);
    }

    private void bindMoreClick(String subscribe, String id, String symbol, int apiType) {
        // Each call replaces the previous listener, passing the fixed source "MarginTradingBank"
        // with the captured arguments.
        arrowView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                MarginStockDataDetailListActivity.Launcher.startWithDetails(context, "MarginTradingBank", subscribe, id, symbol,apiType);
            }
        });
    }

    private void setTitleTextView(String content) {
        titleView.setText(content);
    }

    // 设置item 横柱柱宽度
    private void setBarWidth(View barView, Double ratioRange, Double value) {

        ViewGroup.LayoutParams layoutParams = barView.getLayoutParams();
        int ratioViewMaxWidth = DisplayUtils.getDimenPixelSize(context, R.dimen.margin_industry_ratio_view_width);
        if (ratioRange != null && value != null && !ratioRange.isInfinite() && !value.isInfinite()) {
            int width = (int) (ratioViewMaxWidth * ratio(ratioRange, Math.abs(value)));
            // 处理数据较小时不好看的情况，最小宽度设置1dp
            if (width <= 1) {
                width = (int) DisplayUtils.dipToPxFloat(1);
            }

            layoutParams.width = width;
        } else {
            layoutParams.width = 0;

        }
        barView.setLayoutParams(layoutParams);
    }


    // 计算最大值和value的比例
    private double ratio(Double max, Double value) {
        if (max == null || value == null) {
            return 0;
        }
        return Math.abs(value / max);
    }

    // 返回list中最大绝对值
    private double maxAbs(List<Double> items) {
        // Starts at 0 and skips nulls and infinities. NaN never wins, because comparisons with NaN
        // are false. An empty or all-null list gives 0.
        double max = 0;
        for (int i = 0; i < items.size(); i++) {

            if (items.get(i) != null && !items.get(i).isInfinite()) {
                if (Math.abs(items.get(i)) > max) {
                    max = Math.abs(items.get(i));
                }
            }

        }
        return max;
    }

    private int toApiType(int type) {
        // Maps bindData's type to the arrow's api type: 3 gives 1, 1 gives 2, 4 gives 3, and
        // anything else, including 2, gives 0.
        if(type == 3){
            return 1;
        } else if(type == 1){
            return 2;
        } else if(type == 4){
            return 3;
        }
        return 0;
    }

}
