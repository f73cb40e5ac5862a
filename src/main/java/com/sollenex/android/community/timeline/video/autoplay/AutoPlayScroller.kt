/*
 * Drives video autoplay in a RecyclerView laid out by a LinearLayoutManager. On every scroll step
 * it stops playable holders that are now less than half visible. When scrolling settles it tries
 * to start one video. playVisibleItem returns early if any visible holder is already ready,
 * attached and playable. Otherwise it starts the topmost holder that is more than half visible and
 * not completed in VideoListStorage, provided the device is on Wi-Fi or the holder's URL is the
 * current one. onResume and pauseAllPlaying let the host start or stop playback around its own
 * lifecycle.
 */
package com.sollenex.android.community.timeline.video.autoplay

import android.graphics.Rect
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollenex.android.base.util.NetworkUtil
import com.sollenex.android.community.timeline.video.VideoListStorage
import kotlin.math.abs

/**
 * 视频自动播放
 */
internal class AutoPlayScroller(mRecyclerView: RecyclerView) {
    private val recyclerView: RecyclerView
    /**
     * Read once at construction, so a layout manager set on the RecyclerView later is not seen
     * here.
     */
    private val layoutManager: LinearLayoutManager?
    private val visibleRect = Rect()

    fun onResume() {
        playVisibleItem()
    }

    fun pauseAllPlaying() {
        val firstVisible = layoutManager!!.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        // -1 means no item is laid out, as with an empty list, so there is nothing to stop.
        if (firstVisible == -1) return
        for (i in firstVisible..lastVisible) {
            val holder = recyclerView.findViewHolderForAdapterPosition(i)
            if (holder is AutoPlayHolder) {
                if (holder.isReady()&&holder.isAttached()&&holder.isPlayable()) {
                    holder.stopPlay()
                }
            }
        }
    }

    fun playVisibleItem() {
        //开始播放之前先走一遍数据，看是否有play状态的view，有则停止执行
        val firstVisible = layoutManager!!.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (firstVisible == -1) return
        // Any visible holder that is ready, attached and playable ends the method before the start
        // pass, so a call never starts a second video beside it.
        for (i in firstVisible..lastVisible) {
            val holder_next = recyclerView.findViewHolderForAdapterPosition(i)
            if (holder_next is AutoPlayHolder) {
                if (holder_next.isReady()&&holder_next.isAttached()&&holder_next.isPlayable()) {
                    //走到这一步说明已经有项目在play中止执行接下来的逻辑
                    return
                }
            }
        }

        for (i in firstVisible..lastVisible) {
            val holder = recyclerView.findViewHolderForAdapterPosition(i)
            if (holder is AutoPlayHolder) {
                if (holder.isReady()&&holder.isAttached()) {
                    holder.itemView.getLocalVisibleRect(visibleRect)
                    // The visible height must exceed half the item height. A 400px item showing
                    // 250px qualifies; one showing 200px does not.
                    if (abs(visibleRect.bottom - visibleRect.top).toDouble() > holder.itemView.height * 0.5) {
                        if (NetworkUtil.isNetworkConnected()) {
                            if (!VideoListStorage.obtain().isCompleted(holder.videoUrl)) {
                                // 判断视频 Url 是否存在，而且不处于完成状态
                                val currentPlayUrl = VideoListStorage.obtain().currentUrl
                                // Off Wi-Fi, a holder starts only if its URL equals the one
                                // VideoListStorage last recorded as playing.
                                if (NetworkUtil.isWifi() || currentPlayUrl != null && currentPlayUrl == holder.videoUrl) {
                                    // 显示列表上的第一个
                                    holder.startPlay()
                                    // Returning after the first start means each call starts at
                                    // most one holder, the topmost that qualifies.
                                    return
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun stopPartiallyVisible() {
        val firstVisible = layoutManager!!.findFirstVisibleItemPosition()
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (firstVisible == -1) return

        for (i in firstVisible..lastVisible) {
            val holder = recyclerView.findViewHolderForAdapterPosition(i)
            if (holder is AutoPlayHolder) {
                holder.itemView.getLocalVisibleRect(visibleRect)
                if (holder.isReady()&&holder.isAttached()&&holder.isPlayable()) {
                    // The test is strictly below half, so an item showing exactly half keeps
                    // playing even though starting needs more than half.
                    if (abs(visibleRect.bottom - visibleRect.top).toDouble() < holder.itemView.height * 0.5) {// 和 itemView height 比较
                        holder.stopPlay()
                    }
                }
            }
        }
    }

    // RecyclerView 停止滚动时，检查视频播放
    fun onScrollIdle() {
        playVisibleItem()
    }

    init {
        recyclerView = mRecyclerView
        layoutManager = recyclerView.layoutManager as LinearLayoutManager?
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Reaching idle with a missing or empty adapter skips the play attempt.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val adapter = recyclerView.adapter
                    if (adapter != null && adapter.itemCount > 0) {
                        onScrollIdle()
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Called for every scroll offset change, so visibility is rechecked continuously
                // while the list moves.
                stopPartiallyVisible()
            }
        })
    }
}
