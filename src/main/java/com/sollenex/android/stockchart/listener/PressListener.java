package com.sollenex.android.stockchart.listener;

/**
 * The long press on a chart, as EventView reports it: the press starts where the finger rests
 * long enough, follows the finger, may pause at a point, and ends when the finger lifts.
 */
public interface PressListener {

    void onPressStart(float x, float y);

    void onPressMove(float x, float y);

    /** the finger has rested at the point for a while during the press */
    void onPressPause(float x, float y);

    void onPressEnd();
}
