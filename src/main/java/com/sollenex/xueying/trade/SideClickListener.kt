/*
 * Shared click listener that only shows a toast saying the order side cannot be changed.
 */
package com.sollenex.xueying.trade

import android.view.View

import com.sollenex.android.commonui.util.ErrorNotifier

internal object SideClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        ErrorNotifier.showToast(R.string.tip_not_support_change_order_side)
    }
}
