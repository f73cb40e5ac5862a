/*
 * Overlays a chart with floating controls (an expand toggle, left/right scroll, zoom plus/minus
 * and full-screen buttons) and forwards each press to a single FloatButtonListener. The host must
 * attach a KlineChartView and a StockChartView before calling setPeriod. setPeriod positions the
 * controls by posting a runnable that waits until the chosen chart has a measured top-chart
 * height. Button margins are derived once from the view width on the first layout. Long presses on
 * the scroll buttons grow a shared step count from 1 to 3 through a self-reposting runnable, and
 * release resets it; the expanded state is saved through StorageHelper and restored in the
 * constructor.
 */
package com.sollenex.android.stockchart.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sollenex.android.stockchart.R;
import com.sollenex.android.stockchart.util.StorageHelper;

import java.util.Arrays;
import java.util.List;

/**
 * 图表浮动按钮
 */
@SuppressLint("ResourceType")
public class FloatButtonView extends FrameLayout implements View.OnClickListener, LongPressImageButton.OnLongPressListener {

    /**
     * Both chart references stay null until their setters are called. setPeriod posts to one of
     * them, and clicks and long presses are dropped while klineView reports current data.
     */
    private KlineChartView klineView;
    private StockChartView stockChartView;

    /**
     * Resource ids read from the theme in the constructor; setExpanded shows expandIconRes when
     * expanded. Each is 0 when the theme does not define the attribute.
     */
    private int expandIconRes;
    private int collapseIconRes;

    private LinearLayout topChartWrapper;
    private ImageButton expandButton;
    private LinearLayout expandWrapper;
    private LongPressImageButton leftButton;
    private LongPressImageButton rightButton;
    private LongPressImageButton plusButton;
    private LongPressImageButton minusButton;
    private FrameLayout bottomChartWrapper;
    private ImageButton fullScreenButton;
    private ImageButton fullScreenTopButton;

    private FloatButtonListener listener;

    /**
     * Set only in the constructor; when true, the first layout hides both full-screen buttons and
     * uses the larger margin factor.
     */
    private boolean fullScreen = false;
    /**
     * Scroll amount sent on long press, kept between 1 and 3. repeatRunnable raises it and
     * onRelease puts it back to 1.
     */
    private int stepCount = 1;
    /**
     * Guards alignButtonMargins so margins come only from the width seen at the first layout;
     * later size changes leave them as they are.
     */
    private boolean marginsAligned = false;
    private String period;
    private List<String> stockChartPeriods;

    public FloatButtonView(Context context, boolean fullScreen) {
        super(context);
        this.fullScreen = fullScreen;
        int[] attrs = new int[] { R.attr.attr_ic_chart_float_btn_collapse,
                R.attr.attr_ic_chart_float_btn_expand };
        // The TypedArray holds values in the order of the attrs array, so index 0 is the collapse
        // attribute and index 1 the expand attribute. Recycling right after reading returns the
        // array to the pool.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs);
        expandIconRes = array.getResourceId(0, 0);
        collapseIconRes = array.getResourceId(1, 0);
        array.recycle();
        // Inflating with this as root attaches the layout, so the findViewById calls below resolve
        // inside it.
        LayoutInflater.from(context).inflate(R.layout.view_chart_float_button, this);

        topChartWrapper = findViewById(R.id.float_btn_top_chart_wrapper);
        expandButton = findViewById(R.id.float_btn_expand);
        expandWrapper = findViewById(R.id.float_btn_expand_wrapper);
        leftButton = findViewById(R.id.float_btn_left);
        rightButton = findViewById(R.id.float_btn_right);
        plusButton = findViewById(R.id.float_btn_plus);
        minusButton = findViewById(R.id.float_btn_minus);
        bottomChartWrapper = findViewById(R.id.float_btn_bottom_chart_wrapper);
        fullScreenButton = findViewById(R.id.float_btn_full_screen);
        fullScreenTopButton = findViewById(R.id.float_btn_full_screen_top);
        expandButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        fullScreenTopButton.setOnClickListener(this);
        leftButton.setOnLongPressListener(this);
        rightButton.setOnLongPressListener(this);
        plusButton.setOnLongPressListener(this);
        minusButton.setOnLongPressListener(this);
        // Long-press callbacks on these four buttons are configured with a 60 ms gap.
        leftButton.setLongPressEventCallGap(60L);
        rightButton.setLongPressEventCallGap(60L);
        plusButton.setLongPressEventCallGap(60L);
        minusButton.setLongPressEventCallGap(60L);

        // Restores the last saved expand state, collapsed by default; onClick writes the same key.
        setExpanded(StorageHelper.getInstance(context).getBoolean("stock_preference_CHART_FLOAT_BUTTON_EXPAND", false));
        // Four period strings besides 1d and 5d that setPeriod treats as stock-chart periods.
        stockChartPeriods = Arrays.asList("unit5", "unit", "seven", "million");
    }

