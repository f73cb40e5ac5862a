/*
 * Scrollbar measures for a vertical list, all in the same unit.
 */
package com.sollenex.android.common.widget.listview;

public interface ScrollMetrics {

    int getScrollExtent(); // 滑块大小长度

    int getScrollRange(); // 整个list长度

    int getScrollOffset(); // 从头滑动到现在的位置，指滑块的偏移量
}
