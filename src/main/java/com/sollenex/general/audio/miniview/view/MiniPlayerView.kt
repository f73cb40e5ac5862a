/*
 * Implements a floating mini player on top of FloatMagnetView. It inflates the player layout,
 * tracks a play, pause or loading state, and narrows or widens its container to match while
 * keeping it pinned to its screen edge. Touch listeners on the cover, the play button and the
 * close button only record which child was pressed. On release, the view's own onTouchEvent runs
 * that recorded action unless the gesture became a drag, then passes the event to the parent class
 * for dragging and snapping. Taps reach the host through MiniPlayerCallback.
 */
package com.sollenex.general.audio.miniview.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.animation.AnimationUtils
import com.rensara.framework.log.debug.LogManager
import com.sollenex.general.R
import com.sollenex.general.audio.SystemUiUtils

/**
 * 音乐迷你播放器
 */
class MiniPlayerView : FloatMagnetView {
	
	
	
	private val playIcon: ImageView
	private val closeIcon: ImageView
	private val lottieView: LottieAnimationView
	private val playerContainer: RelativeLayout
	private val coverArea: RelativeLayout
	
	
	/**
	 * 播放状态：STATE_PLAY、STATE_PAUSE、STATE_LOADING
	 */
	private var state: Int = 0
	//子View按下时记录的操作，在抬起手指时执行
	private var currentAction: Int = -1
	
	
	/**
	 *判断是否在拖动的事件
	 */
	var isDragging = false
		private set
	
	
	/**
	 * Companion fields are shared by every instance. isRightSide defaults to true, is set on each
	 * release and is read on attach, so a new player appears on the side the last one was left on.
	 */
	companion object{
		/**
		 * state starts at 0, which is this value, so a first play() call returns at once without
		 * changing icons or width.
		 */
		private const val STATE_PLAY = 0
		private const val STATE_PAUSE = 1
		private const val STATE_LOADING = 2
		
		/**
		 * Values stored in currentAction, where -1 means nothing is pending. Child listeners
		 * overwrite it on every event they receive, and performPendingAction resets it after each
		 * release.
		 */
		private const val CLICK_PLAY = 1
		private const val CLICK_STATE = 2
		private const val CLOSE_ACTION = 3
		
		// 记录位置：是否在右边，控制迷你播放器是在左侧还是右侧
		private var isRightSide = true
		/**
		 * 记录最后一次抬起手指时View在屏幕上的Y位置。
		 */
		var savedScreenY = 0f
			private set
	}
	
	
	/**
	 * 大的初始化宽度
	 */
	var mBigInitWidth = SystemUiUtils.dpToPx(120f)
	/**
	 * 小的初始化宽度
	 */
	var mSmallInitWidth  = SystemUiUtils.dpToPx(83f)
	//屏幕宽度
	private var screenWidth = 0
	
	
	
	
	/**
	 * 退出播放
	 */
	fun close() {
		// Only notifies the host and stops the animation; state is unchanged, so a later pause()
		// still runs in full.
		LogManager.debug("audio trace MiniPlayerView close()")
		callback?.onPauseTapped()
		lottieView.cancelAnimation()
	}
	
	
	/**
	 *  播放中（running）： 收缩宽度
	 */
	fun play() {
		LogManager.debug("audio trace MiniPlayerView play()")
		// Repeat calls with the current state do nothing, so the width animation isn't restarted.
		if (state == STATE_PLAY) return
		state = STATE_PLAY
		
		// Whenever SystemUiUtils.isAudioPlaying() returns true, the _night drawables are used,
		// here and in every icon and background choice below.
		playIcon.setImageResource(
			if (SystemUiUtils.isAudioPlaying()) {
				R.drawable.general_mini_player_pause_night
			} else {
				R.drawable.general_mini_player_pause
			}
		)
		
		lottieView.playAnimation()
		
		animateWidth(true)
	}
	
	
	/**
	 * 暂停： 扩大宽度
	 */
	fun pause() {
		LogManager.debug("audio trace MiniPlayerView pause()")
		if (state == STATE_PAUSE) return
		state = STATE_PAUSE
		
		playIcon.setImageResource(
			if (SystemUiUtils.isAudioPlaying()) {
				R.drawable.general_mini_player_play_night
			} else {
				R.drawable.general_mini_player_play
			}
		)
		
		lottieView.cancelAnimation()
		
		animateWidth(true)
	}
	
	
	
