package com.sollenex.general.audio

import android.content.Context
import com.sollenex.general.audio.model.AudioPlayList

/**
 * 播放器对业务的对外接口
 */
interface AudioPlayer {
    // 绑定播放器服务
    fun bindPlayerService(context: Context)

    // 设置播放列表
    fun setPlaylist(playlist: AudioPlayList?)

    // 报事件
    fun reportEvent(eventType: Int, params: Map<String, String>?)

    // 设置单曲播放失败状态
    fun setCourseState(curCourseId: String?, state: Int)

    // 播放音频
    fun playAudio(context: Context, audioId: Long)

    // seek到指定时间播放
    fun seekCourse(curCourseId: String, newPositionMs: Long)

    // 【入口】音频完成度记录
    fun resumeAt(context: Context, audioId: Long)

    // 设置播放模式
    fun setPlaybackMode(playbackMode: Int)

    // 打开音频播放页
    fun openAudioPage(playUrlId: String, context: Context)

    // 当前是否正在播放
    fun isPlaying(): Boolean
}
