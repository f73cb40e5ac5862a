/*
 * Holds the album that is playing and its playlist, and uses the playlist's itemCount as the index
 * into the album's course list. setPlayingAudio sets both. hasNext and hasPrevious check the
 * bounds, and nextCourse and previousCourse move itemCount by one and return the course at the new
 * index, or null at either end. In loop mode, nextCourse asks the App plugin's audio player to set
 * the playlist again when fewer than three courses remain. markPlayed keeps a separate list of ids
 * that clear does not reset.
 */
package com.sollenex.general.audio

import com.rensara.framework.router.RouterFacade
import com.sollenex.general.AppComponent
import com.sollenex.general.audio.model.AudioInfo
import com.sollenex.general.audio.model.AudioPlayList

/**
 *       播放队列, 单例模式，全局唯一
 *
 *      维护两个状态 当前播放某课程专辑中的第n个音频;
 *      将 Playlist.itemCount 作为专辑内音频的播放索引使用
 *      当切换音频时，只需要改变 itemCount 的值，播放器通过 itemCount 来获取当前音频索引
 */
object AudioQueue {

    // 当前播放的音频所属专辑
    private var currentAudio: AudioInfo? = null
    // 当前播放列表
    private var currentPlaylist: AudioPlayList? = null

    // 已记录播放过的音频id
    private var playedIds: ArrayList<String> = ArrayList()

    /**
     * Set both together: once the album has courses, most methods here dereference currentPlaylist
     * with !!.
     */
    fun setPlayingAudio(audioInfo: AudioInfo, playlist: AudioPlayList) {
        currentAudio = audioInfo
        currentPlaylist = playlist
    }

    fun getCurrentAudio(): AudioInfo? {
        return currentAudio
    }

    fun getCurrentCourse(): AudioInfo.Course? {
        if (currentAudio?.courses == null || currentAudio!!.courses!!.isEmpty()) {
            return null
        }
        // Example: with 5 courses, itemCount 2 returns the third course, and itemCount 5 returns
        // null.
        return if (currentAudio!!.courses!!.size > currentPlaylist!!.itemCount) currentAudio!!.courses!![currentPlaylist!!.itemCount] else null
    }

    fun hasNext(): Boolean {
        if (currentAudio?.courses == null || currentAudio!!.courses!!.isEmpty()) {
            return false
        }
        // Example: with 5 courses, itemCount 3 gives true because index 4 exists, and itemCount 4
        // gives false.
        return currentAudio!!.courses!!.size > currentPlaylist!!.itemCount + 1
    }

    fun hasPrevious(): Boolean {
        if (currentAudio?.courses == null || currentAudio!!.courses!!.isEmpty()) {
            return false
        }
        return currentPlaylist!!.itemCount > 0
    }

    fun previousCourse(): AudioInfo.Course? {
        // The index moves before the read, so at index 0 nothing changes and null is returned.
        if (currentPlaylist!!.itemCount > 0) {
            currentPlaylist!!.itemCount--
        } else {
            return null
        }
        return currentAudio?.courses?.get(currentPlaylist!!.itemCount)
    }

    fun nextCourse(): AudioInfo.Course? {
        /* 更新内部的Playlist */
        if (currentPlaylist != null && currentPlaylist!!.isLoop) {
            // Counts the current course as remaining. Example: 10 courses at itemCount 8 gives 2,
            // which is below 3, so a reload is requested.
            if (currentAudio!!.courses!!.size - currentPlaylist!!.itemCount < 3) {
                requestMoreCourses()
            }
        }

        // At the last index, itemCount stays where it is and null is returned, so repeated calls
        // at the end have no effect.
        if (currentAudio!!.courses!!.size > currentPlaylist!!.itemCount + 1) {
            currentPlaylist!!.itemCount++
        } else {
            return null
        }
        return currentAudio?.courses?.get(currentPlaylist!!.itemCount)
    }

    fun getPlaylistId(): Long {
        // -1 means no playlist is set.
        return currentPlaylist?.createdAt ?: -1
    }

    /**
     * playedIds is left alone, so ids recorded before a clear still make markPlayed return false.
     */
    fun clear() {
        currentAudio = null
        currentPlaylist = null
    }

    /**
     * 当前音频列表追加加载更多
     */
    private fun requestMoreCourses() {
        // The plugin is looked up by the name "App". If it is absent, the reload is skipped
        // without error.
        val appComponent: AppComponent? = RouterFacade.getPlugin("App") as AppComponent?
        appComponent?.getAudioPlayer()?.setPlaylist(currentPlaylist)
    }

    fun markPlayed(audioId: String): Boolean {
        // A linear search over the list. It returns true only the first time an id is seen:
        // markPlayed("7") gives true, then false on the next call.
        if (playedIds.contains(audioId)) {
            return false
        }
        playedIds.add(audioId)
        return true
    }
}
