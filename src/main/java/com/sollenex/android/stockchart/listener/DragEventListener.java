package com.sollenex.android.stockchart.listener;

/**
 * A horizontal drag over a chart (before any long press), as EventView reports it.
 */
public interface DragEventListener {

    void onDragStart(float x, float y);

    void onDrag(float x, float y);

    void onDragEnd(float x, float y);
}
