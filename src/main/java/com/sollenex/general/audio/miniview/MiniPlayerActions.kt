/*
 * Declares the mini player's playback commands, its player-page navigation, and its state lookup
 * and code mapping.
 */
package com.sollenex.general.audio.miniview

import android.content.Context

interface MiniPlayerActions {
  fun stopPlayback(context: Context)

  fun resumePlayback(context: Context)

  fun pausePlayback(context: Context)

  fun openPlayerPage(context: Context)

  fun getPlayerState(context: Context): Int

  fun mapState(state: Int): Int
}
