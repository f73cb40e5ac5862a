/*
 * Requests and releases music-stream audio focus through the system AudioManager, and reports true
 * only when the system answers with a granted result. One listener, built around the caller's
 * callback, is passed to both the request and the abandon calls so the system can pair them. Each
 * focus change the system reports is passed unchanged to that callback.
 */
package com.sollenex.general.audio.controller

import android.content.Context
import android.media.AudioManager

class AudioFocusManager private constructor(private val context: Context, private val callback: FocusChangeCallback) {
  private val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
  /**
   * Created once per manager so that abandonFocus passes the same listener object that
   * requestFocus registered.
   */
  private val focusListener: AudioFocusListener = AudioFocusListener(callback)

  fun requestFocus(): Boolean {
    val result =
      audioManager.requestAudioFocus(
        focusListener,
        AudioManager.STREAM_MUSIC,
        AudioManager.AUDIOFOCUS_GAIN
      )
    return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
  }

  fun abandonFocus(): Boolean {
    val result = audioManager.abandonAudioFocus(focusListener)
    return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
  }

  class AudioFocusListener(private val callback: FocusChangeCallback) :
    AudioManager.OnAudioFocusChangeListener {
    override fun onAudioFocusChange(focusChange: Int) {
      callback.onFocusChanged(focusChange)
    }
  }

  interface FocusChangeCallback {
    fun onFocusChanged(focusChange: Int)
  }

  companion object {
    fun create(context: Context, callback: FocusChangeCallback): AudioFocusManager {
      return AudioFocusManager(context, callback)
    }
  }
}
