/*
 * Wraps a line chart with a touch layer and two info panels, showing one panel and highlighting
 * the data point under the finger while the user presses and drags over the chart. The inflated
 * layout supplies the chart, both panels and the event view. The event view's press and click
 * callbacks drive the panels, the highlight and the optional PressInfoListener. The touch
 * overrides decide which gestures reach the event view. Data and styling go in through setters
 * that pass straight to the chart.
 */
package com.sollenex.android.stock.privatedetail.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.sollenex.android.R;
import com.sollenex.android.stockchart.listener.PressListener;
import com.sollenex.android.stockchart.view.EventView;
import com.sollenex.android.stockmodule.view.LineChartView;

public class PressLineChartView extends LinearLayout {

    private final Context context;

    private LineChartView lineChart;

    private LinearLayout leftPressContainer;

    private LinearLayout rightPressContainer;

    private EventView eventView;

    /**
     * Index last highlighted during a press, kept so the end and click callbacks can clear the
     * highlight at that same index.
     */
    private int pressedIndex;

    /**
     * Optional: each use is null-checked, so the view works without a listener.
     */
    private PressInfoListener showPressInfoListener;

    public PressLineChartView(Context context) {
        this(context, null);
    }

    public PressLineChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PressLineChartView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = inflate(context, R.layout.widget_press_line_chart, this);
        lineChart = view.findViewById(R.id.line_chart);
        leftPressContainer = view.findViewById(R.id.left_press_container);
        rightPressContainer = view.findViewById(R.id.right_press_container);
        eventView = view.findViewById(R.id.event_view);
        bindListeners();
    }

    private void bindListeners() {
        // Start and move do the same work once the chart has data: place the panel, turn the
        // horizontal fraction of the press into a data index, and highlight that index. Without
        // data, only the started callback fires.
        eventView.setOnPressListener(new PressListener() {
            @Override
            public void onPressStart(float percent, float pressX) {
                if (showPressInfoListener != null) {
                    showPressInfoListener.onPressStarted();
                }
                if (lineChart != null && lineChart.getLineData() != null) {
                    updatePressInfo(eventView.getPressedX(), pressX);
                    pressedIndex = lineChart.getIndexAt(percent);
                    lineChart.setHighlight(true, pressedIndex);
                }
            }

            @Override
            public void onPressMove(float percent, float pressX) {
                if (lineChart != null && lineChart.getLineData() != null) {
                    updatePressInfo(eventView.getPressedX(), pressX);
                    pressedIndex = lineChart.getIndexAt(percent);
                    lineChart.setHighlight(true, pressedIndex);
                }
            }

            @Override
            public void onPressPause(float percent, float pressX) {

            }

            @Override
            public void onPressEnd() {
                hidePressContainers();
                lineChart.setHighlight(false, pressedIndex);
                if (showPressInfoListener != null) {
                    showPressInfoListener.onPressEnded();
                }
            }
        });

        // A tap clears the press state the same way the end of a press does, so it dismisses any
        // panel and highlight left from a press.
        eventView.setOnEventViewClickListener(new EventView.OnEventViewClickListener() {
            @Override
            public void onEventViewClick(float pressX, float percent) {
                hidePressContainers();
                lineChart.setHighlight(false, pressedIndex);
                if (showPressInfoListener != null) {
                    showPressInfoListener.onPressEnded();
                }
            }
        });
    }

    /**
     * Shows the panel on the half of the chart opposite the finger, so it does not cover the press
     * point. For a chart centered at x = 200, a press at x = 150 shows the right panel and hides
     * the left one. The listener then gets the index for pressX and whether the right panel is
     * displayed; isShown is also false if any ancestor is hidden.
     */
    private void updatePressInfo(float pressX, float pressY) {
        float centerX = lineChart.getChartCenterX();
        if (pressX < centerX) { // on chart left
            rightPressContainer.setVisibility(View.VISIBLE);
            leftPressContainer.setVisibility(View.GONE);
        } else if (pressX >= centerX) { // on chart right
            leftPressContainer.setVisibility(View.VISIBLE);
            rightPressContainer.setVisibility(View.GONE);
        }

        if (showPressInfoListener != null) {
            int index = lineChart.getIndexAt(pressX);
            showPressInfoListener.onPressIndexChanged(index, rightPressContainer.isShown());
        }
    }

    private void hidePressContainers() {
        leftPressContainer.setVisibility(View.GONE);
        rightPressContainer.setVisibility(View.GONE);
    }

    /**
     * data, data.values and data.yLabels must be non-null because their lengths are read. The x
     * label count equals the number of values, and the y count is one less than the number of y
     * labels, so 5 labels give 4. invalidate forces a redraw with the new data.
     */
    public void setLineChartData(LineChartView.LineData data, boolean pointCountNotUnlimited) {
        lineChart.setLineData(data);
        lineChart.setLabelCounts(data.values.length,
                data.yLabels.length - 1);
        lineChart.updatePointCount(pointCountNotUnlimited);
        lineChart.invalidate();
    }

    public void setShowPressInfoListener(PressInfoListener showPressInfoListener) {
        this.showPressInfoListener = showPressInfoListener;
    }

    public void setMinLineZero(boolean isZero) {
        lineChart.setMinLineZero(isZero);
    }

    public void setLineColors(int[] colors) {
        lineChart.setLineColors(colors);
    }

    public void setNeedDrawFillColor(boolean needDrawFillColor) {
        lineChart.setNeedDrawFillColor(needDrawFillColor);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !isPressContainerShown();
    }

    private boolean isPressContainerShown() {
        return (rightPressContainer != null && rightPressContainer.getVisibility() == VISIBLE)
                || (leftPressContainer != null && leftPressContainer.getVisibility() == VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down, up, cancel, pointer-down and pointer-up always reach the event view, so presses
        // can start and end. A move is forwarded only while a panel is shown; otherwise it is
        // reported as unhandled.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                eventView.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isPressContainerShown()) {
                    eventView.onTouchEvent(event);
                    return true;
                }
                return false;
            // Any other action falls back to the default LinearLayout handling.
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Callbacks for a host that shows press details. Started fires when a press begins. The index
     * callback fires on each start or move and says whether the right panel is displayed. Ended
     * fires when a press ends or the chart is tapped.
     */
    public interface PressInfoListener {
        void onPressIndexChanged(int index, boolean rightContainerShown);

        void onPressStarted();

        void onPressEnded();
    }
}