    private void alignButtonMargins() {
        if (marginsAligned) {
            return;
        }
        int gap = 0;
        // Example: a 1080 px wide view gives a gap of (int)(1080*0.096) = 103 px in full screen
        // and (int)(1080*0.093) = 100 px otherwise.
        if (fullScreen) {
            fullScreenButton.setVisibility(GONE);
            fullScreenTopButton.setVisibility(GONE);
            gap = (int) (getWidth() * 0.096f);
        } else {
            gap = (int) (getWidth() * 0.093f);
        }
        // Every child of expandWrapper and the full-screen top button get the same left margin.
        // The casts require their parents to be LinearLayouts, otherwise a ClassCastException is
        // thrown.
        for (int i = 0; i < expandWrapper.getChildCount(); i++) {
            View child = expandWrapper.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            layoutParams.leftMargin = gap;
            child.setLayoutParams(layoutParams);
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) fullScreenTopButton.getLayoutParams();
        layoutParams.leftMargin = gap;
        fullScreenTopButton.setLayoutParams(layoutParams);
        marginsAligned = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Alignment runs after the superclass has positioned the children, when getWidth() returns
        // the laid-out width.
        super.onLayout(changed, left, top, right, bottom);
        alignButtonMargins();
    }

    /**
     * 分时、五日等周期按分时图布局浮动按钮，其余周期按K线图布局.
     *
     * @param period 图表周期
     */
    public void setPeriod(String period) {
        this.period = period;
        // Example: "5d" or "seven" picks the stock-chart layout, while any other value, including
        // null, picks the K-line layout.
        if ("1d".equals(period) || "5d".equals(period) || stockChartPeriods.contains(period)) {
            layoutForStockChart();
        } else {
            layoutForKline();
        }
    }