	fun loading() {
		LogManager.debug("audio trace MiniPlayerView loading()")
		if (state == STATE_LOADING) return
		state = STATE_LOADING
		lottieView.playAnimation()
		playIcon.setImageResource(
			if (SystemUiUtils.isAudioPlaying()) {
				R.drawable.general_mini_player_pause_night
			} else {
				R.drawable.general_mini_player_pause
			}
		)
		
		animateWidth(true)
	}
	
	
	constructor(context: Context) : super(context) {
		// The layout must be inflated before the lookups below; each !! throws during construction
		// if an id is absent.
		View.inflate(context, R.layout.general_mini_player_view, this)
		// Captured once; pinning to the right edge sets x to this value minus the container width.
		screenWidth = SystemUiUtils.getScreenWidth(context)
		playIcon = findViewById<ImageView>(R.id.play_btn)!!
		closeIcon = findViewById<ImageView>(R.id.close_btn)!!
		lottieView = findViewById<LottieAnimationView>(R.id.lottie_view)!!
		playerContainer = findViewById<RelativeLayout>(R.id.player_container)!!
		
		closeIcon.setImageResource( if (SystemUiUtils.isAudioPlaying()) {
			R.drawable.general_mini_player_cancel_night
		} else {
			R.drawable.general_mini_player_cancel
		}
		)
		coverArea = findViewById<RelativeLayout>(R.id.cover_area)!!
		// Each listener returns false so it doesn't consume the event; it only marks which child
		// the touch is on.
		coverArea.setOnTouchListener { v, event ->
			currentAction = CLICK_PLAY
			false
		}
		playIcon.setOnTouchListener { v, event ->
			currentAction = CLICK_STATE
			false
		}
		closeIcon.setOnTouchListener { v, event ->
			currentAction = CLOSE_ACTION
			false
		}
	}
	
