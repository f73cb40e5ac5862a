/*
 * Shows the given tip view only while the "first_rich_edit_tips_show" preference is unset, hides
 * it 5000 ms later on the main worker, and then sets the flag.
 */
package com.sollenex.android.community.editor.rich

import android.view.View
import com.sollenex.android.base.legacy.SnowballPrefs
import com.sollenex.android.base.util.RxSchedulers
import java.util.concurrent.TimeUnit

class LimitTipRunnable(private val limitTip: View) : Runnable {

    override fun run() {
        val showLimitTip = SnowballPrefs.getInstance().getBoolean("first_rich_edit_tips_show", false)
        if (!showLimitTip) {
            limitTip.visibility = View.VISIBLE
            RxSchedulers.mainWorker.schedule({ limitTip.visibility = View.GONE }, 5000, TimeUnit.MILLISECONDS)
            // The flag is written right after the tip is shown, so later runs skip the tip even if
            // the delayed hide has not fired yet.
            SnowballPrefs.getInstance().putBoolean("first_rich_edit_tips_show", true)
        }
    }
}
