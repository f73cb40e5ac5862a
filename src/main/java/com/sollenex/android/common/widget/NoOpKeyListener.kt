/*
 * Supplies a dialog key listener that returns false, so every key event goes on to default
 * handling.
 */
package com.sollenex.android.common.widget

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * 不消费任何按键事件
 */
internal object NoOpKeyListener : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
