/*
 * Told that an item moved, with its position before and after the move.
 */
package com.android.dazhihui.trade.homepage.funcedit.listener;

public interface FuncMoveListener {
    void onMove(int fromPosition, int toPosition);
}
