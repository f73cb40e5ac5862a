/*
 * A view that reports whether it can play and can start playback.
 */
package com.sollenex.android.community.timeline.video

public interface VideoContainer {

    fun canPlay(): Boolean

    fun play()

}
