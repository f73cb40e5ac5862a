/*
 * Handles a tap on the new-user promotion card. Depending on the banner index it either posts a
 * HomeTabSwitchEvent on the default EventBus or opens FindPeopleActivity from the provider's
 * activity. It then records the index with NewUserCardManager and reports through the provider's
 * trackExposureEvent.
 */
package com.sollenex.android.community.timeline.provider

import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.sollenex.android.community.FindPeopleActivity
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.timeline.event.HomeTabSwitchEvent
import com.sollenex.android.community.timeline.model.TimelineBanner
import com.sollenex.android.community.timeline.promotion.NewUserCardManager
import org.greenrobot.eventbus.EventBus

/***
 * desc:新用户推广卡片跳转事件
 *
 **/
class NewUserActionClickListener(
    private val banner: TimelineBanner,
    private val provider: TimelineNewUserCardProvider,
    private val holder: BaseViewHolder?,
    private val status: Status,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Only indices 1, 2 and 3 navigate. Any other index still marks the card and reports
        // below.
        when (banner.index) {
            1 -> EventBus.getDefault().post(HomeTabSwitchEvent(1))
            2 -> {
                val intent = Intent(provider.activity, FindPeopleActivity::class.java)
                provider.activity.startActivity(intent)
            }

            3 -> EventBus.getDefault().post(HomeTabSwitchEvent(2))

        }

        // This runs after navigation for every index.
        NewUserCardManager.markCardShown(banner.index)
        //埋点上报
        provider.trackExposureEvent(banner.index, 81)

    }
}
