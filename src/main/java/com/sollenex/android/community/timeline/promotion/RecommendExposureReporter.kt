/*
 * Sends tracking events for recommendation content visible in a timeline list. reportExposure
 * scans the visible rows for the first status carrying a recommended person or a status
 * recommendation and reports it once. reportUserExposure reports a recommended-user list while the
 * top of the list is on screen. Both read visible positions from the layout manager into the
 * shared firstPosition and lastPosition fields, which each call overwrites, and both log and
 * swallow exceptions.
 */
package com.sollenex.android.community.timeline.promotion

import androidx.recyclerview.widget.LinearLayoutManager
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.model.User
import com.sollenex.android.community.timeline.TimelineAdapter
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent

class RecommendExposureReporter(private val layoutManager: LinearLayoutManager, private val adapter: TimelineAdapter) {

    private var firstPosition: Int = 0
    private var lastPosition: Int = 0

    fun reportExposure(source: String): Boolean {
        try {
            // Layout positions are shifted down by one to index adapter data: visible rows 0..4
            // give first -1, clamped to 0, and last 3. When nothing is visible the layout manager
            // returns -1, so the range comes out empty.
            firstPosition = layoutManager.findFirstVisibleItemPosition() - 1
            lastPosition = layoutManager.findLastVisibleItemPosition() - 1

            firstPosition = if (firstPosition < 0) 0 else firstPosition

            if (adapter.data.size == 0 || lastPosition >= adapter.data.size) {
                return false
            }

            // Only the first matching row is reported, because the call returns true right after
            // it; later recommendation rows in view are not reported.
            for (i in firstPosition..lastPosition) {
                val status = adapter.getItem(i) as Status?
                status?.timelineRecommendPerson ?.let {
                    sendRecommendExposure(it.recommendPerson.userId, it.recommendUserStatus, source, it.recommendPerson.strategyId)
                    return true
                }
                val statusRecommend = (adapter.getItem(i) as Status?)?.statusRecommend
                statusRecommend ?.let {
                    sendRecommendExposure(it.user.userId, it.list, source)
                    return true
                }
            }
        } catch (e: Exception) {
            LogManager.error(e)
        }
        return false
    }

    /**
     * strategyId defaults to -1, which leaves recommend_strategy_id out of the event.
     */
    private fun sendRecommendExposure(userId: Long, statuses: List<Status>?, source: String, strategyId: Int = -1) {
        TrackEvent(1000, 83).apply {
            addProperty("author_id", userId.toString())
            addProperty("source", source)
            addProperty("status", joinStatusIds(statuses))
            strategyId.takeIf { it != -1 } ?.run {
                addProperty("recommend_strategy_id", strategyId.toString())
            }
        }.let {
            EventFacade.report(it)
        }
    }

    /**
     * Joins status ids with commas: ids 5 and 9 give "5,9", and a null or empty list gives an
     * empty string.
     */
    private fun joinStatusIds(statuses: List<Status>?) = if (statuses.isNullOrEmpty()) {
        ""
    } else statuses.foldIndexed("") { idx, acc, status ->
        if (idx == 0) {
            statuses[0].statusId.toString()
        } else (acc + "," + status.statusId)
    }

    fun reportUserExposure(recommendedUsers: ArrayList<User>?) {
        if (recommendedUsers.isNullOrEmpty()) {
            return
        }

        try {
            firstPosition = layoutManager.findFirstVisibleItemPosition()
            lastPosition = layoutManager.findLastVisibleItemPosition()
            // Unlike reportExposure, raw layout positions are used here. The event fires only when
            // position 0 and at least position 1 are both visible.
            if (firstPosition == 0 && lastPosition >= 1) {
                reportAuthorExposure(recommendedUsers!!)
            }
        } catch (e: Exception) {
            LogManager.error(e)
        }

    }

    private fun reportAuthorExposure(recommendedUsers: ArrayList<User>) {
        TrackEvent(3700, 28).apply {
            addProperty("author_ids", joinAuthorIds(recommendedUsers))
        }.let {
            EventFacade.report(it)
        }
    }

    private fun joinAuthorIds(recommendedUsers: ArrayList<User>) = if (recommendedUsers.isEmpty()) {
        ""
    } else recommendedUsers.foldIndexed("") { idx, acc, user ->
        if (idx == 0) {
            recommendedUsers[0].userId.toString()
        } else (acc + "," + user.userId)
    }
}
