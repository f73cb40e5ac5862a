package com.sollenex.android.stockmodule.stockdetail.stockdetail.subpage.f10.cn.view

import android.view.MotionEvent
import android.view.View

/**
 * 不拦截触摸事件
 */
internal object NoOpTouchListener : View.OnTouchListener {
    /**
     * Returning false leaves every event unconsumed so the pop-up handles it normally.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return false
    }
}
