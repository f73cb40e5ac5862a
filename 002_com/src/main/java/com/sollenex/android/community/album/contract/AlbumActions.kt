package com.sollenex.android.community.album.contract

import com.sollenex.temp.classes.Presenter

class AlbumActions {
    /**
     * Receives play, pause and collect actions, each keyed by a Long id.
     */
    interface ActionListener : Presenter {
        fun onPlay(id: Long)
        fun onPause(id: Long)
        fun onCollect(id: Long)
    }
}
