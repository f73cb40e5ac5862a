/*
 * Pairs a presenter that updates a track's playback state within an album with a view that shows
 * paged audios, marks a position as playing or paused, and reloads the list.
 */
package com.sollenex.android.community.album.contract

import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.Viewer
import com.sollenex.android.community.album.model.PagedResult
import com.sollenex.android.community.model.AudioInfoDto

class AudioListContract {
    abstract class AudioListPresenter : BasePresenter<AudioListView>() {
        abstract fun updatePlayback(trackId: Int, albumId: Long, playing: Boolean)
    }

    interface AudioListView : Viewer {
        fun showAudios(dto: PagedResult<AudioInfoDto>, trackId: Int)
        fun showPlaying(position: Int)
        fun showPaused(position: Int)
        fun loadAudioList()
    }
}
