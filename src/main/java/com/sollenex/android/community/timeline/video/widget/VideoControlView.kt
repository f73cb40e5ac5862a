/*
 * Overlays a video with its cover, play button, buffering spinner, replay prompt, remaining-time
 * label and a bottom progress bar, and shows or hides them according to an integer state pushed in
 * from VideoViewContainer. The container calls setState, updateProgress and setCoverAndDuration as
 * playback events arrive. Taps on the play button or the replay text go back out through the
 * registered VideoControlListener. The fadeOutPending flag links states: state 3 re-arms it, and
 * the next entry into state 2 uses it up to flash the remaining time once with a fade-out.
 */
package com.sollenex.android.community.timeline.video.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.log.debug.LogManager
import com.sollenex.android.R

/**
 * 播放按钮、播放进度条、封面图等控制
 *
 */
class VideoControlView : RelativeLayout {

    /**
     * Set by setOnVideoControlListener and null until then, so taps handled in init do nothing
     * before a listener is registered.
     */
    private var videoControlListener: VideoViewContainer.VideoControlListener? = null

    /**
     * 视频的状态，由外部 VideoViewContainer 控制
     * 0 默认（未播放）
     * 1 缓冲中
     * 2 正在播放
     * 3 完成（暂停）
     */
    private var state = 0

    private val coverImage: NetImageView

    private val playButton: ImageView

    private val moreContainer: LinearLayout

    private val progressBar: ProgressBar

    private val replayText: TextView

    private val remainTimeText: TextView

    private val shadeCardView: CardView

    private val videoProgressBar: BottomRadiusProgressBar

