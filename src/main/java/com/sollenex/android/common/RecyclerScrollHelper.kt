/*
 * Scrolls a list back to its first item, using currentTabIndex as the position compared; a value
 * above 15 first jumps to item 15 and then animates the rest, while 0 or a null list does nothing.
 */
package com.sollenex.android.common

import androidx.recyclerview.widget.RecyclerView

object RecyclerScrollHelper {

    public fun scrollToTop(currentTabIndex: Int, listView: RecyclerView?) {
        if (listView != null) {
            // 距离较远时先跳到第 15 项，再平滑滚动到顶部
            if (currentTabIndex > 15) {
                listView.scrollToPosition(15)
                listView.smoothScrollToPosition(0)
            } else if (currentTabIndex != 0) {
                listView.smoothScrollToPosition(0)
            }
        }
    }
}
