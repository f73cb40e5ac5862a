/*
 * Measures how long one audio plays. startTracking records the album, the audio and the start
 * time. stopTracking reports the elapsed whole seconds as TrackEvent(3900, 11) only when the same
 * audio id is stopped, then clears all three fields.
 */
package com.sollenex.android.community.album

import com.sollenex.android.event.EventFacade
import com.sollenex.android.event.TrackEvent

internal object AudioPlayTracker {
    private var albumId: String? = null
    private var audioId: String? = null
    private var startTime = 0L

    fun startTracking(albumId: String?, audioId: String?) {
        AudioPlayTracker.albumId = albumId
        AudioPlayTracker.audioId = audioId
        startTime = System.currentTimeMillis()
    }

    fun stopTracking(audioId: String?) {
        // If a start was made with a null id, this returns early and keeps the old state.
        if (albumId == null || this.audioId == null || startTime == 0L) {
            return
        }

        if (this.audioId == audioId) {
            EventFacade.report(TrackEvent(3900, 11).apply {
                addProperty("album_id", albumId)
                addProperty("audio_id", this@AudioPlayTracker.audioId)
                // Integer division truncates, so 125900 ms elapsed gives "125".
                addProperty("duration", "${(System.currentTimeMillis() - startTime) / 1000}")
            })
        }

        AudioPlayTracker.audioId = null
        albumId = null
        startTime = 0L
    }
}
