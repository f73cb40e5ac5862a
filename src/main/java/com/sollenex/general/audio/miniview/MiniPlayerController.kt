/*
 * Keeps one floating mini player view and moves it between activities' content frames as they
 * attach and detach. The view is created lazily by showPlayer, hidePlayer or updatePlayer, with
 * this controller as its callback, and is added to whichever container was last recorded. Moving
 * an existing view into a new container refreshes it from the current playback state. Taps on the
 * view go through MiniPlayerActions to the play manager, and updateState turns mini player codes
 * into view calls. The tap callbacks use the recorded container's context, so one must be attached
 * before the view is tapped.
 */
package com.sollenex.general.audio.miniview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.rensara.framework.log.debug.LogManager
import com.sollenex.general.audio.SystemUiUtils
import com.sollenex.general.audio.miniview.view.MiniPlayerView

class MiniPlayerController private constructor() :
  MiniPlayerView.MiniPlayerCallback {
  private var container: FrameLayout? = null
  private var playerView: MiniPlayerView? = null
  private var playerActions: MiniPlayerActions? = null
  /**
   * Time in milliseconds of the last accepted state tap; 0 means no tap has been accepted yet.
   */
  private var lastClickTime: Long = 0

  companion object {
    @SuppressLint("StaticFieldLeak")
    @Volatile
    private var instance: MiniPlayerController? = null

    /** 懒汉模式 + 双重校验锁 */
    fun getInstance(): MiniPlayerController {
      // The unlocked check skips locking once the controller exists, and the locked check stops
      // two threads that both saw null from each creating a controller.
      if (instance == null) {
        synchronized(MiniPlayerController::class) {
          if (instance == null) {
            instance = MiniPlayerController()
          }
        }
      }
      return instance!!
    }
  }

  private class PlayerAttachStateListener : View.OnAttachStateChangeListener {
    override fun onViewDetachedFromWindow(v: View) {
      LogManager.instance.debug("mMiniPlayerView->onViewDetachedFromWindow")
    }

    override fun onViewAttachedToWindow(v: View) {
      LogManager.instance.debug("mMiniPlayerView->onViewAttachedToWindow")
    }
  }

  private fun createPlayerView(context: Context) {
    // Does nothing while a view exists. If no container is recorded, the view is created but not
    // added, and a later attachToContainer adds it.
    synchronized(this) {
      if (playerView == null) {
        if (playerView == null) {
          playerView = MiniPlayerView(context)
          playerView?.setMiniPlayerCallback(this)
          // createLayoutParams reads playerView's context, so it must run after playerView is
          // assigned.
          playerView?.setLayoutParams(createLayoutParams())
          container?.addView(playerView)
          playerView!!.addOnAttachStateChangeListener(PlayerAttachStateListener())
        }
      }
    }
  }

  fun attach(activity: Activity) {
    LogManager.instance.debug("MiniPlayerController ->attach" + activity.localClassName)
    attachToContainer(findContainer(activity))
  }

  fun attachToContainer(newContainer: FrameLayout?) {
    if (newContainer != null && playerView != null) {
      LogManager.instance.debug(
        "MiniPlayerController -> mMiniPlayerView?.parent:${playerView?.parent}"
      )
      // The view already sits in this container, so there is nothing to move or refresh.
      if (playerView?.parent === newContainer) {
        return
      }
      if (container != null && playerView?.parent === container) {
        container!!.removeView(playerView)
      }
      container = newContainer
      container!!.addView(playerView)
      LogManager.instance.debug("MiniPlayerController -> attach成功")
      refreshPlayer(container!!.context)
    } else {
      // With no view yet, the container is still recorded so that a later createPlayerView adds
      // the view to it; a null argument clears the record.
      container = newContainer
    }
  }

  fun detach(activity: Activity) {
    LogManager.instance.debug("MiniPlayerController ->detach" + activity.localClassName)
    detachFromContainer(findContainer(activity))
  }

  fun detachFromContainer(layout: FrameLayout?) {
    LogManager.instance.debug(
      "MiniPlayerController -> detach mMiniPlayerView:${playerView != null}" +
        " container:${layout}"
    )
    if (playerView != null && layout != null) {
      if (playerView!!.parent == layout) {
        layout.removeView(playerView)
        LogManager.instance.debug("MiniPlayerController -> detach成功")
      }
    }
    // Clears the record only when it is this layout, so a late detach of an older activity keeps a
    // newer activity's container.
    if (container === layout) {
      container = null
    }
  }

  fun showPlayer(context: Context) {
    createPlayerView(context)
    playerView?.loading()
  }

  fun hidePlayer(context: Context) {
    createPlayerView(context)
    playerView?.pause()
  }

  fun updatePlayer(context: Context) {
    createPlayerView(context)
    playerView?.play()
  }

  fun refreshPlayer(context: Context) {
    // Never creates a view; it releases the existing view and reapplies the current playback
    // state.
    playerView ?: return
    playerView?.release()
    updateState(context, getPlayerActions().getPlayerState(context))
  }

  fun onClose() {
    LogManager.instance.debug("audio trace -> onClose")
    if (playerView != null) {
      // Closing is skipped while the user drags the view.
      if (!playerView!!.isDragging) {
        playerView!!.close()
      }
    }
  }

  override fun onPlayTapped() {
    getPlayerActions().openPlayerPage(container!!.context)
  }

  override fun onStateTapped(state: Int) {
    if (shouldIgnoreClick()) return
    // State 1 resumes playback and updates the view; any other state hides the view and pauses
    // playback.
    if (state == 1) {
      updatePlayer(container!!.context)
      getPlayerActions().resumePlayback(container!!.context)
    } else {
      hidePlayer(container!!.context)
      getPlayerActions().pausePlayback(container!!.context)
    }
  }

  override fun onCloseTapped() {
    getPlayerActions().stopPlayback(container!!.context)
    hidePlayer(container!!.context)
    playerView?.close()
  }

  override fun onPauseTapped() {
    LogManager.instance.debug("audio trace -> onRemove")
    playerView ?: return
    if (ViewCompat.isAttachedToWindow(playerView!!)) {
      container?.removeView(playerView)
    }
    // Dropping the reference makes the next showPlayer, hidePlayer or updatePlayer build a fresh
    // view.
    playerView = null
  }

  fun updateState(context: Context, state: Int) {
    LogManager.instance.debug("audio trace -> updateMiniPlayerState -> $state")
    when (state) {
      1,
      2 -> {
        hidePlayer(context)
      }
      3 -> {
        updatePlayer(context)
      }
      7 -> {
        // The check is needed because hidePlayer would otherwise create a view just to hide it.
        if (hasPlayerView()) {
          hidePlayer(context)
        }
      }
      8 -> onClose()
      6 -> {
        showPlayer(context)
      }
    }
  }

  private fun createLayoutParams(): FrameLayout.LayoutParams {
    val params =
      FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        .apply {
          gravity = Gravity.TOP or Gravity.START
          // Uses the saved Y position when it is nonzero; otherwise it uses the screen height
          // minus 150 dp, so a 2000 px screen where 150 dp is 450 px gets a top margin of 1550.
          val initialTop =
            if (MiniPlayerView.savedScreenY != 0f) MiniPlayerView.savedScreenY.toInt()
            else SystemUiUtils.getScreenHeight(playerView!!.context) - SystemUiUtils.dpToPx(150f)
          setMargins(0, initialTop, 0, 0)
        }

    return params
  }

  fun getPlayerActions(): MiniPlayerActions {
    if (playerActions == null) {
      playerActions = MiniPlayerActionsImpl()
    }
    return playerActions!!
  }

  private fun findContainer(activity: Activity?): FrameLayout? {
    if (activity == null) {
      return null
    }
    try {
      val decorView: View? = activity.window.decorView
      // If no content frame is found or the cast fails, the exception is printed and null is
      // returned.
      return decorView?.findViewById<View>(android.R.id.content) as FrameLayout
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return null
  }

  private fun shouldIgnoreClick(): Boolean {
    val now = System.currentTimeMillis()
    if (lastClickTime == 0L) {
      lastClickTime = now
      return false
    }
    // Taps at 1000 and 1300 ms: the second is ignored and lastClickTime stays 1000, so a tap at
    // 1600 ms is accepted.
    if (now - lastClickTime < 500) {
      return true
    }
    lastClickTime = now
    return false
  }

  private fun hasPlayerView(): Boolean {
    return playerView != null
  }
}