    private void layoutForKline() {
        klineView.post(new Runnable() {
            @Override
            public void run() {
                // If the chart is not measured yet, the runnable posts itself again on the next
                // message-loop pass, repeating until both heights are non-zero.
                if (klineView.getHeight() == 0 || klineView.getTopChartHeight() == 0) {
                    layoutForKline();
                    return;
                }
                ViewGroup.LayoutParams layoutParams = topChartWrapper.getLayoutParams();
                // The top wrapper takes the chart's top-area height, truncated to int, so the
                // buttons inside line up with that area.
                layoutParams.height = (int) klineView.getTopChartHeight();
                topChartWrapper.setLayoutParams(layoutParams);
                topChartWrapper.setVisibility(View.VISIBLE);
                bottomChartWrapper.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void layoutForStockChart() {
        stockChartView.post(new Runnable() {
            @Override
            public void run() {
                if (stockChartView.getHeight() == 0 || stockChartView.getTopChartHeight() == 0) {
                    layoutForStockChart();
                    return;
                }
                ViewGroup.LayoutParams layoutParams = topChartWrapper.getLayoutParams();
                layoutParams.height = (int) stockChartView.getTopChartHeight();
                topChartWrapper.setLayoutParams(layoutParams);
                // The height is still set, but the top wrapper is INVISIBLE rather than GONE, so
                // it keeps occupying that height in layout while the bottom wrapper shows.
                topChartWrapper.setVisibility(View.INVISIBLE);
                bottomChartWrapper.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every click, the expand toggle included, is ignored while the K-line view has current
        // data.
        if (klineView != null) {
            if (klineView.hasCurrentData()) { return; }
        }
        int id = view.getId();
        if (id == R.id.float_btn_expand) {
            // The expand toggle works even without a listener. The new state is read back from the
            // wrapper's visibility and persisted under the key the constructor restores.
            setExpanded(!isExpanded());
            StorageHelper.getInstance(getContext()).putBoolean("stock_preference_CHART_FLOAT_BUTTON_EXPAND",
                    isExpanded());
            if (listener != null) { listener.onExpandChanged(isExpanded()); }
        }
        // All other buttons need a listener. A single click scrolls or zooms by exactly one,
        // whatever stepCount holds.
        if (listener == null) { return; }
        if (id == R.id.float_btn_left) {
            listener.onScrollStep(-1);
        } else if (id == R.id.float_btn_right) {
            listener.onScrollStep(1);
        } else if (id == R.id.float_btn_plus) {
            listener.onPlusMinusClick(1);
        } else if (id == R.id.float_btn_minus) {
            listener.onPlusMinusClick(-1);
        } else if (id == R.id.float_btn_full_screen
                || id == R.id.float_btn_full_screen_top) {
            listener.onFullScreenClick();
        }
    }

    public void setExpanded(boolean isExpand) {
        // The expanded state lives only in the wrapper's visibility, which isExpanded reads back.
        expandButton.setImageResource(isExpand ? expandIconRes : collapseIconRes);
        expandWrapper.setVisibility(isExpand ? VISIBLE : GONE);
    }

    private boolean isExpanded() {
        return expandWrapper.getVisibility() == VISIBLE;
    }

    public void setOnChartFloatButtonClickListener(FloatButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLongPress(View view) {
        if (klineView != null) {
            if (klineView.hasCurrentData()) { return; }
        }
        if (listener == null) { return; }
        int id = view.getId();
        // Scroll long presses send the current stepCount and schedule repeatRunnable after 500 ms;
        // each such call posts another run. Zoom long presses always send plus or minus 1.
        if (id == R.id.float_btn_left) {
            listener.onScrollStep(-stepCount);
            postDelayed(repeatRunnable, 500);
        } else if (id == R.id.float_btn_right) {
            listener.onScrollStep(stepCount);
            postDelayed(repeatRunnable, 500);
        } else if (id == R.id.float_btn_plus) {
            listener.onPlusMinusClick(1);
        } else if (id == R.id.float_btn_minus) {
            listener.onPlusMinusClick(-1);
        }
    }

    @Override
    public void onRelease(View view) {
        // Release resets the step and removes every pending repeatRunnable post, so the growth
        // stops.
        stepCount = 1;
        removeCallbacks(repeatRunnable);
    }

    // 长按期间逐步增大移动步数，最大为 3
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Example for a held scroll button starting at 1: the first run makes it 2 and reposts
            // after 400 ms; the next makes it 3 and reposts. The third run reaches 4, is clamped
            // to 3 and stops reposting.
            stepCount += 1;
            if (stepCount > 3) {
                stepCount = 3;
            } else {
                postDelayed(repeatRunnable, 400);
            }
        }
    };

    public interface FloatButtonListener {

        /**
         * 浮动按钮点击回调
         */
        void onExpandChanged(boolean isExpanded);

        /**
         * 向左/右移动点击回调
         * @param stepCount 移动步数
         */
        void onScrollStep(int stepCount);

        /**
         * 放大/缩小按钮点击回调
         * @param action 1 放大，-1 缩小
         */
        void onPlusMinusClick(float action);

        /**
         * 全屏按钮点击回调
         */
        void onFullScreenClick();

    }

    public void setKlineView(KlineChartView klineView) {
        this.klineView = klineView;
    }

    public void setStockChartView(StockChartView stockChartView) {
        this.stockChartView = stockChartView;
    }
}
