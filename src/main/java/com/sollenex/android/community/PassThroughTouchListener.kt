/*
 * Touch listener that never consumes an event, because onTouch returns false, so each touch
 * continues to its normal handling.
 */
package com.sollenex.android.community

import android.view.MotionEvent
import android.view.View

internal object PassThroughTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return false
    }
}
