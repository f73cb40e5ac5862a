/*
 * Measures how long each timeline status stays on screen and reports those shown for over two
 * seconds. trackExposure first calls collectVisibleTimes, which stamps a begin time for every
 * newly visible status id, then checks the stored begin times against what is visible now,
 * reporting and clearing the selected entries; the begin-time map carries state from one call to
 * the next.
 */
package com.sollenex.android.community.timeline

import androidx.collection.LongSparseArray
import androidx.recyclerview.widget.LinearLayoutManager

import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.community.model.Status
import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent

class ExposureTracker(private val linearLayoutManager: LinearLayoutManager, private val adapter: TimelineAdapter) {

    interface ExposureListener {
        fun onExposed(event: TrackEvent, status: Status)
    }

    var listener: ExposureListener? = null

    /**
     * First-seen timestamp per status id; an entry lives until trackExposure selects it, so a
     * status that stays visible keeps its original start time.
     */
    private var statusBeginTimes = LongSparseArray<Long>()
    private var statusIndexes = LongSparseArray<Int>()


    private fun collectVisibleTimes(): LongSparseArray<Long> {
        val visibleStatusTimes = LongSparseArray<Long>()
        val now = System.currentTimeMillis()
        var first = linearLayoutManager.findFirstVisibleItemPosition()
        // The scanned range is shifted one position down at both ends unless first is already 0:
        // visible positions 3..8 scan items 2..7.
        if (first > 0) {
            first--
        }
        val last = linearLayoutManager.findLastVisibleItemPosition() - 1
        LogManager.instance.debug("first:$first, last:$last")
        // An empty list or a last position beyond the data yields an empty map, so every tracked
        // status then counts as not visible.
        if (adapter.data.size == 0 || last >= adapter.data.size) {
            return visibleStatusTimes
        }
        for (i in first..last) {
            val status = adapter.getItem(i)
            if (status != null) {
                visibleStatusTimes.put(status.statusId, now)
                if (!statusBeginTimes.containsKey(status.statusId)) {
                    statusBeginTimes.put(status.statusId, now)
                }
                if (!statusIndexes.containsKey(status.statusId)) {
                    statusIndexes.put(status.statusId, i)
                }
            }
        }
        return visibleStatusTimes
    }

    // force: true reports statuses that are still visible, false those that have left the screen
    fun trackExposure(force: Boolean, event: TrackEvent) {
        if (adapter.data.size == 0) {
            return
        }
        try {
            val visibleStatusTimes = collectVisibleTimes()
            val currentTime = System.currentTimeMillis()

            // Iterates from the end because entries are removed inside the loop, which would
            // otherwise shift the indexes still to be visited.
            for (i in statusBeginTimes.size() - 1 downTo 0) {
                val key = statusBeginTimes.keyAt(i)
                if (force == visibleStatusTimes.containsKey(key)) {
                    val startTime = statusBeginTimes.get(key)
                    if (startTime != null) {
                        val duration = currentTime - startTime
                        // only exposures longer than two seconds count
                        if (duration > 2000) {
                           // report status exposures
                            listener?.let {
                                // The status is looked up by its id in the current data.
                                val status = adapter.data.firstOrNull { item -> (item as? Status)?.statusId == key }
                                if (status != null) {
                                    it.onExposed(event, status as Status)
                                }
                            }

                            event.addProperty("status_id", key.toString())
                            event.addProperty("duration", duration.toString())
                            EventFacade.report(event)
                            LogManager.instance.debug("有效展示 $key ${currentTime - startTime}")
                        }
                        // Removed whether or not it was reported: seen at 1000 ms and gone at 2500
                        // ms gives 1500 ms, so it is dropped unreported and a later sighting
                        // starts a new timer.
                        statusBeginTimes.remove(key)
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure is only logged, so an exception ends the current pass without reporting
            // the remaining entries.
            LogManager.instance.error(e)
        }
    }

    companion object
}