    /**
     * True when the next switch to state 2 should show the remaining time and fade it out; it
     * starts true, is cleared when used, and is set again by state 3.
     */
    private var fadeOutPending: Boolean

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // The layout must be inflated into this view first because every findViewById below
        // searches it; each !! makes construction throw if the layout lacks that id.
        View.inflate(context, R.layout.common_video_control, this)
        coverImage = findViewById<NetImageView>(R.id.cover_image)!!
        playButton = findViewById<ImageView>(R.id.play_iv)!!
        moreContainer = findViewById<LinearLayout>(R.id.more_container)!!
        progressBar = findViewById<ProgressBar>(R.id.progress)!!
        replayText = findViewById<TextView>(R.id.replay_tv)!!
        remainTimeText = findViewById<TextView>(R.id.remain_time_tv)!!
        shadeCardView = findViewById<CardView>(R.id.shade_card_view)!!
        videoProgressBar = findViewById<BottomRadiusProgressBar>(R.id.video_progress_bar)!!
        // Play and replay taps both restart through the listener and empty the bar at once,
        // without waiting for the next progress callback.
        playButton.setOnClickListener {
            videoControlListener?.onReplay()
            // 重置进度条样式
            videoProgressBar.updateProgress(0f)
        }
        replayText.setOnClickListener {
            videoControlListener?.onReplay()
            // 重置进度条样式
            videoProgressBar.updateProgress(0f)
        }
        fadeOutPending = true
    }

    /**
     * The cover loads only when a URL is given, and the label shows the full length, e.g. 65000 ms
     * shows "01:05"; a duration of 0 leaves the label unchanged.
     */
    fun setCoverAndDuration(coverUrl: String?, durationMs: Int?) {
        coverUrl?.let { coverImage.loadImage(coverUrl) }
        if (durationMs == null || durationMs != 0) {
            remainTimeText.text = formatTime(durationMs!!)
        }
    }

    /**
     * A null or empty avatar or name leaves that view showing whatever it held before.
     */
    fun setMoreUserInfo(avatar: String?, userName: String?) {
        if (!TextUtils.isEmpty(avatar)) {
            moreContainer.findViewById<NetImageView>(R.id.more_user_avatar)!!.loadImage(avatar)
        }
        if (!TextUtils.isEmpty(userName)) {
            moreContainer.findViewById<TextView>(R.id.more_user_name)!!.apply { text = userName }
        }
    }

    /**
     * The label counts down the time left and the bar gets the played fraction, e.g. 15000 of
     * 60000 ms shows "00:45" and a fraction of 0.25.
     */
    fun updateProgress(currentMs: Int, durationMs: Int) {
        remainTimeText.text = formatTime(durationMs - currentMs)
        LogManager.debug("$currentMs $durationMs")

        videoProgressBar.updateProgress(currentMs.toFloat() / durationMs)
    }

    /**
     * Repeating the current state returns early, so the fade and the forced full bar run only on a
     * real change; values outside 0 to 3 update state but change no view.
     */
    fun setState(targetState: Int) {
        if (targetState == state) {
            return
        }

        state = targetState

        when (state) {
            // State 0: the cover and play button only.
            0 -> {
                coverImage.visibility = View.VISIBLE
                playButton.visibility = View.VISIBLE
                moreContainer.visibility = View.GONE
                progressBar.visibility = View.GONE
                replayText.visibility = View.GONE
                remainTimeText.visibility = View.GONE
                shadeCardView.visibility = View.GONE
            }
            // State 1: the cover stays up with the spinner while buffering.
            1 -> {
                coverImage.visibility = View.VISIBLE
                playButton.visibility = View.GONE
                moreContainer.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
                replayText.visibility = View.GONE
                remainTimeText.visibility = View.GONE
                shadeCardView.visibility = View.GONE
            }
            // State 2: everything over the video is hidden; the remaining-time label appears only
            // for the single fade.
            2 -> {
                coverImage.visibility = View.GONE
                playButton.visibility = View.GONE
                moreContainer.visibility = View.GONE
                progressBar.visibility = View.GONE
                replayText.visibility = View.GONE
                // 每轮播放仅首次进入播放状态时进行渐隐动画处理
                if (fadeOutPending) {
                    fadeOutPending = false
                    remainTimeText.visibility = View.VISIBLE
                    // The fade lasts 1.5 seconds, and at its end the label is set GONE so it stays
                    // hidden once the animation's effect is cleared.
                    AnimationUtils.loadAnimation(context, R.anim.default_fade_out).let {
                        it.duration = 1500
                        it.setAnimationListener(object: Animation.AnimationListener{
                            override fun onAnimationRepeat(animation: Animation?) {}

                            override fun onAnimationEnd(animation: Animation?) {
                                remainTimeText.visibility = View.GONE
                            }

                            override fun onAnimationStart(animation: Animation?) {}
                        })
                        remainTimeText.startAnimation(it)
                    }
                }

                shadeCardView.visibility = View.GONE
            }
            // State 3: the cover under the shade, with user info and the replay text.
            3 -> {
                coverImage.visibility = View.VISIBLE
                playButton.visibility = View.GONE
                moreContainer.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
                replayText.visibility = View.VISIBLE
                remainTimeText.visibility = View.GONE
                shadeCardView.visibility = View.VISIBLE
                // 确保进度条是满格的
                videoProgressBar.updateProgress(1f)

                // Re-arms the fade so the next round of playback shows the remaining time again.
                fadeOutPending = true
            }
        }
    }

    fun setOnVideoControlListener(videoControlListener: VideoViewContainer.VideoControlListener) {
        this.videoControlListener = videoControlListener
    }

    /**
     * Truncates to whole seconds and pads minutes and seconds to two digits, e.g. 125400 ms
     * becomes 125 s and then "02:05"; minutes never roll into hours, so 3725000 ms gives "62:05".
     */
    private fun formatTime(millis: Int): String {
        val second = millis / 1000
        val minute = second / 60
        val rsSecond = second % 60

        val minuteStr = if (minute >= 10) {
            minute.toString()
        } else {
            "0$minute"
        }
        val secondStr = if (rsSecond >= 10) {
            ":$rsSecond"
        } else {
            ":0$rsSecond"
        }

        return "$minuteStr$secondStr"
    }

    companion object
}
