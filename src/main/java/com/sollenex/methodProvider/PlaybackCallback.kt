/*
 * Declares five parameterless callbacks covering prepare, play, selection and host visibility.
 */
package com.sollenex.methodProvider

interface PlaybackCallback {
    fun onPrepare()
    fun onPlay()
    fun onBecameSelected()
    fun onHostHidden()
    fun onHostShown()
}
