/*
 * Keeps per-URL playback records (last position and a completed flag), the URL currently playing,
 * and a set of registered containers. recordPlay stores or updates a position and sets the current
 * URL. clearCurrent marks a URL finished and clears the current URL. isCompleted and getPosition
 * read those records back. autoPlayContainers starts every registered container that says it can
 * play. A shared instance comes from obtain.
 */
package com.sollenex.android.community.timeline.video

import com.rensara.framework.log.debug.LogManager
import java.util.concurrent.ConcurrentHashMap

class VideoListStorage {

    var currentUrl: String? = null
        private set

    //超过10个video信息时只保留最后加入的5个
    private val entries: LinkedHashMap<String, VideoSize> = LinkedHashMap()
    private val containers = ConcurrentHashMap<VideoContainer, String>()

    // 记录当前播放的视频
    fun recordPlay(url: String?, position: Int) {
        // Positions of zero or below and null URLs are ignored, so they never become the current
        // URL.
        if (position <= 0 || url == null) {
            return
        }
        // The trim runs before the new URL is added. Eleven entries drop their six oldest, leaving
        // 5 before the insert. A map at 10 is not trimmed and grows to 11. LinkedHashMap keeps
        // insertion order, so an updated URL keeps its original slot.
        if (entries.size > 10) {
            val iterator: MutableIterator<String> = entries.keys.iterator()
            while (iterator.hasNext() && entries.size > 5) {
                iterator.next()
                iterator.remove()
            }
        }
        if (!entries.containsKey(url)) {
            entries[url] = VideoSize(url, position)
        } else {
            // Recording an existing URL again clears its completed flag, so it counts as
            // unfinished.
            entries[url]!!.value = position
            entries[url]!!.flag = false
        }
        // The log runs before currentUrl is reassigned, so it prints the previous URL.
        LogManager.debug("VideoListStorage -> 设置当前的url$currentUrl")

        //记录之前保存当前播放的url
        currentUrl = url
    }

    // 标记视频已播放完毕
    fun clearCurrent(url: String?) {
        url ?: return
        entries.get(url)?.let {
            it.flag = true
        }

        // 清除当前的Url
        currentUrl = null
        LogManager.debug("VideoListStorage -> 去掉当前的url$currentUrl")
    }

    // 判断是否播放完
    fun isCompleted(url: String?): Boolean {
        // A null or unknown URL counts as not completed.
        return url?.let {
            entries.get(it)?.flag
        } ?: false

    }

    fun removeRecord(url: String?) {
        entries.remove(url)
    }

    // 得到已经播放的记录
    fun getPosition(url: String?): Int {
        // A URL with no record reports position 0.
        return entries.get(url)?.value ?: 0
    }

    fun addContainer(videoContainerView: VideoContainer) {
        // Only the keys are used, so the map serves as a concurrent set of containers.
        if (!containers.containsKey(videoContainerView)) {
            containers[videoContainerView] = ""
        }
    }

    fun removeContainer(videoContainerView: VideoContainer) {
        containers.remove(videoContainerView)
    }

    fun autoPlayContainers() {
        if (containers.size > 0) {
            // Iterating a ConcurrentHashMap tolerates containers being added or removed during the
            // loop.
            for ((key) in containers) {
                if (key.canPlay()) {
                    key.play()
                }
            }
        }
    }

    companion object {
        @Volatile
        private var instance: VideoListStorage? = null
        /**
         * Double-checked locking: the volatile field lets the unlocked check see a fully built
         * instance. The second check inside the lock stops two threads from each creating one.
         */
        fun obtain(): VideoListStorage {
            if (instance == null) {
                synchronized(VideoListStorage::class.java) {
                    if (instance == null) {
                        instance = VideoListStorage()
                    }
                }
            }
            return instance!!
        }
    }
}
