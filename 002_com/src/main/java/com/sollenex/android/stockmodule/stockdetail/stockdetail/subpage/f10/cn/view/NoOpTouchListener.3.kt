package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.view.MotionEvent
import android.view.View

/**
 * 不拦截事件
 */
internal object NoOpTouchListener : View.OnTouchListener {
    /**
     * Returning false never consumes a touch, so the popup handles every event as usual.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return false
    }
}
