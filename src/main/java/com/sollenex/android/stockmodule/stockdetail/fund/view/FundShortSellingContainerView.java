/*
 * Hosts a FundShortSellingView chart with three info panels and an EventView that turns touches
 * into press and drag callbacks. Two styled booleans read at construction choose whether the chart
 * shows its bottom part and, for HK stocks, whether panel one or panel two is used; fund stocks
 * use panel three. setData must run before any press, since it and handlePress both read the stock
 * type from the quote. Presses map x to a chart item and pass it to the active panel, and drags
 * scroll the chart and call a listener near the end of the data.
 */
package com.sollenex.android.stockmodule.stockdetail.fund.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.sollenex.android.stockchart.listener.DragEventListener;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockmodule.R;
import com.sollenex.android.stockmodule.common.callback.ActionCallback;
import com.sollenex.android.stockmodule.model.ShortSellingBean.ShortSelling;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.util.StockUtils;

import java.util.ArrayList;

public class FundShortSellingContainerView extends FrameLayout {

    FundShortSellingView shareView;

    FundShortSellingInfoOneView infoOneView;
    FundShortSellingInfoTwoView infoTwoView;
    FundShortSellingInfoThreeView infoThreeView;
    EventView eventView;

    ArrayList<ShortSelling> shortSellingData;

    View llOne;
    View llTwo;
    View llThree;

    ActionCallback dragEndListener;

    private StockQuote stockQuote;

    /**
     * Both flags are read once, from XML attributes, in the constructor.
     */
    private boolean showBottomChart;
    private boolean showHkInfoOne;
    /**
     * X of the last drag event that moved the chart; movement smaller than a column adds up
     * against it.
     */
    private float lastDragX;

    public FundShortSellingContainerView(Context context) {
        this(context, null);
    }

