/*
 * Receives drag positions during a long press, then the gesture's end.
 */
package com.sollenex.fund.commonlib.ui.widget.chart.evaChart;

public interface PressListener {
    void onPressMove(float x, float y);
    void onPressEnd();
}
