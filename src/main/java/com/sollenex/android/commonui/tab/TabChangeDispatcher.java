/*
 * Turns tab events from a TabChangeNotifier into calls on TabItemListener items, matched by list
 * index to the event's position, and then forwards the event to an optional outer listener. The
 * constructor registers the internal listener at once, so the notifier must not be null.
 */
package com.sollenex.android.commonui.tab;

import android.view.View;

import java.util.ArrayList;

/**
 * 调度分发 tab 的切换事件
 */

public class TabChangeDispatcher {
    private TabChangeNotifier tabChangeNotifier;
    private ArrayList<TabItemListener> itemListeners;
    private OnTabChangeListener outerListener;
    OnTabChangeListener tabChangeListener = new OnTabChangeListener() {
        @Override
        public void onTabChanged(View v, String tabId, int position, boolean last) {
            // With no items added, the event stops here and the outer listener is not called
            // either.
            if (itemListeners == null || itemListeners.isEmpty()) {
                return;
            }
            // A false flag resets every item before deactivating the one at position, and a true
            // flag only activates it. An out-of-range position skips the item call but still
            // reaches the outer listener.
            if (!last) {
                resetItems();
                if (position >= 0 && position < itemListeners.size() && itemListeners.get(position) != null) {
                    itemListeners.get(position).onDeactivated();// 未选中
                }
            } else {// 选中
                if (position >= 0 && position < itemListeners.size() && itemListeners.get(position) != null) {
                    itemListeners.get(position).onActivated();// 选中
                }
            }
            if (outerListener != null) {
                outerListener.onTabChanged(v, tabId, position, last);
            }
        }
    };

    public TabChangeDispatcher(TabChangeNotifier notifier) {
        this.tabChangeNotifier = notifier;
        tabChangeNotifier.setOnTabChangeListener(tabChangeListener);
    }

    public void addItemListener(TabItemListener item) {
        if (itemListeners == null) {
            itemListeners = new ArrayList<>();
        }
        itemListeners.add(item);
    }

    private void resetItems() {
        for (TabItemListener item : itemListeners) {
            item.onReset();
        }
    }

    public void setSelectionListener(OnTabChangeListener listener) {
        this.outerListener = listener;
    }
}
