/*
 * Per-tab callbacks driven by TabChangeDispatcher, where reset on all items comes before a
 * deactivation.
 */
package com.sollenex.android.commonui.tab;

/**
 * 监听tab选中事件的分发
 */

public interface TabItemListener {
    void onActivated();

    void onDeactivated();

    void onReset();
}
