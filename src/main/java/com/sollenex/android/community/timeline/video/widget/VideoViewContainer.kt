/*
 * Hosts a TextureVideoView and a VideoControlView for one timeline ad, turns player callbacks into
 * control-view states, and keeps the playback position in the shared VideoListStorage under the
 * video URL. bindAd sets the URL, cover and duration. Attaching to a window registers the
 * container with the storage and detaching removes it. Progress callbacks record the position,
 * onPrepared seeks back to it, and completion clears it. A replay tap drops the record, calls
 * autoPlayContainers on the storage, then starts this video.
 */
package com.sollenex.android.community.timeline.video.widget

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.sollenex.android.R
import com.sollenex.android.community.timeline.model.TimelineAd
import com.sollenex.android.community.timeline.video.VideoContainer
import com.sollenex.android.community.timeline.video.VideoListStorage

class VideoViewContainer : FrameLayout, VideoContainer{

    /**
     * The key for every VideoListStorage call; it stays null until bindAd receives an ad with a
     * non-empty video.
     */
    private var videoUrl: String? = null
    private var adId: String? = null

    private var coverUrl: String? = null
    /**
     * Milliseconds, converted in bindAd from the ad's duration times 1000; 0 when the ad gives
     * none.
     */
    private var durationMs: Int = 0

    val videoView: TextureVideoView

    private val controlView: VideoControlView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        View.inflate(context, R.layout.common_video_container, this)
        videoView = findViewById<TextureVideoView>(R.id.texture_video_view)!!
        controlView = findViewById<VideoControlView>(R.id.video_control_view)!!
        videoView.setMediaPlayerCallback(object : MediaPlayerCallbackAdapter() {
            // Player state codes map to overlay states: 0, -1 and 4 give 0, or 3 if storage marks
            // the URL completed; 1 and 2 give buffering; 3 gives playing; 5 gives finished.
            override fun onSeekComplete(mp: MediaPlayer?, state: Int) {
                when (state) {
                    0, -1, 4 -> {
                        if (!VideoListStorage.obtain().isCompleted(videoUrl)) {
                            controlView.setState(0)
                        } else {
                            // 初始化时显示完成的状态
                            controlView.setState(3)
                        }
                    }
                    1, 2 -> controlView.setState(1)
                    3 -> {
                        // 初始化时在这里设置封面和时长
                        controlView.setCoverAndDuration(coverUrl, durationMs)
                        controlView.setState(2)
                    }
                    5 -> controlView.setState(3)
                }
            }
            override fun onProgress(mp: MediaPlayer?, position: Int, duration: Int) {
                // 更新进度
                controlView.updateProgress(position, duration)
                // 记录播放进度
                VideoListStorage.obtain().recordPlay(videoUrl, videoView.currentPosition)
            }

            override fun onCompletion(mp: MediaPlayer?) {
                super.onCompletion(mp)
                VideoListStorage.obtain().clearCurrent(videoUrl)
            }

            // A stored position of 0 or less means playback starts from the beginning with no
            // seek.
            override fun onPrepared(mp: MediaPlayer?) {
                super.onPrepared(mp)
                // 恢复上次播放进度
                VideoListStorage.obtain().getPosition(videoUrl).let {
                    if (it > 0) {
                        mp?.seekTo(it)
                    }
                }

            }
        })
        controlView.setOnVideoControlListener(object : VideoControlListener {
            // The record is removed before autoPlayContainers runs, so storage holds no old
            // position for this URL when this view then starts itself.
            override fun onReplay() {
                // 删除最后播放记录
                VideoListStorage.obtain().removeRecord(videoUrl)
                VideoListStorage.obtain().autoPlayContainers()
                // 自己播放
                videoView.start()
            }
        })
    }

    interface VideoControlListener {
        fun onReplay()
    }

    /**
     * The height is forced to half the given width with the width's measure mode, e.g. 1080 px
     * wide gives 540 px tall.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSpec = (widthSize * 0.5).toInt()

        val height = MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.getMode(widthMeasureSpec))

        super.onMeasure(widthMeasureSpec, height)
    }

    /**
     * An ad with no video is ignored and the earlier binding stays in place; a duration of 15
     * becomes 15000 ms.
     */
    fun bindAd(ad: TimelineAd)  {
        // 这里都根据 video url 进行控制
        if (TextUtils.isEmpty(ad.video)) {
            return
        }

        durationMs = ad.duration?.let { it * 1000 } ?: 0

        videoUrl = ad.video
        adId = ad.targetUrl

        // The cover is the first comma-separated entry, e.g. "a.jpg,b.jpg" gives "a.jpg".
        val coverImages = ad.images?.split(",")
        coverUrl = coverImages?.get(0)

        controlView.setCoverAndDuration(coverImages?.get(0), durationMs)
        controlView.setMoreUserInfo(ad.userAvatar, ad.userName)
        videoView.setVideoURI(Uri.parse(videoUrl))

        // The starting overlay comes from storage, so an ad already watched to the end opens on
        // the replay screen.
        if (VideoListStorage.obtain().isCompleted(videoUrl)) {
            // 初始化时显示完成的状态
            controlView.setState(3)
        } else {
            controlView.setState(0) // 默认设置为初始状态
        }
    }

    /**
     * The overlay state is worked out again on every attach, and for a finished video the cover is
     * applied again; then the container registers itself with the storage.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (VideoListStorage.obtain().isCompleted(videoUrl)) {
            // 初始化时显示完成的状态
            controlView.setState(3)
            coverUrl?.let {
                controlView.setCoverAndDuration(it, durationMs)
            }
        } else {
            controlView.setState(0) // 默认设置为初始状态
        }

        VideoListStorage.obtain().addContainer(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        VideoListStorage.obtain().removeContainer(this)
    }

    override fun play() {
        videoView.pause()
    }

    override fun canPlay(): Boolean {
        return videoView.isPlaying
    }
}
