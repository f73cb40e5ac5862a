/*
 * Callback interface that passes one checked or unchecked toggle state to a listener.
 */
package com.sollenex.xueying.trade.util

interface BooleanCallback {

    fun onToggle(checked: Boolean)
}
