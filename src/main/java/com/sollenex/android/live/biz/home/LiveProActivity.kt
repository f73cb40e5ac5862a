/*
 * Transparent trampoline screen that reads is_live and id from its intent and passes them to
 * LivePlayActivity's room-entry methods, with a callback that finishes it without a transition;
 * any touch also closes it.
 */
package com.sollenex.android.live.biz.home

import android.os.Bundle
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.commonui.theme2.StatusBarUtil2

class LiveProActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val app = AppEngine.getInstance()
        if (app.isNightMode) {
            setTheme(R.style.Theme_SNB_Transparent_Night)
        } else {
            setTheme(R.style.Theme_SNB_Transparent)
        }

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.hide()
        }

        StatusBarUtil2.setTranslucent(this, 0)

        // For live rooms the id must be a non-null numeric string because it is converted with
        // toLong; recorded rooms pass it unchanged as a possibly null file id.
        val isLive = intent.getBooleanExtra("is_live", false)
        val lid = intent.getStringExtra("id")
        if (isLive) {
            LivePlayActivity.enterRoomById(this, lid!!.toLong()) {
                finish()
                overridePendingTransition(0, 0)
            }
        } else {
            LivePlayActivity.enterRoomByFileId(this, lid) {
                finish()
                overridePendingTransition(0, 0)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        finish()
        overridePendingTransition(0, 0)
        return super.onTouchEvent(event)
    }

    companion object {
    }
}