    public FundShortSellingContainerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The attribute array is recycled right after reading, as TypedArray requires.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FundShortSellingView);
        showBottomChart = array.getBoolean(R.styleable.FundShortSellingView_bottom_chart_show, false);
        showHkInfoOne = array.getBoolean(R.styleable.FundShortSellingView_hk_info_one_show, false);
        array.recycle();

        initViews();
    }

    public void initViews() {
        // Inflates into this view itself; every lookup below depends on the inflated ids.
        inflate(getContext(), R.layout.widget_container_short_selling, this);

        shareView = findViewById(R.id.fund_short_selling_view);
        // The flag reaches the chart before any data does.
        shareView.setBottomChartShow(showBottomChart);
        infoOneView = findViewById(R.id.fund_short_selling_info_one);
        infoTwoView = findViewById(R.id.fund_short_selling_info_two);
        infoThreeView = findViewById(R.id.fund_short_selling_info_three);
        eventView = findViewById(R.id.fund_short_selling_event);
        llOne = findViewById(R.id.ll_one);
        llTwo = findViewById(R.id.ll_two);
        llThree = findViewById(R.id.ll_three);

        // Listeners are attached only after eventView is found, since both setup methods
        // dereference it.
        setupDragListener();
        setupPressListener();

    }

    /**
     * Rows are only ever made VISIBLE here, never hidden, so the layout decides the rest;
     * stockQuote must already be set.
     */
    public void updateVisibility() {
        if (StockUtils.isHkStock(stockQuote.getType())) {
            if (showHkInfoOne) {
                llOne.setVisibility(VISIBLE);
            } else {
                llTwo.setVisibility(VISIBLE);
            }

        } else if (StockUtils.isFundStock(stockQuote.getType())) {
            llThree.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置数据和状态
     */
    public void setData(ArrayList<ShortSelling> data, StockQuote stockQuote) {
        this.shortSellingData = data;
        this.stockQuote = stockQuote;

        // Visibility follows the quote stored just above.
        updateVisibility();

        if (StockUtils.isHkStock(stockQuote.getType())) {
            if (showHkInfoOne) {
                // Each branch passes four keys to the chart; both HK variants leave the fourth
                // empty while the fund variant fills it, and other stock types pass no new chart
                // data.
                shareView.setChartData(stockQuote, data, new String[]{"ssales_vol_ratio", "current_price", "ssales_vol", ""});
            } else {
                shareView.setChartData(stockQuote, data, new String[]{"short_position_ratio", "short_position_avg", "short_position", ""});
            }

        } else if (StockUtils.isFundStock(stockQuote.getType())) {
            shareView.setChartData(stockQuote, data, new String[]{"short_position_ratio", "current_price", "short_position", "day_to_cover"});
        }
        // Redraws even when no branch matched.
        shareView.invalidate();
    }

    public ArrayList<ShortSelling> getData() {
        return shortSellingData;
    }

    public void setupPressListener() {
        eventView.setOnPressListener(new PressListener() {
            @Override
            public void onPressStart(float pressX, float pressY) {
                // Start and move share the same handling, so the panel follows the finger.
                handlePress(pressX, pressY);
            }

            @Override
            public void onPressMove(float endX, float endY) {
                handlePress(endX, endY);
            }

            @Override
            public void onPressEnd() {
                // All three panels are hidden on release, whichever one was shown.
                infoOneView.hide();
                infoTwoView.hide();
                infoThreeView.hide();
            }

            @Override
            public void onPressPause(float pressX, float pressY) {

            }
        });
    }

    public void handlePress(float pressX, float pressY) {
        // Nothing happens until the chart holds data.
        if (shareView == null || shareView.getData() == null || shareView.getData().size() <= 0) {
            return;
        }
        // The chart's index for x picks the item; that column's centre, the finger's y and the
        // chart's labels for that point go to the panel.
        int index = shareView.getIndexByX(pressX);
        ShortSelling shareHolding = shareView.getItem(index);
        if (StockUtils.isHkStock(stockQuote.type)) {
            if (showHkInfoOne) {
                infoOneView.setData(stockQuote, shareHolding, shareView.getCandleX(index), pressY, shareView.getLabelAt(pressX, pressY), shareView.getTopShadowLabel(pressY));
            } else {
                infoTwoView.showData(stockQuote, shareHolding, shareView.getCandleX(index), pressY, shareView.getLabelAt(pressX, pressY), shareView.getTopShadowLabel(pressY));
            }

        } else if (StockUtils.isFundStock(stockQuote.type)) {
            infoThreeView.setData(stockQuote,shareHolding, shareView.getCandleX(index), pressY, shareView.getLabelAt(pressX, pressY), shareView.getTopShadowLabel(pressY));
        }
    }

    private void setupDragListener() {
        eventView.setOnDragEventListener(new DragEventListener() {
            @Override
            public void onDragStart(float startX, float startY) {
                // Stops ancestors from intercepting touches while dragging, so the horizontal drag
                // is not taken over; onDragEnd releases this.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastDragX = startX;
            }

            @Override
            public void onDrag(float endX, float endY) {
                if (shareView == null) return;

                // 根据滑动距离计算需要滚动的蜡烛数
                float blockWidth = shareView.getCandleWidth() + shareView.getCandleGap();
                float dragDistance = endX - lastDragX;
                // Example: with a 29px column, a 10px drag rounds to 0 and nothing scrolls; once
                // the drag reaches 20px it rounds to 1 and the chart scrolls one column.
                int values = Math.round(dragDistance / blockWidth);
                boolean noData = shortSellingData == null || shortSellingData.size() == 0;
                if (noData) {
                    return;
                }

                // 执行滚动
                shareView.scrollBy(values);

                // 接近数据末尾时回调
                if (shareView.getEndIndex() > shortSellingData.size() - 20) {
                    // The listener fires on every drag event while endIndex is within 20 records
                    // of the data size, not just once.
                    if (dragEndListener != null) {
                        dragEndListener.run();
                    }
                }

                // 只有滚动量不为0时才更新lastDragX
                if (values != 0) {
                    // Keeping the old anchor when nothing scrolled lets small moves add up instead
                    // of being lost.
                    lastDragX = endX;
                }
            }

            @Override
            public void onDragEnd(float endX, float endY) {
                // Hands touch interception back to the ancestors.
                getParent().requestDisallowInterceptTouchEvent(false);
                lastDragX = endX;
            }
        });
    }

    /**
     * Called from onDrag when the window ends near the end of the data.
     */
    public void setOnDragEndListener(ActionCallback listener) {
        this.dragEndListener = listener;
    }

    /**
     * Delegates to the chart's resetIndices without redrawing here.
     */
    public void resetShareView() {
        if (shareView != null) {
            shareView.resetIndices();
        }
    }

}
