/*
 * Source of tab events, and TabChangeDispatcher registers its internal listener through this
 * setter.
 */
package com.sollenex.android.commonui.tab;

/**
 * 通知tab被选中的一方
 */

public interface TabChangeNotifier {
    public void setOnTabChangeListener(OnTabChangeListener listener);
}
