package com.sollenex.android.community.album.contract

import com.sollenex.temp.classes.Presenter

class AlbumActions {
    /**
     * Loads an album and subscribes to or unsubscribes from it, each keyed by the album id.
     */
    interface ActionListener : Presenter {
        fun loadAlbum(id: Long)
        fun subscribe(id: Long)
        fun unsubscribe(id: Long)
    }
}
