/*
 * Opens the US ETF rank screen when a view is clicked, then reports a tracking event with fixed
 * board and tab properties.
 */
package com.sollenex.android.stockmodule.view

import android.content.Context
import android.content.Intent
import android.view.View
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent
import com.sollenex.android.stockmodule.quotecenter.activity.USETFRankActivity

internal class RankOpenClickListener (private val context: Context): View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(context, USETFRankActivity::class.java)
        context.startActivity(intent)
        // The event carries no data from the clicked view, so every tap reports the same
        // properties.
        val event = TrackEvent(2800, 31)
        event.addProperty("board_type", "热门ETF")
        event.addProperty("tab", "美股")
        EventFacade.report(event)
    }
}
