/*
 * Callback for tab changes, given the view, tab id, position and a boolean flag.
 */
package com.sollenex.android.commonui.tab;

import android.view.View;

/**
 * tab 切换时的 listener, 以通知业务做进一步处理
 */

public interface OnTabChangeListener {
    public void onTabChanged(View v, String tabId, int position, boolean last);
}
