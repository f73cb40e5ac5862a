/*
 * Bottom playback bar for a live room video. It inflates its layout, forwards clicks and seek
 * gestures to a LiveHomeContract.PlayerListener, and redraws from state that the caller pushes in.
 * Callers set the listener, call setRoomDetail to start in FULL_VIEW, and then feed setPlayState
 * and updateProgress. playState, duration, isTracking and isSeekEnabled are shared between these
 * calls and the seek bar callbacks. The layout mode in uiType decides which controls are visible,
 * and setPlayState switches between AUDIO_VIEW and VIDEOVIEW only while the bar is not in
 * FULL_VIEW.
 */
package com.sollenex.android.live.biz.home.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.rensara.framework.log.debug.LogManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.R
import com.sollenex.android.live.biz.home.LiveHomeContract
import com.sollenex.android.live.biz.model.LiveRoomDetail
import com.sollenex.android.live.superplayer.utils.TCTimeUtil
import com.sollenex.android.live.superplayer.view.TCPointSeekBar

/**
 * 底部播放器控制区
 */
class BottomVideoControllerView : RelativeLayout, View.OnClickListener, TCPointSeekBar.OnSeekBarChangeListener {

  private val mSeekBarProgress: TCPointSeekBar by bindView(R.id.seek_bar_progress)

  private val mPlayView by bindView<ImageView>(R.id.iv_pause)

  private val mVideoRateView by bindView<TextView>(R.id.tv_video_rate_view)

  private val mShareView by bindView<ImageView>(R.id.iv_share_view)

  private val mProgressTimeView by bindView<TextView>(R.id.progress_time_view)

  private val mProductView by bindView<ImageView>(R.id.iv_vod_product)

  // 播放状态：1、3 显示暂停图标，2、4 显示播放图标
  private var playState = 0
  /**
   * Total length from updateProgress, never below 0. It is divided by 1000 before being formatted
   * for the time label.
   */
  private var duration = 0L
  private var progress = 0L
  private var bottomControlListener : LiveHomeContract.PlayerListener? = null
  /**
   * True while the user drags the seek bar. While it is set, updateProgress leaves the bar and
   * label alone so the drag is not overwritten, and onProgressChanged updates the label instead.
   */
  private var isTracking = false
  /**
   * Lets updateProgress accept a position of 0. It becomes false after a drag is released anywhere
   * but 0, so a reported 0 is then ignored until the play button is pressed in state 2 or 4.
   */
  private var isSeekEnabled = true
  private var roomDetail: LiveRoomDetail? = null

  /**
   * Current layout mode, one of FULL_VIEW, AUDIO_VIEW or VIDEOVIEW, starting in FULL_VIEW.
   */
  @IVideoUIType
  private var uiType = FULL_VIEW

  /**
   * Each constructor inflates the same layout into this view before wiring the click and seek
   * listeners to the bound children, so the three constructors must stay in step.
   */
  constructor(context: Context?): super(context) {
    View.inflate(context, R.layout.video_bottom_contr_view, this)
    mPlayView.setOnClickListener(this)
    mVideoRateView.setOnClickListener(this)
    mShareView.setOnClickListener(this)
    mSeekBarProgress.setOnSeekBarChangeListener(this)
    mProductView.setOnClickListener(this)
  }

  constructor(context: Context?, attrs: AttributeSet?): super(context, attrs) {
    View.inflate(context, R.layout.video_bottom_contr_view, this)
    mPlayView.setOnClickListener(this)
    mVideoRateView.setOnClickListener(this)
    mShareView.setOnClickListener(this)
    mSeekBarProgress.setOnSeekBarChangeListener(this)
    mProductView.setOnClickListener(this)
  }

  constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs,
      defStyleAttr) {
    View.inflate(context, R.layout.video_bottom_contr_view, this)
    mPlayView.setOnClickListener(this)
    mVideoRateView.setOnClickListener(this)
    mShareView.setOnClickListener(this)
    mSeekBarProgress.setOnSeekBarChangeListener(this)
    mProductView.setOnClickListener(this)
  }


  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.iv_pause -> {
        // The action depends on the last state passed to setPlayState. States outside 1 to 4,
        // including the initial 0, do nothing.
        when (playState) {
          1, 3 -> bottomControlListener?.onPlay()
          2, 4 -> {
            isSeekEnabled = true
            bottomControlListener?.setVolume(-1.0f)
          }
        }
      }
      R.id.tv_video_rate_view -> {
        bottomControlListener?.onPause()
      }
      R.id.iv_share_view -> {
        bottomControlListener?.onStop()
      }
      R.id.iv_vod_product -> {
        bottomControlListener?.onComplete()
      }
    }
  }

  /**
   * From FULL_VIEW, picks AUDIO_VIEW for states 1 and 3 and VIDEOVIEW for any other state. From
   * either of those two modes, it returns to FULL_VIEW.
   */
  fun toggleUiType() {
    when (uiType) {
      FULL_VIEW -> {
        when (playState) {
          1, 3 -> applyUiType(AUDIO_VIEW)
          else -> applyUiType(VIDEOVIEW)
        }
      }

      AUDIO_VIEW, VIDEOVIEW -> applyUiType(FULL_VIEW)
    }
  }

  /**
   * Stores the mode and reports it to the listener through selectIndex before changing visibility.
   * AUDIO_VIEW and VIDEOVIEW show the same controls. FULL_VIEW hides the play button, rate, time
   * and seek thumb, shows share, and leaves the product button to updateProductVisibility.
   */
  private fun applyUiType(@IVideoUIType uiType: Int) {
    this.uiType = uiType
    bottomControlListener?.selectIndex(uiType)
    when (uiType) {
      FULL_VIEW -> {
        updateProductVisibility()
        mPlayView.visibility = View.GONE
        mShareView.visibility = View.VISIBLE
        mVideoRateView.visibility = View.GONE
        mProgressTimeView.visibility = View.GONE
        mSeekBarProgress.setShowThumbView(false)
      }
      AUDIO_VIEW -> {
        mProductView.visibility = View.GONE
        mPlayView.visibility = View.VISIBLE
        mShareView.visibility = View.GONE
        mVideoRateView.visibility = View.VISIBLE
        mProgressTimeView.visibility = View.VISIBLE
        mSeekBarProgress.setShowThumbView(true)
      }
      VIDEOVIEW -> {
        mProductView.visibility = View.GONE
        mPlayView.visibility = View.VISIBLE
        mShareView.visibility = View.GONE
        mVideoRateView.visibility = View.VISIBLE
        mProgressTimeView.visibility = View.VISIBLE
        mSeekBarProgress.setShowThumbView(true)
      }
    }
  }

  /**
   * Stores the detail and always resets the bar to FULL_VIEW, so the product button is
   * re-evaluated against the new room.
   */
  fun setRoomDetail(liveRoomDetail: LiveRoomDetail) {
    roomDetail = liveRoomDetail
    applyUiType(FULL_VIEW)
  }

  /**
   * Hidden only when both tradeProduct and symbol are null or empty. A missing room detail counts
   * as both being empty.
   */
  private fun updateProductVisibility() {
    if (roomDetail?.tradeProduct.isNullOrEmpty()
        && roomDetail?.symbol.isNullOrEmpty()) {
      mProductView.visibility = View.GONE
    } else {
      mProductView.visibility = View.VISIBLE
    }
  }

  @SuppressLint("SetTextI18n")
  fun setPlayState(i: Int) {
    // The icon is chosen from the new state i, and playState is assigned only after this switch.
    when (i) {
      1 -> {
        mPlayView.setImageResource(R.drawable.video_vod_pause_normal)
        if (uiType != FULL_VIEW) {
          applyUiType(AUDIO_VIEW)
        }
      }
      2 -> {
        mPlayView.setImageResource(R.drawable.video_vod_play_normal)
        if (uiType != FULL_VIEW) {
          applyUiType(VIDEOVIEW)
        }
      }
      3 -> {
        mPlayView.setImageResource(R.drawable.video_vod_pause_normal)
        if (uiType != FULL_VIEW) {
          applyUiType(AUDIO_VIEW)
        }
      }
      // For state 4 the label shows the duration on both sides and the bar is filled to its max.
      4 -> {
        mPlayView.setImageResource(R.drawable.video_vod_play_normal)
          mProgressTimeView.text =
              "${TCTimeUtil.formattedTime(duration / 1000)} / ${TCTimeUtil.formattedTime(duration / 1000)}"
          mSeekBarProgress.progress = mSeekBarProgress.max
        if (uiType != FULL_VIEW) {
          applyUiType(VIDEOVIEW)
        }
      }
    }
    playState = i
    LogManager
        .debug("BottomVideoControllerView updatePlayState -> $playState")
  }

  @SuppressLint("SetTextI18n")
  fun updateProgress(position: Long, total: Long) {
    // Applies only while playState is 1, and a position of 0 is dropped unless isSeekEnabled is
    // true.
    if (playState == 1 && (isSeekEnabled || position != 0L)) {
      // Skips updates that trail the bar by 1 to 999. For example, a bar at 5400 and a position of
      // 5000 give 400 and return early. A position of 6500 gives -1100 and goes through.
      val distance = mSeekBarProgress.progress - position
      if (distance in 1..999) {
        return
      }
      progress = if (position < 0) 0 else position
      duration = if (total >= 0) total else 0
      // While dragging, only the stored progress and duration change. The bar and label catch up
      // on the first call after release.
      if (!isTracking) {
        mSeekBarProgress.max = total
        mSeekBarProgress.progress = position
        mProgressTimeView.text =
            "${TCTimeUtil.formattedTime(position / 1000)} / ${TCTimeUtil.formattedTime(
                duration / 1000)}"
      }
      LogManager
          .debug("BottomVideoControllerView updateVideoProgress ->mProgress: $progress")
    }
  }

  fun setVideoRate(s: String?) {
    mVideoRateView.text = s
  }

  fun setBottomControlListener(listener: LiveHomeContract.PlayerListener) {
    bottomControlListener = listener
  }

  @SuppressLint("SetTextI18n")
  override fun onProgressChanged(seekBar: TCPointSeekBar?, progress: Long, fromUser: Boolean) {
    if (isTracking) {
      mProgressTimeView.text =
          "${TCTimeUtil.formattedTime(progress / 1000)} / ${TCTimeUtil.formattedTime(
              duration / 1000)}"
    }
  }

  override fun onStartTrackingTouch(seekBar: TCPointSeekBar?) {
    isTracking = true
  }

  /**
   * Hands the released position to the listener divided by 1000 and rounded up, so 1500 becomes 2
   * and 2000 stays 2. A release at 0 keeps isSeekEnabled true.
   */
  override fun onStopTrackingTouch(seekBar: TCPointSeekBar?) {
    isTracking = false
    val progress = seekBar!!.progress
    bottomControlListener?.setProgress(Math.ceil(progress.toDouble() / 1000).toInt())
    bottomControlListener?.setVolume(progress.toFloat() / 1000)
    isSeekEnabled = progress == 0L
  }

  /**
   * Marker for the mode constants. With SOURCE retention it is absent from the compiled class.
   */
  @Retention(AnnotationRetention.SOURCE)
  annotation class IVideoUIType

  /**
   * Mode values, which are also sent to the listener through selectIndex.
   */
  companion object {
    const val VIDEOVIEW = 3
    const val FULL_VIEW = 1
    const val AUDIO_VIEW = 2
  }
}
