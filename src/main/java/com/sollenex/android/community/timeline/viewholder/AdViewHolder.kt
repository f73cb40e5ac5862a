/*
 * Holds a timeline ad row and takes part in video auto-play. bindAd stores the status and
 * position, and when the row view is an AdLinearLayout it reports an exposure for that status.
 * Every AutoPlayHolder method gates on isReady, which needs a bound status whose ad style is
 * "video". They then reach the video view inside video_view_container to start it, pause it, check
 * it or read its URL. Until bindAd runs, status is null and nothing can play.
 */
package com.sollenex.android.community.timeline.viewholder

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.sollenex.android.R
import com.sollenex.android.community.model.Status
import com.sollenex.android.community.timeline.exposure.view.AdLinearLayout
import com.sollenex.android.community.timeline.exposure.view.ExposureCallback
import com.sollenex.android.community.timeline.video.autoplay.AutoPlayHolder
import com.sollenex.android.community.timeline.video.widget.TextureVideoView
import com.sollenex.android.community.timeline.video.widget.VideoViewContainer

class AdViewHolder(view: View?) : BaseViewHolder(view), AutoPlayHolder {

    private var status: Status? = null
    /**
     * Stays -1 until bindAd is called.
     */
    private var position: Int = -1

    fun bindAd(status: Status?, position: Int) {
        this.status = status
        this.position = position
        // ad layouts report their exposure for the bound status
        if (itemView is AdLinearLayout && status != null) {
            (itemView as ExposureCallback).onExposure(1, status,
                    this.position)
        }
    }

    /**
     * Always true, whether or not the row is on screen.
     */
    override fun isAttached(): Boolean {
        return true
    }

    override fun isPlayable(): Boolean {
        // True only for a ready ad whose video is playing right now; a missing container or video
        // view gives false.
        if (isReady()) return getView<VideoViewContainer>(R.id.video_view_container)?.videoView?.isPlaying == true
        return false
    }

    // only video ads can be auto-played
    override fun isReady(): Boolean {
        return status?.timelineAd?.style == "video"
    }

    /**
     * Returns true for any ready ad even when the container or video view is missing, because the
     * safe calls then skip start without a sign.
     */
    override fun startPlay(): Boolean {
        if (isReady()) {
            getView<VideoViewContainer>(R.id.video_view_container)?.videoView?.start()
            return true
        }
        return false
    }

    override fun stopPlay(): Boolean {
        if (isReady()) {
            getView<VideoViewContainer>(R.id.video_view_container)?.videoView?.pause()
            return true
        }
        return false
    }

    override val videoUrl: String?
        get() = getView<VideoViewContainer>(R.id.video_view_container)?.videoView?.videoUrl
}
