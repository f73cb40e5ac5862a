/*
 * Makes a FrameLayout follow the finger and, when a drag ends, slide horizontally to the nearer
 * screen edge. ACTION_DOWN records the starting view and finger positions and refreshes the
 * bounds. ACTION_MOVE becomes a drag only after the finger passes the system touch slop. The end
 * of a drag hands off to SnapAnimator, which steps x toward the edge on the main looper. The drag
 * fields are protected so a subclass can read them while it handles the same touch stream.
 */
package com.sollenex.general.audio.miniview.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import com.sollenex.general.audio.SystemUiUtils

/**
 * 可拖动的悬浮View，松手后吸附到屏幕左右边缘
 */
open class FloatMagnetView : FrameLayout {
	
	/**
	 * 按下的位置，即手指最开始触碰到屏幕的位置的 原始数据
	 */
	protected var mOriginalRawX = 0f
	protected var mOriginalRawY = 0f
	/**
	 * 当前是否是拖动，移动距离超过 mTouchSlop 才算拖动
	 */
	protected var onDragging = false
	/**
	 * 判断拖动还是点击的移动阈值
	 */
	protected var mTouchSlop: Int = 0
	
	
	//==============================================//
	/**
	 * 按下时View的位置
	 */
	private var startX = 0f
	private var startY = 0f
	/**
	 * 按下的时间
	 */
	private var downTime: Long = 0
	
	/**
	 * Posts itself to the main looper once per step; ACTION_DOWN cancels it, so a new press stops
	 * a running snap.
	 */
	private var snapAnimator: SnapAnimator? = SnapAnimator()
	/**
	 * maxX is the largest x that keeps the whole view on screen, and it is also the right-edge
	 * snap target.
	 */
	private var maxX = 0
	/**
	 * Full screen height, so the lowest allowed top of the view is maxY minus its height.
	 */
	private var maxY = 0
	//拖动时Y方向的最小值（状态栏高度）
	private var minY: Int = 0
	
	companion object {
		/**
		 * 吸附边缘的动画时间
		 */
		private const val ADSORB_ANIMATION_DURATION_TIME: Long = 400
	}
	
	
	
	
	private fun recordTouchDown(event: MotionEvent) {
		startX = x
		startY = y
		mOriginalRawX = event.rawX
		mOriginalRawY = event.rawY
		downTime = System.currentTimeMillis()
	}
	
	
	private fun moveTo(event: MotionEvent) {
		// New position is the start position plus the finger travel in raw screen coordinates, so
		// the view's own movement doesn't feed back into the delta. Only y is clamped, to the
		// range from minY to maxY - height; the snap brings x back.
		x = startX + event.rawX - mOriginalRawX
		var curY = startY + event.rawY - mOriginalRawY
		if (curY < minY) {
			curY = minY.toFloat()
		}
		y = if ((curY > maxY - height)) (maxY - height).toFloat() else curY
	}
	
	
	private fun updateBounds() {
		maxX = SystemUiUtils.getScreenWidth(context) - width
		maxY = SystemUiUtils.getScreenHeight(context)
	}
	
	
	
	override fun onTouchEvent(event: MotionEvent?): Boolean {
		event?.apply {
			when (action) {
				MotionEvent.ACTION_DOWN -> {
					recordTouchDown(this)
					// Recomputed on every press because the view width may have changed since the
					// constructor ran.
					updateBounds()
					snapAnimator?.cancel()
					onDragging = false
				}
				
				MotionEvent.ACTION_MOVE -> {
					// Once either axis passes the slop, onDragging stays true until the gesture
					// ends, so later small moves still drag.
					if (Math.abs(rawX - mOriginalRawX) > mTouchSlop ||
							Math.abs(rawY - mOriginalRawY) > mTouchSlop) {
						onDragging = true
					}
					if (onDragging) {
						moveTo(this)
					}
				}
				
				MotionEvent.ACTION_UP -> {
					if (onDragging) {
						snapToEdge()
						onDragging = false
					}
				}
				
				else -> {
					// Any other action, such as ACTION_CANCEL, ends a drag the same way a release
					// does.
					if (onDragging) {
						snapToEdge()
						onDragging = false
					}
				}
			}
		}
		// Reports every event as unconsumed; Android sends no MOVE or UP to a view that didn't
		// consume ACTION_DOWN, so a subclass has to return true for dragging to work.
		return false
	}
	
	
	
	open fun snapToEdge() {
		// Example: screen 1080px and width 200px give maxX 880 and middle 440; at x 439 the view
		// snaps to 0, at x 440 it snaps to 880.
		val adsorbX = if (isOnLeftSide()) 0 else (maxX)
		snapAnimator?.animateTo(adsorbX.toFloat(), y)
	}
	
	
	fun isOnLeftSide(): Boolean {
		val middle = maxX / 2
		return x < middle
	}
	
	
	
	constructor(context: Context) : super(context) {
		val viewConfiguration = ViewConfiguration.get(context)
		this.mTouchSlop = viewConfiguration.scaledTouchSlop
		this.minY = SystemUiUtils.getStatusBarHeight(context);
		this.isClickable = true
		// In a constructor the width is still 0 before layout, so maxX starts as the full screen
		// width until the next press.
		updateBounds()
	}
	
	
	
	constructor(context: Context, attrs: AttributeSet?) : super(context,
			attrs) {
		val viewConfiguration = ViewConfiguration.get(context)
		this.mTouchSlop = viewConfiguration.scaledTouchSlop
		this.minY = SystemUiUtils.getStatusBarHeight(context);
		this.isClickable = true
		updateBounds()
	}
	
	
	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
			context, attrs, defStyleAttr) {
		val viewConfiguration = ViewConfiguration.get(context)
		this.mTouchSlop = viewConfiguration.scaledTouchSlop
		this.minY = SystemUiUtils.getStatusBarHeight(context);
		this.isClickable = true
		updateBounds()
	}
	
	
	
	
	
	inner class SnapAnimator : Runnable {
		private var startTime: Long = 0
		private val handler = Handler(Looper.getMainLooper())
		
		
		private var targetX = 0f
		private var targetY = 0f
		
		fun animateTo(targetX: Float, targetY: Float) {
			this.targetX = targetX
			this.targetY = targetY
			startTime = java.lang.System.currentTimeMillis()
			handler.post(this)
		}
		
		
		
		override fun run() {
			// Stops posting steps once the view tree has no parent.
			if (rootView == null || rootView.parent == null) {
				return
			}
			// Progress is elapsed time over 400ms, capped at 1.
			val progress: Float = minOf(
					1.0f.toDouble(),
					((java.lang.System.currentTimeMillis()
							- startTime) / ADSORB_ANIMATION_DURATION_TIME.toFloat()).toDouble()
			).toFloat()
			
			// Each step closes that fraction of the remaining gap, which eases out and lands
			// exactly on the target once progress reaches 1. Example: at 100ms progress is 0.25,
			// so a 400px gap shrinks by 100px.
			val deltaX = (targetX - x) * progress
			val deltaY = (targetY - y) * progress
			moveBy(deltaX, deltaY)
			if (progress < 1) {
				handler.post(this)
			}
		}
		
		
		
		fun cancel() {
			handler.removeCallbacks(this)
		}
		
		
		
		private fun moveBy(deltaX: Float, deltaY: Float) {
			x += deltaX
			y += deltaY
		}
		
		
	}
	
	
	
	
	
	
}
