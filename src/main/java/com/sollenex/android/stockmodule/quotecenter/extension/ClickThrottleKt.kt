/*
 * Throttles clicks with one interval shared by every view that uses it, because the last-click
 * time is file-level state.
 */
package com.sollenex.android.stockmodule.quotecenter.extension

import android.view.View

private var lastClickTime = 0L
private var clickIntervalMillis = 500L

/**
 * 扩展函数, 提供按钮快速点击的节流, 在500ms内连续点击只会有效执行第一次
 */
fun View.setThrottledClickListener(listener: (View) -> Unit) =
    setOnClickListener {
        if (!isRapidClick()) {
            listener(it)
        }
    }

fun isRapidClick(): Boolean {
    val currentTime = System.currentTimeMillis()
    // The time is updated even when the click is dropped, so steady taps keep being dropped.
    val isRapid = currentTime - lastClickTime <= clickIntervalMillis
    lastClickTime = currentTime
    return isRapid
}