	constructor(context: Context, attrs: AttributeSet?) : super(context,
		attrs) {
		View.inflate(context, R.layout.general_mini_player_view, this)
		screenWidth = SystemUiUtils.getScreenWidth(context)
		playIcon = findViewById<ImageView>(R.id.play_btn)!!
		closeIcon = findViewById<ImageView>(R.id.close_btn)!!
		lottieView = findViewById<LottieAnimationView>(R.id.lottie_view)!!
		playerContainer = findViewById<RelativeLayout>(R.id.player_container)!!
		
		closeIcon.setImageResource( if (SystemUiUtils.isAudioPlaying()) {
			R.drawable.general_mini_player_cancel_night
		} else {
			R.drawable.general_mini_player_cancel
		}
		)
		coverArea = findViewById<RelativeLayout>(R.id.cover_area)!!
		coverArea.setOnTouchListener { v, event ->
			currentAction = CLICK_PLAY
			false
		}
		playIcon.setOnTouchListener { v, event ->
			currentAction = CLICK_STATE
			false
		}
		closeIcon.setOnTouchListener { v, event ->
			currentAction = CLOSE_ACTION
			false
		}
		
		
	}
	
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
		context, attrs, defStyleAttr) {
		View.inflate(context, R.layout.general_mini_player_view, this)
		screenWidth = SystemUiUtils.getScreenWidth(context)
		playIcon = findViewById<ImageView>(R.id.play_btn)!!
		closeIcon = findViewById<ImageView>(R.id.close_btn)!!
		lottieView = findViewById<LottieAnimationView>(R.id.lottie_view)!!
		playerContainer = findViewById<RelativeLayout>(R.id.player_container)!!
		
		closeIcon.setImageResource( if (SystemUiUtils.isAudioPlaying()) {
			R.drawable.general_mini_player_cancel_night
		} else {
			R.drawable.general_mini_player_cancel
		}
		)
		coverArea = findViewById<RelativeLayout>(R.id.cover_area)!!
		coverArea.setOnTouchListener { v, event ->
			currentAction = CLICK_PLAY
			false
		}
		playIcon.setOnTouchListener { v, event ->
			currentAction = CLICK_STATE
			false
		}
		closeIcon.setOnTouchListener { v, event ->
			currentAction = CLOSE_ACTION
			false
		}
	}
	
	
	
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		updateIcons()
		
		// x is set from the width the state calls for, narrow when playing or loading and wide
		// otherwise, so the right edge lands on the screen edge.
		if (isRightSide) {
			this.x = (screenWidth -  if (isPlayingOrLoading())
			{ this.mSmallInitWidth } else { this.mBigInitWidth}).toFloat()
		} else {
			this.x = 0F
		}
		
		// Applies the width without animation, so the player appears at its final size.
		animateWidth(false)
		
		//根据当前状态播放或暂停动画
		post {
			// Runs from a post, so the Lottie start or stop happens on a later main-looper pass
			// after attachment.
			if (state == STATE_PLAY
				|| state == STATE_LOADING)
			{
				lottieView.playAnimation()
			} else {
				lottieView.cancelAnimation()
			}
		}
		
		
	}
	
	
	override fun onTouchEvent(event: MotionEvent?): Boolean {
		// Asks ancestors not to intercept, so a scrolling parent can't take over the drag.
		requestDisallowInterceptTouchEvent(true)
		if (event != null) {
			LogManager.debug("onTouchEvent->" + event + ".action")
			when (event.action) {
				MotionEvent.ACTION_UP -> {
					// The side is taken from x at release, before the parent class starts the
					// snap, using the same midpoint rule the snap uses.
					isRightSide = !isOnLeftSide()
					// The pending tap then runs before super.onTouchEvent, which clears onDragging
					// on ACTION_UP; in the other order, a drag would also fire the pressed child's
					// action.
					updateBackground()
					//执行操作
					performPendingAction()
					// Screen coordinates of the top-left corner; only the Y is kept, in
					// savedScreenY.
					val location = IntArray(2)
					getLocationOnScreen(location)
					savedScreenY = location[1].toFloat()
				}
				
				MotionEvent.ACTION_MOVE -> {
					// While dragging, the container uses the centered background with 10dp padding
					// on both sides; updateBackground restores the side background on release.
					if ((onDragging)) {
						playerContainer.setBackgroundResource( if (SystemUiUtils.isAudioPlaying()) {
							R.drawable.general_mini_player_middle_bg_night
						} else {
							R.drawable.general_mini_player_middle_bg
						}
						)
						
						playerContainer.setPadding(
							SystemUiUtils.dpToPx(10f),
							0,
							SystemUiUtils.dpToPx(10f),
							0
						)
					}
				}
			}
		}
		super.onTouchEvent(event)
		// Consumes every event so this view keeps getting MOVE and UP after DOWN, which the parent
		// class needs because its onTouchEvent returns false.
		return true
	}
	
	
	private fun performPendingAction() {
		// A drag discards the pending tap.
		if (onDragging) {
			currentAction = -1
			return
		}
		if (currentAction == CLICK_PLAY) {
			callback?.onPlayTapped()
		} else if (currentAction == CLICK_STATE) {
			// Passes the state as it was at the tap; this class leaves the change to whatever the
			// callback does.
			callback?.onStateTapped(state)
		} else if (currentAction == CLOSE_ACTION) {
			callback?.onCloseTapped()
		}
		currentAction = -1
		
	}
	
	private fun updateBackground() {
		//切换两边背景
		if (isRightSide) {
			playerContainer.setBackgroundResource( if (SystemUiUtils.isAudioPlaying()) {
				R.drawable.general_mini_player_right_bg_night
			} else {
				R.drawable.general_mini_player_right_bg
			}
			)
			// Padding goes on the side facing the screen center: the right-side player pads its
			// left and the left-side player pads its right.
			playerContainer.setPadding(SystemUiUtils.dpToPx(10f), 0, 0, 0)
		} else {
			playerContainer.setBackgroundResource( if (SystemUiUtils.isAudioPlaying()) {
				R.drawable.general_mini_player_left_bg_night
			} else {
				R.drawable.general_mini_player_left_bg
			}
			)
			playerContainer.setPadding(0, 0, SystemUiUtils.dpToPx(10f), 0)
		}
	}
	
	
	private fun updateIcons() {
		updateBackground()
		//播放或加载的时候显示暂停，否则显示播放
		if (state == STATE_PLAY || state == STATE_LOADING) {
			
			playIcon.setImageResource(
				if (SystemUiUtils.isAudioPlaying()) {
					R.drawable.general_mini_player_pause_night
				} else {
					R.drawable.general_mini_player_pause
				}
			)
		} else {
			playIcon.setImageResource(
				if (SystemUiUtils.isAudioPlaying()) {
					R.drawable.general_mini_player_play_night
				} else {
					R.drawable.general_mini_player_play
				}
			)
		}
		closeIcon.setImageResource( if (SystemUiUtils.isAudioPlaying()) {
			R.drawable.general_mini_player_cancel_night
		} else {
			R.drawable.general_mini_player_cancel
		}
		)
	}
	
	
	
	private var callback: MiniPlayerCallback? = null
	fun setMiniPlayerCallback(callback: MiniPlayerCallback) {
		this.callback = callback
	}
	
	
	
	
	/**
	 * Every call site uses ?., so with no callback set, taps and close only affect this view.
	 */
	interface MiniPlayerCallback {
		/**
		 * 点击播放/暂停按钮，传入当前状态
		 */
		fun onStateTapped(state: Int)
		/**
		 * 点击封面区域
		 */
		fun onPlayTapped()
		/**
		 * 关闭
		 */
		fun onCloseTapped()
		
		/**
		 * 迷你播放器退出播放时回调
		 */
		fun onPauseTapped()
		
	}
	
	
	
	
	
	
	/**
	 * 是否处于播放或加载状态，此时显示收缩后的宽度
	 */
	private fun isPlayingOrLoading(): Boolean {
		return state == STATE_PLAY ||
					state == STATE_LOADING
	}
	
	
	
	/**
	 * 根据状态切换宽度：播放或加载时收缩，暂停时展开。
	 * animateWidth 为 true 时用动画过渡，否则直接设置。
	 */
	private fun animateWidth(animateWidth: Boolean) {
		// Example at 3px per dp: big 360, small 249, zoom 111. Entering play animates 360 plus 0
		// down to -111, ending at 249. Entering pause animates 249 plus 0 up to +111, ending at
		// 360.
		val zoomDistance = if (isPlayingOrLoading()) {
			-SystemUiUtils.dpToPx(37f)
		} else {
			SystemUiUtils.dpToPx(37f)
		}
		
		// 动画的起始宽度
		val targetBaseWidth = if (isPlayingOrLoading()) mBigInitWidth else mSmallInitWidth
		// Compares this view's width with the target; when they are equal it also returns before
		// the line2 and close icon visibility updates at the end.
		if (width == if (isPlayingOrLoading()) mSmallInitWidth else mBigInitWidth) {
			// 当前的宽度跟我们目标的宽度是一样的，直接不处理。
			return
		}
		
		if (!animateWidth) {
			val lps = playerContainer.layoutParams
			lps.width = if (isPlayingOrLoading()) mSmallInitWidth else mBigInitWidth
			// On the right side, x keeps the right edge at screenWidth as the width changes.
			// isOnLeftSide uses maxX from the last press or from the constructor.
			if (!isOnLeftSide()) {
				x = (screenWidth - lps.width).toFloat()
			} else {
				this.x = 0F
			}
			requestLayout()
			
		} else {
			// Each frame sets the container width to the start width plus the animated offset,
			// repositions the view and requests layout.
			val animator = ValueAnimator.ofInt(0, zoomDistance).setDuration((200).toLong())
			animator.interpolator = AnimationUtils.LINEAR_INTERPOLATOR
			animator.addUpdateListener { valueAnimator ->
				val animzoomDetalWidth = valueAnimator.animatedValue as Int
				val lps = playerContainer.layoutParams
				if (lps != null) {
					lps.width = targetBaseWidth + animzoomDetalWidth
					LogManager.debug("audio trace doExpandAnimator-> layoutParams.width:" + lps.width)
					if (!isOnLeftSide()) {
						x = (screenWidth - lps.width).toFloat()
					} else {
						this.x = 0F
					}
					requestLayout()
				}
			}
			animator.start()
			LogManager.debug("audio trace doExpandAnimator->  animator.start()")
		}
		
		
		// The divider and close button are hidden in the narrow playing or loading layout and
		// shown in the wide paused one; this runs right after the animator starts, not when it
		// ends.
		val line2 = findViewById<View>(R.id.line2)!!
		line2.visibility = if (isPlayingOrLoading()) View.INVISIBLE else View.VISIBLE
		closeIcon.visibility = if (!isPlayingOrLoading()) View.VISIBLE else View.INVISIBLE
		
	}
	
	
	fun release() {
	
	}
	
}
