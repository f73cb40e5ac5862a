/*
 * Supplies a shared touch interceptor that claims no events, leaving normal popup touch handling
 * in place.
 */
package com.sollenex.android.stockmodule.quotecenter.fragment

import android.view.MotionEvent
import android.view.View

internal object PassThroughTouchListener : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return false
    }
}
