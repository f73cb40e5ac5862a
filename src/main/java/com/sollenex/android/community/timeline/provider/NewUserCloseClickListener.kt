/*
 * Handles a tap on the new-user card's close icon. It posts a NewUserCloseEvent carrying the
 * status and its adapter position, marks the banner index with NewUserCardManager, and reports
 * through the provider.
 */
package com.sollenex.android.community.timeline.provider

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.timeline.event.NewUserCloseEvent
import com.sollenex.android.community.timeline.model.TimelineBanner
import com.sollenex.android.community.timeline.promotion.NewUserCardManager
import org.greenrobot.eventbus.EventBus

class NewUserCloseClickListener(
    private val banner: TimelineBanner,
    private val provider: TimelineNewUserCardProvider,
    private val holder: BaseViewHolder?,
    private val status: Status,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {

        EventBus.getDefault().post(NewUserCloseEvent(status, position))

        NewUserCardManager.markCardShown(banner.index)

        // This takes the same reporting path as a card tap; only the sourcePageId passed differs.
        provider.trackExposureEvent(banner.index, 82)
    }
}
