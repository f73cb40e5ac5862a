/*
 * Carries out mini player actions by sending numeric commands to the AudioPlayManager singleton,
 * and turns that manager's state codes into the codes MiniPlayerController.updateState acts on.
 */
package com.sollenex.general.audio.miniview

import android.app.Activity
import android.content.Context
import androidx.appcompat.view.ContextThemeWrapper
import com.sollenex.general.audio.controller.AudioPlayManager
import com.sollenex.general.audio.ui.AudioPlayActivity

class MiniPlayerActionsImpl : MiniPlayerActions {
  override fun stopPlayback(context: Context) {
    AudioPlayManager.getInstance(context).sendCommand(context, 0, null)
  }

  override fun resumePlayback(context: Context) {
    AudioPlayManager.getInstance(context).sendCommand(context, 4, null)
  }

  override fun pausePlayback(context: Context) {
    AudioPlayManager.getInstance(context).sendCommand(context, 1, null)
  }

  override fun openPlayerPage(context: Context) {
    if (context is Activity) {
      AudioPlayActivity.start(context)
    } else if (context is ContextThemeWrapper) {
      AudioPlayActivity.start(context.baseContext)
    }
  }

  override fun getPlayerState(context: Context): Int {
    return mapState(AudioPlayManager.getInstance(context).state)
  }

  /** Maps a play manager state to a mini player view state. */
  override fun mapState(state: Int): Int {
    // For example, manager state 4 maps to 3, so updateState calls updatePlayer; -2 maps to 8,
    // which closes the view; unlisted states map to 0, which updateState ignores.
    return when (state) {
      -2 -> 8
      -1,
      5,
      7 -> 2
      2 -> 6
      4 -> 3
      else -> 0
    }
  }
}
